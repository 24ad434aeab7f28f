/*
 * Checks DBHelper's queries on rows built from server-style JSON by Gson and stored through the
 * DAOs of App.instance's database. Each test fills a few tables and traces one group of calls:
 * orderings and limits, filters by date, distance, tag, title and category, images and options
 * joined to items, likes, and the clearing of content.
 */
package pt.aldalor.backend

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import pt.aldalor.backend.database.DBHelper
import pt.aldalor.backend.database.tables.CalendarItem
import pt.aldalor.backend.database.tables.Image360Item
import pt.aldalor.backend.database.tables.InfoItem
import pt.aldalor.backend.database.tables.InterestPoint
import pt.aldalor.backend.database.tables.Item
import pt.aldalor.backend.database.tables.Publicity
import pt.aldalor.backend.database.tables.SubCategoryItem
import pt.aldalor.backend.database.tables.image.Image
import pt.aldalor.backend.database.tables.image.ImageCalendar
import pt.aldalor.backend.database.tables.image.ImageInfo
import pt.aldalor.backend.database.tables.option.Option
import pt.aldalor.navigatorenquiry.App
import pt.aldalor.navigatorenquiry.AppTestRule

/**
 * The back-end library's calls on rows of its tables, each row made as the server sends it (JSON
 * read by Gson) and stored through its DAO.
 */
@RunWith(RobolectricTestRunner::class)
class DBHelperTest {
    @get:Rule
    val app = AppTestRule()

    /**
     * A getter, so App.instance is read at each use, not when the test object is built.
     */
    private val db: DBHelper get() = App.instance.database

    /**
     * Reified so Gson gets the runtime class; the JSON uses the SerializedName keys the server
     * sends.
     */
    private inline fun <reified T> row(json: String): T = Gson().fromJson(json, T::class.java)

    private fun ids(items: List<Item>) = items.map { it.id }

    @Test
    fun highlightsMergeInfoAndCalendarItemsNewestFirst() {
        db.infoDao.create(row<InfoItem>("""{"ID":1,"HIGHLIGHTED":"true","LAST_UPDATE_ON":"2024-03-01T10:00:00","start_date":"2024-03-01"}"""))
        db.infoDao.create(row<InfoItem>("""{"ID":2,"HIGHLIGHTED":"true","LAST_UPDATE_ON":"2024-03-05T10:00:00","start_date":"2024-03-05"}"""))
        db.infoDao.create(row<InfoItem>("""{"ID":3,"LAST_UPDATE_ON":"2024-03-09T10:00:00"}"""))
        db.calendarDao.create(row<CalendarItem>("""{"ID":10,"HIGHLIGHTED":true,"START_DATE":"2024-03-03T10:00:00"}"""))
        db.calendarDao.create(row<CalendarItem>("""{"ID":11,"HIGHLIGHTED":false,"START_DATE":"2024-03-08T10:00:00"}"""))

        // Highlighted rows only, newest first across both tables: 2 (5 March), 10 (3 March), 1 (1
        // March).
        assertEquals(listOf(2, 10, 1), ids(db.getHighlights(DBHelper.NO_LIMIT)))
        // With a limit of 1, one info item and one calendar item come back.
        assertEquals(listOf(2, 10), ids(db.getHighlights(1)))

        db.infoDao.create(row<InfoItem>("""{"ID":4,"HIGHLIGHTED":"true"}"""))
        db.calendarDao.create(row<CalendarItem>("""{"ID":12,"HIGHLIGHTED":true,"START_DATE":"soon"}"""))
        // Rows with no date, 4, or an unreadable one, 12, follow the dated ones.
        assertEquals(listOf(2, 10, 1, 4, 12), ids(db.getHighlights(DBHelper.NO_LIMIT)))
    }

