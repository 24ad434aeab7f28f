/*
 * Runs BackOffice against a MockWebServer that serves queued responses in request order, so each
 * test queues its answers, makes the calls, then reads the requests back in the same order. The
 * sync tests trace the paging and the per-theme, per-table dates kept in preferences; the others
 * check paths, encoding and the date forms the API models read out.
 */
package pt.aldalor.backend

import com.google.gson.JsonObject

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import pt.aldalor.backend.services.APIInterface
import pt.aldalor.backend.services.BackOffice
import pt.aldalor.navigatorenquiry.App
import pt.aldalor.navigatorenquiry.AppTestRule
import pt.aldalor.navigatorenquiry.Utils

/**
 * BackOffice and its APIInterface against a local HTTP server.
 */
@RunWith(RobolectricTestRunner::class)
class BackOfficeTest {
    @get:Rule
    val app = AppTestRule()

    private val server = MockWebServer()
    /**
     * Lazy, so App.instance is first read in a test body, after the rule's setup.
     */
    private val backOffice by lazy { BackOffice(server.url("/api/").toString(), App.instance.preferences, App.instance.database) }

    @After
    fun stopServer() = server.shutdown()

    /**
     * A body in the date, updates and deletes shape that syncPages reads; deletes default to none.
     */
    private fun answer(date: String, updates: String, deletes: String = "") =
        MockResponse().setBody("""{"date":"$date","updates":[$updates],"deletes":[$deletes]}""")

    @Test
    fun syncStoresSectionsAndQuestionsWithOptionsThenSendsTheKeptDateAndAppliesDeletes() {
        // Sections page: one update, fewer than RECORDS, so no page 2 is asked for.
        server.enqueue(answer("2024-03-05T10:00:00", """{"ID":11,"TITLE":"Equipamento interno","TAG":"Florestal","CATEGORY":"Q_Florestal"}"""))
        server.enqueue(answer("2024-03-05T10:00:01", """{"ID":201,"TITLE":"Nome","TAG":"Florestal","CATEGORY":"Q_Florestal","SUBCATEGORY_ID":11,
            "OPTIONS":[{"KEY":"Question","VALUE":"Nome?"},{"KEY":"Tab","VALUE":"TEXT"}]}"""))
        backOffice.syncTheme("Q_Florestal")

        val db = App.instance.database
        val question = db.infoDao.queryForId(201)
        // The sync looked section 11 up by the question's SUBCATEGORY_ID and linked it.
        assertEquals("Equipamento interno", question.subCategoryItem.title)
        assertEquals("Nome?", Utils.getValueFrom(question.optionsStored, "Question"))
        assertEquals("TEXT", Utils.getValueFrom(question.optionsStored, "Tab"))
        // With no date kept yet, the request sends FIRST_DATE and page 1, its colons
        // percent-encoded.
        assertEquals("/api/Info/GetUpdatesAndDeletesSubcategories/16?date=1970-01-01T00%3A00%3A00&theme=Q_Florestal&page=1&records=100&lang=pt",
            server.takeRequest().path)
        server.takeRequest()

        server.enqueue(answer("2024-03-06T10:00:00", ""))
        // Second sync: question 202 arrives and 201 is deleted, its options cleared first.
        server.enqueue(answer("2024-03-06T10:00:01", """{"ID":202,"CATEGORY":"Q_Florestal","SUBCATEGORY_ID":11,
            "OPTIONS":[{"KEY":"Tab","VALUE":"DATE"}]}""", """{"DELETED_ID":201}"""))
        backOffice.syncTheme("Q_Florestal")

        // Each table resends its own first answer's date from the first sync: :00 for sections,
        // :01 for questions.
        assertTrue(server.takeRequest().path!!.contains("date=2024-03-05T10%3A00%3A00&theme=Q_Florestal"))
        assertTrue(server.takeRequest().path!!.contains("date=2024-03-05T10%3A00%3A01&theme=Q_Florestal"))
        assertEquals(listOf(202), db.infoDao.queryForAll().map { it.id })
        // The two options of 201 went with it.
        assertEquals(listOf("DATE"), db.extraOptionDao.queryForAll().map { it.value })
    }

