/*
 * Tests the module's custom views on their own, with no activity, by measuring them and feeding
 * them clicks and touch events directly. An unspecified measure spec lets each view choose its own
 * size, so the assertions compare that size with the module's dimens or attributes. Time-based
 * rules are checked by moving the paused main looper's clock forward.
 */
package com.cylerex

import android.content.Context
import android.os.Looper
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import com.cylerex.example.Phone
import com.cylerex.translate.base.view.AntiShakeCheckBox
import com.cylerex.translate.base.view.CaptureButton
import com.cylerex.translate.base.view.MaxHeightScrollView
import com.cylerex.translate.base.view.wheel.WheelView
import com.photo.translation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    private val context get() = Phone.app
    /**
     * A size of 0 with UNSPECIFIED puts no limit from the parent on the view.
     */
    private val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

    @Test
    fun captureButtonMeasuresToItsState() {
        val button = CaptureButton(context)
        button.measure(unspecified, unspecified)
        // When idle the button measures to the camera_capture width; in its result state it
        // measures to the translation_result height.
        assertEquals(context.resources.getDimensionPixelSize(R.dimen.camera_capture), button.measuredWidth)
        button.state = button.resultState
        button.measure(unspecified, unspecified)
        assertEquals(context.resources.getDimensionPixelSize(R.dimen.translation_result), button.measuredHeight)
    }

    @Test
    fun antiShakeCheckBoxIgnoresATapRightAfterAnother() {
        val box = AntiShakeCheckBox(context)
        // The second click comes at the same clock time and is ignored, so the box stays checked.
        // Once a second has passed, the third click unchecks it.
        box.performClick()
        box.performClick()
        assertTrue(box.isChecked)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        box.performClick()
        assertFalse(box.isChecked)
    }

    @Test
    fun maxHeightScrollViewCapsItsHeightAt200PxUnlessSet() {
        fun heightOf(attributes: org.robolectric.android.AttributeSetBuilder): Int {
            val view = MaxHeightScrollView(context, attributes.build())
            view.addView(View(context).apply { minimumHeight = 1000 })
            // The width is fixed at 100 and the height is left open, so only the maximum limits
            // the 1000-pixel-tall child.
            view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), unspecified)
            return view.measuredHeight
        }
        // A maxHeight attribute of 120px gives 120; with no attribute the height stops at 200.
        assertEquals(120, heightOf(Robolectric.buildAttributeSet().addAttribute(R.attr.maxHeight, "120px")))
        assertEquals(200, heightOf(Robolectric.buildAttributeSet()))
    }

    @Test
    fun wheelSettlesOnTheDraggedItemTellsTheListenerAndVibratesEachStep() {
        val wheel = WheelView(context)
        wheel.setData((0 until 10).map { "item$it" })
        wheel.selectedItemPosition = 2
        wheel.setVibratorEnable(true)
        val chosen = mutableListOf<Pair<Any?, Int>>()
        wheel.setOnItemSelectedListener { _, data, index -> chosen += data to index }
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), unspecified)
        wheel.layout(0, 0, 300, wheel.measuredHeight)
        // This assumes five items fill the wheel's height. Dragging up 3.2 steps from item 2
        // should land on item 5, which is 2 plus 3.2 rounded.
        val step = wheel.height / 5f

        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 200f, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10f, 200f - 3.2f * step, 0))
        // Idling the looper runs any work the move posted before the vibrator is checked.
        shadowOf(Looper.getMainLooper()).idle()
        val vibrator = shadowOf(context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        assertTrue(vibrator.isVibrating)
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 200f - 3.2f * step, 0))

        // Only one selection reaches the listener, the one made on release, even though the drag
        // passed several items.
        assertEquals(5, wheel.selectedItemPosition)
        assertEquals(listOf<Pair<Any?, Int>>("item5" to 5), chosen)
        assertEquals("item5", wheel.getItem<String>(5))
    }
}