    @Test
    fun currentCalendarEventsLeaveOutPastOnesOnlyWithShowminus() {
        val now = System.currentTimeMillis()
        // Begin times in milliseconds: two hours ahead, one hour past, one hour ahead.
        db.calendarDao.create(row<CalendarItem>("""{"ID":1,"BEGIN_TIME":${now + 7_200_000}}"""))
        db.calendarDao.create(row<CalendarItem>("""{"ID":2,"BEGIN_TIME":${now - 3_600_000}}"""))
        db.calendarDao.create(row<CalendarItem>("""{"ID":3,"BEGIN_TIME":${now + 3_600_000}}"""))

        // With true the past event 2 is left out; the rest run by begin time.
        assertEquals(listOf(3, 1), ids(db.getCurrentCalendarEvents(0L, true)))
        assertEquals(listOf(2, 3, 1), ids(db.getCurrentCalendarEvents(0L, false)))
        // A limit of 0 returns all; 2 keeps the two earliest.
        assertEquals(listOf(2, 3), ids(db.getCurrentCalendarEvents(2L, false)))
    }

    @Test
    fun pointsOfInterestSortByDistanceThenOrderBucketAndNearestKeepTheBound() {
        db.interestPointsDao.create(row<InterestPoint>("""{"ID":1,"DISTANCE":50,"ORDER_VALUE":0}"""))
        db.interestPointsDao.create(row<InterestPoint>("""{"ID":2,"DISTANCE":50}"""))
        db.interestPointsDao.create(row<InterestPoint>("""{"ID":3,"DISTANCE":50,"ORDER_VALUE":2}"""))
        db.interestPointsDao.create(row<InterestPoint>("""{"ID":4,"DISTANCE":10,"ORDER_VALUE":-1}"""))
        db.interestPointsDao.create(row<InterestPoint>("""{"ID":5,"DISTANCE":100.5,"ORDER_VALUE":1}"""))

        // Distance first: 4 at 10, the three at 50, then 5 at 100.5; among the ties, 3 (order 2)
        // precedes 2 (no order), then 1 (order 0).
        assertEquals(listOf(4, 3, 2, 1, 5), ids(db.getPOIs(0)))
        assertEquals(listOf(4, 3), ids(db.getPOIs(2)))
        assertEquals(4, db.getNearestPOIs(50, 0).first().id)
        // The bound is inclusive: all three points at exactly 50 are within 50, while 49 leaves
        // only 4.
        assertEquals(setOf(1, 2, 3, 4), ids(db.getNearestPOIs(50, 0)).toSet())
        assertEquals(listOf(4), ids(db.getNearestPOIs(49, 0)))
        // The second argument caps the count, here at 1 of the four within 100.
        assertEquals(1, db.getNearestPOIs(100, 1).size)
    }

    @Test
    fun activePublicityOfATypeIsTheActiveOneInsideItsDates() {
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Dates one day, 86,400,000 ms, either side of now, in yyyy-MM-dd text.
        val yesterday = day.format(Date(System.currentTimeMillis() - 86_400_000))
        val tomorrow = day.format(Date(System.currentTimeMillis() + 86_400_000))
        db.publicityDao.create(row<Publicity>("""{"ID":1,"TYPE":2,"ACTIVE":true,"ORDER":3}"""))
        db.publicityDao.create(row<Publicity>("""{"ID":2,"TYPE":2,"ACTIVE":true,"ORDER":1,"START_DATE":"$yesterday","END_DATE":"$tomorrow"}"""))
        db.publicityDao.create(row<Publicity>("""{"ID":3,"TYPE":2,"ACTIVE":false,"ORDER":2}"""))
        db.publicityDao.create(row<Publicity>("""{"ID":4,"TYPE":5,"ACTIVE":true,"ORDER":0}"""))
        db.publicityDao.create(row<Publicity>("""{"ID":5,"TYPE":2,"ACTIVE":true,"ORDER":0,"START_DATE":"$tomorrow"}"""))
        db.publicityDao.create(row<Publicity>("""{"ID":6,"TYPE":2,"ACTIVE":true,"ORDER":0,"END_DATE":"$yesterday"}"""))

        // Of type 2, inactive 3, not yet started 5 and ended 6 drop out; a missing date does not
        // exclude 1, and 2 (order 1) comes before 1 (order 3).
        assertEquals(listOf(2, 1), db.queryForActivePublicityWithType(2, 0L).map { db.publicityDao.extractId(it) })
        assertEquals(listOf(2), db.queryForActivePublicityWithType(2, 1L).map { db.publicityDao.extractId(it) })
    }

