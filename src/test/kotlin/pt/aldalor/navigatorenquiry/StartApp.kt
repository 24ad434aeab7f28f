/*
 * Starts the app against the back-office it is configured with, not a local server. It waits until
 * every menu theme has recorded its sync date, then prints the counts of sections, questions and
 * options. Then it draws the window into a bitmap and walks the visible views to print their
 * texts.
 */
package pt.aldalor.navigatorenquiry

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.File

import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): Robolectric creates the App from the manifest and runs the launcher
 * activity; this waits for the sync with the back-office, saves a screenshot to target/start.png
 * and prints the texts on the screen. Run by name only (mvn test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val app = AppTestRule()

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // The inclusive slice 3..5 selects the three enquiry themes, the same ones EnquiryTest
        // syncs.
        val themes = BuildConfig.THEMES_ARRAY_NOT_PARSED.slice(3..5)
        val deadline = System.currentTimeMillis() + 30_000
        // A theme counts as synced once the preference "infosDate" plus its theme exists. The loop
        // polls every 100 ms for up to 30 seconds, and the assertion after it fails if any theme
        // is still missing.
        while (themes.any { !App.instance.preferences.contains("infosDate$it") } && System.currentTimeMillis() < deadline) {
            Thread.sleep(100)
        }
        assertTrue("the sync with ${System.getProperty("backoffice.url")} did not finish", themes.all { App.instance.preferences.contains("infosDate$it") })
        val database = App.instance.database
        println("Synced from ${System.getProperty("backoffice.url")}: ${database.subcategoryDao.countOf()} sections, " +
                "${database.infoDao.countOf()} questions, ${database.extraOptionDao.countOf()} options")

        val screen = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour.
        // Drawing real pixels needs the NATIVE graphics mode set on the class.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The PNG is written at quality 100. The target directory must already exist.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
        printTexts(screen)
    }

    private fun printTexts(view: View) {
        // Skipping a view that is not VISIBLE also skips all its children, so collapsed section
        // buttons are not printed.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  [${view.javaClass.simpleName}] ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
