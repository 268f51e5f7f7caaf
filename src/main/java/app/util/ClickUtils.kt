package app.util

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

object ClickUtils {
    private const val FAST_CLICK_INTERVAL = 500L
    /**
     * Weak keys let a view that is gone be collected along with its time.
     */
    private val lastClicks = WeakHashMap<View, Long>()

    /**
     * True when the same view was tapped less than the interval ago; every tap is remembered.
     */
    @JvmStatic
    fun isFastClick(view: View): Boolean {
        val now = SystemClock.elapsedRealtime()
        // put returns the earlier time, so a view's first tap is never fast.
        val last = lastClicks.put(view, now) ?: return false
        return now - last < FAST_CLICK_INTERVAL
    }
}

fun View.isFastClick(): Boolean = ClickUtils.isFastClick(this)
