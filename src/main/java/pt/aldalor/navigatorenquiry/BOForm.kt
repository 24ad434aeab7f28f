package pt.aldalor.navigatorenquiry

/**
 * The question types of a back-office form, as the Tab option spells them.
 */
class BOForm {
    enum class AVAL_TYPES(private val value: String) {
        TEXT("TEXT"),
        SINGLE_CHOICE("SINGLECHOICE"),
        MULTIPLE_CHOICE("MULTIPLECHOICE"),
        DATE("DATE"),
        DATEDAY("DATEDAY"),
        VALUES("VALUES");

        override fun toString(): String {
            return value
        }
    }
}
