/*
 * Wheel listener that writes the selected locale into a shared ObjectRef, so other code holding
 * that same reference sees the current source choice.
 */
package com.cylerex.translate.camera

import com.cylerex.translate.base.utils.CustomLocale
import com.cylerex.translate.base.view.wheel.WheelView
import kotlin.jvm.internal.Ref

class SourceLocaleListener(private val sourceLocale: Ref.ObjectRef<CustomLocale?>) : WheelView.ItemSelectedListener<CustomLocale> {
    override fun onItemSelected(wheelView: WheelView, data: CustomLocale, index: Int) {
        // The item is read back from the wheel by index; the data argument is not used.
        sourceLocale.element = wheelView.getItem<CustomLocale>(index)
    }
}
