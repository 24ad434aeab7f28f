/*
 * Builds one enquiry section as a form and saves each answer to the local database as soon as it
 * changes. onCreateView picks the info items whose sub-category title and tag match the section
 * and enquiry passed in the arguments. It makes sure each of them has a stored answer row, then
 * hands it to addNewQuestion, which picks a builder by the item's TAB option. Each builder
 * restores the stored answer into its widget and then attaches a listener that writes new values
 * through setAnswerC. The submit button only checks the stored rows with Validator and leaves the
 * screen.
 */
package pt.aldalor.navigatorenquiry

import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.res.ResourcesCompat
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import java.util.Calendar

import pt.aldalor.backend.database.DBHelper
import pt.aldalor.backend.database.tables.InfoItem
import pt.aldalor.backend.database.tables.Questions_C

class SectionQuestion_C : Fragment() {
    /**
     * Keys looked up in an item's optionsStored through Utils.getValueFrom; MANDATORY and NUMBER
     * count as set when their value is non-null and non-empty.
     */
    private val QUESTION = "Question"
    private val MANDATORY = "Mandatory"
    private val ANSWERS = "Answers"
    private val TAB = "Tab"
    private val TAG = "Tag"
    private val NUMBER = "Number"
    private val YES = "yes"
    /**
     * Section title from the arguments. Questions are kept only when their sub-category title
     * equals it, and Validator looks up stored rows by it; null or empty means no question is
     * shown.
     */
    private var tabkey: String? = ""
    /**
     * Must equal a question's tag for the question to be shown; null or empty shows nothing.
     */
    private var enquiry: String? = ""
    /**
     * Category used to query the candidate info items.
     */
    private var theme: String? = ""
    /**
     * Becomes true once at least one question matches the section; the submit handler uses it to
     * tell an empty section from one that is not filled.
     */
    private var questiontopic = false
    /**
     * Shared date holder: set in onCreateView before any builder runs, replaced with a fresh
     * instance by createDateDayQuestion and moved to a chosen day by formatDate.
     */
    private lateinit var calendar: Calendar
    /**
     * In-memory answers keyed by question id, filled by the choice, time and seek bar listeners,
     * which also write the same value to the database.
     */
    private var answers: MutableMap<Int, String>? = null
    /**
     * Per-question flags keyed by id: true for a non-mandatory single choice, for a time once it
     * changes and for a seek bar once a drag ends; seek bars start at false.
     */
    private var valid: MutableMap<Int, Boolean>? = null
    /**
     * Each constant carries a text form; toString returns that text, so SINGLE_CHOICE prints as
     * "SINGLECHOICE" with no underscore.
     */
    enum class AVAL_TYPES(private val value: String) {
        SMILES("SMILES"),
        TEXT("TEXT"),
        SINGLE_CHOICE("SINGLECHOICE"),
        MULTIPLE_CHOICE("MULTIPLECHOICE");

        override fun toString(): String {
            return value
        }
    }
    companion object {
        const val SEPARATOR = "[WIT]"
        /**
         * Splits an item's ANSWERS option into choices and joins the picked choices of a
         * multiple-choice answer.
         */
        const val SEMICOLON = ";"
    }

