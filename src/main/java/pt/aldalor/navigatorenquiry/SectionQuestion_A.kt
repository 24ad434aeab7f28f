/*
 * Builds a questionnaire screen for one section and enquiry, and saves each answer to the app
 * database as soon as the user changes it. onCreateView picks the info items whose category,
 * subcategory title and tag match the fragment arguments. It creates an empty answer row for any
 * item that lacks one, then adds one view per item according to the item's TAB option. The
 * per-type builders attach listeners that write through App.instance.database.setAnswerA, so
 * nothing is collected at the end. The submit button only checks the stored rows of the section
 * for missing mandatory answers, shows a toast and leaves the screen.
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
import pt.aldalor.backend.database.tables.Questions_A

class SectionQuestion_A : Fragment() {
    /**
     * In-memory copy of answers keyed by question id; the database row set by setAnswerA is what
     * Validator and later screens read.
     */
    private var answers: MutableMap<Int, String>? = null
    private lateinit var calendar: Calendar
    /**
     * Set to true once at least one question view has been added; the submit button uses it to
     * tell an empty section from one with questions.
     */
    private var questiontopic : Boolean=false
    /**
     * Per-question flags written by the single-choice, time and seekbar builders; Validator does
     * not read them and checks the database rows instead.
     */
    private var valid: MutableMap<Int,Boolean>?= null
    /**
     * Keys passed to Utils.getValueFrom to read the question text, the mandatory marker, the
     * option list, the widget type and the numeric-input marker from an item's optionsStored.
     */
    private val QUESTION = "Question"
    private val MANDATORY = "Mandatory"
    private val ANSWERS = "Answers"
    private val TAB = "Tab"
    private val TAG = "Tag"
    private val NUMBER = "Number"
    private val YES = "yes"
    /**
     * Section title and enquiry tag used to pick questions, and the category used to query items,
     * all from the fragment arguments.
     */
    private var tabkey: String? = ""
    private var enquiry: String? = ""
    private var theme: String? = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The title is fixed; the subtitle is made visible and shows the section key once the
        // arguments are read.
        val view = inflater.inflate(R.layout.fragment_section_question, container, false)
        (view.findViewById(R.id.title) as TextView).text = getString(R.string.bt1_name)
        val sub=(view.findViewById(R.id.subtitle) as TextView)
        sub.visibility=View.VISIBLE
        calendar = Calendar.getInstance()
        // Without arguments tabkey and enquiry stay "", so every item is skipped below and the
        // screen stays empty.
        if (arguments != null) {
            tabkey = arguments!!.getString("SECTION")
            enquiry = arguments!!.getString("ENQUIRY")
            theme = arguments!!.getString("Theme")
            sub.text=tabkey
        }
        // Fresh maps on each view creation, so answers kept in memory never outlive the view.
        answers = HashMap()
        valid = HashMap()
        val containerLayout = view.findViewById(R.id.container) as LinearLayout
        // Every item of the theme category, with no limit, sorted by orderValue; the section and
        // tag filter is applied in the loop.
        val questions = App.instance.database.getInfoItemsFiltered(
            "category", theme,
            DBHelper.NO_LIMIT, "orderValue", true)

        // Views are added at index 0 below, so the list is reversed first. With query order a, b,
        // c the container ends as separator, a, separator, b, separator, c, which keeps the query
        // order with a separator above each question.
        questions.reverse()

        for (question in questions) {
            // A null or empty section or enquiry matches nothing, so the loop adds no views and
            // questiontopic stays false.
            if (tabkey == null || tabkey == "" || enquiry == null || enquiry == "") {
                continue
            }
            // Items without a tag or a subcategory cannot be matched and are skipped before their
            // fields are read.
            if (question.tag  == null ) continue;
            if (question.subCategoryItem == null ) continue;
            val subcategory =question.subCategoryItem


            // Only items whose subcategory title equals the section key and whose tag equals the
            // enquiry belong on this screen.
            if (!(subcategory.title == tabkey && question.tag == enquiry )) continue
            // Seeds an answer row with answer "" and mandatory set when the MANDATORY option is
            // non-empty. Every builder below fills its view only when getAnswerA returns non-null,
            // so this seed is what lets a new question show its title and controls.
            if (App.instance.database.getAnswerA(question.id) == null) {
                App.instance.database.getQuestionsDaoA().createOrUpdate(
                    Questions_A(
                        question.id, Utils.getValueFrom(
                            question.optionsStored, QUESTION
                        ), "", !Utils.getValueFrom(question.optionsStored, MANDATORY).isNullOrEmpty(),
                        question.subCategoryItem.title, question.tag, question.orderValue, question.subcategoryId
                    )
                )
            }
            // Set even when addNewQuestion adds nothing because the item's TAB type is unknown.
            addNewQuestion(inflater, containerLayout, question)
            questiontopic=true
        }
        return view

    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The answers are already stored by the view listeners, so this button writes nothing;
        // each branch shows a toast and goes back.
        view.findViewById<View>(R.id.btsubmitpartial).setOnClickListener {
            // With no question shown, it reports that there is no information. Otherwise Validator
            // decides between the saved and the not-filled message, and the screen is left in both
            // cases.
            if(!questiontopic) {
                Toast.makeText(activity, getString(R.string.sem_info), Toast.LENGTH_SHORT).show()
                activity?.onBackPressed()
            }


            else if (Validator()) {
                Toast.makeText(context, "Guardado", Toast.LENGTH_SHORT).show()

                activity!!.onBackPressed()

            }
            else {
                Toast.makeText(context, R.string.not_filled, Toast.LENGTH_LONG).show()
                activity!!.onBackPressed()
            }
        }
    }

    /**
     * Returns false if any mandatory question of this tab has a null or empty answer. It also
     * returns false when the tab has no questions at all, because hasQuestions is set only inside the loop.
     */
    private fun Validator() : Boolean{
        var hasQuestions:Boolean=false

        // Reads the saved rows of the section through allButtonA(tabkey), so answers written by
        // the listeners count even if the user never pressed a control on this visit.
        for (question in App.instance.database.allButtonA(tabkey)) {
            if (question.mandatory && (question.anwser == null || question.anwser=="") )
                return false
            else {
                hasQuestions=true
            }
        }
        return hasQuestions
    }
    private fun addNewQuestion(inflater: LayoutInflater, containerLinear: LinearLayout,
                               question: InfoItem) {

        // Items without a TAB option get no view.
        if (Utils.getValueFrom(question.optionsStored,
                TAB ) == null ) return


        // The TAB value is compared with the string form of BOForm.AVAL_TYPES; any value that
        // matches none of the six branches adds nothing.
        if (Utils.getValueFrom(question.optionsStored,
                TAB ) == BOForm.AVAL_TYPES.TEXT.toString()) {
            // The question view is inserted at index 0 and then the separator at index 0, which
            // puts the separator directly above the question.
            containerLinear.addView(createTextQuestion(inflater, question),0)

            containerLinear.addView(inflater.inflate(R.layout.separator, null),0)
        } else if (Utils.getValueFrom(question.optionsStored,
                TAB ) == BOForm.AVAL_TYPES.SINGLE_CHOICE.toString()) {
            containerLinear.addView(createSingleChoiceQuestion(inflater, question),0)

            containerLinear.addView(inflater.inflate(R.layout.separator, null),0)
        } else if (Utils.getValueFrom(question.optionsStored,
                TAB ) == BOForm.AVAL_TYPES.MULTIPLE_CHOICE.toString()) {
            containerLinear.addView(createMultipleChoiceQuestion(inflater, question),0)

            containerLinear.addView(inflater.inflate(R.layout.separator, null),0)
        } else if (Utils.getValueFrom(question.optionsStored,
                TAB ) == BOForm.AVAL_TYPES.DATE.toString()) {
            // DATE items get a time-of-day picker, not a calendar; DATEDAY items get the date
            // picker.
            containerLinear.addView(createDateQuestion(inflater, question),0)

            containerLinear.addView(inflater.inflate(R.layout.separator, null),0)
       } else if (Utils.getValueFrom(question.optionsStored,
                TAB ) == BOForm.AVAL_TYPES.DATEDAY.toString()) {
            containerLinear.addView(createDateDayQuestion(inflater, question),0)

            containerLinear.addView(inflater.inflate(R.layout.separator, null),0)
       } else if (Utils.getValueFrom(question.optionsStored,
                TAB ) == BOForm.AVAL_TYPES.VALUES.toString()) {
            // VALUES items get a seekbar whose maximum comes from the ANSWERS option.
            containerLinear.addView(createSeekBarQuestion(inflater, question),0)

            containerLinear.addView(inflater.inflate(R.layout.separator, null),0)
       }
    }

    private fun createSingleChoiceQuestion(inflater: LayoutInflater,
                                           question: InfoItem): View {
        val questionView = inflater.inflate(R.layout.bo_form_single_choice_question, null)

        // Without a saved answer row the inflated layout is returned with no title and no options.
        if (App.instance.database.getAnswerA(question.id) != null) {

            val mandatory =  Utils.getValueFrom(question.optionsStored,
                                MANDATORY )
            // Any non-empty MANDATORY value marks the question as mandatory, shown by appending
            // the asterisk string to the title.
            if ( mandatory!= null && mandatory != "") {
                (questionView.findViewById(R.id.title) as TextView).text =
                    Utils.getValueFrom(question.optionsStored,
                        QUESTION ) + resources.getString(R.string.asterisco)
            } else {
                (questionView.findViewById(R.id.title) as TextView).text =
                    Utils.getValueFrom(question.optionsStored,
                        QUESTION )
                // Non-mandatory single-choice questions are flagged valid from the start.
                valid!!.put(question.id,true)
            }

            // ANSWERS holds the options separated by semicolons; it must be present, because a
            // null value throws on the !! here.
            val options = Utils.getValueFrom(question.optionsStored,
                ANSWERS )!!.split(SEMICOLON).toMutableList()


            // Options are added at index 0, so reversing first keeps them in their stored order.
            options.reverse()

            for ( option in options ) {
                val optionView = inflater.inflate(R.layout.bo_form_radio_button, null)
                val buttonMain = optionView as RadioButton
                optionView.tag = option
                buttonMain.text = option
                // Each click clears the group and checks only the clicked button, so at most one
                // option stays selected.
                optionView.setOnClickListener { view ->
                    //radio grupo vazio
                    questionView.findViewById<RadioGroup>(R.id.radio_group).clearCheck()

                    // A clicked view whose id equals radio_other stores nothing here.
                    if (view.id == questionView.findViewById<View>(R.id.radio_other).id) {
                        //radio grupo com valor



                    } else {

                        // The tag holds the option text, which is both kept in memory and written
                        // as the answer.
                        answers!!.put(question.id, optionView.tag as String)

                        (optionView as RadioButton).isChecked = true

                        App.instance.database.setAnswerA(question.id, optionView.tag as String)
                    }
                }

            questionView.findViewById<ViewGroup>(R.id.radio_group)
                    .addView(optionView,0)

                // Restores the selection by comparing the saved answer with each option text; an
                // answer of "" checks nothing.
                if (App.instance.database.getAnswerA(
                        question.id)==option){
                    buttonMain.isChecked = true
                }

        }
       }
        return questionView
    }

    private fun createDateQuestion(inflater: LayoutInflater,
                                   question: InfoItem) : View {
        val questionView = inflater.inflate(R.layout.bo_form_date_question, null)

        // Title without the time; the time listener appends the chosen time to it.
        var question_title=""
        if (App.instance.database.getAnswerA(question.id) != null) {

            // An answer of "" means no time chosen yet. The title then shows no time and the
            // picker keeps its own initial value.
            if (App.instance.database.getAnswerA(question.id)==""){
                (questionView.findViewById(R.id.data) as TimePicker).setIs24HourView(true)
                if (Utils.getValueFrom(question.optionsStored,
                        MANDATORY ) != null && Utils.getValueFrom(question.optionsStored,MANDATORY) != "") {
                    question_title=Utils.getValueFrom(question.optionsStored, QUESTION) + resources.getString(R.string.asterisco)
                    (questionView.findViewById(R.id.title) as TextView).text =
                        Utils.getValueFrom(question.optionsStored,
                            QUESTION) + resources.getString(R.string.asterisco)
                } else {
                    question_title=Utils.getValueFrom(question.optionsStored, QUESTION)!!
                    (questionView.findViewById(R.id.title) as TextView).text =
                        Utils.getValueFrom(question.optionsStored,
                             QUESTION )
                }
            }else{
                // Saved answers have the form HH:mm:ss. For "09:05:00", substringBefore gives "09"
                // (hour 9), and substringAfter then substringBefore gives "05" (minute 5). If
                // parsing fails the minute falls back to 0, but the hour stays at whatever was
                // already parsed.
                var hour = 0
                val minute = try {
                    hour = App.instance.database.getAnswerA(question.id).substringBefore(":").toInt()
                    App.instance.database.getAnswerA(question.id).substringAfter(":").substringBefore(":").toInt() } catch (e: Exception) { e.printStackTrace()
                    0}
                (questionView.findViewById(R.id.data) as TimePicker).setIs24HourView(true)
                (questionView.findViewById(R.id.data) as TimePicker).setCurrentHour(hour)
                (questionView.findViewById(R.id.data) as TimePicker).setCurrentMinute(minute)
                // The hour and minute are read back from the picker, so the title shows what the
                // picker holds.
                val h =(questionView.findViewById(R.id.data) as TimePicker).currentHour
                val m =(questionView.findViewById(R.id.data) as TimePicker).currentMinute

                // Zero-padded display, so hour 9 and minute 5 show as 09:05.
                val time=String.format("%02d:%02d", h, m)

                if (Utils.getValueFrom(question.optionsStored,
                        MANDATORY ) != null && Utils.getValueFrom(question.optionsStored,MANDATORY) != "") {
                    question_title=Utils.getValueFrom(question.optionsStored, QUESTION) + resources.getString(R.string.asterisco)
                    (questionView.findViewById(R.id.title) as TextView).text =
                        Utils.getValueFrom(question.optionsStored,
                            QUESTION) + resources.getString(R.string.asterisco)+ " "+time
                } else {
                    question_title=Utils.getValueFrom(question.optionsStored, QUESTION)!!
                    (questionView.findViewById(R.id.title) as TextView).text =
                        Utils.getValueFrom(question.optionsStored,
                            QUESTION)+ " "+time
                }
        }
            (questionView.findViewById(R.id.data) as TimePicker).setOnTimeChangedListener(object :
                TimePicker.OnTimeChangedListener {
                // Attached to both the empty and the saved case, so every change of the picker
                // rewrites the title and the answer.
                override fun onTimeChanged(picker: TimePicker, hourOfDay: Int, minute: Int) {
                    val time=String.format("%02d:%02d", hourOfDay, minute)
                    (questionView.findViewById(R.id.title) as TextView).text =
                        question_title+ " "+time
                    // Seconds are always written as 00, which keeps the stored form readable by
                    // the parser above: 14 and 30 become "14:30:00".
                    val answer = time+":00"
                    if (answers!!.containsKey(question.id)) {
                        answers!!.remove(question.id)
                    }
                    answers!!.put(question.id, answer)
                    App.instance.database.setAnswerA(question.id, answer)

                    valid!!.put(question.id,true)
                }
            })
        }
        return questionView
    }

    private fun createDateDayQuestion(inflater: LayoutInflater,
                                   question: InfoItem) : View {
        val questionView = inflater.inflate(R.layout.bo_form_date_day_question, null)

        var question_title=""
        // Display form day/month/two-digit year; it is also what is stored as the answer.
        var current_time=""
        if (App.instance.database.getAnswerA(question.id) != null) {
            var year=0
            var month=0
            var day =0
            // With no date saved yet, days in the past cannot be picked, because the minimum is
            // one second before now. The picker starts on the day held by calendar.
            if (App.instance.database.getAnswerA(question.id)==""){
                (questionView.findViewById(R.id.data) as DatePicker).setMinDate(System.currentTimeMillis() - 1000)
                year=calendar.get(Calendar.YEAR)
                month=calendar.get(Calendar.MONTH)
                day=calendar.get(Calendar.DAY_OF_MONTH)



                if (Utils.getValueFrom(question.optionsStored,
                        MANDATORY ) != null && Utils.getValueFrom(question.optionsStored,MANDATORY) != "") {

                    question_title=Utils.getValueFrom(question.optionsStored, QUESTION) + resources.getString(R.string.asterisco)
                    (questionView.findViewById(R.id.title) as TextView).text =
                         question_title
                } else {
                    question_title=Utils.getValueFrom(question.optionsStored, QUESTION)!!
                    (questionView.findViewById(R.id.title) as TextView).text =
                        question_title
                }
            }else{

                // question.datesaved is the d/m/yyyy string written by setQuestionDate, with a
                // zero-based month. It can be handed straight to DatePicker.init, which also
                // counts months from 0.
                if (question.datesaved!= "") {
                    val data = question.datesaved
                    try {
                        // Any parse failure, such as fewer than three parts or a non-number, falls
                        // back to the current day from calendar.
                        val items = data.split("/")
                        year = items[2].toInt()
                        month = items[1].toInt()
                        day = items[0].toInt()
                    } catch (e: Exception) {
                        year=calendar.get(Calendar.YEAR)
                        month=calendar.get(Calendar.MONTH)
                        day=calendar.get(Calendar.DAY_OF_MONTH)
                    }
                } else{
                    year=calendar.get(Calendar.YEAR)
                    month=calendar.get(Calendar.MONTH)
                    day=calendar.get(Calendar.DAY_OF_MONTH)
                }


                // The month is shown one-based and the year is cut to its last two digits without
                // padding, so month index 0 shows as 1 and a year ending in 07 shows as 7.
                current_time=day.toString()+"/"+(month+1).toString()+"/"+(year%100).toString()

                if (Utils.getValueFrom(question.optionsStored,
                        MANDATORY ) != null && Utils.getValueFrom(question.optionsStored,MANDATORY) != "") {

                    question_title=Utils.getValueFrom(question.optionsStored, QUESTION) + resources.getString(R.string.asterisco)

                    (questionView.findViewById(R.id.title) as TextView).text =
                        "${question_title} $current_time"
                } else {
                    question_title=Utils.getValueFrom(question.optionsStored, QUESTION)!!
                    (questionView.findViewById(R.id.title) as TextView).text =
                        "${question_title} $current_time"
                }
            }
            // Replaced only after year, month and day have been read from the previous instance;
            // formatDate later mutates this shared calendar.
            calendar = Calendar.getInstance()
            (questionView.findViewById(R.id.data) as DatePicker).init(year,month,day,object : DatePicker.OnDateChangedListener{
                // Fires only on user changes after init, so in the empty case no answer is stored
                // until the user picks a day.
                override fun onDateChanged(view: DatePicker?, y: Int, m: Int, d: Int) {
                    current_time=d.toString()+"/"+(m+1).toString()+"/"+(y%100).toString()
                    // Same day as current_time but with the zero-based month and full year, for
                    // restoring the picker on the next visit.
                    val date=d.toString()+"/"+m.toString()+"/"+y.toString()
                    (questionView.findViewById(R.id.title) as TextView).text =
                         "${question_title} $current_time"
                    // Two forms are written: the answer gets the display string and the question
                    // gets the parseable date.
                    App.instance.database.setAnswerA(question.id, current_time)
                    App.instance.database.setQuestionDate(question,date)

                }
            })
        }
        return questionView
    }

    private fun createSeekBarQuestion(inflater: LayoutInflater,
                                      question: InfoItem): View {
        // Marked not valid until the user finishes a drag.
        valid!!.put(question.id,false)
        // Holds the last progress seen, so onStopTrackingTouch can store the final value.
        var value_changed=0
        val questionView = inflater.inflate(R.layout.bo_form_seekbar_question, null)

        if (App.instance.database.getAnswerA(question.id) != null) {
            val mandatory =  Utils.getValueFrom(question.optionsStored,
                MANDATORY )
            if ( mandatory!= null  && mandatory != "") {
                (questionView.findViewById(R.id.title) as TextView).text =
                    Utils.getValueFrom(question.optionsStored,
                        QUESTION ) + resources.getString(R.string.asterisco)
            } else {
                (questionView.findViewById(R.id.title) as TextView).text  =
                    Utils.getValueFrom(question.optionsStored,
                       QUESTION )
            }

            val value =  App.instance.database.getAnswerA(question.id)

            // A non-empty saved answer must parse as an integer, because toInt throws otherwise;
            // "" or null give 0.
            val progress = if(value != null && value != "") {value.toInt()} else {0}

            (questionView.findViewById(R.id.seek) as SeekBar).max =
                Utils.seekerGetValueFrom(question.optionsStored,
             ANSWERS )!!.toInt()
            // A seekbar question with answer "" is stored as "0" at once, so opening the screen
            // gives it a non-empty answer.
            if(App.instance.database.getAnswerA(question.id)==""){

                (questionView.findViewById(R.id.seek) as SeekBar).setProgress(0)
                (questionView.findViewById(R.id.value) as TextView).setText("0")

                App.instance.database.setAnswerA(question.id, "0")
            }else{
                (questionView.findViewById(R.id.seek) as SeekBar).setProgress(progress)
                (questionView.findViewById(R.id.value) as TextView).setText(""+progress)
                // Keeps a saved value so that ending a touch without moving writes the same number
                // back.
                value_changed=progress
            }

            (questionView.findViewById(R.id.seek) as SeekBar)
                .progressDrawable
                .setColorFilter(resources.getColor(R.color.colorAccent),PorterDuff.Mode.SRC_IN);
            (questionView.findViewById(R.id.seek) as SeekBar)
                .thumb
                .setColorFilter(resources.getColor(R.color.colorAccent),PorterDuff.Mode.SRC_IN)

            (questionView.findViewById(R.id.seek) as SeekBar)
                .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                    // Called for every progress change; it only updates the label and the
                    // remembered value, without writing to the database.
                    override fun onProgressChanged(seek: SeekBar, progress: Int, fromUser: Boolean) {
                        (questionView.findViewById(R.id.value) as TextView).text =
                            progress.toString()

                value_changed=progress

                    }

                    override fun onStartTrackingTouch(seek: SeekBar) {
                    }

                    // The value is stored only when the user lifts the finger, so a drag writes
                    // one answer, not one per step.
                    override fun onStopTrackingTouch(seek: SeekBar) {
                        (questionView.findViewById(R.id.value) as TextView).text =

                           ""+value_changed

                        valid!!.put(question.id,true)
                        answers!!.put(question.id, ""+value_changed)
                        App.instance.database.setAnswerA(question.id, ""+value_changed)


                    }
                })
    }

        return questionView
    }


    private fun createMultipleChoiceQuestion(inflater: LayoutInflater,
                                             question: InfoItem) : View{
        val questionView = inflater.inflate(R.layout.bo_form_multiple_choice_question, null)

        // Same gate as the other builders: no saved row means no title and no check boxes.
        if (App.instance.database.getAnswerA(question.id) != null) {
            if (Utils.getValueFrom(question.optionsStored,
                    MANDATORY ) != null && Utils.getValueFrom(question.optionsStored, MANDATORY)!="") {
                (questionView.findViewById(R.id.title) as TextView).text =
                    Utils.getValueFrom(question.optionsStored,
                        QUESTION) + resources.getString(R.string.asterisco)


            } else {
                (questionView.findViewById(R.id.title) as TextView).text =
                    Utils.getValueFrom(question.optionsStored,
                         QUESTION)

            }

            val options = Utils.getValueFrom(question.optionsStored,
                ANSWERS)!!.split(SEMICOLON).toMutableList()

            // Reversed because each check box is added at index 0, which keeps the stored option
            // order.
            options.reverse()

        for (option in options) {

            val optionView = inflater.inflate(R.layout.bo_form_check_box, null)
            optionView.tag = option
            val checkOption = optionView as CheckBox
            checkOption.text = option
            checkOption.typeface = ResourcesCompat.getFont(
                context!!, R.font.helvetica_font_xml)

                        // The saved answer is a semicolon-joined list of selected options; it is
                        // non-null here because of the check above.
                        val answer=App.instance.database.getAnswerA(question.id)

                        val splitanswer =answer.split(";")

                        // Split parts are compared exactly, so a leading empty part from ";A"
                        // matches no option.
                        for(selected in splitanswer){
                            if(selected== option)
                                checkOption.isChecked=true
                        }

            optionView.setOnClickListener{
                // Reloads the saved answer before each change, so the in-memory value always
                // starts from the database.
                answers!!.put(question.id,  App.instance.database.getAnswerA(question.id))

                if (answers!!.get(question.id) != null) {
                    // Whether this option is already in the list decides between adding and
                    // removing it; the check box's own checked state is not read.
                    if (!answers!!.get(question.id)!!.split(SEMICOLON).contains(optionView.tag as String)) {
                        // Appends to the saved value even when it is "", so the first choice gives
                        // ";A" and a second gives ";A;B"; the empty first part is ignored when
                        // matching.
                        answers!!.put(question.id,answers!!.get(question.id) + SEMICOLON + (optionView.tag as String))

                        // Writes this question's value back; a bare ";" means no choice and is
                        // stored as "".
                        for (a in answers!!.toMap()) {
                            if(a.key== question.id) {
                                if (a.value == ";") {
                                    App.instance.database.setAnswerA(question.id,"")
                                }else{
                                    App.instance.database.setAnswerA(question.id,a.value)
                                }
                            }
                        }
                    } else {

                        val q_answer=answers!!.get(question.id)!!
                        val to_check=optionView.tag as String

                        // Only the choice equal to the option text is removed. Unchecking the
                        // only choice turns ";A" into ";", and that is written as "" below.
                        val newanswer= q_answer.split(SEMICOLON).filter { it != to_check }.joinToString(SEMICOLON).ifEmpty { SEMICOLON }

                        if (newanswer.isEmpty()) {
                            answers!!.remove(question.id)
                        } else {
                            answers!!.put(question.id, newanswer)
                        }

                        for (a in answers!!.toMap()) {
                            if(a.key== question.id) {
                                if (a.value == ";") {
                                    App.instance.database.setAnswerA(question.id,"")
                                }else{
                                    App.instance.database.setAnswerA(question.id,a.value)
                                }
                            }
                        }
                    }
                } else {
                    // Only reached when getAnswerA returned null for the id; the option alone
                    // becomes the answer.
                    answers!!.put(question.id,  (optionView.tag as String))

                    for (a in answers!!.toMap()) {
                        if(a.key== question.id) {
                            if (a.value == ";") {
                                App.instance.database.setAnswerA(question.id,"")
                            }else{
                                App.instance.database.setAnswerA(question.id,a.value)
                            }
                        }
                    }
                }
            }

            // Each check box goes to the top of the group, which after the reverse above keeps the
            // stored order.
            questionView.findViewById<ViewGroup>(R.id.check_group)
                .addView(optionView, 0)

                    }
        }
        return questionView
    }

    private fun createTextQuestion(inflater: LayoutInflater, question: InfoItem): View {
        val questionView = inflater.inflate(R.layout.bo_form_text_question, null)
        // Without a saved row the text field stays empty and has no listener.
        if (App.instance.database.getAnswerA(question.id) != null) {

            if (Utils.getValueFrom(question.optionsStored,
                    MANDATORY ) != null && Utils.getValueFrom(question.optionsStored, MANDATORY)!="") {
                (questionView.findViewById(R.id.title) as TextView).text =
                    Utils.getValueFrom(question.optionsStored,
                        QUESTION) + resources.getString(R.string.asterisco)
            } else {
                (questionView.findViewById(R.id.title) as TextView).text =
                    Utils.getValueFrom(question.optionsStored,
                       QUESTION)
            }

            // A non-empty NUMBER option limits the keyboard to numbers.
            if (Utils.getValueFrom(question.optionsStored, NUMBER) != null && Utils.getValueFrom(question.optionsStored, NUMBER)!="") {
                (questionView.findViewById(R.id.other) as EditText).
                    inputType=InputType.TYPE_CLASS_NUMBER
            }
            (questionView.findViewById(R.id.other) as EditText)
                .setText(App.instance.database.getAnswerA(question.id))

                (questionView.findViewById(R.id.other) as EditText).
                    addTextChangedListener(object : TextWatcher {
                        // The saved text is set before this watcher is added, so filling the field
                        // does not write it back. From then on every edit stores the whole field,
                        // and an empty field stores "".
                        override fun afterTextChanged(s: Editable) {
                            App.instance.database.setAnswerA(question.id,
                                (questionView.findViewById(R.id.other) as EditText).text.toString())
                        }

                        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                    })

        }

        return questionView
    }

    /**
     * Local set of type names whose toString gives the stored string; addNewQuestion compares
     * against BOForm.AVAL_TYPES, not this enum.
     */
    enum class AVAL_TYPES(private val value: String) {
        SMILES("SMILES"),
        TEXT("TEXT"),
        SINGLE_CHOICE("SINGLECHOICE"),
        MULTIPLE_CHOICE("MULTIPLECHOICE");

        override fun toString(): String {
            return this.value
        }
    }

    /**
     * Sets the shared calendar to midnight of the given date and returns it as dd/MM/yyyy. The
     * month is zero-based as in Calendar, so month 0 prints as 01.
     */
    private fun formatDate(_year: Int, month: Int, day: Int): String {
        calendar.set(_year, month, day, 0, 0, 0)
        val date = calendar.time
        return DateFormat.format("dd/MM/yyyy", date).toString()
    }

    /**
     * SEMICOLON splits option lists and joins multiple-choice answers.
     */
    companion object {
        @JvmField
        val SEMICOLON = ";"
        @JvmField
        val SEPARATOR = "[WIT]"
    }
}
