package pt.aldalor.backend.services

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.gson.JsonObject

import java.io.IOException
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Locale

import pt.aldalor.backend.database.DBHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The event back-office: the REST client on baseUrl, the sync of themes into the database, and
 * the posting of answers.
 */
class BackOffice(baseUrl: String, private val preferences: SharedPreferences, private val database: DBHelper) {
    val api: APIInterface = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(APIInterface::class.java)

    /**
     * Syncs the themes in the background, one after the other.
     */
    fun sync(themes: List<String>) {
        Thread {
            for (theme in themes) {
                try {
                    syncTheme(theme)
                } catch (e: Exception) {
                    Log.e("BackOffice", "sync of $theme failed", e)
                }
            }
        }.start()
    }

    /**
     * Reads every page of the theme's sections, then of its questions, newer than the dates the
     * last sync kept, and applies their updates and deletes.
     */
    fun syncTheme(theme: String) {
        syncPages("subcategoriesDate$theme", { date, page -> api.getSubcategories(date, theme, page, RECORDS, LANGUAGE) }) { answer ->
            answer.updates.forEach { database.subcategoryDao.createOrUpdate(it) }
            answer.deletes.forEach { database.subcategoryDao.deleteById(it.id) }
            answer.updates.size
        }

        syncPages("infosDate$theme", { date, page -> api.getInfos(date, theme, page, RECORDS, LANGUAGE) }) { answer ->
            for (item in answer.updates) {
                item.subCategoryItem = database.subcategoryDao.queryForId(item.subcategoryId)
                database.infoDao.createOrUpdate(item)
                database.clearItemExtraOptions(item)
                item.options?.forEach {
                    it.setInfoItem(item)
                    database.extraOptionDao.create(it)
                }
            }
            for (delete in answer.deletes) {
                database.infoDao.queryForId(delete.id)?.let { database.clearItemExtraOptions(it) }
                database.infoDao.deleteById(delete.id)
            }
            answer.updates.size
        }
    }

    /**
     * Applies page after page until one holds fewer than RECORDS updates, then keeps the date of
     * the first answer for the next sync.
     */
    private fun <T : APIInterface.UpdatesAndDeletes> syncPages(dateKey: String, call: (String, Int) -> Call<T>, apply: (T) -> Int) {
        val date = preferences.getString(dateKey, FIRST_DATE)!!
        var newDate: String? = null
        var page = 1
        do {
            val response = call(date, page++).execute()
            val answer = response.body() ?: throw IOException("HTTP ${response.code()} for $dateKey")
            newDate = newDate ?: answer.date
        } while (apply(answer) >= RECORDS)
        preferences.edit().putString(dateKey, newDate).apply()
    }

    /**
     * Posts the answers as the HTML of a new item of the category; the listener gets null when
     * the server took them, otherwise the error.
     */
    fun postInfo(category: String, answers: String, listener: Listener<Any>) {
        val item = JsonObject()
        item.addProperty("HTML_EDITOR", answers)
        api.postInfo(category, item).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                listener.onResponse(if (response.isSuccessful) null else "HTTP ${response.code()}")
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                listener.onResponse(t)
            }
        })
    }

    companion object {
        private const val RECORDS = 100
        private const val LANGUAGE = "pt"
        private const val FIRST_DATE = "1970-01-01T00:00:00"

        /**
         * The server's date text, such as 2024-03-05T14:30:00.
         */
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())

        /**
         * The date and time as shown to the user, such as 05/03/2024 14:30.
         */
        val dateAndTimeFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())

        /**
         * The text without its accents: "Águeda" gives "Agueda".
         */
        fun stripAccents(text: String?): String? =
            text?.let { Normalizer.normalize(it, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "") }
    }
}