    /**
     * Loads the candidate items, keeps those that match the section and enquiry, and builds their
     * views into the container. Before building, it creates an empty stored answer row for any
     * matching item that has none.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_section_question, container, false)
        val title = view.findViewById<View>(R.id.title) as TextView
        title.text = getString(R.string.bt3_name)
        val subtitle = view.findViewById<View>(R.id.subtitle) as TextView
        subtitle.visibility = View.VISIBLE
        // Must be set here, before the loop, because the date builders read this lateinit field.
        calendar = Calendar.getInstance()
        if (arguments != null) {
            tabkey = arguments!!.getString("SECTION")
            enquiry = arguments!!.getString("ENQUIRY")
            theme = arguments!!.getString("Theme")
            subtitle.text = tabkey
        }
        // Fresh maps on each view creation, so in-memory answers from an earlier view are dropped;
        // stored answers survive and are restored by the builders.
        answers = HashMap()
        valid = HashMap()
        val layout = view.findViewById<View>(R.id.container) as LinearLayout
        val questions = App.instance.database.getInfoItemsFiltered("category", theme, DBHelper.NO_LIMIT, "orderValue", true)
        // Every view is inserted at index 0 of the container, which puts the last inserted view on
        // top; reversing first restores the query order. For items a, b, c the list becomes c, b,
        // a, and the container ends as separator, a, separator, b, separator, c.
        questions.reverse()

        for (question in questions){

            // An item is shown only when all of these hold: non-empty section and enquiry,
            // non-null tag and sub-category, a sub-category title equal to tabkey and a tag equal
            // to enquiry.
            if(tabkey != null && tabkey != ""){
                if(enquiry != null && enquiry != ""){
                    if(question.tag != null ){
                        if(question.subCategoryItem != null){
                            if((question.subCategoryItem.title.equals(tabkey)) && (question.tag.equals(enquiry))){
                                // A row with an empty answer is created before the view is built,
                                // because every builder leaves its view empty when getAnswerC
                                // returns null. The mandatory flag stored here is what Validator
                                // later checks.
                                if(App.instance.database.getAnswerC(question.id) == null) {
                                    App.instance.database.getQuestionsDaoC().createOrUpdate( // actualiza ou cria a questão
                                            Questions_C(
                                                    question.id,
                                                    Utils.getValueFrom(question.optionsStored, QUESTION),
                                                    "",
                                                    !Utils.getValueFrom(question.optionsStored, MANDATORY).isNullOrEmpty(),
                                                    question.subCategoryItem.title,
                                                    question.tag,
                                                    question.orderValue,
                                                    question.subcategoryId
                                            )
                                    )
                                }
                                addNewQuestion(inflater, layout, question)
                                // Set even when addNewQuestion adds nothing because the TAB option
                                // is missing or matches no type.
                                questiontopic = true
                            }
                        }
                    }
                }
            }

        }
        return view
    }

    /**
     * The listener needs the inflated view, so it is attached here after onCreateView has returned
     * it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btsubmitpartial).setOnClickListener {
            // Every answer is already written to the database as it changes, so the button does
            // not save anything. It only reports the state and goes back; both outcomes of
            // Validator() leave the screen.
            if (!questiontopic) {
                Toast.makeText(activity, getString(R.string.sem_info), Toast.LENGTH_SHORT).show()
                activity?.onBackPressed()
            }
            else {
                if (Validator()) {
                    Toast.makeText(context, "Guardado", Toast.LENGTH_SHORT).show()
                    activity!!.onBackPressed()
                }
                else {
                    Toast.makeText(context, R.string.not_filled, Toast.LENGTH_LONG).show()
                    activity!!.onBackPressed()
                }
            }
        }
    }

    /**
     * Reads the stored rows rather than the in-memory answers/valid maps. It returns false as soon
     * as a mandatory row has a null or empty answer. It also returns false when the section has no
     * rows, because hasQuestions is only set inside the loop.
     */
    private fun Validator(): Boolean {

        // Rows are fetched by tabkey alone; the enquiry is not passed.
        val questions = App.instance.database.allButtonC(tabkey)
        var hasQuestions = false
        for (que in questions){
            if(que.mandatory && (que.anwser == null || que.anwser == "")){
                return false
            }
            hasQuestions = true
        }
        return hasQuestions
    }

