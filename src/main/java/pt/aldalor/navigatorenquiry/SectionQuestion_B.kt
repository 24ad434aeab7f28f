/*
 * Shows the questions of one section of an enquiry as a form, and saves every answer to the local
 * database as soon as it changes. onCreateView reads the section, enquiry and theme from the
 * fragment arguments and loads the theme's question items. It keeps the items whose subcategory
 * title and tag match, makes sure each has a stored answer row, and passes each one to
 * addNewQuestion, which picks a builder by the item's Tab option. Each builder inflates a widget,
 * restores the stored answer and attaches a listener that writes changes back through setAnswerB.
 * The submit button wired in onViewCreated only checks mandatory answers through Validator, shows
 * a message and leaves the screen.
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
import java.util.HashMap
import pt.aldalor.backend.database.DBHelper
import pt.aldalor.backend.database.tables.InfoItem
import pt.aldalor.backend.database.tables.Questions_B

class SectionQuestion_B : Fragment() {
    /**
     * Per-question answer text keyed by question id. The multiple-choice listener reloads this
     * entry from the database on each click and builds the new joined answer in it, and the time
     * and seek-bar listeners also put their latest value here.
     */
    private var answers: MutableMap<Int, String>? = null
    private var valid: MutableMap<Int, Boolean>? = null

    /**
     * Becomes true once at least one item passes the filters in onCreateView. The submit button
     * uses it to tell a section with no questions from one that has questions.
     */
    private var questiontopic = false
    private val QUESTION = "Question"
    private val MANDATORY = "Mandatory"
    private val ANSWERS = "Answers"
    private val TAB = "Tab"
    private val TAG = "Tag"
    private val NUMBER = "Number"
    private val YES = "yes"
    /**
     * Section key taken from the SECTION argument. An item is shown only if its subcategory title
     * equals this key, and Validator passes the key to allButtonB. It stays "" when there are no
     * arguments, and then every question is hidden.
     */
    private var tabkey: String? = ""
    private var enquiry : String? = ""
    private var theme : String? =""

    /**
     * Set at the start of onCreateView, before any builder runs. The date builder reads today's
     * fields from it, and formatDate overwrites its fields, so its value is whatever was set last.
     */
    private lateinit var calendar: Calendar

    /**
     * Builds the whole form in one pass. Without arguments the section and enquiry stay empty, so
     * no item passes the filter, and the subtitle is made visible but keeps its layout text.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_section_question, container, false)

        val Title = view.findViewById<TextView>(R.id.title)
        Title.text = getString(R.string.bt2_name)

        val Subtitle= view.findViewById<TextView>(R.id.subtitle)
        Subtitle.visibility= View.VISIBLE
        calendar = Calendar.getInstance()

        if(arguments!=null){
            tabkey=arguments!!.getString("SECTION")
            enquiry = arguments!!.getString("ENQUIRY")
            theme=arguments!!.getString("Theme")
            Subtitle.text=tabkey
        }

        answers = HashMap()
        valid = HashMap()

        //STEP 1. Add questions to the layout
        val containerLinear = view.findViewById<LinearLayout>(R.id.container)

        // Fetched with the theme as the category filter and orderValue as the ordering column.
        // Reversing the list and then inserting every widget at index 0 puts the first fetched
        // item at the top. With orderValue 1, 2, 3 the loop visits 3, 2, 1, so 1 is inserted last
        // and sits above the others.
        var questions = App.instance.database.getInfoItemsFiltered("category",theme,DBHelper.NO_LIMIT,"orderValue",true)
        questions.reverse()
        for (question in questions) {
            // A question is shown only when the section and enquiry are both non-empty, the item
            // has a tag and a subcategory, the subcategory title equals the section and the tag
            // equals the enquiry. All other items are skipped with no message.
            if (tabkey != null && tabkey != "") {
                if (enquiry != null && enquiry != "") {
                    if (question.tag != null) {
                        if (question.subCategoryItem != null) {
                            if (question.subCategoryItem.title == tabkey) {
                                if(question.tag == enquiry) {
                                    // Seeds a row with an empty answer the first time a question
                                    // is seen, taking the text and the mandatory flag from the
                                    // item's options. Every builder does nothing unless getAnswerB
                                    // returns non-null, and the time, date and seek-bar builders
                                    // read an empty answer as not yet answered, so this must run
                                    // before addNewQuestion.
                                    if (App.instance.database.getAnswerB(question.id) == null) {
                                        App.instance.database.questionsDaoB.createOrUpdate(Questions_B(question.id, Utils.getValueFrom(question.optionsStored, QUESTION), "", !Utils.getValueFrom(question.optionsStored, MANDATORY).isNullOrEmpty(), question.subCategoryItem.title, question.tag, question.orderValue, question.subcategoryId))
                                    }
                                    // Called for every matching item, even when its Tab option
                                    // selects no builder, and questiontopic is set in either case.
                                    addNewQuestion(inflater, containerLinear, question)
                                    questiontopic = true
                                }
                            }
                        }
                    }
                }
            }
        }
        //return the view again so it can be used in onViewCreated methods
        return view
    }


    //THIS ALWAYS EXECUTE AFTER onCreateView, LOOK FOR LIFE CYCLE OF FRAGMENTS
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // The widget listeners have already saved the answers, so every branch here only shows a
        // message and goes back. No branch keeps the user on the screen.
        view.findViewById<View>(R.id.btsubmitpartial).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {

                // No matching question was added, so the sem_info message is shown instead of a
                // validation result.
                if (!questiontopic) {
                    Toast.makeText(activity, getString(R.string.sem_info), Toast.LENGTH_SHORT).show()
                    activity?.onBackPressed()
                }
                else if(Validator()){
                    Toast.makeText(context,"Guardado",Toast.LENGTH_SHORT).show()
                    activity!!.onBackPressed()
                }
                else {
                    Toast.makeText(context,R.string.not_filled,Toast.LENGTH_LONG).show()
                    activity!!.onBackPressed()
                }
            }
        })
    }

    /**
     * Returns true only when allButtonB returns at least one row and no mandatory row has a null
     * or empty answer. The first failing row stops the loop with false. An empty list also gives
     * false, because the flag starts false and only a passing row sets it true. Example: rows
     * [optional "", mandatory "x"] give true, and [mandatory "x", mandatory ""] give false.
     */
    private fun Validator() : Boolean{
        // Verifica se o utilizador completou o formulário na totalidade
        var allAnswersFiled = false
        for(b in App.instance.database.allButtonB(tabkey)){
            if(b.mandatory && (b.anwser==null || b.anwser=="")){
                allAnswersFiled=false
                break
            }
            else{
                allAnswersFiled=true
            }
        }
        return allAnswersFiled
    }

    /**
     * Picks the builder by the item's Tab option. A missing Tab, or a value that matches none of
     * the BOForm types, adds nothing. Every branch inserts the widget at index 0 and then a
     * separator at index 0, so each question ends up directly below its own separator.
     */
    private fun addNewQuestion(inflater: LayoutInflater, containerLinear: LinearLayout, question: InfoItem) {
        if (Utils.getValueFrom(question.optionsStored, TAB) == null)
            return

        if (Utils.getValueFrom(question.optionsStored, TAB) == BOForm.AVAL_TYPES.TEXT.toString()) {
            val view = createTextQuestion(inflater, question)
            containerLinear.addView(view,0)
            val separator = inflater.inflate(R.layout.separator,null)
            containerLinear.addView(separator,0)
        } else if (Utils.getValueFrom(question.optionsStored, TAB) == BOForm.AVAL_TYPES.SINGLE_CHOICE.toString()) {
            val view = createSingleChoiceQuestion(inflater, question)
            containerLinear.addView(view,0)
            val separator = inflater.inflate(R.layout.separator,null)
            containerLinear.addView(separator,0)
        } else if (Utils.getValueFrom(question.optionsStored, TAB) == BOForm.AVAL_TYPES.MULTIPLE_CHOICE.toString()) {
            val view = createMultipleChoiceQuestion(inflater, question)
            containerLinear.addView(view,0)
            val separator = inflater.inflate(R.layout.separator,null)
            containerLinear.addView(separator,0)
        }else if (Utils.getValueFrom(question.optionsStored, TAB) == BOForm.AVAL_TYPES.DATE.toString()) {
            val view = createDateQuestion(inflater, question)
            containerLinear.addView(view,0)
            val separator = inflater.inflate(R.layout.separator,null)
            containerLinear.addView(separator,0)
        }else if (Utils.getValueFrom(question.optionsStored, TAB) == BOForm.AVAL_TYPES.DATEDAY.toString()) {
            val view = createDateDayQuestion(inflater, question)
            containerLinear.addView(view,0)
            val separator = inflater.inflate(R.layout.separator,null)
            containerLinear.addView(separator,0)
        }else if (Utils.getValueFrom(question.optionsStored, TAB) == BOForm.AVAL_TYPES.VALUES.toString()) {
            val view = createSeekBarQuestion(inflater, question)
            containerLinear.addView(view,0)
            val separator = inflater.inflate(R.layout.separator,null)
            containerLinear.addView(separator,0)
        }
    }


    /**
     * Builds a radio list from the semicolon-separated Answers option and checks the button whose
     * text equals the stored answer. A click stores the chosen option's text at once. When
     * getAnswerB returns null, the inflated layout is returned with no title and no buttons.
     */
    private fun createSingleChoiceQuestion(inflater: LayoutInflater, question: InfoItem): View {
        //inflate bo_form_single_choice_question on infalter
        val view = inflater.inflate(R.layout.bo_form_single_choice_question, null)
        //get the correct component with that id from that layout and set the obligatory question
        if (App.instance.database.getAnswerB(question.id) != null) {
            if (Utils.getValueFrom(question.optionsStored, MANDATORY) != null && Utils.getValueFrom(question.optionsStored, MANDATORY) != "") {
                view.findViewById<TextView>(R.id.title).text = "${Utils.getValueFrom(question.optionsStored, QUESTION)}${resources.getString(R.string.asterisco)}"
            } else {
                view.findViewById<TextView>(R.id.title).text = Utils.getValueFrom(question.optionsStored, QUESTION)
                //if the answer is not mandatory the validator will set the question as already answered and valid
                valid!![question.id] = true
            }

            // Reversed because each button is added at index 0 of the group. With Answers "A;B;C"
            // the group shows A, B, C in that order, ahead of any children the layout already
            // holds.
            var answersList = Utils.getValueFrom(question.optionsStored, ANSWERS)!!.split(SEMICOLON) as MutableList<String>
            answersList.reverse()

            for (item in answersList) {

                val rdbtn = inflater.inflate(R.layout.bo_form_radio_button, null) as RadioButton

                rdbtn.tag = item
                rdbtn.text = item
                // Click related code
                rdbtn.setOnClickListener { v ->
                    view.findViewById<RadioGroup>(R.id.radio_group).clearCheck()
                    // clearCheck runs first so that only the clicked button stays checked. A click
                    // on a view whose id equals the id of radio_other is not stored here.
                    if (v.id != view.findViewById<View>(R.id.radio_other).id) {
                        answers!![question.id] = rdbtn.tag as String //item
                        rdbtn.isChecked = true

                        App.instance.database.setAnswerB(question.id, rdbtn.tag as String)

                    }
                }

                //adiciona o radiobutton ao seu ecra ,no caso template RadioView
                view.findViewById<ViewGroup>(R.id.radio_group).addView(rdbtn, 0)
                // Restores the previous choice by exact text match. A stored answer that equals
                // none of the options leaves every button unchecked.
                if (App.instance.database.getAnswerB(question.id) == item) {
                    rdbtn.isChecked = true
                }

            }
        }

        //returns back the view
        return view
    }

    /**
     * Builds a 24-hour TimePicker question. An empty stored answer shows only the title and leaves
     * the picker at its default time. A stored "HH:MM:SS" answer presets the picker and is
     * appended to the title. Each change reported by the picker is saved at once.
     */
    private fun createDateQuestion(inflater: LayoutInflater, question: InfoItem): View {
        //inflate bo_form_date_question on infalter
        val view = inflater.inflate(R.layout.bo_form_date_question, null)
        //get the correct component with that id from that layout and set the obligatory question
        var horaMin = ""
        var textquestion = ""

        if(App.instance.database.getAnswerB(question.id)!=null) {
            if (App.instance.database.getAnswerB(question.id) == "") {
                view.findViewById<TimePicker>(R.id.data).setIs24HourView(true)
                if (Utils.getValueFrom(question.optionsStored, MANDATORY) != null && Utils.getValueFrom(question.optionsStored, MANDATORY) != "") {
                    textquestion = "${Utils.getValueFrom(question.optionsStored, QUESTION)}${resources.getString(R.string.asterisco)}"
                    view.findViewById<TextView>(R.id.title).text = "${textquestion}"
                } else {
                    textquestion = Utils.getValueFrom(question.optionsStored, QUESTION)!!
                    view.findViewById<TextView>(R.id.title).text = Utils.getValueFrom(question.optionsStored, QUESTION)
                }
            } else {
                var hora = 0
                var min = 0
                try {
                    // The hour is the text before the first colon, and the minute is the text
                    // between the first and second colons, so "14:05:00" gives 14 and 5. If
                    // parsing throws, both stay 0 and the picker shows 00:00.
                    hora = App.instance.database.getAnswerB(question.id).substringBefore(":").toInt()
                    min = App.instance.database.getAnswerB(question.id).substringAfter(":").substringBefore(":").toInt()
                } catch (e: Exception) { e.printStackTrace() }

                view.findViewById<TimePicker>(R.id.data).setIs24HourView(true)
                view.findViewById<TimePicker>(R.id.data).setCurrentHour(hora)
                view.findViewById<TimePicker>(R.id.data).setCurrentMinute(min)

                // Formatted from the picker's own values and zero-padded, so 9 and 5 give "09:05".
                horaMin = String.format("%02d:%02d", view.findViewById<TimePicker>(R.id.data).currentHour, view.findViewById<TimePicker>(R.id.data).currentMinute)

                if (Utils.getValueFrom(question.optionsStored, MANDATORY) != null && Utils.getValueFrom(question.optionsStored, MANDATORY) != ""){
                    textquestion = "${Utils.getValueFrom(question.optionsStored, QUESTION)}${resources.getString(R.string.asterisco)}"
                    view.findViewById<TextView>(R.id.title).text = "${Utils.getValueFrom(question.optionsStored, QUESTION)}${resources.getString(R.string.asterisco)} $horaMin"
                } else {
                    textquestion = Utils.getValueFrom(question.optionsStored, QUESTION)!!
                    view.findViewById<TextView>(R.id.title).text = "${Utils.getValueFrom(question.optionsStored, QUESTION)} $horaMin"
                }
            }

            // Attached after the picker is preset, so presetting does not write the answer again.
            // textquestion keeps the asterisk, so the rebuilt title still marks a mandatory
            // question.
            view.findViewById<TimePicker>(R.id.data).setOnTimeChangedListener(object : TimePicker.OnTimeChangedListener {

                override fun onTimeChanged(picker: TimePicker?, hourOfDay: Int, minute: Int) {
                    horaMin = String.format("%02d:%02d", hourOfDay, minute)
                    view.findViewById<TextView>(R.id.title).text = "$textquestion $horaMin"
                    // Stored with the seconds fixed at 00, so 9:05 becomes "09:05:00". This is the
                    // same shape the parser above reads back.
                    val curTimeS = "$horaMin:00" //00 fictitious seconds
                    if (answers!!.containsKey(question.id)) {
                        answers!!.remove(question.id)
                    }
                    answers!![question.id] = curTimeS
                    App.instance.database.setAnswerB(question.id, curTimeS)
                    valid!![question.id] = true

                }
            })
        }
        return view
    }

    /**
     * Builds a DatePicker question. The stored answer is "d/m/yy" for display, while the picker
     * position is restored from question.datesaved, which holds day, zero-based month and
     * four-digit year. An empty stored answer starts the picker on today with past days blocked.
     */
    private fun createDateDayQuestion(inflater: LayoutInflater, question: InfoItem): View {
        //inflate bo_form_date_day_question on infalter
        val view = inflater.inflate(R.layout.bo_form_date_day_question, null)
        //get the correct component with that id from that layout and set the obligatory question
        var curTimeS = ""
        var year = 1
        var month = 1
        var day = 1

        var textquestion = ""

        if(App.instance.database.getAnswerB(question.id)!=null) {
            if (App.instance.database.getAnswerB(question.id) == "") {
                // Setting the minimum date one second before now keeps past days from being
                // picked. This limit applies only while the question has no answer yet.
                view.findViewById<DatePicker>(R.id.data).minDate = System.currentTimeMillis() - 1000
                year = calendar.get(Calendar.YEAR)
                month = calendar.get(Calendar.MONTH)

                day = calendar.get(Calendar.DAY_OF_MONTH)

                if (Utils.getValueFrom(question.optionsStored, MANDATORY) != null && Utils.getValueFrom(question.optionsStored, MANDATORY) != "") {
                    textquestion = "${Utils.getValueFrom(question.optionsStored, QUESTION)}${resources.getString(R.string.asterisco)}"
                    view.findViewById<TextView>(R.id.title).text = "${textquestion}"
                } else {
                    textquestion = Utils.getValueFrom(question.optionsStored, QUESTION)!!
                    view.findViewById<TextView>(R.id.title).text = "${textquestion}"
                }

            } else {
                // datesaved is split on "/" as day/month/year, and its month is already
                // zero-based, as DatePicker.init expects. A missing or unparsable value falls back
                // to today's fields from calendar.
                if(question.datesaved!=""){
                    val date = question.datesaved
                    try {
                        year = date.split("/")[2].toInt()
                        month = date.split("/")[1].toInt()
                        day = date.split("/")[0].toInt()
                    } catch (e: Exception){
                        year = calendar.get(Calendar.YEAR)

                        month = calendar.get(Calendar.MONTH)

                        day = calendar.get(Calendar.DAY_OF_MONTH)
                    }
                }
                else{
                    year = calendar.get(Calendar.YEAR)

                    month = calendar.get(Calendar.MONTH)

                    day = calendar.get(Calendar.DAY_OF_MONTH)
                }

                // Display form, with the month made one-based and the year cut to two digits: day
                // 7, month 2, year 2031 give "7/3/31".
                curTimeS = "$day/${month+1}/${year%100}"

                if (Utils.getValueFrom(question.optionsStored, MANDATORY) != null && Utils.getValueFrom(question.optionsStored, MANDATORY) != ""){
                    textquestion = "${Utils.getValueFrom(question.optionsStored, QUESTION)}${resources.getString(R.string.asterisco)}"
                    view.findViewById<TextView>(R.id.title).text  = "$textquestion $curTimeS"
                } else {
                    textquestion = Utils.getValueFrom(question.optionsStored, QUESTION)!!
                    view.findViewById<TextView>(R.id.title).text = "$textquestion $curTimeS"
                }
            }
            // Gives the shared calendar a fresh current-time instance after this question has read
            // its fields.
            calendar = Calendar.getInstance()
            // init both positions the picker and registers the listener. Each change saves two
            // values: the display answer with a one-based month and two-digit year, and the picker
            // date with the zero-based monthOfYear and the full year. For example, day 7,
            // monthOfYear 2 and year 2031 save "7/3/31" and "7/2/2031", and the second value is
            // the one the restore branch parses.
            view.findViewById<DatePicker>(R.id.data).init(year, month, day, object : DatePicker.OnDateChangedListener {
                override fun onDateChanged(picker: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {

                    curTimeS="$dayOfMonth/${monthOfYear + 1}/${year%100}"
                    view.findViewById<TextView>(R.id.title).text = "$textquestion $curTimeS"

                    App.instance.database.setAnswerB(question.id,curTimeS)
                    App.instance.database.setQuestionDate(question,"$dayOfMonth/$monthOfYear/$year")
                }
            })
        }
        return view
    }

    /**
     * Builds a SeekBar whose maximum comes from the Answers option and whose position is the
     * stored numeric answer. An empty stored answer is replaced by "0" straight away, on screen
     * and in the database. Moving the bar updates the label live, and the value is saved when the
     * user lifts the finger.
     */
    private fun createSeekBarQuestion(inflater: LayoutInflater, question: InfoItem): View {
        valid!![question.id] = false


        var storedvalue = 0

        //inflate bo_form_seekbar_question on infalter
        val view = inflater.inflate(R.layout.bo_form_seekbar_question, null)
        //get the correct component with that id from that layout and set the obligatory question
        if (App.instance.database.getAnswerB(question.id) != null) {
            if (Utils.getValueFrom(question.optionsStored, MANDATORY) != null && Utils.getValueFrom(question.optionsStored, MANDATORY) != "") {
                view.findViewById<TextView>(R.id.title).text = "${Utils.getValueFrom(question.optionsStored, QUESTION)}${resources.getString(R.string.asterisco)}"
            } else {
                view.findViewById<TextView>(R.id.title).text = Utils.getValueFrom(question.optionsStored, QUESTION)
            }
            // A null or empty stored answer maps to 0, and any other value is read with toInt.
            val sp = App.instance.database.getAnswerB(question.id)
            val value = if(sp!=null){
                if(sp!=""){
                    sp.toInt()
                }
                else{
                    0
                }
            } else{
                0
            }

            val seekBar = view.findViewById<SeekBar>(R.id.seek)
            val maximum = Utils.seekerGetValueFrom(question.optionsStored, ANSWERS)
            seekBar.max = maximum!!.toInt()

            // The "0" written here means the question has a non-empty stored answer from its first
            // display onward, so Validator counts it as filled even if the bar is never moved.
            if(App.instance.database.getAnswerB(question.id)==""){
                view.findViewById<SeekBar>(R.id.seek).progress = 0

                view.findViewById<TextView>(R.id.value).text = "0"

                App.instance.database.setAnswerB(question.id,"0")
            }
            else{
                // Progress is set before the change listener is attached, so storedvalue is seeded
                // directly here.
                view.findViewById<SeekBar>(R.id.seek).progress = value

                view.findViewById<TextView>(R.id.value).text = "" + value
                storedvalue = value
            }

            // Tints both the track and the thumb with colorAccent.
            view.findViewById<SeekBar>(R.id.seek).progressDrawable.setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN)
            seekBar.thumb.setColorFilter(resources.getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN)


            view.findViewById<SeekBar>(R.id.seek).setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
                // Fires for every step and does not check fromUser. It only updates the label and
                // storedvalue, and nothing is saved here.
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    view.findViewById<TextView>(R.id.value).text = progress.toString()
                    storedvalue = progress
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                // Saving on release writes one value per drag instead of one per step. storedvalue
                // holds the last progress reported during the drag.
                override fun onStopTrackingTouch(seekBar: SeekBar) {

                    view.findViewById<TextView>(R.id.value).text = "" + storedvalue
                    valid!![question.id] = true
                    answers!![question.id] = "" + storedvalue

                    App.instance.database.setAnswerB(question.id,"" + storedvalue)

                }
            })
        }
        //returns view
        return view
    }

    /**
     * Builds a checkbox list from the semicolon-separated Answers option. The stored answer holds
     * the checked option texts joined by ";", and a lone ";" is saved as "". Each click rereads
     * the stored answer and adds or removes the clicked text according to whether that text is
     * already present, not according to the checkbox state.
     */
    private fun createMultipleChoiceQuestion(inflater: LayoutInflater, question: InfoItem): View {
        //inflate bo_form_multiple_choice_question layout on infalter
        val view = inflater.inflate(R.layout.bo_form_multiple_choice_question, null)
        //get the correct component with that id from that layout and set the obligatory question
        if (App.instance.database.getAnswerB(question.id) != null) {

            if (Utils.getValueFrom(question.optionsStored, MANDATORY) != null && Utils.getValueFrom(question.optionsStored, MANDATORY) != "") {
                view.findViewById<TextView>(R.id.title).text = "${Utils.getValueFrom(question.optionsStored, QUESTION)}${resources.getString(R.string.asterisco)}"
            } else {
                view.findViewById<TextView>(R.id.title).text = Utils.getValueFrom(question.optionsStored, QUESTION)
            }

            // Reversed for the same reason as the radio list: each checkbox is inserted at index
            // 0, so "A;B;C" is shown as A, B, C.
            var answersList = Utils.getValueFrom(question.optionsStored, ANSWERS)!!.split(SEMICOLON) as MutableList<String>
            answersList.reverse()

            //runs over the answer list on the database
            for (item in answersList) {
                val chkbox = inflater.inflate(R.layout.bo_form_check_box, null) as CheckBox
                chkbox.tag = item
                chkbox.text = item
                chkbox.typeface = ResourcesCompat.getFont(this.context!!, R.font.helvetica_font_xml)

                // A box is checked when its text equals any piece of the stored answer split on
                // ";". The empty piece produced by a leading ";" matches no option.
                val list = App.instance.database.getAnswerB(question.id).split(";")

                for(s in list){

                    if(s==item){
                        chkbox.isChecked = true
                    }

                }


                // Click related code(used for logic)
                chkbox.setOnClickListener { v ->

                    answers!![question.id] = App.instance.database.getAnswerB(question.id)

                    //true if mutiple answers have already being chosen
                    if (answers!![question.id] != null) {

                        //true if the item is not in the answer and should be added
                        if (answers!![question.id]!!.split(SEMICOLON).contains(chkbox.tag as String) == false) {

                            //answer will contain the old chosen item
                            var answer = answers!![question.id]

                            //adds the ;
                            answer += ";"
                            //adds the new item chosen
                            answer += chkbox.tag as String

                            //stores the answer containing all the items
                            answers!!.put(question.id,answer)

                            // Appending to an empty stored answer adds a leading separator, so ""
                            // becomes ";A" and then ";A;B". This loop writes only this question's
                            // entry, and turns a lone ";" into an empty answer.
                            answers!!.forEach {
                                if (it.key == question.id) {
                                    if(it.value == ";"){
                                        App.instance.database.setAnswerB(question.id, "")
                                    }
                                    else {
                                        App.instance.database.setAnswerB(question.id, it.value)
                                    }
                                }
                            }
                        }
                        //true if the item is simply unchecked from the list
                        else {

                            // Every piece equal to the clicked text is dropped, so removing B from
                            // ";A;B" gives ";A", and duplicates of B are removed as well.
                            var answer = answers!![question.id]!!
                            var texto = chkbox.tag as String

                            // Only the choice equal to the item is removed. Example: the stored
                            // answer ";A" with A unchecked becomes ";", which the loop below saves
                            // as "".
                            answer = answer.split(SEMICOLON).filter { it != texto }.joinToString(SEMICOLON).ifEmpty { SEMICOLON }

                            if (answer.isEmpty()) {
                                answers!!.remove(question.id)
                            }
                            else {
                                answers!!.put(question.id, answer)
                            }

                            answers!!.forEach {
                                if (it.key == question.id) {
                                    if(it.value == ";"){
                                        App.instance.database.setAnswerB(question.id, "")
                                    }
                                    else {
                                        App.instance.database.setAnswerB(question.id, it.value)
                                    }
                                }
                            }
                        }
                    }
                    else {
                        // With no stored answer, the clicked text alone becomes the answer, with
                        // no leading separator.
                        answers!!.put(question.id, chkbox.tag as String)

                        answers!!.forEach {
                            if (it.key == question.id) {
                                if(it.value == ";"){
                                    App.instance.database.setAnswerB(question.id, "")
                                }
                                else {
                                    App.instance.database.setAnswerB(question.id, it.value)
                                }
                            }
                        }
                    }
                }
                //add the checkbox to its ecra which is check_group which  is  ViewGroup
                view.findViewById<ViewGroup>(R.id.check_group).addView(chkbox, 0)

            }
        }
        return view
    }

    /**
     * Builds an EditText prefilled with the stored answer. Every change to the text is saved at
     * once, so the database holds the current field content.
     */
    private fun createTextQuestion(inflater: LayoutInflater, question: InfoItem): View {
        //inflate bo_form_text_question layout on infalter
        val view = inflater.inflate(R.layout.bo_form_text_question, null)
        //get the correct component with that id from that layout and set the obligatory question
        if (App.instance.database.getAnswerB(question.id) != null) {

            if (Utils.getValueFrom(question.optionsStored, MANDATORY) != null && Utils.getValueFrom(question.optionsStored, MANDATORY) != "") {
                view.findViewById<TextView>(R.id.title).text = "${Utils.getValueFrom(question.optionsStored, QUESTION)}${resources.getString(R.string.asterisco)}"
            } else {
                view.findViewById<TextView>(R.id.title).text = Utils.getValueFrom(question.optionsStored, QUESTION)
            }

            //verify is it should be a text/number input
            if (Utils.getValueFrom(question.optionsStored, NUMBER) != null && Utils.getValueFrom(question.optionsStored, NUMBER) != "") {
                // A non-empty Number option switches the field to a numeric keyboard. The text is
                // still stored as a string.
                view.findViewById<EditText>(R.id.other).inputType = InputType.TYPE_CLASS_NUMBER
            }

            // The text is set before the watcher is attached, so restoring the stored answer does
            // not write it back.
            view.findViewById<EditText>(R.id.other).setText(App.instance.database.getAnswerB(question.id))
            view.findViewById<EditText>(R.id.other).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s : Editable) {
                    // Saves the whole field content after each edit, including the empty string
                    // when the field is cleared. For a mandatory question, Validator rejects that
                    // empty answer.
                    App.instance.database.setAnswerB(question.id,view.findViewById<EditText>(R.id.other).text.toString())
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }
            })
        }
        //returns the view
        return view
    }


    enum class AVAL_TYPES(private val value: String) {
        SMILES("SMILES"),
        TEXT("TEXT"),
        SINGLE_CHOICE("SINGLECHOICE"),
        MULTIPLE_CHOICE("MULTIPLECHOICE");

        /**
         * Returns the stored value instead of the constant name, so SINGLE_CHOICE gives
         * "SINGLECHOICE".
         */
        override fun toString(): String {
            return value
        }
    }

    companion object {
        const val SEPARATOR = "[WIT]"
        /**
         * Separator for the Answers option lists and for joined multiple-choice answers.
         */
        const val SEMICOLON = ";"
    }

    /**
     * Sets the shared calendar to midnight of the given day and formats it as dd/MM/yyyy. The
     * month is zero-based, as Calendar expects, so 2031, 2, 7 gives "07/03/2031". As a side effect
     * it changes the fields of calendar.
     */
    private fun formatDate(year: Int, month: Int, day: Int): String {
        calendar.set(year, month, day, 0, 0, 0)
        val myDate = calendar.time
        return DateFormat.format("dd/MM/yyyy", myDate).toString()
    }
}
