/*
 * Shows the sections of one enquiry as buttons, seeds that enquiry's question table, opens a
 * section's question fragment on tap, and sends the collected answers. onCreateView picks
 * QUIZ_THEME from the enquiry name, writes question rows through buildquestionTable, and creates
 * section buttons whose ids and titles go into nameButton. onViewCreated then wires the group
 * headers, clear and submit, and onResume reloads stored opened marks to redraw check and cross
 * marks. QUIZ_THEME, nameButton, opened and the "Pending" preference link these steps, so
 * onCreateView must run first.
 */
package pt.aldalor.navigatorenquiry

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import pt.aldalor.backend.database.DBHelper
import pt.aldalor.backend.database.tables.OpenedButtons
import pt.aldalor.backend.database.tables.Questions_A
import pt.aldalor.backend.database.tables.Questions_B
import pt.aldalor.backend.database.tables.Questions_C
import pt.aldalor.backend.services.Listener

/**
 * Expects an "INFO_THEME" string argument naming the enquiry and a hosting activity that is a
 * MainActivity, since section taps cast activity to it to call performTransaction.
 */
class Questionaire : Fragment() {

    /**
     * Enquiry name from the "INFO_THEME" argument; it selects QUIZ_THEME and the response
     * category, filters subcategories by tag and answers by form, and becomes the screen title. A
     * bundle without the key gives null, and then no name comparison matches.
     */
    internal var questionaire: String? = ""
    /**
     * Set only once every check has passed, just before posting, to the text built from the
     * timestamp and the collected answers.
     */
    internal var answersToSend: String? = null
    /**
     * Taken from App.instance in onCreateView; it keeps the "Pending"+QUIZ_THEME flag and the
     * titles of the first interno and externo sections.
     */
    internal lateinit var preferences: SharedPreferences
    /**
     * Option key read from each item's optionsStored; a value that is neither null nor "" marks
     * the question mandatory.
     */
    private val MANDATORY = "Mandatory"
    /**
     * Option key whose value becomes the stored question text in buildquestionTable.
     */
    private val QUESTION = "Question"
    /**
     * Created in onCreateView but given its listener in onViewCreated, so it is held as a field
     * instead of being found by id.
     */
    private lateinit var btnLimpar: Button
    /**
     * Base text for header id 1; submit and onResume replace it with a check or cross version, and
     * onResume reuses the last value while the group has not been tapped.
     */
    internal var buttonInterno = "Observados Internos"
    internal var buttonExterno = "Observados Externos"
    /**
     * Each pass over the sections sets these true, so a group header shows a check unless some
     * section in that group is found with a missing mandatory answer.
     */
    var statebuttonOutsideInterno = true
    var statebuttonOutsideExterno = true
    /**
     * Submit outcome: each collected answer sets it, so it ends true only if the last answer
     * examined passed; a missing mandatory answer sets it false and stops collection.
     */
    internal var allValid: Boolean = false
    /**
     * Question table selector chosen in onCreateView; the literal names compared later pick table
     * A, B or C. It keeps its previous value, empty on a new instance, when the enquiry name
     * matches none of the three string resources.
     */
    var QUIZ_THEME = ""
    /**
     * Option key whose value, when equal to BOForm.AVAL_TYPES.VALUES, seeds an answer of "0"
     * instead of "".
     */
    private val TAB = "Tab"
    /**
     * This counter advances for every subcategory row, matching or not, and is the basis of the
     * section button ids. It restarts with each view, so a recreated view gives its sections the
     * ids that their opened marks were stored under.
     */
    private var numberbuttons: Int = 0
    /**
     * Set true the first time header 1 is tapped and never reset in this class; until then
     * onResume leaves that header's text as it was.
     */
    var openedInterno = false
    /**
     * Same role as openedInterno, for header 2 and titles containing "externo".
     */
    var openedExterno = false

    private var linearLayoutManager: LinearLayoutManager? = null

    /**
     * Section id to opened mark, filled on a section tap and from stored OpenedButtons rows in
     * onResume; only ids with a true mark are rechecked there.
     */
    private var opened: MutableMap<Int, Boolean>? = null
    /**
     * Section button id to title for every section created with a non-null title; ids 0, 1, 2 and
     * 20 are never in it, so loops over it touch section buttons only.
     */
    internal var nameButton: MutableMap<Int, String>? = null
    /**
     * Holds every button created here; submit and onResume find buttons by id through it.
     */
    internal lateinit var containerLinear: LinearLayout

