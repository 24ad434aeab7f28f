package pt.aldalor.navigatorenquiry;

public final class BuildConfig {
    /**
     * The back-office themes: 0 to 2 those the answers are posted to, 3 to 5 the enquiries'
     * questions, in the same order.
     */
    public static final String[] THEMES_ARRAY_NOT_PARSED = {"Resp_Florestal", "Resp_Complexos_Industriais", "Resp_Tissue",
            "Q_Florestal", "Q_Complexos_Industriais", "Q_Tissue"};
}
