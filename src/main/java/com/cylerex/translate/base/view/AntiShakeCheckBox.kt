/*
 * A checkbox that swallows a click whenever ClickUtils.isFastClick reports one. It returns true so
 * the click counts as handled without toggling or notifying listeners.
 */
package com.cylerex.translate.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import app.util.ClickUtils

class AntiShakeCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatCheckBox(context, attrs, defStyleAttr) {
    override fun performClick(): Boolean {
        return if (ClickUtils.isFastClick(this)) {
            true
        } else super.performClick()
    }
}
