/*
 * Holds the views of contrast_edit_layout, found by id once when bind is called. These are the
 * toolbar, the editable source text, the translated target text, the two copy buttons, the
 * translate button and the loading bar.
 */
package databinding

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.photo.translation.R

/**
 * View binding of contrast_edit_layout.
 */
class ContrastEditBinding private constructor(
    val root: View,
    val toolbar: Toolbar,
    val sourceEdit: EditText,
    val targetText: TextView,
    val sourceCopy: View,
    val targetCopy: View,
    val contrastEdit: ImageView,
    val loadingProgressBar: ProgressBar
) {
    companion object {
        /**
         * The given view becomes root, and every other field is looked up beneath it by its id.
         */
        @JvmStatic
        fun bind(view: View) = ContrastEditBinding(
            view,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.source_edit),
            view.findViewById(R.id.target_text),
            view.findViewById(R.id.source_copy),
            view.findViewById(R.id.target_copy),
            view.findViewById(R.id.contrast_edit),
            view.findViewById(R.id.loading_progress_bar)
        )
    }
}