    @Test
    fun imagesOf360AreInTheirOrder() {
        db.image360Dao.create(row<Image360Item>("""{"ID":1,"ORDER_VALUE":3}"""))
        db.image360Dao.create(row<Image360Item>("""{"ID":2,"ORDER_VALUE":1}"""))

        // Ascending ORDER_VALUE: 2 (1) before 1 (3).
        assertEquals(listOf(2, 1), ids(db.images360))
    }

    @Test
    fun subcategoryLookUpsAndLanguageDependentContent() {
        db.subcategoryDao.create(row<SubCategoryItem>("""{"ID":7,"TITLE":"Agueda","TAG":"Florestal","ORDER_VALUE":2}"""))
        db.subcategoryDao.create(row<SubCategoryItem>("""{"ID":8,"TITLE":"Agueda","TAG":"Florestal","ORDER_VALUE":1}"""))
        db.infoDao.create(row<InfoItem>("""{"ID":1,"CATEGORY":"Q_Florestal","SUBCATEGORY_ID":7,"ORDER_VALUE":2}"""))
        db.infoDao.create(row<InfoItem>("""{"ID":2,"CATEGORY":"Q_Florestal","SUBCATEGORY_ID":7,"ORDER_VALUE":1}"""))
        db.infoDao.create(row<InfoItem>("""{"ID":3,"CATEGORY":"Q_Florestal","SUBCATEGORY_ID":8,"ORDER_VALUE":1}"""))
        db.infoDao.create(row<InfoItem>("""{"ID":4,"CATEGORY":"Q_Tissue","SUBCATEGORY_ID":8,"ORDER_VALUE":1}"""))
        db.calendarDao.create(row<CalendarItem>("""{"ID":1}"""))
        db.interestPointsDao.create(row<InterestPoint>("""{"ID":1}"""))

        // The accented query matches the plain title Agueda; both sections come back by ascending
        // order value, 8 (1) before 7 (2).
        assertEquals(listOf(8, 7), ids(db.getSubcategoryDaoThemeFiltered("Águeda")))
        // The first match in that order, 8; a name with no match gives -1.
        assertEquals(8, db.getSubcatIdByName("Águeda"))
        assertEquals(-1, db.getSubcatIdByName("Tissue"))
        assertEquals(listOf(8, 7), ids(db.getSubcategoryDaoFiltered("Florestal")))
        assertEquals(listOf(7), ids(db.getSubcategoryDaoThemeFilteredTitle("7")))
        assertEquals(listOf(8), ids(db.getSubcategoryOrderValue(8)))
        // Section 7's items by ascending orderValue, 2 (1) before 1 (2).
        assertEquals(listOf(2, 1), ids(db.getInfoItemsFilteredSubcategory("category", "any", 7, DBHelper.NO_LIMIT, "orderValue", true)))
        // One row per section of Q_Florestal, ascending by subcategoryId; the next line asks the
        // other way.
        assertEquals(listOf(7, 8), db.getInfoItemsFilteredDistint("category", "Q_Florestal", DBHelper.NO_LIMIT, "subcategoryId", true).map { it.subcategoryId })
        assertEquals(listOf(8, 7), db.getInfoItemsFilteredDistintSubcategory("category", "Q_Florestal", DBHelper.NO_LIMIT, "subcategoryId", false).map { it.subcategoryId })
        // Item 4 of Q_Tissue drops out; section 7's items 2 and 1 come before section 8's 3,
        // though 3 has a lower order value than 1.
        assertEquals(listOf(2, 1, 3), ids(db.getInfoItemsFiltered("category", "Q_Florestal", DBHelper.NO_LIMIT, "orderValue", true)))

        db.deleteLanguageDependentContent()
        // Info, calendar and point rows go; both sections stay.
        assertEquals(listOf(0L, 0L, 0L, 2L), listOf(db.infoDao.countOf(), db.calendarDao.countOf(), db.interestPointsDao.countOf(), db.subcategoryDao.countOf()))
    }

