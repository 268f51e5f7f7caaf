package dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.photo.translation.R

/**
 * Tells that storage is too low to take pictures; the hosting activity hears of its dismissal.
 */
class DiskAlertDialog : DialogFragment() {
    interface Callback {
        fun onDiskAlertDismissed()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.disk_space_low)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        (activity as? Callback)?.onDiskAlertDismissed()
    }
}
