/*
 * Checks that an InfoItem built by Gson from back-office JSON keeps its fields after it is written
 * to an Android Parcel and read back through CREATOR.
 */
package pt.aldalor.backend

import android.os.Parcel

import com.google.gson.Gson

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import pt.aldalor.backend.database.tables.InfoItem

@RunWith(RobolectricTestRunner::class)
class InfoItemTest {
    /**
     * Writing leaves the parcel position at the end, so setDataPosition(0) is needed before
     * createFromParcel can read from the start. The eight fields come back as one list, so a
     * single assertEquals compares them all.
     */
    private fun roundTrip(json: String): List<Any?> {
        val item = Gson().fromJson(json, InfoItem::class.java)
        val parcel = Parcel.obtain()
        item.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = InfoItem.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        return listOf(back.lastUpdate, back.orderValue, back.category, back.subcategoryId, back.likes, back.isShowTitle, back.languageId, back.lastDate)
    }

    @Test
    fun aParcelRoundTripKeepsItsFields() {
        assertEquals(listOf("2024-03-05T14:30:00", 4, "Q_Tissue", 31, 12, true, "pt", "2024-03-01"),
            roundTrip("""{"LAST_UPDATE_ON":"2024-03-05T14:30:00","ORDER_VALUE":4,"CATEGORY":"Q_Tissue","SUBCATEGORY_ID":31,
                "LIKES":12,"SHOW_TITLE":true,"LANGUAGE_ID":"pt","lastDate":"2024-03-01"}"""))
        // An empty JSON object leaves the object fields null and the Int and Boolean fields at 0
        // and false, and these defaults also survive the round trip.
        assertEquals(listOf(null, null, null, 0, 0, false, null, null), roundTrip("{}"))
    }
}
