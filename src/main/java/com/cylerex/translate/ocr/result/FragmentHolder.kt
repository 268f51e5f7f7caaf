/*
 * Producer that always returns the fragment it was built with.
 */
package com.cylerex.translate.ocr.result

import androidx.fragment.app.Fragment

class FragmentHolder(private val fragment: Fragment):()->Fragment {
   override fun invoke() = fragment
}