    @Test
    fun answersAndQuestionDatesAreWrittenBeforeAnyQuestionIsRead() {
        // Rows inserted with plain SQL, so the setters work on rows no DAO has created.
        db.writableDatabase.execSQL("INSERT INTO Questions_A (idQ, answer) VALUES (1, '')")
        db.writableDatabase.execSQL("INSERT INTO Info (id) VALUES (1)")
        db.setAnswerA(1, "Ana")
        db.setQuestionDate(row<InfoItem>("""{"ID":1}"""), "5/2/2030")

        assertEquals("Ana", db.getAnswerA(1))
        assertEquals("5/2/2030", db.infoDao.queryForId(1).datesaved)
    }

    @Test
    fun likesArePerItemUserAndType() {
        val info = row<InfoItem>("""{"ID":5}""")
        // Both items have id 5; the UserLike constructor's type_item_user id tells their likes
        // apart: Info_5_1 and Calendar_5_1.
        val event = row<CalendarItem>("""{"ID":5}""")
        db.infoDao.create(info)

        db.likeItem(info, 1)
        db.likeItem(info, 1)
        db.likeItem(event, 1)
        // Liking the info item twice still leaves one row for it.
        assertEquals(2L, db.userLikesDao.countOf())
        assertTrue(db.userLikesItem(info, 1))
        assertFalse(db.userLikesItem(info, 2))

        db.dislikeItem(event, 1)
        assertEquals(1L, db.userLikesDao.countOf())
        assertFalse(db.userLikesItem(event, 1))
        db.likeItem(event, 1)
        db.dislikeItem(info, 1)
        assertFalse(db.userLikesItem(info, 1))
        assertTrue(db.userLikesItem(event, 1))

        info.likes = 3
        db.updateItem(info)
        // updateItem writes the changed likes count to the info row.
        assertEquals(3, db.infoDao.queryForId(5).likes)
    }

    @Test
    fun imagesAndOptionsOfAnItem() {
        val info = row<InfoItem>("""{"ID":1}""")
        val event = row<CalendarItem>("""{"ID":1}""")
        db.infoDao.create(info)
        db.calendarDao.create(event)
        val images = (1..4).map { row<Image>("""{"ID":$it}""").also { image -> db.imageDao.create(image) } }
        // Image 1 at order 2 and image 2 at order 1 link to the info item, image 3 to the event;
        // image 4 links to nothing.
        db.imageInfoDao.create(ImageInfo(images[0], info, 2))
        db.imageInfoDao.create(ImageInfo(images[1], info, 1))
        db.imageCalendarDao.create(ImageCalendar(images[2], event, 1))

        // By link order, so image 2 comes first.
        assertEquals(listOf(2, 1), db.lookupImagesFor(info).map { it.id })
        assertEquals(2, db.lookupFirstImageFor(info).id)
        assertEquals(listOf(3), db.lookupImagesFor(event).map { it.id })
        // Anything but an item gives no images, and null no first image.
        assertTrue(db.lookupImagesFor("not an item").isEmpty())
        assertNull(db.lookupFirstImageFor(null))

        db.clearItemImages(info, arrayListOf(images[0]))
        // Only image 1, the one listed, is still linked to the info item.
        assertEquals(listOf(1), db.lookupImagesFor(info).map { it.id })
        db.clearUnusedImages()
        // Images 2 and 4 are linked to nothing now, so they are deleted; 1 and 3 stay.
        assertEquals(listOf(1, 3), db.imageDao.queryForAll().map { it.id })

        val option = row<Option>("""{"KEY":"Tab","VALUE":"TEXT"}""")
        option.setInfoItem(info)
        db.extraOptionDao.create(option)
        assertEquals("TEXT", db.infoDao.queryForId(1).optionsStored.single().value)
        db.clearItemExtraOptions(info)
        // Clearing the item's options empties the table.
        assertEquals(0L, db.extraOptionDao.countOf())
    }
}