    @Test
    fun syncReadsEveryPageAndKeepsNoDateWhenAPageFails() {
        // Exactly RECORDS updates, so syncPages asks for page 2.
        server.enqueue(answer("2024-03-05T10:00:00", (1..100).joinToString(",") { """{"ID":$it}""" }))
        // One update ends the paging; this later date is not kept.
        server.enqueue(answer("2024-03-05T10:00:05", """{"ID":101}"""))
        // The questions call fails: body() is null, so syncPages throws an IOException before
        // writing that table's date.
        server.enqueue(MockResponse().setResponseCode(500))
        try {
            backOffice.syncTheme("Q_Tissue")
        } catch (expected: Exception) {
        }

        assertEquals(101L, App.instance.database.subcategoryDao.countOf())
        assertTrue(server.takeRequest().path!!.contains("page=1"))
        assertTrue(server.takeRequest().path!!.contains("page=2"))
        // Sections keep their first page's date, not page 2's; questions keep none, so they start
        // again from FIRST_DATE.
        assertEquals("2024-03-05T10:00:00", App.instance.preferences.getString("subcategoriesDateQ_Tissue", null))
        assertNull(App.instance.preferences.getString("infosDateQ_Tissue", null))
    }

    @Test
    fun apiCallsGoToTheirPathsAndParseTheirModels() {
        val api = backOffice.api
        server.enqueue(MockResponse().setBody("""{"access_token":"abc","expires_in":60}"""))
        // One user sends ID, the other User_ID; both fill user_id.
        server.enqueue(MockResponse().setBody("""[{"Name":"Ana","ID":7},{"Name":"Rui","User_ID":8}]"""))
        server.enqueue(MockResponse().setBody("1"))
        server.enqueue(MockResponse().setBody("3"))

        assertEquals(60, api.getToken("ana", "a&b=c", "password").execute().body()!!.expires_in)
        assertEquals(listOf(7, 8), api.allUsers.execute().body()!!.map { it.user_id })
        assertEquals(1, api.deleteInfoComment(4, 7).execute().body())
        val comment = APIInterface.Comment()
        comment.text = "Bom"
        comment.createdOn = "2024-03-05T14:30:00"
        assertEquals(3, api.postInfoComment(comment).execute().body())

        val token = server.takeRequest()
        assertEquals("POST /api/security/token?16", "${token.method} ${token.path}")
        // The password's & and = are percent-encoded, so the form keeps three fields.
        assertEquals("username=ana&password=a%26b%3Dc&grant_type=password", token.body.readUtf8())
        assertEquals("GET /api/User/GetAllUsers/16", server.takeRequest().let { "${it.method} ${it.path}" })
        assertEquals("DELETE /api/Info/DeleteComment/16?comment_id=4&user_id=7", server.takeRequest().let { "${it.method} ${it.path}" })
        val posted = server.takeRequest()
        assertEquals("/api/Info/PostComment", posted.path)
        // The comment is sent as JSON under upper-case keys, its date still in server form though
        // the property reads in display form.
        val body = com.google.gson.Gson().fromJson(posted.body.readUtf8(), JsonObject::class.java)
        assertEquals("Bom", body["COMMENT"].asString)
        assertEquals("2024-03-05T14:30:00", body["CREATED_ON"].asString)
    }

    @Test
    fun datesReadInTheDisplayFormOrFallBackToTheirText() {
        val comment = APIInterface.Comment()
        comment.createdOn = "2024-03-05T14:30:00"
        assertEquals("05/03/2024 14:30", comment.createdOn)
        // Text that does not parse reads back unchanged.
        comment.createdOn = "ontem"
        assertEquals("ontem", comment.createdOn)
        comment.createdOn = null
        assertNull(comment.createdOn)

        val rating = APIInterface.Rating()
        rating.lastUpdt = "2024-03-05T14:30:00"
        assertEquals("05/03", rating.lastUpdt)
        rating.lastUpdt = null
        assertNull(rating.lastUpdt)

        // A date with milliseconds and an offset still reads as 05/03/2024 14:30; an unset date
        // reads as empty.
        assertEquals("05/03/2024 14:30", APIInterface.FeedComment().setComment(1, null, "", null, "2024-03-05T14:30:00.123+01:00").created)
        assertEquals("", APIInterface.FeedComment().created)
        val post = APIInterface.FeedElement()
        post.date = "2024-03-05T14:30:00"
        assertEquals("05/03/2024 14:30", post.date)
        post.date = null
        assertNull(post.date)

        // Marks split off by NFD are removed; null passes through.
        assertEquals("Agueda", BackOffice.stripAccents("Águeda"))
        assertNull(BackOffice.stripAccents(null))
    }
}
