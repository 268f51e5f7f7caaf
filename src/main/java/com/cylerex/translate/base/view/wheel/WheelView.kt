/*
 * Draws the items of setData as centred text rows of one fixed height. The rows are shifted by
 * scrollPosition, the pixel offset of the middle row from item 0. A drag moves scrollPosition
 * within the item range and, when vibration is on, vibrates each time the nearest row changes.
 * Lifting the finger snaps to the nearest index through selectedItemPosition, and the listener
 * hears of it only if the index changed. Setting selectedItemPosition from code clamps it and
 * redraws, but does not call the listener.
 */
package com.cylerex.translate.base.view.wheel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Vibrator
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A wheel picker: the selected item sits in the middle row, a drag scrolls the items and lifting
 * the finger settles on the nearest one.
 */
class WheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface ItemSelectedListener<T> {
        fun onItemSelected(wheelView: WheelView, data: T, index: Int)
    }

    private val itemHeight = dp(44f)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics)
    }
    private val scope = MainScope()
    private var data: List<Any?> = emptyList()
    private var listener: ItemSelectedListener<Any?>? = null
    /**
     * Item i sits exactly in the middle row when this equals i * itemHeight.
     */
    private var scrollPosition = 0f
    private var lastY = 0f

    /**
     * Set while vibration is enabled; each step of the wheel vibrates it.
     */
    var vibrator: Vibrator? = null
        private set

    var selectedItemPosition = 0
        set(value) {
            // Clamped to the list; an empty list gives the range 0..0. For example, a value of 7
            // with 3 items becomes 2 and scrolls to 2 * itemHeight.
            field = value.coerceIn(0, (data.size - 1).coerceAtLeast(0))
            scrollPosition = field * itemHeight
            invalidate()
        }

    fun setData(list: List<*>) {
        data = list
        // Reassigning the old index clamps it to the new list and moves the scroll back onto a
        // whole row.
        selectedItemPosition = selectedItemPosition
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getItem(index: Int): T = data[index] as T

    fun setOnItemSelectedListener(listener: ItemSelectedListener<Any?>) {
        this.listener = listener
    }

    fun setVibratorEnable(enable: Boolean) {
        vibrator = if (enable) context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator? else null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Asks for five rows of height unless the parent's spec limits it; the width takes the
        // default size.
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            resolveSize((itemHeight * VISIBLE_ITEMS).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        val centerY = height / 2f
        // Draws only the rows within half the height of the middle, plus one extra on each side
        // for partly visible rows. For example, with five rows of height and scrollPosition at 2
        // rows, centerY is 2.5 rows, first is -1 (clamped to 0) and last is 5 (clamped to the last
        // index).
        val first = ((scrollPosition - centerY) / itemHeight).toInt() - 1
        val last = ((scrollPosition + centerY) / itemHeight).toInt() + 1
        for (index in first.coerceAtLeast(0)..last.coerceAtMost(data.size - 1)) {
            val itemCenter = centerY + index * itemHeight - scrollPosition
            // Only the row whose centre lies within half a row of the middle is drawn black and
            // bold.
            val selected = abs(itemCenter - centerY) < itemHeight / 2
            paint.color = if (selected) Color.BLACK else Color.GRAY
            paint.isFakeBoldText = selected
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically
            // on itemCenter.
            canvas.drawText(data[index].toString(), width / 2f, itemCenter - (paint.ascent() + paint.descent()) / 2, paint)
        }
        paint.color = Color.LTGRAY
        canvas.drawLine(0f, centerY - itemHeight / 2, width.toFloat(), centerY - itemHeight / 2, paint)
        canvas.drawLine(0f, centerY + itemHeight / 2, width.toFloat(), centerY + itemHeight / 2, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (data.isEmpty()) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps ancestors from intercepting the rest of the gesture, so the wheel receives
                // the whole drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val before = nearestIndex()
                // Moving the finger up scrolls toward later items. The clamp keeps the middle row
                // between item 0 and the last item.
                scrollPosition = (scrollPosition + lastY - event.y).coerceIn(0f, (data.size - 1) * itemHeight)
                lastY = event.y
                if (nearestIndex() != before) {
                    vibrateStep()
                }
                invalidate()
            }
            // A cancel is handled like a release, so the wheel always settles on a whole row.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val previous = selectedItemPosition
                selectedItemPosition = nearestIndex()
                if (selectedItemPosition != previous) {
                    listener?.onItemSelected(this, data[selectedItemPosition], selectedItemPosition)
                }
            }
        }
        return true
    }

    /**
     * Rounds to the nearest row; for example, 1.6 rows of scroll gives index 2.
     */
    private fun nearestIndex() = (scrollPosition / itemHeight).roundToInt()

    private fun vibrateStep() {
        // Without a vibrator, nothing is launched.
        if (vibrator == null) {
            return
        }
        scope.launch {
            flowOf(STEP_VIBRATION_MS).catch(printError).collect(VibrationEmitter(this@WheelView))
        }
    }

    private fun dp(value: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    companion object {
        private const val VISIBLE_ITEMS = 5
        private const val STEP_VIBRATION_MS = 10
    }
}
