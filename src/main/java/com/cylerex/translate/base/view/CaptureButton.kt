/*
 * A custom-drawn capture button whose drawing and size are delegated to the current ButtonState.
 * CameraState draws three concentric circles tinted by style, and ResultState draws a restart
 * bitmap. Both states read the shared alpha and scale fields. Only ShrinkAnimation changes these,
 * and it redraws on each frame. Setting style triggers a redraw, and setting state triggers a new
 * layout, because the two states measure to different dimensions.
 */
package com.cylerex.translate.base.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation
import androidx.core.content.ContextCompat
import com.photo.translation.R
import com.cylerex.translate.activity.CameraActivity
import capture.ButtonState

class CaptureButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    /**
     * Shared by both states. Starts fully opaque and drops to 128 during the shrink.
     */
    private var alpha = 255
    private var scale = 1F
    private var paint: Paint = Paint()
    /**
     * fillAfter keeps the faded, shrunken look after the animation ends.
     */
    val shrinkAnimation = ShrinkAnimation()

    val cameraState =
        CameraState()
    val resultState =
        ResultState()

    var style =
        CameraActivity.Style.V3
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The current state must be non-null when measuring. onMeasure never calls super, so only the
     * state sets the measured size.
     */
    var state: ButtonState? = cameraState
        set(value) {
            field = value
            requestLayout()
        }

    init {
        paint.isAntiAlias = true

        // Wraps the existing background in a ripple coloured capture_foreground, keeping the old
        // background as its content.
        background = background.let {
            RippleDrawable(
                ColorStateList.valueOf(
                    (ContextCompat.getColor(
                        context,
                        R.color.capture_foreground
                    ))
                ),
                background,
                null
            )
        }
    }


    override fun onDraw(canvas: Canvas) {
        state?.draw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        state?.measure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Decoded once at construction and drawn unscaled at the top-left corner.
     */
    private val restartBitmap: Bitmap = BitmapFactory.decodeResource(
        context.resources,
        R.mipmap.ic_restart
    )


    inner class CameraState :
        ButtonState {

        override fun draw(canvas: Canvas) {
            paint.color = Color.WHITE
            paint.alpha = alpha
            // The centre and radius both come from the height, so the drawing assumes a square
            // view. At 200 px and scale 1 the radii are 100, 92 and 84; at scale 0.75 they are 75,
            // 69 and 63.
            val cirX = measuredHeight / 2f
            val cirY = measuredHeight / 2f
            val radiusX = measuredHeight / 2f * scale
            canvas.drawCircle(cirX, cirY, radiusX, paint)
            paint.color =
                when (style) {
                    CameraActivity.Style.V3 -> {
                        ContextCompat.getColor(context, R.color.pickerview_bg_topbar)
                    }
                    CameraActivity.Style.V4 -> {
                        ContextCompat.getColor(context, R.color.pickerview_bg_topbar_v4)
                    }
                }
            paint.alpha = alpha
            val small = 8f

            canvas.drawCircle(
                cirX,
                cirY,
                radiusX - small * scale,
                paint
            )
            paint.color = Color.WHITE
            paint.alpha = alpha
            canvas.drawCircle(cirX, cirY, radiusX - small * scale - small * scale, paint)
        }

        override fun measure(w: Int, h: Int) {
            // Both sides come from camera_capture and the parent's specs are ignored, so the
            // button is always square at that size.
            setMeasuredDimension(
                resources.getDimensionPixelSize(
                    R.dimen.camera_capture
                )
                    .let { View.MeasureSpec.makeMeasureSpec(it, View.MeasureSpec.EXACTLY) },
                resources.getDimensionPixelSize(
                    R.dimen.camera_capture
                )
                    .let { View.MeasureSpec.makeMeasureSpec(it, View.MeasureSpec.EXACTLY) }
            )
        }
    }

    inner class ResultState :
        ButtonState {
        override fun draw(canvas: Canvas) {
            // Only alpha affects the bitmap. Scale has no effect in this state.
            paint.alpha = alpha
            canvas.drawBitmap(restartBitmap, 0f, 0f, paint)
        }

        override fun measure(w: Int, h: Int) {
            setMeasuredDimension(
                resources.getDimensionPixelSize(
                    R.dimen.translation_result
                )
                    .let { View.MeasureSpec.makeMeasureSpec(it, View.MeasureSpec.EXACTLY) },
                resources.getDimensionPixelSize(
                    R.dimen.translation_result
                )
                    .let { View.MeasureSpec.makeMeasureSpec(it, View.MeasureSpec.EXACTLY) }
            )
        }
    }


    inner class ShrinkAnimation : Animation() {
        override fun initialize(
            width: Int,
            height: Int,
            parentWidth: Int,
            parentHeight: Int
        ) {
            super.initialize(width, height, parentWidth, parentHeight)
            // Runs for 50 ms at a linear rate.
            duration = 50
            fillAfter = true

            interpolator = LinearInterpolator()

        }

        override fun applyTransformation(
            interpolatedTime: Float,
            t: Transformation?
        ) {
            super.applyTransformation(interpolatedTime, t)
            // At the end, interpolatedTime is 1: alpha = 255 − 127 = 128 and scale = 0.75. Halfway
            // through, alpha is 192 and scale is 0.875.
            alpha = 255 - (interpolatedTime * 0.5 * 255).toInt()
            scale = 1 - interpolatedTime * 0.25f
            // The Transformation itself is unused. The new values take effect only through this
            // redraw.
            postInvalidate()
        }
    }
}
