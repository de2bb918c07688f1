/*
 * Settings screen that shows one flat preference list on single-pane devices and header-based
 * panes on extra-large screens from API 11 up. In single-pane mode, onPostCreate inflates every
 * section into the activity's own screen and attaches listeners, and each onResume restores
 * checkbox states. wirePane lets a pane fragment reuse the same setPreferenceListeners and
 * restorePreferences code: for the duration of the call, findPreference, getPreferenceManager and
 * getPreferenceScreen are pointed at that fragment. A private HandlerThread runs the caller ID
 * service stop-and-schedule work off the UI thread; it is created when first needed and its looper
 * is quit in onDestroy.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import belvevan.blogspot.com.MainApp;
import belvevan.blogspot.com.R;
import belvevan.blogspot.com.fragments.AllPreferenceFragment;
import belvevan.blogspot.com.fragments.CalendarPreferenceFragment;
import belvevan.blogspot.com.fragments.CallPreferenceFragment;
import belvevan.blogspot.com.fragments.EmailPreferenceFragment;
import belvevan.blogspot.com.fragments.GeneralPreferenceFragment;
import belvevan.blogspot.com.fragments.GtalkPreferenceFragment;
import belvevan.blogspot.com.fragments.OtherAppsPreferenceFragment;
import belvevan.blogspot.com.fragments.SMSPreferenceFragment;
import belvevan.blogspot.com.preferences.MultiLineTitleEditTextPreference;
import belvevan.blogspot.com.services.EnchancedCallerIDService;

import java.util.List;

public class CallerIdSettingsActivity extends ThemedPreferenceActivity {
    /**
     * Whitelist read by isValidFragment: only these fragment classes may be opened through this
     * activity, so a new preference fragment has to be added here or it is refused.
     */
    public static final String[] fragmentNames = new String[]{AllPreferenceFragment.class.getName(), GeneralPreferenceFragment.class.getName(), CallPreferenceFragment.class.getName(), SMSPreferenceFragment.class.getName(), EmailPreferenceFragment.class.getName(), CalendarPreferenceFragment.class.getName(), GtalkPreferenceFragment.class.getName(), OtherAppsPreferenceFragment.class.getName()};
    /**
     * Shared by every preference passed to initMultiLineTitle. It copies the entered text into the
     * title so the list shows the current response; for example, typing 'Running late' makes that
     * the visible title. Returning true lets the new value be saved, while a preference of any
     * other type gets false and its change is dropped.
     */
    private static Preference.OnPreferenceChangeListener titleChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference instanceof CannedResponsePreference) {
                ((CannedResponsePreference) preference).setTitle((String) newValue);
                return true;
            } else if (!(preference instanceof MultiLineTitleEditTextPreference)) {
                return false;
            } else {
                ((MultiLineTitleEditTextPreference) preference).setTitle((String) newValue);
                return true;
            }
        }
    };
    /**
     * Posts service checks onto a HandlerThread looper so they stay off the UI thread; set in
     * onPostCreate, or in onResume if still null.
     */
    private Handler backgroundHandler;
    /** The pane being wired by wirePane, or null. */
    private PreferenceFragment pane;

    /**
     * Only a heading: addPreferencesFromResource appends a section's items to the root screen
     * after this category, not inside it, so the category must be added right before its section's
     * XML.
     */
    private PreferenceCategory createCategory(int titleId) {
        PreferenceCategory category = new PreferenceCategory(this);
        category.setTitle(titleId);
        return category;
    }

    /**
     * p must be a MultiLineTitleEditTextPreference or the cast throws. The title is seeded once
     * from the stored text, then titleChangeListener keeps it in step.
     */
    public static void initMultiLineTitle(Preference p) {
        MultiLineTitleEditTextPreference multiLinePref = (MultiLineTitleEditTextPreference) p;
        multiLinePref.setTitle(multiLinePref.getText());
        multiLinePref.setOnPreferenceChangeListener(titleChangeListener);
    }

    /**
     * Masks screenLayout with 15, Android's Configuration.SCREENLAYOUT_SIZE_MASK, and treats
     * SCREENLAYOUT_SIZE_XLARGE (4) or above as extra-large.
     */
    private static boolean isXLargeScreen(Context ctx) {
        return (ctx.getResources().getConfiguration().screenLayout & 15) >= 4;
    }

    /**
     * Single pane below API 11, where fragments and preference headers are not available, or on
     * any screen smaller than extra-large.
     */
    private static boolean isSinglePane(Context ctx) {
        return Build.VERSION.SDK_INT < 11 || !isXLargeScreen(ctx);
    }

    /**
     * Stops the service, then passes the application context (or this activity if that is null) to
     * ServiceScheduler.scheduleStartup with 0. Both callers run it on the background handler, not
     * the UI thread.
     */
    public final void stopCallerIdService() {
        Intent callerIdIService = new Intent(this, EnchancedCallerIDService.class);
        if (getApplicationContext() != null) {
            getApplicationContext().stopService(callerIdIService);
        } else {
            stopService(callerIdIService);
        }
        callerIdIService = new Intent(this, EnchancedCallerIDService.class);
        callerIdIService.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (getApplicationContext() != null) {
            ServiceScheduler.scheduleStartup(getApplicationContext(), 0);
        } else {
            ServiceScheduler.scheduleStartup((Context) this, 0);
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // PreferenceActivity asks this before creating a fragment named in an intent. A name not
        // in fragmentNames, including null, returns false and is rejected.
        for (String frag : fragmentNames) {
            if (frag.equals(fragmentName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    @TargetApi(11)
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // In single-pane mode target stays empty, so the flat list built in onPostCreate is shown
        // instead of headers.
        if (!isSinglePane(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate applies the theme and AppCompat setup in ThemedPreferenceActivity before
        // the EULA is shown.
        super.onCreate(savedInstanceState);
        EulaReader.show(this);
    }

    @Override
    public void onDestroy() {
        if (this.backgroundHandler != null) {
            // Quitting the looper ends the background HandlerThread; any task still queued on it
            // is discarded.
            this.backgroundHandler.getLooper().quit();
        }
        if (isFinishing()) {
            Logger.info("ECID: finishing ...");
        }
        super.onDestroy();
    }

    @Override
    public boolean onIsMultiPane() {
        // Works out to extra-large and API 11 or later, the exact opposite of isSinglePane, so the
        // header layout and the flat list never both apply.
        return isXLargeScreen(this) && !isSinglePane(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        MainApp.initialize();
        // The preferences file name is set before any XML loads, so every loaded preference reads
        // and writes that file. Sections are appended in order, each heading before its XML, and
        // listeners attach only after all keys exist.
        if (isSinglePane(this)) {
            getPreferenceManager().setSharedPreferencesName("Preferences-EnhancedCallerID");
            addPreferencesFromResource(R.xml.preference_dependencies);
            getPreferenceScreen().addPreference(createCategory(R.string.prefs_applications_settings));
            addPreferencesFromResource(R.xml.prefs_application);
            getPreferenceScreen().addPreference(createCategory(R.string.enable_call_title));
            addPreferencesFromResource(R.xml.prefs_callerid);
            getPreferenceScreen().addPreference(createCategory(R.string.enable_sms_title));
            addPreferencesFromResource(R.xml.prefs_sms);
            getPreferenceScreen().addPreference(createCategory(R.string.email_cat_title));
            addPreferencesFromResource(R.xml.prefs_email);
            getPreferenceScreen().addPreference(createCategory(R.string.enable_calendar_title));
            addPreferencesFromResource(R.xml.prefs_calendar);
            getPreferenceScreen().addPreference(createCategory(R.string.gtalk));
            addPreferencesFromResource(R.xml.prefs_gtalk);
            getPreferenceScreen().addPreference(createCategory(R.string.accessibility_title));
            addPreferencesFromResource(R.xml.prefs_other_apps);
            setPreferenceListeners();
        }
        // True only on a fresh start, not when the activity is recreated from saved state such as
        // after rotation, so this stop-and-schedule runs once per launch.
        final boolean startService = savedInstanceState == null;
        // The thread is given an empty name; its looper is quit in onDestroy.
        HandlerThread thread = new HandlerThread("");
        thread.start();
        this.backgroundHandler = new Handler(thread.getLooper());
        this.backgroundHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (startService) {
                    CallerIdSettingsActivity.this.stopCallerIdService();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPostCreate normally creates the handler already; this covers a resume where it has
        // not.
        if (this.backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("");
            thread.start();
            this.backgroundHandler = new Handler(thread.getLooper());
        }
        this.backgroundHandler.post(new Runnable() {
            @Override
            public final void run() {
                // A running service is left alone; otherwise the same stop-and-schedule path as
                // onPostCreate is used.
                if (!StringUtils2.isServiceRunning(CallerIdSettingsActivity.this.getApplicationContext(), EnchancedCallerIDService.class.getName())) {
                    CallerIdSettingsActivity.this.stopCallerIdService();
                }
            }
        });
        // Single-pane checkbox states are refreshed on every resume; panes get this through
        // wirePane.
        if (isSinglePane(this)) {
            restorePreferences();
        }
    }

    /**
     * Wires a pane's preferences on extra-large screens the way onPostCreate and onResume wire the
     * single-pane list: while it runs, the lookups below search the pane.
     */
    public void wirePane(PreferenceFragment fragment) {
        this.pane = fragment;
        // The finally block clears pane even if a listener call throws, so later lookups do not
        // stay pointed at the fragment.
        try {
            setPreferenceListeners();
            restorePreferences();
        } finally {
            this.pane = null;
        }
    }

    @Override
    public Preference findPreference(CharSequence key) {
        // While pane is set, every lookup in setPreferenceListeners and restorePreferences
        // searches that fragment's screen. A key missing from that pane therefore yields null.
        return this.pane == null ? super.findPreference(key) : this.pane.findPreference(key);
    }

    @Override
    public PreferenceManager getPreferenceManager() {
        return this.pane == null ? super.getPreferenceManager() : this.pane.getPreferenceManager();
    }

    @Override
    public PreferenceScreen getPreferenceScreen() {
        return this.pane == null ? super.getPreferenceScreen() : this.pane.getPreferenceScreen();
    }

    private void setPreferenceListeners() {
        // These lookups depend on keys defined in the files loaded before this runs.
        PreferenceListeners.setTtsSettingsClick(findPreference("tts_settings"), this);
        // Each call looks up the applicationSettings screen and one category in it. The boolean
        // and number go straight to removeCategoryForVersion, and the casts fail if a found
        // preference has a different type.
        PreferenceListeners.removeCategoryForVersion((PreferenceScreen) findPreference("applicationSettings"), (PreferenceCategory) findPreference("mediaPlayerKey"), false, 8);
        PreferenceListeners.removeCategoryForVersion((PreferenceScreen) findPreference("applicationSettings"), (PreferenceCategory) findPreference("gac"), true, 22);
        PreferenceListeners.setLanguageProfileClick(findPreference(getString(R.string.ENABLE_AUTO_LANGUAGE_DETECTION)), this);
        PreferenceListeners.populateEntries(findPreference(getString(R.string.GOOGLE_DRIVE_ACCOUNT)), this);
        PreferenceListeners.setA2dpCheckClick(findPreference(getString(R.string.TEST_A2DP)), this);
        PreferenceListeners.localizeLanguageEntries(findPreference(getString(R.string.LOCALIZED_LANGUAGE_TO_USE)), this);
        PreferenceListeners.setLocaleRevertClick(findPreference(getString(R.string.ENABLE_LOCALIZED_LANGUAGE)), this);
        PreferenceListeners.setTranslateClick(findPreference(getString(R.string.TRANSLATION_FIX)), this);
        PreferenceListeners.setSendLogClick(findPreference(getString(R.string.EMAIL_LOG)), this);
        PreferenceListeners.setNotificationSettingsOrRemove((PreferenceCategory) findPreference("otherAppsCategory"), findPreference(getString(R.string.NOT_DEVICE_SETTINGS)), this);
        PreferenceListeners.setNotificationShortcutClick(findPreference(getString(R.string.ENABLE_ACCESSIBILITY)), this);
        PreferenceListeners.linkThreeCheckboxes(findPreference(getString(R.string.CALL_READ_NICKNAME)), findPreference(getString(R.string.CALL_FIRST_NAME_ONLY)), findPreference(getString(R.string.CID_DO_JUST_READ_NUMBER)));
        PreferenceListeners.linkDisableWhenChecked(findPreference(getString(R.string.CALLER_ID_LOOP)), findPreference(getString(R.string.CALLER_ID_READ_COUNT)));
        PreferenceListeners.linkMutualCheckboxes(findPreference(getString(R.string.SCREEN_UNKNOWN_CALLS)), findPreference(getString(R.string.ENABLE_CALLER_ID_UNKNOWN_TEXT)));
        PreferenceListeners.linkMutualCheckboxes(findPreference(getString(R.string.SCREEN_PRIVATE_CALLS)), findPreference(getString(R.string.ENABLE_CALLER_ID_PRIVATE_TEXT)));
        // The two A2DP settings are each registered with the other's key, so the warning is
        // attached in both directions.
        PreferenceListeners.showDualSpeakWarning(findPreference(getString(R.string.ENABLE_A2DP_DUAL_SPEAK)), getString(R.string.ENABLE_A2DP_MUTE_RINGER), this);
        PreferenceListeners.showDualSpeakWarning(findPreference(getString(R.string.ENABLE_A2DP_MUTE_RINGER)), getString(R.string.ENABLE_A2DP_DUAL_SPEAK), this);
        PreferenceListeners.setLowerVolumeWarning(findPreference(getString(R.string.CALLER_LOWER_RINGER_VOLUME)), this);
        PreferenceListeners.setGtalkUsageWarning(findPreference(getString(R.string.ENABLE_GTALK)), this);
        PreferenceListeners.setGtalkChooserIntent(findPreference(getString(R.string.GTALK_ACC_CHOOSER)), this);
        PreferenceListeners.setConfirmClickDialog(findPreference(getString(R.string.ENABLE_EMAIL_WHITELIST)), this, R.string.email_whitelist_confirmation);
        PreferenceListeners.setConfirmClickDialog(findPreference(getString(R.string.SHOW_FILTER_BY_LABEL_WHITELIST)), this, R.string.email_filter_whitelist_confirmation);
        PreferenceListeners.setImapChooserAction(findPreference(getString(R.string.READ_GMAIL)), findPreference(getString(R.string.GMAIL_ACC_CHOOSER)), this);
        PreferenceListeners.setNotificationShortcutClick(findPreference("gmail-pref-category"), this);
        PreferenceListeners.setVoiceReplyClick(findPreference(getString(R.string.GMAIL_VOICE_REPLY)), this);
        PreferenceListeners.setGmailChooserIntent(findPreference(getString(R.string.GMAIL_VOICE_REPLY_ACC_CHOOSER)), this);
        PreferenceListeners.setVoiceReplyClick(findPreference(getString(R.string.SMS_VOICE_REPLY)), this);
    }

    /**
     * Checked states are re-read through getPreferenceManager, which in a pane is the fragment's
     * manager. Each looked-up preference must be a CheckBoxPreference or the cast throws.
     */
    private void restorePreferences() {
        PreferenceListeners.restoreCheckedState((CheckBoxPreference) findPreference(getString(R.string.CALLER_ID)), getPreferenceManager());
        PreferenceListeners.restoreCheckedState((CheckBoxPreference) findPreference(getString(R.string.ENABLE_GTALK)), getPreferenceManager());
        PreferenceListeners.restoreCheckedState((CheckBoxPreference) findPreference(getString(R.string.READ_GMAIL)), getPreferenceManager());
        PreferenceListeners.restoreCheckedState((CheckBoxPreference) findPreference(getString(R.string.READ_SMS)), getPreferenceManager());
        PreferenceListeners.restoreCheckedState((CheckBoxPreference) findPreference(getString(R.string.ENABLE_CALENDAR_NOTIFICATIONS)), getPreferenceManager());
        PreferenceListeners.restoreCheckedState((CheckBoxPreference) findPreference(getString(R.string.READ_K9)), getPreferenceManager());
        PreferenceListeners.restoreCheckedState((CheckBoxPreference) findPreference(getString(R.string.ENABLE_AUTO_LANGUAGE_DETECTION)), getPreferenceManager());
        PreferenceListeners.restoreCheckedState((CheckBoxPreference) findPreference(getString(R.string.BLUETOOTH_CARS)), getPreferenceManager());
        PreferenceListeners.restoreCheckedState((CheckBoxPreference) findPreference(getString(R.string.ENABLE_ACCESSIBILITY)), getPreferenceManager());
        // Each checkbox is paired with the Android permission passed in its array.
        PreferenceListeners.setupLaunchOnClick((CheckBoxPreference) findPreference(getString(R.string.VOICEMAIL_ENABLE)), this, new String[]{"android.permission.READ_PHONE_STATE"});
        PreferenceListeners.setupLaunchOnClick((CheckBoxPreference) findPreference(getString(R.string.ENABLE_CALENDAR_NOTIFICATIONS)), this, new String[]{"android.permission.READ_CALENDAR"});
        PreferenceListeners.populateMultiSelectEntries(findPreference(getString(R.string.BT_AUTOSTART_WHICH_HEADSET)), this);
        // SMS_QUICK_RESPONSE_1 must exist in the searched screen and be a
        // MultiLineTitleEditTextPreference, or initMultiLineTitle fails.
        initMultiLineTitle(findPreference("SMS_QUICK_RESPONSE_1"));
        getPreferenceScreen().notifyDependencyChange(false);
        // Errors from clearing the error log are swallowed so they cannot break a resume or a pane
        // setup.
        try {
            ErrorLogCleaner.clearErrors(getApplicationContext());
        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics sessions open here and close in onStop, bracketing the time the activity is
        // visible.
        Analytics.startSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.stopSession(this);
    }
}
