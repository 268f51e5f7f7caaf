/*
 * Function object that returns the fragment given at construction on every call.
 */
package com.cylerex.translate.camera

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