    /**
     * Picks a builder from the item's TAB option and inserts its view, then a separator, at the
     * top of the container, so each question ends up just below its own separator. A missing TAB
     * returns before anything is added, and a TAB matching none of the types adds nothing.
     */
    private fun addNewQuestion(inflater: LayoutInflater, containerLinear: LinearLayout, question: InfoItem) {

        var separator: View

        if(Utils.getValueFrom(question.optionsStored,TAB) == null){
            return
        }

        // The TAB text is compared with the strings of BOForm.AVAL_TYPES, not with this class's
        // own enum.
        if(Utils.getValueFrom(question.optionsStored,TAB) == BOForm.AVAL_TYPES.TEXT.toString()){
            containerLinear.addView(createTextQuestion(inflater, question), 0)
            separator = inflater.inflate(R.layout.separator, null)
            containerLinear.addView(separator, 0)

        } else if (Utils.getValueFrom(question.optionsStored,TAB) == BOForm.AVAL_TYPES.SINGLE_CHOICE.toString()) {
            containerLinear.addView(createSingleChoiceQuestion(inflater, question), 0)
            separator = inflater.inflate(R.layout.separator, null)
            containerLinear.addView(separator, 0)

        } else if(Utils.getValueFrom(question.optionsStored,TAB) == BOForm.AVAL_TYPES.MULTIPLE_CHOICE.toString()){
            containerLinear.addView(createMultipleChoiceQuestion(inflater, question), 0)
            separator = inflater.inflate(R.layout.separator, null)
            containerLinear.addView(separator, 0)

        } else if(Utils.getValueFrom(question.optionsStored,TAB) == BOForm.AVAL_TYPES.DATE.toString()){
            // DATE is built as a time-of-day picker.
            containerLinear.addView(createDateQuestion(inflater, question), 0)
            separator = inflater.inflate(R.layout.separator, null)
            containerLinear.addView(separator, 0)
        } else if(Utils.getValueFrom(question.optionsStored,TAB) == BOForm.AVAL_TYPES.DATEDAY.toString()){
            // DATEDAY is built as a calendar date picker.
            containerLinear.addView(createDateDayQuestion(inflater, question), 0)
            separator = inflater.inflate(R.layout.separator, null)
            containerLinear.addView(separator, 0)
        } else if(Utils.getValueFrom(question.optionsStored,TAB) == BOForm.AVAL_TYPES.VALUES.toString()){
            // VALUES is built as a seek bar.
            containerLinear.addView(createSeekBarQuestion(inflater, question), 0)
            separator = inflater.inflate(R.layout.separator, null)
            containerLinear.addView(separator, 0)

        }

    }


    /**
     * Builds a radio button per choice from the ANSWERS option and checks the one equal to the
     * stored answer. With no stored row the view keeps only its layout defaults; ANSWERS must be
     * present, or the !! throws.
     */
    private fun createSingleChoiceQuestion(inflater: LayoutInflater, question: InfoItem): View? {
        val questionView = inflater.inflate(R.layout.bo_form_single_choice_question, null)
        if(App.instance.database.getAnswerC(question.id) != null) {
            if(Utils.getValueFrom(question.optionsStored,MANDATORY) != null && Utils.getValueFrom(question.optionsStored,MANDATORY) != ""){
                (questionView.findViewById<View>(R.id.title) as TextView).text = Utils.getValueFrom(question.optionsStored,QUESTION) + resources.getString(R.string.asterisco)
            }
            else{
                (questionView.findViewById<View>(R.id.title) as TextView).text = Utils.getValueFrom(question.optionsStored,QUESTION)
                // Only a question without the mandatory flag is marked valid up front.
                valid!![question.id] = true
            }

            val choices: MutableList<String> = Utils.getValueFrom(question.optionsStored,ANSWERS)!!.split(SEMICOLON).toMutableList()
            // Each button is added at index 0 of the group, so reversing first keeps the ANSWERS
            // order: "Yes;No" becomes No, Yes, which shows Yes above No.
            choices.reverse()
            for (answer in choices) {
                val radioButton = inflater.inflate(R.layout.bo_form_radio_button, null) as RadioButton
                radioButton.tag = answer
                radioButton.text = answer
                // Clearing the whole group and then checking the clicked button keeps a single
                // selection among buttons that were inflated one by one.
                radioButton.setOnClickListener {
                    (questionView.findViewById<View>(R.id.radio_group) as RadioGroup).clearCheck()
                    // A click on a view with the radio_other id clears the group but saves
                    // nothing.
                    if (it.id != questionView.findViewById<View>(R.id.radio_other).id) {
                        answers!![question.id] = radioButton.tag as String
                        radioButton.isChecked = true

                        // The saved answer is the choice text itself, which is what the restore
                        // check below compares against.
                        App.instance.database.setAnswerC(question.id,radioButton.tag as String)

                    }
                }
                (questionView.findViewById<View>(R.id.radio_group) as ViewGroup).addView(radioButton, 0)

                // Exact text match with the stored answer; a stored answer that is not one of the
                // choices leaves every button unchecked.
                if(App.instance.database.getAnswerC(question.id).equals(answer)){
                    radioButton.isChecked = true
                }
            }
        }

        return questionView
    }


