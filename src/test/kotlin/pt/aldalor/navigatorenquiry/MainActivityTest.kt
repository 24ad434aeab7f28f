/*
 * Checks the start of MainActivity: its container shows MainMenu, whose three buttons carry the
 * enquiry names, and the database is open. Enter and exit events are logged under the Analytics
 * tag as the activity is created and destroyed.
 */
package pt.aldalor.navigatorenquiry

import android.widget.Button

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

import pt.aldalor.navigatorenquiry.main_menu.MainMenu

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val app = AppTestRule()

    @Test
    fun startShowsTheMainMenuWithTheThreeEnquiriesAndTracksIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is MainMenu)
        assertEquals("Complexos Industriais", activity.findViewById<Button>(R.id.bt1).text)
        assertEquals("Florestal", activity.findViewById<Button>(R.id.bt2).text)
        assertEquals("Tissue", activity.findViewById<Button>(R.id.bt3).text)
        // Opening the writable database shows that App created DBHelper during setup.
        assertTrue(App.instance.database.writableDatabase.isOpen)

        // Destroying the activity adds the exit event. The assertion then expects exactly the
        // enter and exit events.
        controller.destroy()
        val events = ShadowLog.getLogsForTag("Analytics").map { it.msg }
        assertEquals(listOf("MainScreen {Action=Enter}", "MainScreen {Action=Exit}"), events)
    }
}
