package pt.aldalor.navigatorenquiry

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager

import pt.aldalor.backend.database.DBHelper
import pt.aldalor.backend.services.BackOffice

/**
 * The application: holds the preferences, the database and the back-office client, and syncs the
 * three enquiries' sections and questions at start. The base URL is the system property
 * backoffice.url, by default the back-end's SERVICE_URL.
 */
@Suppress("DEPRECATION")
class App : Application() {
    lateinit var preferences: SharedPreferences
    lateinit var database: DBHelper
    lateinit var backOffice: BackOffice

    override fun onCreate() {
        super.onCreate()
        instance = this
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        database = DBHelper.getHelper(this, preferences)
        backOffice = BackOffice(System.getProperty("backoffice.url", pt.aldalor.backend.BuildConfig.SERVICE_URL)!!, preferences, database)
        backOffice.sync(BuildConfig.THEMES_ARRAY_NOT_PARSED.slice(3..5))
    }

    companion object {
        lateinit var instance: App
            private set
    }
}
