/*
 * Producer returning the hosting activity's default view model factory; throws when unattached.
 */
package com.cylerex.translate.ocr.result

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class EditActivityViewModelFactory(private val fragment: Fragment):()-> ViewModelProvider.Factory{
     override fun invoke() = fragment.requireActivity().defaultViewModelProviderFactory
}
