package pt.aldalor.navigatorenquiry

import android.content.Context
import android.net.ConnectivityManager

import pt.aldalor.backend.database.tables.option.Option

@Suppress("DEPRECATION")
object Utils {
    /**
     * Screens tracked in App Center Analytics.
     */
    enum class AnalyticsAppCenter {
        MainScreen
    }

    fun getAnalyticsMap(action: String): Map<String, String> = mapOf("Action" to action)

    /**
     * The value of the option with this key, or null when the item has no such option. The whole
     * collection is read, so a lazy collection closes its cursor.
     */
    fun getValueFrom(options: Collection<Option>?, key: String): String? =
        options?.toList()?.firstOrNull { it.key == key }?.value

    /**
     * The seek bar's maximum: the last of the ";"-separated values of the option, so "0;10" and
     * "10" both give "10".
     */
    fun seekerGetValueFrom(options: Collection<Option>?, key: String): String? =
        getValueFrom(options, key)?.substringAfterLast(";")?.trim()

    fun isInternetAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