    /**
     * Builds a 24-hour TimePicker for a time answer stored as "HH:MM:SS". An empty stored answer
     * shows just the title; otherwise the stored time is put in the picker and appended to the
     * title.
     */
    private fun createDateQuestion(inflater: LayoutInflater, question: InfoItem): View? {
        val questionView = inflater.inflate(R.layout.bo_form_date_question, null)
        var textquestion = ""

        if(App.instance.database.getAnswerC(question.id) != null) {
            // An empty stored answer leaves the picker at its own starting time and writes nothing
            // until the user changes it.
            if (App.instance.database.getAnswerC(question.id).equals("")) {
                questionView.findViewById<TimePicker>(R.id.data).setIs24HourView(true)
                if (Utils.getValueFrom(question.optionsStored, MANDATORY) != null && Utils.getValueFrom(question.optionsStored, MANDATORY) != "") {
                    textquestion = Utils.getValueFrom(question.optionsStored, QUESTION) + resources.getString(R.string.asterisco)
                    (questionView.findViewById<View>(R.id.title) as TextView).text = Utils.getValueFrom(question.optionsStored, QUESTION) + resources.getString(R.string.asterisco)
                } else {
                    textquestion = Utils.getValueFrom(question.optionsStored, QUESTION) as String
                    (questionView.findViewById<View>(R.id.title) as TextView).text = Utils.getValueFrom(question.optionsStored, QUESTION)
                }
            } else {
                var hora = 0
                var minute = 0

                try {
                    // The hour is the text before the first colon and the minute the text between
                    // the first and second colon, so "09:30:00" gives 9 and 30. If parsing throws,
                    // the values not yet parsed stay 0, so "abc" shows 00:00.
                    hora = App.instance.database.getAnswerC(question.id).substringBefore(":").toInt()
                    minute = App.instance.database.getAnswerC(question.id).substringAfter(":").substringBefore(":").toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val time = questionView.findViewById<TimePicker>(R.id.data)
                time.setIs24HourView(true)
                time.setCurrentHour(hora)
                time.setCurrentMinute(minute)
                // Read back from the picker and padded to two digits, so 9 and 5 show as "09:05".
                val horaselected = String.format("%02d:%02d", time.currentHour, time.currentMinute)

                if (Utils.getValueFrom(question.optionsStored, MANDATORY) != null && Utils.getValueFrom(question.optionsStored, MANDATORY) != "") {
                    textquestion = Utils.getValueFrom(question.optionsStored, QUESTION) + resources.getString(R.string.asterisco)
                    (questionView.findViewById<View>(R.id.title) as TextView).text = Utils.getValueFrom(question.optionsStored, QUESTION) + resources.getString(R.string.asterisco) + " " + horaselected

                } else {
                    textquestion = Utils.getValueFrom(question.optionsStored, QUESTION) as String
                    (questionView.findViewById<View>(R.id.title) as TextView).text = Utils.getValueFrom(question.optionsStored, QUESTION) + " " + horaselected
                }
            }


            // Attached after the picker is set from the stored value, so restoring does not write
            // back. Each change rebuilds the title from textquestion, which holds the title
            // without a time, and stores the time with seconds: hour 7, minute 5 is saved as
            // "07:05:00", the format parsed above.
            questionView.findViewById<TimePicker>(R.id.data).setOnTimeChangedListener { picker, hour, minute ->
                val timespinner = String.format("%02d:%02d", hour, minute)
                (questionView.findViewById<View>(R.id.title) as TextView).text = "$textquestion $timespinner"
                val concat = "${timespinner}:00"

                if (answers!!.containsKey(question.id)) {
                    answers!!.remove(question.id)
                }
                answers!![question.id] = concat
                App.instance.database.setAnswerC(question.id, concat)
                valid!![question.id] = true
            }
        }

        return questionView
    }


    /**
     * Builds a DatePicker for a day answer. The answer is stored as day/month+1/two-digit year,
     * while the date used to restore the picker is read from the item's datesaved field.
     */
    private fun createDateDayQuestion(inflater: LayoutInflater, question: InfoItem): View? {
        val questionView = inflater.inflate(R.layout.bo_form_date_day_question, null)
        var textquestion = ""
        var date = ""

        if(App.instance.database.getAnswerC(question.id) != null) {
            var year: Int
            var month: Int
            var day: Int
            if (App.instance.database.getAnswerC(question.id).equals("")) {

                // With no stored answer, the earliest selectable moment is one second before now,
                // which keeps earlier days out of reach; the picker starts at today.
                questionView.findViewById<DatePicker>(R.id.data).minDate = System.currentTimeMillis() - 1000
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)
                day = calendar.get(Calendar.DAY_OF_MONTH)


                if (Utils.getValueFrom(question.optionsStored, MANDATORY) != null && Utils.getValueFrom(question.optionsStored, MANDATORY) != "") {
                    textquestion = Utils.getValueFrom(question.optionsStored, QUESTION) + resources.getString(R.string.asterisco)
                    (questionView.findViewById<View>(R.id.title) as TextView).text = textquestion

                } else {
                    textquestion = Utils.getValueFrom(question.optionsStored, QUESTION) as String
                    (questionView.findViewById<View>(R.id.title) as TextView).text = textquestion
                }
            } else {

                // Restores from the item's datesaved, not from the stored answer; an empty or
                // unparsable datesaved falls back to today.
                if (question.datesaved != "") {
                    val datastored = question.datesaved
                    try {
                        // stored as day/month/year
                        var dataparts = datastored.split("/")
                        // datesaved holds a zero-based month, as written by the listener below, so
                        // it goes straight to init without adjusting.
                        year = dataparts[2].toInt()
                        month = dataparts[1].toInt()
                        day = dataparts[0].toInt()
                    } catch (e: Exception) {
                        year = calendar.get(Calendar.YEAR)
                        month = calendar.get(Calendar.MONTH)
                        day = calendar.get(Calendar.DAY_OF_MONTH)
                    }
                } else {
                    year = calendar.get(Calendar.YEAR)
                    month = calendar.get(Calendar.MONTH)
                    day = calendar.get(Calendar.DAY_OF_MONTH)
                }

                // Shown as day, one-based month and two-digit year: day 5, month 2, year 2024
                // shows "5/3/24".
                date = "$day/${month+1}/${year%100}"


                if (Utils.getValueFrom(question.optionsStored, MANDATORY) != null && Utils.getValueFrom(question.optionsStored, MANDATORY) != "") {
                    textquestion = Utils.getValueFrom(question.optionsStored, QUESTION) + resources.getString(R.string.asterisco)
                    (questionView.findViewById<View>(R.id.title) as TextView).text = "$textquestion $date"

                } else {
                    textquestion = Utils.getValueFrom(question.optionsStored, QUESTION) as String
                    (questionView.findViewById<View>(R.id.title) as TextView).text = "$textquestion $date"
                }
            }


            // Replaces the shared calendar with one set to the current time; later formatDate
            // calls modify this instance.
            calendar = Calendar.getInstance()
            // The lambda's year, month and day shadow the locals above and hold the picked date
            // with a zero-based month. Picking 5 March 2024 stores "5/3/24" as the answer and
            // "5/2/2024" through setQuestionDate, and the second form is what the restore branch
            // parses.
            questionView.findViewById<DatePicker>(R.id.data).init(year, month, day) { view, year, month, day ->
                date = "$day/${month+1}/${year%100}"
                (questionView.findViewById<View>(R.id.title) as TextView).text = "$textquestion $date"
                App.instance.database.setAnswerC(question.id, date)
                App.instance.database.setQuestionDate(question, "$day/$month/$year")

            }

        }

        return questionView


    }


