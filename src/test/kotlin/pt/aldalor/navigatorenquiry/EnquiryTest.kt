/*
 * Drives the three enquiries from start to finish. Each test starts on the main menu with the same
 * sample sections and questions, clicks, types and drags through the real fragments, then checks
 * what is shown, what the database keeps and what is posted. Setup points the App's BackOffice at
 * a MockWebServer. Its dispatcher filters the parsed sample data by theme for each sync request
 * and records every POST. The helpers all read the fragment now in R.id.fragment_container, and
 * each click or back press runs the main looper until idle, so the next lookup sees the new
 * screen.
 */
package pt.aldalor.navigatorenquiry

import android.app.ProgressDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.TimePicker

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.io.File

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

import pt.aldalor.backend.database.tables.SubCategoryItem
import pt.aldalor.backend.services.BackOffice
import pt.aldalor.navigatorenquiry.main_menu.MainMenu

/**
 * The enquiry screens run from the main menu as a user drives them, on the sample data of the
 * back-office stub, synced through BackOffice from a local HTTP server that also takes the posts.
 */
@RunWith(RobolectricTestRunner::class)
class EnquiryTest {
    /**
     * Closes the DBHelper singleton after each test, so every test's App opens a new database
     * filled only by its own sync.
     */
    @get:Rule
    val app = AppTestRule()

    private val server = MockWebServer()
    /**
     * HTTP status the dispatcher returns to each POST; a test sets it to 500 to make sending fail.
     */
    private var postStatus = 200
    /**
     * Every POST the server receives, in order of arrival, so a test can count the sends and read
     * their bodies.
     */
    private val posts = ArrayList<RecordedRequest>()
    private lateinit var activity: MainActivity
    private lateinit var data: JsonObject
    /**
     * Read through App.instance on each access, so it always uses the database of the current
     * test's App.
     */
    private val db get() = App.instance.database

