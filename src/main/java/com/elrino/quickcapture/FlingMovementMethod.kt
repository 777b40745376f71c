/*
 * Adds inertial vertical scrolling to TextViews on top of arrow-key cursor handling. Touch events
 * feed a velocity tracker, and on lift a fast enough vertical speed starts a Scroller fling. A
 * runnable posted on each animation frame then moves the view. Every event is still passed to the
 * superclass afterward, so selection and cursor behavior stay intact.
 */
package com.elrino.quickcapture

import android.text.Spannable
import android.text.method.ArrowKeyMovementMethod
import android.view.MotionEvent
import android.view.VelocityTracker
import android.widget.Scroller
import android.widget.TextView
import java.lang.ref.WeakReference
import kotlin.math.abs

/**
 * One shared instance serves every TextView that uses it. The tracker, scroller and target are
 * shared, so ACTION_DOWN rebinds them to whichever view was touched last. The target is held
 * weakly, so a closed screen's view is not kept.
 */
class FlingMovementMethod private constructor() : ArrowKeyMovementMethod() {
    private var velocityTracker: VelocityTracker? = null
    private var scroller: Scroller? = null
    private var target: WeakReference<TextView>? = null

    private val flingRunnable = object : Runnable {
        override fun run() {
            val w = target?.get() ?: return
            val s = scroller ?: return
            // computeScrollOffset returns false once the fling has finished, so the runnable stops
            // reposting itself.
            if (s.computeScrollOffset()) {
                w.scrollTo(0, s.currY)
                w.postOnAnimation(this)
            }
        }
    }

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch stops any fling still running, so a tap halts the scroll.
                scroller?.forceFinished(true)
                velocityTracker = VelocityTracker.obtain()
                velocityTracker?.addMovement(event)
                target = WeakReference(widget)
            }
            MotionEvent.ACTION_MOVE -> {
                velocityTracker?.addMovement(event)
            }
            MotionEvent.ACTION_UP -> {
                velocityTracker?.let { vt ->
                    vt.addMovement(event)
                    // Units of 1000 give pixels per second, so the 300 threshold below means 300
                    // px/s.
                    vt.computeCurrentVelocity(1000)
                    val vy = vt.yVelocity.toInt()
                    if (abs(vy) > 300) {
                        val s = scroller ?: Scroller(widget.context).also { scroller = it }
                        // The maximum scrollY is the text layout height minus the visible content
                        // height, clamped at zero. For example, a 2000 px layout in an 800 px view
                        // with 20 px top and bottom padding gives 2000 - 760 = 1240.
                        val range = widget.layout?.let {
                            maxOf(0, it.height -
                                    (widget.height - widget.compoundPaddingTop - widget.compoundPaddingBottom))
                        } ?: 0
                        // The velocity is negated because a downward finger motion (positive vy)
                        // should decrease scrollY.
                        s.fling(0, widget.scrollY, 0, -vy, 0, 0, 0, range)
                        widget.postOnAnimation(flingRunnable)
                    }
                }
                // The tracker is recycled whether or not a fling started.
                velocityTracker?.recycle()
                velocityTracker = null
            }
            MotionEvent.ACTION_CANCEL -> {
                scroller?.forceFinished(true)
                velocityTracker?.recycle()
                velocityTracker = null
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {
        private var instance: FlingMovementMethod? = null
        fun getInstance(): FlingMovementMethod =
            instance ?: FlingMovementMethod().also { instance = it }
    }
}
