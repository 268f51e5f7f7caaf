/*
 * Holds the views of contrast_sentence_fragment: the toolbar, the menu button and the RecyclerView
 * of rows, found by id when bind is called.
 */
package databinding

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.photo.translation.R

/**
 * View binding of contrast_sentence_fragment.
 */
class ContrastSentenceBinding private constructor(
    val root: View,
    val toolbar: Toolbar,
    val menu: View,
    val contrast: RecyclerView
) {
    companion object {
        @JvmStatic
        fun bind(view: View) = ContrastSentenceBinding(
            view,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.menu),
            view.findViewById(R.id.contrast)
        )
    }
}
