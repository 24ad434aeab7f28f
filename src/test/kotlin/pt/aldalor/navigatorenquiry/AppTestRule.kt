package pt.aldalor.navigatorenquiry

import org.junit.rules.ExternalResource

import pt.aldalor.backend.database.DBHelper

/**
 * Each test gets a new App from Robolectric, but DBHelper keeps its singleton in a static field:
 * this closes it after the test, so the next App opens its own database.
 */
class AppTestRule : ExternalResource() {
    override fun after() {
        DBHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.let {
            (it.get(null) as DBHelper?)?.close()
            it.set(null, null)
        }
    }
}
