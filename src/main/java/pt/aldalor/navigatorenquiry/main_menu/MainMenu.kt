/*
 * Shows the main menu, whose three buttons each open a new Questionaire fragment. Each fragment
 * gets an INFO_THEME argument set to that button's name string and is passed to the host
 * MainActivity's performTransaction. Creating and destroying the view send App Center analytics
 * events under the MainScreen name, "Enter" and "Exit" respectively. The fragment must be hosted
 * by MainActivity, because each click casts the activity to that type.
 */
package pt.aldalor.navigatorenquiry.main_menu

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.microsoft.appcenter.analytics.Analytics

import pt.aldalor.navigatorenquiry.MainActivity
import pt.aldalor.navigatorenquiry.Questionaire
import pt.aldalor.navigatorenquiry.R
import pt.aldalor.navigatorenquiry.Utils

@Suppress("DEPRECATION")
class MainMenu : Fragment() {
    override fun onDestroyView() {
        // This is sent before super.onDestroyView, so each view creation and destruction produces
        // one Enter/Exit pair.
        Analytics.trackEvent(Utils.AnalyticsAppCenter.MainScreen.name, Utils.getAnalyticsMap("Exit"))

        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.main_menu, container, false)

        Analytics.trackEvent(Utils.AnalyticsAppCenter.MainScreen.name, Utils.getAnalyticsMap("Enter"))


        //-----------------------------------------------  bt1
        var button = rootView.findViewById<View>(R.id.bt1) as Button
        // Each click builds a fresh bundle and fragment, so repeated taps create new Questionaire
        // instances rather than reusing one.
        button.setOnClickListener {
            val bundle = Bundle()
            // The theme is the localized button label from resources, so its value depends on the
            // current locale. getString also needs the fragment to be attached when the click
            // runs.
            bundle.putString("INFO_THEME", getString(R.string.bt1_name))

            val fragment = Questionaire()
            fragment.arguments = bundle
            (this@MainMenu.activity as MainActivity).performTransaction(fragment)

            // This only requests a garbage collection after the transaction, and the runtime may
            // ignore it.
            Runtime.getRuntime().gc()
        }
        //------------------------------------------------

        //-----------------------------------------------  bt2
        button = rootView.findViewById<View>(R.id.bt2) as Button
        // This is the same flow as bt1, with only the string resource changed, so a change to one
        // handler must be repeated in the others to keep them alike.
        button.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("INFO_THEME", getString(R.string.bt2_name))

            val fragment = Questionaire()
            fragment.arguments = bundle
            (this@MainMenu.activity as MainActivity).performTransaction(fragment)

            Runtime.getRuntime().gc()
        }
        //------------------------------------------------

        //-----------------------------------------------  bt3
        button = rootView.findViewById<View>(R.id.bt3) as Button
        // This is the same flow again, using bt3_name as the theme.
        button.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("INFO_THEME", getString(R.string.bt3_name))

            val fragment = Questionaire()
            fragment.arguments = bundle
            (this@MainMenu.activity as MainActivity).performTransaction(fragment)

            Runtime.getRuntime().gc()
        }
        //------------------------------------------------

        return rootView
    }
}
