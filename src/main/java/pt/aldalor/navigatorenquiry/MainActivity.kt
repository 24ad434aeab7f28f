package pt.aldalor.navigatorenquiry

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

import pt.aldalor.navigatorenquiry.main_menu.MainMenu

/**
 * The launcher: shows the main menu, and each screen after it in the same container.
 */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, MainMenu()).commit()
        }
    }

    /**
     * Replaces the shown screen with this fragment; back returns to the one before.
     */
    fun performTransaction(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit()
    }
}