    /**
     * Builds a SeekBar whose maximum is read from the ANSWERS option through
     * Utils.seekerGetValueFrom; the value is stored as a decimal string.
     */
    private fun createSeekBarQuestion(inflater: LayoutInflater, question: InfoItem): View {
        // Set before the stored-row check, so a seek bar starts invalid even when no row exists.
        valid!![question.id] = false



        var storedvalue = 0
        val questionView = inflater.inflate(R.layout.bo_form_seekbar_question, null)
        if(App.instance.database.getAnswerC(question.id) != null) {
            if(Utils.getValueFrom(question.optionsStored,MANDATORY) != null && Utils.getValueFrom(question.optionsStored,MANDATORY) != ""){
                (questionView.findViewById<View>(R.id.title) as TextView).text = Utils.getValueFrom(question.optionsStored,QUESTION) + resources.getString(R.string.asterisco)
            } else { (questionView.findViewById<View>(R.id.title) as TextView).text = Utils.getValueFrom(question.optionsStored,QUESTION)}

            var saved = App.instance.database.getAnswerC(question.id)
            var intvalue = 0
            if(saved != null){
                if(saved != ""){
                    // A non-empty stored value must parse as an integer.
                    intvalue = saved.toInt()
                } else {
                    intvalue = 0
                }
            }

            // The max is set before the progress, because SeekBar clamps progress to its current
            // max.
            questionView.findViewById<SeekBar>(R.id.seek).max = Utils.seekerGetValueFrom(question.optionsStored,ANSWERS)!!.toInt()
            if(App.instance.database.getAnswerC(question.id).equals("")){
                questionView.findViewById<SeekBar>(R.id.seek).progress = 0
                (questionView.findViewById<View>(R.id.value) as TextView).text = "0"
                // An empty stored answer is replaced by "0" as soon as the view is built, so a
                // mandatory seek bar already counts as answered for Validator.
                App.instance.database.setAnswerC(question.id, "0")
            } else {
                questionView.findViewById<SeekBar>(R.id.seek).progress = intvalue
                (questionView.findViewById<View>(R.id.value) as TextView).text = "$intvalue"
                storedvalue = intvalue
            }
            // Tints both the bar and the thumb with the accent colour.
            questionView.findViewById<SeekBar>(R.id.seek).progressDrawable.setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN)
            questionView.findViewById<SeekBar>(R.id.seek).thumb.setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN)

