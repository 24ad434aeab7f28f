/*
 * Checks that TouchyWebView calls turnPage on a horizontal swipe in either direction, and only
 * when the swipe is long enough. Swipes of 350 px, left or right, each turn a page. A 300 px swipe
 * does not, so the minimum lies between these two distances.
 */
package pt.aldalor.navigatorenquiry._libraries

import android.os.SystemClock
import android.view.MotionEvent

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TouchyWebViewTest {
    @Test
    fun onlyASwipeLongerThanTheMinimumTurnsThePage() {
        var turns = 0
        val view = TouchyWebView(RuntimeEnvironment.getApplication())
        view.setListener(object : TouchyWebView.ViewPagerListener {
            override fun turnPage() {
                turns++
            }
        })
        // Each swipe is a down and an up 50 ms apart at the same height, so only the horizontal
        // distance differs between calls.
        fun swipe(from: Float, to: Float) {
            val time = SystemClock.uptimeMillis()
            view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, 100f, 0))
            view.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, to, 100f, 0))
        }

        swipe(500f, 150f)
        assertEquals(1, turns)
        swipe(100f, 450f)
        assertEquals(2, turns)
        swipe(500f, 200f)
        assertEquals(2, turns)
    }
}
