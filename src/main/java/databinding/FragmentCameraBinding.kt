/*
 * Holds the views of fragment_camera, found by id once in bind. They cover the preview container,
 * the still picture with its overlay, progress and failure message views, the close button, the
 * language pair with its swap button, and the bottom controls for the gallery, capture and torch.
 */
package databinding

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.cylerex.translate.base.view.AntiShakeCheckBox
import com.cylerex.translate.base.view.CaptureButton
import com.photo.translation.R

/**
 * View binding of fragment_camera.
 */
class FragmentCameraBinding private constructor(
    val root: View,
    val previewContainer: ViewGroup,
    val ivPreview: ImageView,
    val overlay: ImageView,
    val progress: ProgressBar,
    val failToast: View,
    val failToastText: TextView,
    val ivFinish: ImageView,
    val languageSelector: View,
    val tvSourceLanguage: TextView,
    val ivExchange: ImageView,
    val tvTargetLanguage: TextView,
    val bottomControl: View,
    val ivSelectImage: ImageView,
    val btnControl: CaptureButton,
    val torchSelector: AntiShakeCheckBox
) {
    companion object {
        /**
         * The given view becomes root, and each other field is looked up beneath it by its id, in
         * the order the constructor declares.
         */
        @JvmStatic
        fun bind(view: View) = FragmentCameraBinding(
            view,
            view.findViewById(R.id.preview_container),
            view.findViewById(R.id.iv_preview),
            view.findViewById(R.id.overlay),
            view.findViewById(R.id.progress),
            view.findViewById(R.id.fail_toast),
            view.findViewById(R.id.fail_toast_text),
            view.findViewById(R.id.iv_finish),
            view.findViewById(R.id.language_selector),
            view.findViewById(R.id.tv_source_language),
            view.findViewById(R.id.iv_exchange),
            view.findViewById(R.id.tv_target_language),
            view.findViewById(R.id.bottom_control),
            view.findViewById(R.id.iv_select_image),
            view.findViewById(R.id.btn_control),
            view.findViewById(R.id.torch_selector)
        )
    }
}