    @Before
    fun syncTheSampleDataAndStart() {
        // The path is relative to the working directory. The parsed object stays mutable, so a
        // test can add sections or questions and sync again before the screens are opened.
        data = Gson().fromJson(File("stubs/sample-data.json").readText(), JsonObject::class.java)
        // The dispatcher answers POSTs with postStatus and an empty body. For any other request,
        // it picks "subcategories" if the path contains Subcategories and "infos" otherwise, then
        // keeps only the entries whose CATEGORY equals the theme query parameter. For example, a
        // Subcategories request with theme=Q_Tissue gets only the Q_Tissue sections. The response
        // always has the same date and no deletes.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.method == "POST") {
                    posts.add(request)
                    return MockResponse().setResponseCode(postStatus)
                }
                val theme = request.requestUrl!!.queryParameter("theme")
                val updates = JsonArray()
                data[if (request.path!!.contains("Subcategories")) "subcategories" else "infos"].asJsonArray
                    .filter { it.asJsonObject["CATEGORY"].asString == theme }.forEach { updates.add(it) }
                return MockResponse().setBody("""{"date":"2026-12-16T00:00:00","deletes":[],"updates":$updates}""")
            }
        }
        // The base URL ends in /api/, so every request path starts with /api/, as the asserted
        // post path shows. BackOffice is replaced before the activity is built, so the menu and
        // enquiries use this server.
        App.instance.backOffice = BackOffice(server.url("/api/").toString(), App.instance.preferences, db)
        // The inclusive slice 3..5 selects three themes, the three enquiries of the menu. They are
        // synced before the activity is built.
        BuildConfig.THEMES_ARRAY_NOT_PARSED.slice(3..5).forEach { App.instance.backOffice.syncTheme(it) }
        // setup() takes the activity through create, start and resume, so the main menu fragment
        // is already in place.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun stopServer() = server.shutdown()

    /**
     * Runs every task queued on the main looper, so fragment transactions and posted UI work are
     * done before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun shown(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    private fun <T : View> views(type: Class<T>, root: View = shown().view!!): List<T> =
        (if (type.isInstance(root)) listOf(type.cast(root)!!) else emptyList()) +
                ((root as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(type, group.getChildAt(it)) } } ?: emptyList())

    /**
     * startsWith lets a section button match its title even after a mark such as "  ✓" is added to
     * its text. The call throws if no button matches.
     */
    private fun button(text: String) = views(Button::class.java).first { it.text.startsWith(text) }

    private fun click(view: View) {
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails the test here.
        assertTrue(view.performClick())
        idle()
    }

    private fun back() {
        activity.onBackPressed()
        idle()
    }

    /** Opens a section of the enquiry shown, expanding its group as a user must. */
    private fun openSection(title: String) {
        // The group buttons have ids 1 and 2, and any title containing "interno" selects group 1.
        // For example, "Armazém interno" expands group 1 and "Equipamento externo" expands group
        // 2. The group must be expanded first, because its section buttons stay GONE until then.
        click(shown().view!!.findViewById(if (title.contains("interno")) 1 else 2))
        click(button(title))
    }

    /** The view of the question whose title starts with this text, on the section shown. */
    private fun question(title: String): View = shown().view!!.findViewById<ViewGroup>(R.id.container).let { container ->
        (0 until container.childCount).map { container.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title)?.text?.startsWith(title) == true }
    }

    /**
     * The full title text, including the " *" of a mandatory question or the value a date or time
     * question shows.
     */
    private fun title(question: String) = question(question).findViewById<TextView>(R.id.title).text.toString()

    /**
     * Maps a fraction to an x inside the track, between the paddings. For example, width 300 with
     * 20 px padding on each side gives 20 + 0.7 × 260 = 202 for 0.7. It then sends down at the
     * start point, and move and up at the end point, as a finger would.
     */
    private fun drag(seek: SeekBar, fromFraction: Float, toFraction: Float) {
        val time = SystemClock.uptimeMillis()
        val y = seek.height / 2f
        val at = { fraction: Float -> seek.paddingLeft + fraction * (seek.width - seek.paddingLeft - seek.paddingRight) }
        val x = at(toFraction)
        seek.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at(fromFraction), y, 0))
        seek.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x, y, 0))
        seek.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun answerMandatoryInterno() {
        openSection("Equipamento interno")
        question("Nome do responsável").findViewById<EditText>(R.id.other).setText("Ana")
        click(views(RadioButton::class.java).first { it.text == "Bom" })
    }

    @Test
    fun anEnquiryShowsItsSectionsUnderTheirGroupsAndBuildsItsQuestionRows() {
        // bt1 opens the Complexos Industriais enquiry.
        click(activity.findViewById(R.id.bt1))

        val view = shown().view!!
        assertTrue(shown() is Questionaire)
        assertEquals("Complexos Industriais", view.findViewById<TextView>(R.id.title).text)
        // The group buttons have ids 1 and 2, Submeter has id 0 and Limpar has id 20. The other
        // tests click them by these ids.
        assertEquals("Observados Internos  \u25BC", view.findViewById<Button>(1).text)
        assertEquals("Observados Externos  \u25BC", view.findViewById<Button>(2).text)
        assertEquals("Submeter", view.findViewById<Button>(0).text)
        assertEquals("Limpar", view.findViewById<Button>(20).text)
        // Section buttons exist from the start but stay GONE until their group is expanded.
        // Clicking the same group button a second time collapses it again.
        assertEquals(View.GONE, button("Equipamento interno").visibility)

        click(view.findViewById(1))
        assertEquals(View.VISIBLE, button("Equipamento interno").visibility)
        assertEquals(View.GONE, button("Equipamento externo").visibility)
        click(view.findViewById(1))
        assertEquals(View.GONE, button("Equipamento interno").visibility)

        // Opening the enquiry has already created the answers of all seven questions, ordered by
        // id. Question 107 starts with "0" instead of being empty.
        assertEquals(listOf(101, 102, 103, 104, 105, 106, 107), db.all_A.map { it.idQ })
        assertEquals(listOf(true, false, true, false, false, false, true), db.all_A.map { it.mandatory })
        assertEquals("0", db.getAnswerA(107))

        back()
        // With section 11 deleted, the rebuilt enquiry has no button with id 1. The external group
        // still opens, and submitting reports mandatory answers missing, because the name and
        // state questions are unanswered.
        db.subcategoryDao.deleteById(11)
        click(activity.findViewById(R.id.bt1))
        assertNull(shown().view!!.findViewById(1))
        openSection("Equipamento externo")
        back()
        click(shown().view!!.findViewById(0))
        assertEquals("Há perguntas obrigatórias sem resposta", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aChoiceThatIsPartOfAnotherIsToggledOnItsOwn() {
        // Rewrites the stored choices so that "Ruído" is a prefix of "Ruído intenso". The loop
        // then checks, for each of the three enquiries, that ticking or unticking one choice
        // leaves the other untouched.
        db.extraOptionDao.updateBuilder().apply { updateColumnValue("value", "Ruído;Ruído intenso"); where().eq("value", "Incêndio;Queda;Ruído") }.update()
        for ((bt, answer) in listOf(R.id.bt1 to { db.getAnswerA(104) }, R.id.bt2 to { db.getAnswerB(204) }, R.id.bt3 to { db.getAnswerC(304) })) {
            click(activity.findViewById(bt))
            openSection("Equipamento interno")
            click(views(CheckBox::class.java).first { it.text == "Ruído intenso" })
            click(views(CheckBox::class.java).first { it.text == "Ruído" })
            // Each ticked choice is added with a leading ";" in click order. Unticking "Ruído"
            // then removes only that choice, leaving ";Ruído intenso".
            assertEquals(";Ruído intenso;Ruído", answer())
            click(views(CheckBox::class.java).first { it.text == "Ruído" })
            assertEquals(";Ruído intenso", answer())
            // Two back presses leave the section and then the enquiry, so the next loop starts on
            // the main menu.
            back()
            back()
        }
    }

    @Test
    fun everyTypeOfQuestionStoresItsAnswerAtOnceAndShowsItAgain() {
        // Each enquiry button is paired with the section fragment class it should open and a
        // reader of its answers. Question ids are the enquiry base (100, 200 or 300) plus the
        // position 1 to 7.
        val enquiries = listOf(
            Triple(R.id.bt1, SectionQuestion_A::class.java) { id: Int -> db.getAnswerA(100 + id) },
            Triple(R.id.bt2, SectionQuestion_B::class.java) { id: Int -> db.getAnswerB(200 + id) },
            Triple(R.id.bt3, SectionQuestion_C::class.java) { id: Int -> db.getAnswerC(300 + id) })
        for ((bt, section, answer) in enquiries) {
            click(activity.findViewById(bt))
            openSection("Equipamento interno")
            assertSame(section, shown().javaClass)
            assertEquals("Equipamento interno", shown().view!!.findViewById<TextView>(R.id.subtitle).text)
            // Mandatory questions show " *" after their title.
            assertEquals(listOf("Nome do responsável *", "Número de trabalhadores", "Estado de conservação *", "Riscos observados"),
                listOf("Nome", "Número", "Estado", "Riscos").map { title(it) })
            assertEquals(InputType.TYPE_CLASS_NUMBER, question("Número").findViewById<EditText>(R.id.other).inputType)
            question("Nome").findViewById<EditText>(R.id.other).setText("Ana")
            question("Número").findViewById<EditText>(R.id.other).setText("12")
            click(views(RadioButton::class.java).first { it.text == "Razoável" })
            val checks = views(CheckBox::class.java)
            assertEquals(listOf("Incêndio", "Queda", "Ruído"), checks.map { it.text })
            assertSame(ResourcesCompat.getFont(activity, R.font.helvetica_font_xml), checks[0].typeface)
            click(checks[0])
            click(checks[2])
            // The answers are stored without any save click. Text is kept as typed, a radio answer
            // is kept as its label and checkboxes as ";Incêndio;Ruído".
            assertEquals(listOf("Ana", "12", "Razoável", ";Incêndio;Ruído"), (1..4).map(answer))

            back()
            openSection("Equipamento externo")
            question("Hora").findViewById<TimePicker>(R.id.data).hour = 9
            question("Hora").findViewById<TimePicker>(R.id.data).minute = 5
            // DatePicker months count from 0, so month 2 is March. Together with the time 9:05 and
            // the seek at 7, the answers below read "09:05:00", "5/3/30" and "7": day, month and
            // two-digit year.
            question("Data").findViewById<DatePicker>(R.id.data).updateDate(2030, 2, 5)
            val seek = question("Avaliação").findViewById<SeekBar>(R.id.seek)
            assertEquals(10, seek.max)
            assertEquals("Avaliação geral (0 a 10) *", title("Avaliação"))
            drag(seek, 0f, 0.7f)
            assertEquals(listOf("09:05:00", "5/3/30", "7"), (5..7).map(answer))

            // When a section is opened again, each question shows its stored answer. Time and date
            // questions show theirs in the title, and the seek shows its value in R.id.value.
            back()
            openSection("Equipamento interno")
            assertEquals("Ana", question("Nome").findViewById<EditText>(R.id.other).text.toString())
            assertEquals(listOf("Razoável"), views(RadioButton::class.java).filter { it.isChecked }.map { it.text })
            assertEquals(listOf("Incêndio", "Ruído"), views(CheckBox::class.java).filter { it.isChecked }.map { it.text })
            back()
            openSection("Equipamento externo")
            assertEquals("Hora da visita 09:05", title("Hora"))
            assertEquals("Data da próxima visita 5/3/30", title("Data"))
            assertEquals("7", question("Avaliação").findViewById<TextView>(R.id.value).text)
            // A touch that starts and ends at 0.7 does not move the seek, so the stored value
            // stays "7".
            drag(question("Avaliação").findViewById(R.id.seek), 0.7f, 0.7f)
            assertEquals("7", answer(7))
            back()
            back()
        }
    }

    @Test
    fun savingASectionTellsWhetherItIsCompleteAndMarksItOnTheEnquiry() {
        // Adds section 14 and a mandatory text question 108 to the served data, then syncs the
        // theme again, so the new section reaches the database through BackOffice.
        data["subcategories"].asJsonArray.add(Gson().fromJson("""{"ID":14,"TITLE":"Armazém interno","TAG":"Complexos Industriais","CATEGORY":"Q_Complexos_Industriais","ORDER_VALUE":3}""", JsonObject::class.java))
        data["infos"].asJsonArray.add(Gson().fromJson("""{"ID":108,"TAG":"Complexos Industriais","CATEGORY":"Q_Complexos_Industriais","SUBCATEGORY_ID":14,"ORDER_VALUE":8,
            "OPTIONS":[{"KEY":"Question","VALUE":"Chave"},{"KEY":"Tab","VALUE":"TEXT"},{"KEY":"Mandatory","VALUE":"yes"}]}""", JsonObject::class.java))
        App.instance.backOffice.syncTheme("Q_Complexos_Industriais")
        // Section 13 is created directly in the database and has no questions. Saving it gives a
        // toast and the enquiry stays shown.
        db.subcategoryDao.create(Gson().fromJson("""{"ID":13,"TITLE":"Notas","TAG":"Complexos Industriais"}""", SubCategoryItem::class.java))
        click(activity.findViewById(R.id.bt1))
        click(button("Notas"))
        click(shown().view!!.findViewById(R.id.btsubmitpartial))
        assertEquals("Esta secção não tem perguntas", ShadowToast.getTextOfLatestToast())
        assertTrue(shown() is Questionaire)
        openSection("Armazém interno")
        question("Chave").findViewById<EditText>(R.id.other).setText("A1")
        click(shown().view!!.findViewById(R.id.btsubmitpartial))
        // A saved section whose mandatory questions are answered gets "  ✓" after its title.
        assertEquals("Armazém interno  \u2713", button("Armazém interno").text)

        openSection("Equipamento interno")
        click(shown().view!!.findViewById(R.id.btsubmitpartial))
        assertEquals("Faltam respostas obrigatórias nesta secção", ShadowToast.getTextOfLatestToast())
        // Saving with mandatory answers missing marks the section "  ✗". Its group shows "  ✗"
        // before the arrow, even though Armazém interno in the same group is marked ✓. The group
        // text also ends with a space.
        assertEquals("Equipamento interno  \u2717", button("Equipamento interno").text)
        assertEquals("Observados Internos  \u2717  \u25BC ", shown().view!!.findViewById<Button>(1).text)

        answerMandatoryInterno()
        click(shown().view!!.findViewById(R.id.btsubmitpartial))
        assertEquals("Guardado", ShadowToast.getTextOfLatestToast())
        assertEquals("Equipamento interno  \u2713", button("Equipamento interno").text)
        // Once Equipamento interno is complete as well, the group mark turns to ✓.
        assertEquals("Observados Internos  \u2713  \u25BC ", shown().view!!.findViewById<Button>(1).text)
    }

    @Test
    fun submittingPostsTheAnswersThenClearsThem() {
        click(activity.findViewById(R.id.bt1))
        answerMandatoryInterno()
        back()
        click(shown().view!!.findViewById(0))
        // Sending does not finish within the click, so the loop sleeps and runs the looper for up
        // to 10 seconds. It stops once a dialog other than the ProgressDialog appears.
        val deadline = System.currentTimeMillis() + 10_000
        // the wait dialog (a ProgressDialog) shows at once: wait for the dialog that follows it
        while (ShadowAlertDialog.getLatestAlertDialog().let { it == null || it is ProgressDialog } && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }

        assertEquals("Inquérito enviado com sucesso", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        val post = posts.single()
        // The post goes to PostInfo with the theme prefixed "Resp_".
        assertEquals("/api/Info/PostInfo/16?emp_id=41&theme=Resp_Complexos_Industriais", post.path)
        // HTML_EDITOR holds the submission time first, then one <p>title[WIT]answer</p> per
        // question in id order. Titles appear without " *", and unanswered questions get an empty
        // answer. Question 107 shows its starting "0".
        val html = Gson().fromJson(post.body.readUtf8(), JsonObject::class.java)["HTML_EDITOR"].asString
        assertTrue(html, html.startsWith("<p>Hora de submissão[WIT]"))
        assertTrue(html, html.endsWith("<p>Nome do responsável[WIT]Ana</p><p>Número de trabalhadores[WIT]</p>" +
                "<p>Estado de conservação[WIT]Bom</p><p>Riscos observados[WIT]</p><p>Hora da visita[WIT]</p>" +
                "<p>Data da próxima visita[WIT]</p><p>Avaliação geral (0 a 10)[WIT]0</p>"))
        // A successful send deletes the answers and the opened-section marks of the theme.
        assertNull(db.getAnswerA(101))
        assertTrue(db.getOpenedButtonsFiltered("Q_Complexos_Industriais").isEmpty())
    }

    @Test
    fun nothingIsSentWithAMandatoryAnswerMissingAndAFailedSendKeepsTheAnswers() {
        click(activity.findViewById(R.id.bt2))
        // bt2 opens the Florestal enquiry. Submitting it with nothing answered is refused before
        // anything is sent.
        click(shown().view!!.findViewById(0))
        assertEquals("Há perguntas obrigatórias sem resposta", ShadowToast.getTextOfLatestToast())

        answerMandatoryInterno()
        back()
        val network = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = network.activeNetworkInfo
        // With no active network the send is refused at once with a toast, and no POST reaches the
        // server.
        shadowOf(network).setActiveNetworkInfo(null)
        click(shown().view!!.findViewById(0))
        assertEquals("Sem ligação à Internet", ShadowToast.getTextOfLatestToast())
        assertTrue(posts.isEmpty())

        shadowOf(network).setActiveNetworkInfo(online)
        // With the network back and the server answering 500, the error toast appears
        // asynchronously, so the test waits for it. One POST was made, and the answers are kept
        // for another try.
        postStatus = 500
        click(shown().view!!.findViewById(0))
        val deadline = System.currentTimeMillis() + 10_000
        while (ShadowToast.getTextOfLatestToast() != "Ocorreu um erro. Tente novamente." && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
        assertEquals("Ocorreu um erro. Tente novamente.", ShadowToast.getTextOfLatestToast())
        assertEquals(1, posts.size)
        assertEquals("Ana", db.getAnswerB(201))
    }

    @Test
    fun clearingDropsTheAnswersAndMarksAndGoesBack() {
        click(activity.findViewById(R.id.bt3))
        answerMandatoryInterno()
        back()
        // Answering a section of the Tissue enquiry left one opened-section entry for its theme.
        assertEquals(1, db.getOpenedButtonsFiltered("Q_Tissue").size)

        // Limpar, id 20, returns to the main menu, deletes the theme's answers and clears its
        // opened-section entries.
        click(shown().view!!.findViewById(20))
        assertTrue(shown() is MainMenu)
        assertNull(db.getAnswerC(301))
        assertTrue(db.getOpenedButtonsFiltered("Q_Tissue").isEmpty())

        click(activity.findViewById(R.id.bt3))
        // Opening the enquiry again creates its answers afresh, so question 301 is empty rather
        // than absent.
        assertEquals("", db.getAnswerC(301))
    }
}
