package pt.aldalor.backend;

public final class BuildConfig {
    public static final String APPLICATION_ID = "pt.aldalor.backend";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int EMPLOYEE_ID = 41;
    public static final int EVENT_ID = 16;
    public static final String FLAVOR = "";
    public static final String PASS = "YOUR_PASSWORD";
    public static final String SERVICE_URL = "http://services.example/api/";
    public static final String USER = "YOUR_USER";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
