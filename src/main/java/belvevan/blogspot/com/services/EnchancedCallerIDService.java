package belvevan.blogspot.com.services;

/**
 * The caller-ID service; for now the preference keys that other classes read from it.
 */
public class EnchancedCallerIDService {

    /** Obfuscated-preference keys that CallerPrefs clears when the secret rotates. */
    public static final String LICENSE_KEY = "LICENSE_KEY";
    public static final String LICENSE_STATUS_KEY = "LICENSE_STATUS_KEY";

    /** Obfuscated-preference keys written to the log that the settings mail. */
    public static final String APP_STATE_ERROR_KEY = "APP_STATE_ERROR_KEY";
    public static final String AP_NAMES_KEY = "AP_NAMES_KEY";

    /** Keys that the settings backup leaves out. */
    public static final String[] internalPrefKey = {LICENSE_KEY, LICENSE_STATUS_KEY};
    public static final String[] privatePrefKey = {APP_STATE_ERROR_KEY, AP_NAMES_KEY};
}
