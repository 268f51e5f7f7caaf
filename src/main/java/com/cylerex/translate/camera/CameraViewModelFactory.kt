/*
 * Factory that builds a PhotoTranslateViewModel from the camera fragment's context, whatever model
 * class is requested.
 */
package com.cylerex.translate.camera

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ocr.PhotoTranslateViewModel

class CameraViewModelFactory(private val fragment: CameraFragment) : ViewModelProvider.Factory {
    /**
     * requireContext throws if the fragment is not attached, so create must run while it is
     * attached.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PhotoTranslateViewModel(fragment.requireContext()) as T
}