    /**
     * Builds the screen in this order: theme, question seed, mandatory reset, section buttons with
     * their group headers, then submit and clear at the bottom. Ids are fixed: 0 submit, 1 and 2
     * headers, 20 clear, sections numberbuttons + 2. Example: three dataset rows give counters 1,
     * 2, 3 and ids 3, 4, 5, whether or not each row's tag matches.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_questionaire, container, false)

        // This one params object is reused for both headers, submit and clear; each user sets its
        // margins just before being added.
        val params = LinearLayout.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
        preferences = App.instance.preferences
        btnLimpar = Button(activity)
        // New maps on every view build, so a recreated view starts with no ids or marks; onResume
        // then reloads the opened marks from the database.
        opened = HashMap<Int, Boolean>()
        nameButton = HashMap()
        numberbuttons = 0

        // A missing arguments bundle leaves questionaire unchanged.
        arguments?.let {
            questionaire = it.getString("INFO_THEME")
        }

        // Every button made below is appended to this layout, so screen order is creation order.
        containerLinear = rootView.findViewById(R.id.container) as LinearLayout

        //picks the quiz theme for the selected enquiry
        if (questionaire == getString(R.string.bt1_name)) {
            // Each enquiry name maps to a fixed index of BuildConfig.THEMES_ARRAY_NOT_PARSED; the
            // tap handler compares against the same indexes 3 and 5 to pick SectionQuestion_B and
            // SectionQuestion_C.
            QUIZ_THEME = BuildConfig.THEMES_ARRAY_NOT_PARSED[4]
        }
        if (questionaire == getString(R.string.bt2_name)) {
            QUIZ_THEME = BuildConfig.THEMES_ARRAY_NOT_PARSED[3]
        }
        if (questionaire == getString(R.string.bt3_name)) {
            QUIZ_THEME = BuildConfig.THEMES_ARRAY_NOT_PARSED[5]
        }

        // Runs before onResume clears the "Pending" flag, so question rows are written here when
        // the flag is absent (read as true) or was set true by clear or a successful send.
        buildquestionTable()

        // Subcategory rows for this enquiry; each one advances numberbuttons, but only rows whose
        // tag equals questionaire get a button.
        val dataset = App.instance.database.getSubcategoryDaoFiltered(questionaire)
        // Info items of the theme's category ordered by orderValue, read only to decide the reset
        // below.
        val datasetList = App.instance.database.getInfoItemsFilteredDistint("category", QUIZ_THEME, DBHelper.NO_LIMIT, "orderValue", true)

        //any mandatory question resets the validation flag
        for (item in datasetList) {
            // This only ever sets false, so a fragment instance kept on the back stack drops a
            // true left by an earlier submit whenever the theme has a mandatory question.
            if (Utils.getValueFrom(item.optionsStored, MANDATORY) != null) {
                if (Utils.getValueFrom(item.optionsStored, MANDATORY) != "") {
                    allValid = false
                }
            }
        }

        //loop where the inner buttons will be created based on the enquiry tag
        var internoHeaderAdded = false
        // Each group header is added once, just before the first section whose title contains its
        // word, so it sits above that group's sections.
        var externoHeaderAdded = false
        for (item in dataset) {
            numberbuttons++
            if (questionaire == item.tag) {
                val paramsB = LinearLayout.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.WRAP_CONTENT)
                val paramsC = LinearLayout.LayoutParams(R.dimen.button_width, LinearLayoutCompat.LayoutParams.WRAP_CONTENT)

                //the inner clickable buttons
                val btn = Button(context)
                // Ids start at 3 because 0, 1 and 2 belong to submit and the two headers; the
                // first dataset row gets 1 + 2 = 3.
                btn.id = numberbuttons + 2
                val id_ = btn.id
                if (item.title != null) {
                    btn.text = item.title
                }
                btn.setTypeface(null, Typeface.BOLD)
                btn.setBackgroundResource(R.drawable.my_button_inside)
                paramsB.setMargins(170, 20, 170, 20)
                // addView below is called with paramsB, which replaces paramsC on the button, so
                // the margins of paramsB are the ones that apply.
                btn.layoutParams = paramsC

                // A title containing "interno" anywhere, in any case, joins header 1; a title
                // holding both words joins both groups and is toggled by both headers.
                if (item.title.contains("interno", ignoreCase = true)) {
                    if (!internoHeaderAdded) {
                        val btn_interno_externoLIST = Button(activity)
                        btn_interno_externoLIST.id = 1
                        btn_interno_externoLIST.text = "Observados Internos  \u25BC"
                        btn_interno_externoLIST.setTypeface(null, Typeface.BOLD)
                        btn_interno_externoLIST.setBackgroundResource(R.drawable.my_button_inside_list)
                        params.setMargins(120, 20, 120, 20)
                        btn_interno_externoLIST.layoutParams = params
                        containerLinear.addView(btn_interno_externoLIST, params)
                        // commit writes synchronously; the stored value is the title of this
                        // group's first section.
                        preferences.edit().putString("internoID", item.title).commit()
                        // This branch and the one below hide every section of the group, so only
                        // the header shows until it is tapped; a matching section in neither group
                        // stays visible.
                        btn.visibility = View.GONE
                    }
                    if (internoHeaderAdded) {
                        btn.visibility = View.GONE
                    }
                    internoHeaderAdded = true
                }

                if (item.title.contains("externo", ignoreCase = true)) {
                    if (!externoHeaderAdded) {
                        val btn_interno_externoLIST = Button(activity)
                        btn_interno_externoLIST.id = 2
                        btn_interno_externoLIST.text = "Observados Externos  \u25BC"
                        btn_interno_externoLIST.setTypeface(null, Typeface.BOLD)
                        btn_interno_externoLIST.setBackgroundResource(R.drawable.my_button_inside_list)
                        params.setMargins(120, 20, 120, 20)
                        btn_interno_externoLIST.layoutParams = params
                        containerLinear.addView(btn_interno_externoLIST, params)
                        preferences.edit().putString("externoID", item.title).commit()
                        btn.visibility = View.GONE
                    }
                    if (externoHeaderAdded) {
                        btn.visibility = View.GONE
                    }
                    externoHeaderAdded = true
                }

                // Added after any header created for it, so a header sits directly above its first
                // section.
                containerLinear.addView(btn, paramsB)
                if (item.title != null) {
                    // Recording the title here is what lets header taps, submit and onResume find
                    // this button again.
                    nameButton!![id_] = item.title

                    // Finds the button just added, since containerLinear lies inside rootView,
                    // even though rootView is not yet attached to a window.
                    val button = rootView.findViewById(id_) as Button
                    button.setPadding(10, 3, 10, 3)

                    //when clicked, opens the section of questions for the pressed button
                    button.setOnClickListener {
                        Runtime.getRuntime().gc()//to collect the trash from the java code
                        // At most one of the three branches runs, chosen by QUIZ_THEME; each opens
                        // its section fragment with SECTION, ENQUIRY and Theme arguments, then
                        // stores an opened mark for (QUIZ_THEME, id_). If QUIZ_THEME matches none,
                        // the tap does nothing.
                        if (QUIZ_THEME == "Q_Complexos_Industriais") {
                            try {
                                val sectionquestion = SectionQuestion_A()
                                val args = Bundle()
                                args.putString("SECTION", item.title)
                                args.putString("ENQUIRY", questionaire)
                                args.putString("Theme", QUIZ_THEME)
                                sectionquestion.arguments = args
                                (activity as MainActivity).performTransaction(sectionquestion)
                                // Stored only after performTransaction returns; if the transaction
                                // throws, the catch skips both the stored and in-memory mark, so
                                // onResume will not recheck this section.
                                App.instance.database.openedButtonsDao.createOrUpdate(OpenedButtons(QUIZ_THEME, id_, true))
                                opened!![id_] = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        // Uses the index onCreateView assigns for R.string.bt2_name, so the second
                        // enquiry reaches SectionQuestion_B.
                        if (QUIZ_THEME == BuildConfig.THEMES_ARRAY_NOT_PARSED[3]) {
                            try {
                                val sectionquestion = SectionQuestion_B()
                                val args = Bundle()
                                args.putString("SECTION", item.title)
                                args.putString("ENQUIRY", questionaire)
                                args.putString("Theme", QUIZ_THEME)
                                sectionquestion.arguments = args
                                (activity as MainActivity).performTransaction(sectionquestion)
                                App.instance.database.openedButtonsDao.createOrUpdate(OpenedButtons(QUIZ_THEME, id_, true))
                                opened!![id_] = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                        // Uses the index onCreateView assigns for R.string.bt3_name, so the third
                        // enquiry reaches SectionQuestion_C.
                        if (QUIZ_THEME == BuildConfig.THEMES_ARRAY_NOT_PARSED[5]) {
                            try {
                                val sectionquestion = SectionQuestion_C()
                                val args = Bundle()
                                args.putString("SECTION", item.title)
                                args.putString("ENQUIRY", questionaire)
                                args.putString("Theme", QUIZ_THEME)
                                sectionquestion.arguments = args
                                (activity as MainActivity).performTransaction(sectionquestion)
                                App.instance.database.openedButtonsDao.createOrUpdate(OpenedButtons(QUIZ_THEME, id_, true))
                                opened!![id_] = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }
                }
            }
        }

        //submit button
        val btnsubmit = Button(activity)
        // Id 0 is how onViewCreated finds this button to attach the submit handler.
        btnsubmit.id = 0
        btnsubmit.setText(R.string.submit)
        btnsubmit.setTypeface(null, Typeface.BOLD)
        btnsubmit.setBackgroundResource(R.drawable.my_button_bg)
        params.setMargins(160, 20, 160, 20)
        btnsubmit.layoutParams = params
        containerLinear.addView(btnsubmit, params)

        // Added last, below submit; its listener is attached in onViewCreated through the field.
        btnLimpar.id = 20
        btnLimpar.setText(R.string.clear)
        btnLimpar.setTypeface(null, Typeface.BOLD)
        btnLimpar.setBackgroundResource(R.drawable.my_button_bg_clear)
        params.setMargins(160, 20, 160, 20)
        btnLimpar.layoutParams = params
        containerLinear.addView(btnLimpar, params)

        return rootView
    }

    /**
     * Runs after onCreateView, so the headers, submit and section buttons exist and nameButton is
     * filled; every listener attached here reads that map when tapped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val title = view.findViewById(R.id.title) as TextView
        title.text = questionaire

        // Captured by the submit handler below, which resets it for each section.
        var statebutton = false
        // The ?. call skips wiring when no section title contained "interno", in which case no
        // button has id 1.
        view.findViewById<Button>(1)?.setOnClickListener {
            openedInterno = true
            // Toggles each interno section; the header text ends up showing the state of the last
            // section toggled. As all start GONE, the first tap shows them with an up arrow and
            // the next hides them with a down arrow.
            for (idButton in nameButton!!.entries) {
                if (idButton.value.contains("interno", ignoreCase = true)) {
                    val button = view.findViewById<Button>(idButton.key)
                    if (button.visibility == View.GONE) {
                        // Setting the text here drops any check or cross mark written by submit or
                        // onResume until one of them runs again.
                        view.findViewById<Button>(1).text = "Observados Internos  \u25B2 "
                        button.visibility = View.VISIBLE
                    } else {
                        view.findViewById<Button>(1).text = "Observados Internos \u25BC"
                        button.visibility = View.GONE
                    }

                }
            }
        }

        // Mirror of the header 1 handler for id 2 and titles containing "externo".
        view.findViewById<Button>(2)?.setOnClickListener {
            openedExterno = true
            for (idButton in nameButton!!.entries) {
                if (idButton.value.contains("externo", ignoreCase = true)) {
                    val button = view.findViewById<Button>(idButton.key)
                    if (button.visibility == View.GONE) {
                        view.findViewById<Button>(2).text = "Observados Externos  \u25B2 "
                        button.visibility = View.VISIBLE
                    } else {
                        view.findViewById<Button>(2).text = "Observados Externos  \u25BC "
                        button.visibility = View.GONE
                    }
                }
            }
        }

        // Deletes this theme's opened marks and answers, then calls buildquestionTable, which
        // writes only if "Pending"+QUIZ_THEME is already true; onResume set it false, so the rows
        // return when this screen is next built after the flag below is set. popBackStackImmediate
        // then pops the back stack at once.
        btnLimpar.setOnClickListener {
            App.instance.database.removeOpenedButtonsFiltered(QUIZ_THEME)
            App.instance.database.CleanQuestions(QUIZ_THEME)
            buildquestionTable()
            val editor = preferences.edit()
            editor.putBoolean("Pending" + QUIZ_THEME, true)
            editor.apply()
            activity!!.supportFragmentManager.popBackStackImmediate()

        }

        //when the submit button is clicked, the data in tabs will be collected
        view.findViewById<Button>(0).setOnClickListener {
            // The text sent is this builder: a timestamp paragraph followed by one
            // "<p>question[WIT]answer</p>" for each collected answer.
            val sb = StringBuilder()
            // Fixed pattern with Locale.ENGLISH, so the timestamp text does not follow the
            // device's locale settings.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            val currentTimestamp = sdf.format(Timestamp(System.currentTimeMillis()))

            // The label comes from R.string.horasub and uses the same "[WIT]" separator as the
            // answers.
            sb.append("<p>").append(resources.getString(R.string.horasub)).append("[WIT]").append(currentTimestamp).append("</p>")

            // Section buttons are looked up in containerLinear by the ids recorded when they were
            // created. Each section starts unmarked, and a group keeps its check only while none of
            // its sections misses a mandatory answer.
            statebuttonOutsideInterno = true
            statebuttonOutsideExterno = true
            for (idButton in nameButton!!.entries) {
                // Reset per section. Example: answers (mandatory "a", optional) end true;
                // (optional, mandatory "") end false; (mandatory null, optional) stop at the first
                // and end false.
                statebutton = false
                // Found by the id recorded in onCreateView; every id in nameButton belongs to a
                // button added to containerLinear.
                val button = containerLinear.findViewById<Button>(idButton.key)

                //check if all mandatory values have been given for enquiry_A
                if (QUIZ_THEME == "Q_Complexos_Industriais") {
                    try {
                        // For each answer in order: a filled mandatory answer sets statebutton
                        // true, an optional answer sets it true, and the first mandatory answer
                        // that is null or "" sets it false and stops the loop. If the section has
                        // no answers, statebutton stays false.
                        val answers = App.instance.database.allButtonA(idButton.value)
                        for (a in answers) {
                            if (a.mandatory) {
                                if (a.anwser != null) {
                                    if (a.anwser != "") {
                                        statebutton = true
                                    } else {
                                        statebutton = false
                                        if (idButton.value.contains("interno", ignoreCase = true)) {
                                            statebuttonOutsideInterno = false
                                        }
                                        if (idButton.value.contains("externo", ignoreCase = true)) {
                                            statebuttonOutsideExterno = false
                                        }
                                        break
                                    }
                                } else {
                                    statebutton = false
                                    if (idButton.value.contains("interno", ignoreCase = true)) {
                                        statebuttonOutsideInterno = false
                                    }
                                    if (idButton.value.contains("externo", ignoreCase = true)) {
                                        statebuttonOutsideExterno = false
                                    }
                                    break
                                }
                            } else {
                                statebutton = true
                            }
                        }
                    } catch (e: Exception) {
                        // On an exception statebutton keeps the value reached so far, so a read
                        // that fails before any answer leaves the section with a cross.
                        e.printStackTrace()
                    }

                }

                //check if all mandatory values have been given for enquiry_B
                if (QUIZ_THEME == "Q_Florestal") {
                    try {
                        val answers = App.instance.database.allButtonB(idButton.value)
                        for (a in answers) {
                            if (a.mandatory) {
                                if (a.anwser != null) {
                                    if (a.anwser != "") {
                                        statebutton = true
                                    } else {
                                        statebutton = false
                                        if (idButton.value.contains("interno", ignoreCase = true)) {
                                            statebuttonOutsideInterno = false
                                        }
                                        if (idButton.value.contains("externo", ignoreCase = true)) {
                                            statebuttonOutsideExterno = false
                                        }
                                        break
                                    }
                                } else {
                                    statebutton = false
                                    if (idButton.value.contains("interno", ignoreCase = true)) {
                                        statebuttonOutsideInterno = false
                                    }
                                    if (idButton.value.contains("externo", ignoreCase = true)) {
                                        statebuttonOutsideExterno = false
                                    }
                                    break
                                }
                            } else {
                                statebutton = true
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                //check if all mandatory values have been given for enquiry_C
                if (QUIZ_THEME == "Q_Tissue") {
                    try {
                        val answers = App.instance.database.allButtonC(idButton.value)
                        for (a in answers) {
                            if (a.mandatory) {
                                if (a.anwser != null) {
                                    if (a.anwser != "") {
                                        statebutton = true
                                    } else {
                                        statebutton = false
                                        if (idButton.value.contains("interno", ignoreCase = true)) {
                                            statebuttonOutsideInterno = false
                                        }
                                        if (idButton.value.contains("externo", ignoreCase = true)) {
                                            statebuttonOutsideExterno = false
                                        }
                                        break
                                    }
                                } else {
                                    statebutton = false
                                    if (idButton.value.contains("interno", ignoreCase = true)) {
                                        statebuttonOutsideInterno = false
                                    }
                                    if (idButton.value.contains("externo", ignoreCase = true)) {
                                        statebuttonOutsideExterno = false
                                    }
                                    break
                                }
                            } else {
                                statebutton = true
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                //if all questions are ok, a check mark will be shown in buttons, if not, a cross will be shown in buttons
                if (statebutton) {
                    // The mark is appended to the stored title, not to the current text, so
                    // repeated submits replace the mark instead of stacking marks.
                    button.text = idButton.value + "  \u2713"
                } else {
                    button.text = idButton.value + "  \u2717"
                }

                // Headers are rewritten after every section, so only the text after the last
                // section stays; by then each group flag is false if any of its sections missed a
                // mandatory answer. Unlike onResume, this ignores openedInterno and openedExterno.
                val buttonInternoExterno = containerLinear.findViewById<Button>(1)

                if (statebuttonOutsideInterno) {
                    buttonInterno = "Observados Internos  \u2713"
                } else {
                    buttonInterno = "Observados Internos  \u2717"
                }
                // The down arrow is shown even when the group is expanded; the section buttons
                // keep their visibility.
                buttonInternoExterno?.text = buttonInterno + "  \u25BC "
                val buttonInternoExterno2 = containerLinear.findViewById<Button>(2)

                if (statebuttonOutsideExterno) {
                    buttonExterno = "Observados Externos  \u2713"
                } else {
                    buttonExterno = "Observados Externos  \u2717"
                }
                buttonInternoExterno2?.text = buttonExterno + "  \u25BC "
            }

            //collects the answers for enquiry_A, a message is shown when a mandatory one is missing
            if (QUIZ_THEME == "Q_Complexos_Industriais") {
                try {
                    // Reads every row of table A and keeps those whose form equals questionaire;
                    // the counter only feeds the log line.
                    val dataAll = App.instance.database.all_A
                    // An empty table shows R.string.withoutdata and leaves allValid unchanged.
                    if (!dataAll.isEmpty()) {
                        var counterAll = 0
                        // Example: rows (mandatory "5", optional "", mandatory "") append the
                        // first two paragraphs, then the third sets allValid false, shows the
                        // toast and stops, so nothing is sent. If no row has this form, allValid
                        // keeps its earlier value.
                        for (item in dataAll) {
                            if (item.form == questionaire) {
                                counterAll++
                                Log.e("LOG", "Q " + counterAll)
                                if (item.mandatory) {
                                    if (item.anwser != null) {
                                        if (item.anwser != "") {
                                            allValid = true
                                            sb.append("<p>").append(item.question).append("[WIT]").append(item.anwser).append("</p>")
                                        } else {
                                            allValid = false
                                            Toast.makeText(context, R.string.not_validated, Toast.LENGTH_SHORT).show()
                                            break
                                        }
                                    } else {
                                        allValid = false
                                        Toast.makeText(context, R.string.not_validated, Toast.LENGTH_SHORT).show()
                                        break
                                    }
                                } else {
                                    allValid = true
                                    sb.append("<p>").append(item.question).append("[WIT]").append(item.anwser).append("</p>")
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, R.string.withoutdata, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            //collects the answers for enquiry_B, a message is shown when a mandatory one is missing
            if (QUIZ_THEME == "Q_Florestal") {
                try {
                    // Same collection as for table A, over all_B.
                    val dataAll_B = App.instance.database.all_B
                    if (!dataAll_B.isEmpty()) {
                        var counterAll_B = 0
                        for (item_B in dataAll_B) {
                            if (item_B.form == questionaire) {
                                counterAll_B++
                                Log.e("LOG", "Q " + counterAll_B)
                                if (item_B.mandatory) {
                                    if (item_B.anwser != null) {
                                        if (item_B.anwser != "") {
                                            allValid = true
                                            sb.append("<p>").append(item_B.question).append("[WIT]").append(item_B.anwser).append("</p>")
                                        } else {
                                            allValid = false
                                            Toast.makeText(context, R.string.not_validated, Toast.LENGTH_SHORT).show()
                                            break
                                        }
                                    } else {
                                        allValid = false
                                        Toast.makeText(context, R.string.not_validated, Toast.LENGTH_SHORT).show()
                                        break
                                    }
                                } else {
                                    allValid = true
                                    sb.append("<p>").append(item_B.question).append("[WIT]").append(item_B.anwser).append("</p>")
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, R.string.withoutdata, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            //collects the answers for enquiry_C, a message is shown when a mandatory one is missing
            if (QUIZ_THEME == "Q_Tissue") {
                try {
                    // Same collection as for table A, over all_C.
                    val dataAll_C = App.instance.database.all_C
                    if (!dataAll_C.isEmpty()) {
                        var counterAll_C = 0
                        for (item_C in dataAll_C) {
                            if (item_C.form == questionaire) {
                                counterAll_C++
                                Log.e("LOG", "Q " + counterAll_C)
                                if (item_C.mandatory) {
                                    if (item_C.anwser != null) {
                                        if (item_C.anwser != "") {
                                            allValid = true
                                            sb.append("<p>").append(item_C.question).append("[WIT]").append(item_C.anwser).append("</p>")
                                        } else {
                                            allValid = false
                                            Toast.makeText(context, R.string.not_validated, Toast.LENGTH_SHORT).show()
                                            break
                                        }
                                    } else {
                                        allValid = false
                                        Toast.makeText(context, R.string.not_validated, Toast.LENGTH_SHORT).show()
                                        break
                                    }
                                } else {
                                    allValid = true
                                    sb.append("<p>").append(item_C.question).append("[WIT]").append(item_C.anwser).append("</p>")
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, R.string.withoutdata, Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Decided by the last collected answer; in the example above it is false and the
            // handler ends here.
            if (allValid) {
                //wait dialog
                val pDialog = ProgressDialog(activity)
                pDialog.setIndeterminate(true)
                // Cancelling the wait dialog only triggers back navigation; the request posted
                // below is left running.
                pDialog.setOnCancelListener { activity!!.onBackPressed() }
                pDialog.show()
                pDialog.setContentView(R.layout.wait)

                //collect data and pick the response category
                var category = ""
                answersToSend = sb.toString()

                // The category follows the enquiry name, not QUIZ_THEME; when no name matches, the
                // post goes out with an empty category.
                if (questionaire == getString(R.string.bt1_name)) {
                    category = "Resp_Complexos_Industriais"
                }
                if (questionaire == getString(R.string.bt2_name)) {
                    category = "Resp_Florestal"
                }
                if (questionaire == getString(R.string.bt3_name)) {
                    category = "Resp_Tissue"
                }

                // Without a connection the dialog closes and nothing is posted or cleared, so the
                // answers stay in the tables for a later submit.
                if (Utils.isInternetAvailable(context)) {
                    // answersToSend was assigned just above, so the !! cannot meet null here.
                    App.instance.backOffice.postInfo(category, answersToSend!!, object : Listener<Any> {
                        // A null response counts as success and any non-null response as an error.
                        // isAdded() keeps the callback from touching activity after the fragment
                        // is detached while the request was running.
                        override fun onResponse(response: Any?) {
                            if (isAdded()) {
                                pDialog.dismiss()
                                if (response == null) {
                                    // popBackStack is asynchronous, so the fragment is still
                                    // attached while the dialog below is built with activity.
                                    activity!!.supportFragmentManager.popBackStack()
                                    AlertDialog.Builder(activity!!)
                                            .setOnCancelListener {
                                                if (isAdded()) {
                                                    activity!!.onBackPressed()
                                                }
                                            }
                                            .setMessage(getString(R.string.avaliacao_success))
                                            .show()
                                    //the sent answers are cleared and the table rebuilt
                                    App.instance.database.removeOpenedButtonsFiltered(QUIZ_THEME)
                                    App.instance.database.CleanQuestions(QUIZ_THEME)
                                    // As with the clear button, this rebuild writes rows only if
                                    // the Pending flag is already true; the flag set below makes
                                    // the next view build seed them.
                                    buildquestionTable()
                                    val editor = preferences.edit()
                                    editor.putBoolean("Pending" + QUIZ_THEME, true)
                                    editor.apply()
                                } else {
                                    // On an error response the answers and opened marks are kept,
                                    // so the user can submit again.
                                    Toast.makeText(activity, getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    })
                } else {
                    pDialog.dismiss()
                    Toast.makeText(activity, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Clears the Pending flag, reloads stored opened marks and redraws marks for previously opened
     * sections. It reruns the submit check, but only for sections with a true opened mark, and
     * changes a group header's mark only after that header was tapped in this instance.
     */
    override fun onResume() {
        val editor = preferences.edit()
        // Any later onCreateView of this instance then skips writing rows in buildquestionTable
        // until clear or a successful send sets the flag back to true.
        editor.putBoolean("Pending" + QUIZ_THEME, false).apply()

        try {
            // Stored marks for this theme overwrite in-memory ones with the same idq.
            val openeds = App.instance.database.getOpenedButtonsFiltered(QUIZ_THEME)
            for (k in openeds) {
                opened!![k.idq] = k.value
            }
        } catch (e: Exception) {
            // If loading fails, only marks set by taps in this instance are rechecked.
            e.printStackTrace()
        }

        // Group flags start true and are cleared only by an opened section missing a mandatory
        // answer; sections never opened do not affect them.
        var statebutton = false
        statebuttonOutsideInterno = true
        statebuttonOutsideExterno = true
        // With no opened marks, no section or header text changes.
        if (!opened!!.isEmpty()) {
            for (entry in opened!!.entries) {
                if (entry.value) {
                    // Only matches entry.key to a section id, so a stored id with no current
                    // button is skipped.
                    for (idButton in nameButton!!.entries) {
                        if (entry.key == idButton.key) {
                            statebutton = false
                            // Same per-section check and cross rule as the submit handler.
                            val button = containerLinear.findViewById<Button>(entry.key)
                            //check if all mandatory values have been given for enquiry_A
                            if (QUIZ_THEME == "Q_Complexos_Industriais") {
                                try {
                                    val answers = App.instance.database.allButtonA(idButton.value)
                                    for (a in answers) {
                                        if (a.mandatory) {
                                            if (a.anwser != null) {
                                                if (a.anwser != "") {
                                                    statebutton = true
                                                } else {
                                                    statebutton = false
                                                    if (idButton.value.contains("interno", ignoreCase = true)) {
                                                        statebuttonOutsideInterno = false
                                                    }
                                                    if (idButton.value.contains("externo", ignoreCase = true)) {
                                                        statebuttonOutsideExterno = false
                                                    }
                                                    break
                                                }
                                            } else {
                                                statebutton = false
                                                if (idButton.value.contains("interno", ignoreCase = true)) {
                                                    statebuttonOutsideInterno = false
                                                }
                                                if (idButton.value.contains("externo", ignoreCase = true)) {
                                                    statebuttonOutsideExterno = false
                                                }
                                                break
                                            }
                                        } else {
                                            statebutton = true
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }

                            //check if all mandatory values have been given for enquiry_B
                            if (QUIZ_THEME == "Q_Florestal") {
                                try {
                                    val answers = App.instance.database.allButtonB(idButton.value)
                                    for (a in answers) {
                                        if (a.mandatory) {
                                            if (a.anwser != null) {
                                                if (a.anwser != "") {
                                                    statebutton = true
                                                } else {
                                                    statebutton = false
                                                    if (idButton.value.contains("interno", ignoreCase = true)) {
                                                        statebuttonOutsideInterno = false
                                                    }
                                                    if (idButton.value.contains("externo", ignoreCase = true)) {
                                                        statebuttonOutsideExterno = false
                                                    }
                                                    break
                                                }
                                            } else {
                                                statebutton = false
                                                if (idButton.value.contains("interno", ignoreCase = true)) {
                                                    statebuttonOutsideInterno = false
                                                }
                                                if (idButton.value.contains("externo", ignoreCase = true)) {
                                                    statebuttonOutsideExterno = false
                                                }
                                                break
                                            }
                                        } else {
                                            statebutton = true
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }

                            //check if all mandatory values have been given for enquiry_C
                            if (QUIZ_THEME == "Q_Tissue") {
                                try {
                                    val answers = App.instance.database.allButtonC(idButton.value)
                                    for (a in answers) {
                                        if (a.mandatory) {
                                            if (a.anwser != null) {
                                                if (a.anwser != "") {
                                                    statebutton = true
                                                } else {
                                                    statebutton = false
                                                    if (idButton.value.contains("interno", ignoreCase = true)) {
                                                        statebuttonOutsideInterno = false
                                                    }
                                                    if (idButton.value.contains("externo", ignoreCase = true)) {
                                                        statebuttonOutsideExterno = false
                                                    }
                                                    break
                                                }
                                            } else {
                                                statebutton = false
                                                if (idButton.value.contains("interno", ignoreCase = true)) {
                                                    statebuttonOutsideInterno = false
                                                }
                                                if (idButton.value.contains("externo", ignoreCase = true)) {
                                                    statebuttonOutsideExterno = false
                                                }
                                                break
                                            }
                                        } else {
                                            statebutton = true
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }

                            if (statebutton) {
                                button.text = idButton.value + "  \u2713"
                            } else {
                                button.text = idButton.value + "  \u2717"
                            }

                            val buttonInternoExterno = containerLinear.findViewById<Button>(1)

                            // If header 1 was never tapped here, buttonInterno keeps its last
                            // text: the base label, or the mark from a submit.
                            if (openedInterno) {
                                if (statebuttonOutsideInterno) {
                                    buttonInterno = "Observados Internos  \u2713"
                                } else {
                                    buttonInterno = "Observados Internos  \u2717"
                                }
                            }
                            buttonInternoExterno?.text = buttonInterno + "  \u25BC "
                            val buttonInternoExterno2 = containerLinear.findViewById<Button>(2)

                            // Same gating for header 2 through openedExterno.
                            if (openedExterno) {
                                if (statebuttonOutsideExterno) {
                                    buttonExterno = "Observados Externos  \u2713"
                                } else {
                                    buttonExterno = "Observados Externos  \u2717"
                                }
                            }
                            buttonInternoExterno2?.text = buttonExterno + "  \u25BC "
                        }
                    }
                }
            }
        }
        super.onResume()
    }


    /**
     * Copies each info item of the theme's category into table A, B or C chosen by QUIZ_THEME, but
     * only items with a subcategory and only while "Pending"+QUIZ_THEME reads true, which it also
     * does when the key was never written. When QUIZ_THEME matches none of the three names,
     * nothing is written.
     */
    internal fun buildquestionTable() {

        // Uses getInfoItemsFiltered, while the mandatory reset in onCreateView reads
        // getInfoItemsFilteredDistint.
        val datasetList = App.instance.database.getInfoItemsFiltered("category", QUIZ_THEME, DBHelper.NO_LIMIT, "orderValue", true)

        //builds the questions as a datatable
        for (item in datasetList) {
            //it checks if they are mandatory or not
            if (Utils.getValueFrom(item.optionsStored, MANDATORY) != null && Utils.getValueFrom(item.optionsStored, MANDATORY) != "") {
                // Mandatory branch: each row is written with true as its mandatory flag.
                if (item.subCategoryItem != null) {
                    // The flag is read once per item, and nothing in this method changes it, so
                    // every item of one call sees the same value.
                    if (preferences.getBoolean("Pending" + QUIZ_THEME, true)) {
                        if (QUIZ_THEME == "Q_Complexos_Industriais") {
                            // Ends as the orderValue of the last row returned for the item's
                            // subcategory, or 0 when none is returned; it is stored with the
                            // question.
                            var subOrderValue = 0
                            val subOrder = App.instance.database.getSubcategoryOrderValue(item.subcategoryId)
                            for (y in subOrder) {
                                subOrderValue = y.orderValue
                            }
                            // A VALUES tab seeds the answer as "0", which is non-empty, so a
                            // mandatory question of that tab already passes the checks in submit
                            // and onResume; any other tab starts at "", which fails them.
                            if (Utils.getValueFrom(item.optionsStored, TAB) == BOForm.AVAL_TYPES.VALUES.toString()) {

                                // Passed in order: item id, item title, the Question option,
                                // starting answer, mandatory flag, subcategory title, tag,
                                // orderValue, subcategory id and the subcategory order value.
                                App.instance.database.questionsDaoA.createOrUpdate(Questions_A(item.id, item.title, Utils.getValueFrom(item.optionsStored, QUESTION), "0", true, item.subCategoryItem.title, item.tag, item.orderValue, item.subcategoryId, subOrderValue))
                            } else {
                                App.instance.database.questionsDaoA.createOrUpdate(Questions_A(item.id, item.title, Utils.getValueFrom(item.optionsStored, QUESTION), "", true, item.subCategoryItem.title, item.tag, item.orderValue, item.subcategoryId, subOrderValue))
                            }
                        }
                        // Same seeding as for table A, written through questionsDaoB.
                        if (QUIZ_THEME == "Q_Florestal") {
                            var subOrderValueB = 0

                            val subOrder = App.instance.database.getSubcategoryOrderValue(item.subcategoryId)
                            for (y in subOrder) {
                                subOrderValueB = y.orderValue
                            }
                            if (Utils.getValueFrom(item.optionsStored, TAB) == BOForm.AVAL_TYPES.VALUES.toString()) {

                                App.instance.database.questionsDaoB.createOrUpdate(Questions_B(item.id, item.title, Utils.getValueFrom(item.optionsStored, QUESTION), "0", true, item.subCategoryItem.title, item.tag, item.orderValue, item.subcategoryId, subOrderValueB))
                            } else {
                                App.instance.database.questionsDaoB.createOrUpdate(Questions_B(item.id, item.title, Utils.getValueFrom(item.optionsStored, QUESTION), "", true, item.subCategoryItem.title, item.tag, item.orderValue, item.subcategoryId, subOrderValueB))
                            }
                        }
                        // Same seeding as for table A, written through questionsDaoC.
                        if (QUIZ_THEME == "Q_Tissue") {
                            var subOrderValueC = 0
                            val subOrder = App.instance.database.getSubcategoryOrderValue(item.subcategoryId)
                            for (y in subOrder) {
                                subOrderValueC = y.orderValue
                            }
                            if (Utils.getValueFrom(item.optionsStored, TAB) == BOForm.AVAL_TYPES.VALUES.toString()) {

                                App.instance.database.questionsDaoC.createOrUpdate(Questions_C(item.id, item.title, Utils.getValueFrom(item.optionsStored, QUESTION), "0", true, item.subCategoryItem.title, item.tag, item.orderValue, item.subcategoryId, subOrderValueC))
                            } else {
                                App.instance.database.questionsDaoC.createOrUpdate(Questions_C(item.id, item.title, Utils.getValueFrom(item.optionsStored, QUESTION), "", true, item.subCategoryItem.title, item.tag, item.orderValue, item.subcategoryId, subOrderValueC))
                            }
                        }
                    }
                }
            } else {
                // Optional branch: the same rows as above, written with false as the mandatory
                // flag, so the checks treat them as always passing.
                if (item.subCategoryItem != null) {
                    if (preferences.getBoolean("Pending" + QUIZ_THEME, true)) {
                        if (QUIZ_THEME == "Q_Complexos_Industriais") {
                            var subOrderValue = 0
                            val subOrder = App.instance.database.getSubcategoryOrderValue(item.subcategoryId)
                            for (y in subOrder) {
                                subOrderValue = y.orderValue
                            }
                            if (Utils.getValueFrom(item.optionsStored, TAB) == BOForm.AVAL_TYPES.VALUES.toString()) {
                                App.instance.database.questionsDaoA.createOrUpdate(Questions_A(item.id, item.title, Utils.getValueFrom(item.optionsStored, QUESTION), "0", false, item.subCategoryItem.title, item.tag, item.orderValue, item.subcategoryId, subOrderValue))
                            } else {
                                App.instance.database.questionsDaoA.createOrUpdate(Questions_A(item.id, item.title, Utils.getValueFrom(item.optionsStored, QUESTION), "", false, item.subCategoryItem.title, item.tag, item.orderValue, item.subcategoryId, subOrderValue))
                            }
                        }
                        if (QUIZ_THEME == "Q_Florestal") {
                            var subOrderValueB = 0
                            val subOrder = App.instance.database.getSubcategoryOrderValue(item.subcategoryId)
                            for (y in subOrder) {
                                subOrderValueB = y.orderValue
                            }
                            if (Utils.getValueFrom(item.optionsStored, TAB) == BOForm.AVAL_TYPES.VALUES.toString()) {
                                App.instance.database.questionsDaoB.createOrUpdate(Questions_B(item.id, item.title, Utils.getValueFrom(item.optionsStored, QUESTION), "0", false, item.subCategoryItem.title, item.tag, item.orderValue, item.subcategoryId, subOrderValueB))
                            } else {
                                App.instance.database.questionsDaoB.createOrUpdate(Questions_B(item.id, item.title, Utils.getValueFrom(item.optionsStored, QUESTION), "", false, item.subCategoryItem.title, item.tag, item.orderValue, item.subcategoryId, subOrderValueB))
                            }

                        }
                        if (QUIZ_THEME == "Q_Tissue") {
                            var subOrderValueC = 0
                            val subOrder = App.instance.database.getSubcategoryOrderValue(item.subcategoryId)
                            for (y in subOrder) {
                                subOrderValueC = y.orderValue
                            }

                            if (Utils.getValueFrom(item.optionsStored, TAB) == BOForm.AVAL_TYPES.VALUES.toString()) {

                                App.instance.database.questionsDaoC.createOrUpdate(Questions_C(item.id, item.title, Utils.getValueFrom(item.optionsStored, QUESTION), "0", false, item.subCategoryItem.title, item.tag, item.orderValue, item.subcategoryId, subOrderValueC))
                            } else {
                                App.instance.database.questionsDaoC.createOrUpdate(Questions_C(item.id, item.title, Utils.getValueFrom(item.optionsStored, QUESTION), "", false, item.subCategoryItem.title, item.tag, item.orderValue, item.subcategoryId, subOrderValueC))
                            }
                        }
                    }
                }
            }
        }
    }
}
