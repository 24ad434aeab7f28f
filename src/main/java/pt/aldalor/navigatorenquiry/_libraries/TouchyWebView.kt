/*
 * A WebView that reports horizontal swipes. It records where a touch went down, and when the touch
 * ends it calls the registered listener's turnPage if the finger moved farther than MIN_DISTANCE
 * pixels along x. Every event still goes to WebView's own handling.
 */
package pt.aldalor.navigatorenquiry._libraries

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.webkit.WebView

/**
Handle webView item deslize for the other side
 */
class TouchyWebView : WebView {
    companion object {
        /**
         * Swipe threshold in pixels. The setter is private, so code outside the companion always
         * sees 300.
         */
        internal var MIN_DISTANCE = 300
            private set
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Holds the x of the latest ACTION_DOWN. UP and CANCEL measure from it, so a gesture with no
     * prior down measures from 0 or from a stale point.
     */
    private var x1: Float = 0f

    /**
     * Nullable. With no listener set, swipes are still measured but nothing is notified.
     */
    private var listener: ViewPagerListener? = null

    fun setListener(listener: ViewPagerListener?) {
        this.listener = listener
    }

    interface ViewPagerListener {
        fun turnPage()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                x1 = event.x
                // This is asked on every action so an enclosing container does not take over the
                // gesture. The WebView then keeps receiving the events that end the measurement.
                requestDisallowInterceptTouchEvent(true)
                return super.onTouchEvent(event)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The user is done touching the screen.
                val deltaX = event.x - x1
                // The check uses the absolute value, so either direction counts. A down at 100 and
                // an up at 450 gives 350 > 300 and turns the page, while an up at 390 gives 290
                // and does not. Exactly 300 does not count.
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    Log.e("web", "swipe left to right")
                    listener?.turnPage()
                }
                requestDisallowInterceptTouchEvent(true)
                return super.onTouchEvent(event)
            }
            else -> {
                requestDisallowInterceptTouchEvent(true)
                return super.onTouchEvent(event)
            }
        }
    }
}