            questionView.findViewById<SeekBar>(R.id.seek).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
                // Only tracks the value and updates the label; nothing is saved while dragging.
                override fun onProgressChanged(seekBar: SeekBar, value: Int, fromUser: Boolean) {
                    (questionView.findViewById<View>(R.id.value) as TextView).text = "$value"
                    storedvalue = value
                }
                override fun onStartTrackingTouch(seekBar: SeekBar) {

                }
                // Saves once per touch, at release, using the last value from onProgressChanged: a
                // drag from 3 to 7 stores "7" and nothing in between.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    (questionView.findViewById<View>(R.id.value) as TextView).text = "$storedvalue"
                    valid!![question.id] = true

                    answers!![question.id] = ""+storedvalue
                    App.instance.database.setAnswerC(question.id,""+storedvalue)

                }
            })
        }

        return questionView
    }



    /**
     * Builds a CheckBox per choice and keeps the picked choices in one stored answer joined by
     * ';'.
     */
    private fun createMultipleChoiceQuestion(inflater: LayoutInflater, question: InfoItem): View? {
        val questionView = inflater.inflate(R.layout.bo_form_multiple_choice_question, null)
        if(App.instance.database.getAnswerC(question.id) != null) {
            if(Utils.getValueFrom(question.optionsStored,MANDATORY) != null && Utils.getValueFrom(question.optionsStored,MANDATORY) != ""){
                (questionView.findViewById<View>(R.id.title) as TextView).text = Utils.getValueFrom(question.optionsStored,QUESTION) + resources.getString(R.string.asterisco)
            } else {
                (questionView.findViewById<View>(R.id.title) as TextView).text = Utils.getValueFrom(question.optionsStored,QUESTION)
            }

            var choices: MutableList<String> = Utils.getValueFrom(question.optionsStored,ANSWERS)!!.split(SEMICOLON).toMutableList()
            // Reversed because each box is inserted at index 0 of the group, which keeps the
            // ANSWERS order on screen.
            choices.reverse()
            for (answer in choices) {
                val check = inflater.inflate(R.layout.bo_form_check_box, null) as CheckBox
                check.tag = answer
                check.text = answer
                // Needs an attached fragment, since the font lookup uses context!!.
                check.typeface = ResourcesCompat.getFont(context!!, R.font.helvetica_font_xml)

                val savedanswer = App.instance.database.getAnswerC(question.id)
                // A box starts checked when any ';'-separated part of the stored answer equals its
                // text, so ";A;B" checks A and B.
                val multipleanswers = savedanswer.split(SEMICOLON)
                for(m in multipleanswers){
                    if(m == answer){
                        check.isChecked = true
                    }
                }

                // toggles this option in the ';'-separated stored answer
                check.setOnClickListener {
                    // Each click starts from the stored answer rather than the earlier in-memory
                    // value, so the database value is what gets toggled.
                    answers!![question.id] = App.instance.database.getAnswerC(question.id)

                    if(answers!![question.id] != null) {
                        if (!answers!![question.id]!!.split(SEMICOLON).contains(check.tag as String)) {
                            // Appends the option after a separator: a stored "" becomes ";A" and
                            // then ";A;B"; the empty first part matches no option when boxes are
                            // checked.
                            answers!![question.id] = answers!![question.id] + SEMICOLON + (check.tag as String)
                            // Writes this question's entry to the database, saving a lone ";" as
                            // "".
                            for (m in answers!!.toMap().entries) {
                                if (m.key == question.id) {
                                    if (m.value == SEMICOLON) App.instance.database.setAnswerC(question.id, "")
                                    else App.instance.database.setAnswerC(question.id, m.value)
                                }
                            }
                        } else {
                            var valuetoremove = answers!![question.id]!!
                            // Only the choice equal to the option text is removed; the last one
                            // leaves ";", which is saved as "".
                            valuetoremove = valuetoremove.split(SEMICOLON).filter { it != check.tag as String }.joinToString(SEMICOLON).ifEmpty { SEMICOLON }
                            if(valuetoremove.isEmpty()) answers!!.remove(question.id)
                            else answers!![question.id] = valuetoremove

                            for (m in answers!!.toMap().entries) {
                                if (m.key == question.id) {
                                    if (m.value == SEMICOLON) App.instance.database.setAnswerC(question.id, "")
                                    else App.instance.database.setAnswerC(question.id, m.value)
                                }
                            }
                        }
                    }else{
                        // With no stored answer, the option text alone is stored; a later click on
                        // another option then gives "A;B".
                        answers!![question.id] = check.tag as String
                        for (m in answers!!.toMap().entries) {
                            if (m.key == question.id) {
                                if(m.value == SEMICOLON) App.instance.database.setAnswerC(question.id,"")
                                else  App.instance.database.setAnswerC(question.id,m.value)
                            }
                        }
                    }
                }

                (questionView.findViewById<View>(R.id.check_group) as ViewGroup).addView(check, 0)
            }
        }
        return questionView
    }


    /**
     * Builds an EditText filled with the stored answer that saves its whole text after every edit.
     */
    private fun createTextQuestion(inflater: LayoutInflater, question: InfoItem): View? {

        val questionView = inflater.inflate(R.layout.bo_form_text_question, null)

        if(App.instance.database.getAnswerC(question.id) != null) {

            if(Utils.getValueFrom(question.optionsStored,MANDATORY) != null && Utils.getValueFrom(question.optionsStored,MANDATORY) != ""){
                (questionView.findViewById<View>(R.id.title) as TextView).text = Utils.getValueFrom(question.optionsStored,QUESTION) + resources.getString(R.string.asterisco)
            } else {(questionView.findViewById<View>(R.id.title) as TextView).text = Utils.getValueFrom(question.optionsStored,QUESTION)}

            // A non-empty NUMBER option switches the field to number input.
            if(Utils.getValueFrom(question.optionsStored,NUMBER) != null && Utils.getValueFrom(question.optionsStored,NUMBER) != ""){
                (questionView.findViewById<View>(R.id.other) as EditText).inputType = InputType.TYPE_CLASS_NUMBER
            }

            (questionView.findViewById<View>(R.id.other) as EditText).setText(App.instance.database.getAnswerC(question.id))
            (questionView.findViewById<View>(R.id.other) as EditText).addTextChangedListener(object : TextWatcher {
                // The stored text is set before this watcher is added, so filling the field does
                // not trigger a save. Only the database is written; the answers and valid maps are
                // untouched.
                override fun afterTextChanged(s: Editable) {
                    // Runs on every keystroke, so the stored answer always follows the field's
                    // current text.
                    App.instance.database.setAnswerC(question.id,(questionView.findViewById<View>(R.id.other) as EditText).text.toString())
                }
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }
            })
        }
        return questionView
    }

    /**
     * Formats a date as dd/MM/yyyy from a zero-based month, so (2024, 2, 5) gives "05/03/2024". It
     * moves the shared calendar to midnight of that day.
     */
    private fun formatDate(year: Int, month: Int, day: Int): String {
        calendar.set(year, month, day, 0, 0, 0)
        val date = calendar.time
        return DateFormat.format("dd/MM/yyyy", date).toString()
    }
}
