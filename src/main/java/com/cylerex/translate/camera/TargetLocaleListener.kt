/*
 * Counterpart of the source listener: stores the wheel's current pick into the shared target
 * ObjectRef, where other code holding it reads it.
 */
package com.cylerex.translate.camera

import com.cylerex.translate.base.utils.CustomLocale
import com.cylerex.translate.base.view.wheel.WheelView
import kotlin.jvm.internal.Ref

class TargetLocaleListener(private val targetLocale: Ref.ObjectRef<CustomLocale?>) : WheelView.ItemSelectedListener<CustomLocale> {
    override fun onItemSelected(wheelView: WheelView, data: CustomLocale, index: Int) {
        // As with the source side, the locale comes from getItem(index), not from the data
        // parameter.
        targetLocale.element = wheelView.getItem<CustomLocale>(index)
    }
}
