/*
 * A scroll view whose height is capped on every measure pass. The parent's height spec is replaced
 * by AT_MOST maxHeight, which is read from XML attributes.
 */
package com.cylerex.translate.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.photo.translation.R

/**
 * Max height scroll view
 */
class MaxHeightScrollView : ScrollView {
    /**
     * Stays 0 with the single-argument constructor, which caps the view at zero height.
     */
    private var maxHeight = 0

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(context, attrs)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The incoming height spec is discarded entirely, so the view never grows past maxHeight
        // even when the parent allows more.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST))
    }

    fun readAttributes(context: Context, attrs: AttributeSet?) {
        if (attrs == null) {
            return
        }
        val a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView_1)
        try {
            // Falls back to 200 px when the attribute is absent.
            maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_1_maxHeight, 200)
        } finally {
            // The typed array is recycled in finally, even if reading the dimension throws.
            a.recycle()
        }
    }
}
