/*
 * Lists each OCR source block beside its translation, pairing block i with translation i. The row
 * count is the smaller of the two lists, so extra entries on either side are never shown. The copy
 * icon puts the row's displayed source and target, joined by a space, on the clipboard.
 */
package app.translate2

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.photo.translation.R
import com.cylerex.translate.ocr.datasource.CompleteResult
import kotlin.math.min
import app.util.Analytics
import app.util.copyToClipboard

class ContrastAdapter(completeResult: CompleteResult) :
    RecyclerView.Adapter<ContrastAdapter.ContrastViewHolder>() {

    /**
     * Null when the result has no OCR part; getItemCount then treats it as zero rows.
     */
    val blocks = completeResult.ocrResult?.blocks
    val translations = completeResult.transResponse?.result?.texts

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContrastViewHolder {
        return ContrastViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.contrast_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ContrastViewHolder, position: Int) {
        val source = blocks?.get(position)?.text
        val target = translations?.get(position)
        // Only when both sides are non-empty is the target parsed as HTML; otherwise both strings
        // are set raw, and null shows as empty.
        if (!source.isNullOrEmpty() && !target.isNullOrEmpty()) {
            holder.sourceView.text = source
            holder.targetView.text = Html.fromHtml(target)
        } else {
            // A recycled holder must not keep another row's text.
            holder.sourceView.text = source
            holder.targetView.text = target
        }
        // The listener is replaced on every bind and reads the holder's text at click time, so it
        // copies whatever row the holder currently shows.
        holder.copyIcon.setOnClickListener {
            copyContrast(holder, it)
        }
    }

    private fun copyContrast(holder: ContrastViewHolder, it: View) {
        // This copies the displayed text, so HTML tags already parsed out of the target are not
        // included.
        it.context.copyToClipboard("Contrast",
            holder.sourceView.text.toString()+" "+holder.targetView.text.toString())
        Analytics.trackEvent(it.context, "PT_contrast_copy")
        Toast.makeText(it.context, R.string.copied_toast_contrast, Toast.LENGTH_SHORT).show()
    }

    override fun getItemCount(): Int {
        // Example: 5 blocks and 3 translations give 3 rows.
        return min(blocks?.size ?: 0, translations?.size ?: 0)
    }

    class ContrastViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sourceView = itemView.findViewById<TextView>(R.id.source)
        val targetView = itemView.findViewById<TextView>(R.id.target)
        val copyIcon: View = itemView.findViewById(R.id.ic_copy)
    }
}
