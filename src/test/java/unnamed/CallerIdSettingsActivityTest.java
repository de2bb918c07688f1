package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.activities.GmailVoiceRecognitionAccountChooser;
import belvevan.blogspot.com.fragments.CallPreferenceFragment;
import belvevan.blogspot.com.activities.GtalkAccountChooser;
import belvevan.blogspot.com.activities.ImapGoogleAccountChooser;
import belvevan.blogspot.com.activities.LanguageProfileActivity;
import belvevan.blogspot.com.activities.RequestPermissionsActivity;

@RunWith(RobolectricTestRunner.class)
public class CallerIdSettingsActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private CallerIdSettingsActivity launch(boolean eulaAccepted) {
        CallerPrefs.getPreferences(app).edit().putBoolean("eula.accepted", eulaAccepted).commit();
        ActivityController<CallerIdSettingsActivity> controller =
                Robolectric.buildActivity(CallerIdSettingsActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = findToolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(CallerIdSettingsActivity activity, String key) {
        activity.findPreference(key).performClick(activity.getPreferenceScreen());
    }

    @Test
    public void opensOnItsSettingsWithTheToolbarAndEveryGroup() {
        CallerIdSettingsActivity activity = launch(true);

        Toolbar toolbar = findToolbar(activity.getWindow().getDecorView());
        assertNotNull(toolbar);
        assertEquals(app.getString(R.string.app_name), toolbar.getTitle().toString());
        for (String key : new String[] {"CALLER_ID", "tts_settings", "CALLER_ID_LOOP", "SMS_TEXT", "READ_GMAIL_NAME_ONLY",
                "CALENDAR_ENABLE_FACEDOWN_2_MUTE", "GTALK_MSG_PROCESSED", "otherAppsCategory", "SMS_QUICK_RESPONSE_1"}) {
            assertNotNull(key, activity.findPreference(key));
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // "More settings" shows the Google accounts list
        assertEquals("GOOGLE_DRIVE_ACCOUNT", ((PreferenceGroup) activity.findPreference("gac")).getPreference(0).getKey());
    }

    @Test
    public void emailLogOpensAMailChooserWithTheLogAttached() throws Exception {
        CallerIdSettingsActivity activity = launch(true);
        Logger.info("a line of the log");

        click(activity, "EMAIL_LOG");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("belvevan.blogspot.com.fileprovider", log.getAuthority());
        String attached = new java.util.Scanner(app.getContentResolver().openInputStream(log), "UTF-8")
                .useDelimiter("\\A").next();
        assertTrue(attached.contains("a line of the log"));
    }

    @Test
    public void aThemeChangeRelaunchesInThatTheme() {
        CallerIdSettingsActivity activity = launch(true);

        CallerPrefs.getPreferences(app).edit().putString(app.getString(R.string.THEME), "1").commit();

        assertTrue(activity.isFinishing());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallerIdSettingsActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(R.style.AppTheme_Dark, CallerPrefs.getThemeResId(app));
        assertEquals(R.style.AppTheme_Dark, (int) shadowOf(launch(true)).callGetThemeResId());
    }

    @Test
    public void dependentPreferencesFollowEachOther() {
        CallerIdSettingsActivity activity = launch(true);
        CheckBoxPreference numberOnly = (CheckBoxPreference) activity.findPreference("CID_DO_JUST_READ_NUMBER");
        Preference readCount = activity.findPreference("CALLER_ID_READ_COUNT");
        CheckBoxPreference screenUnknown = (CheckBoxPreference) activity.findPreference("SCREEN_UNKNOWN_CALLS");
        CheckBoxPreference unknownText = (CheckBoxPreference) activity.findPreference("ENABLE_CALLER_ID_UNKNOWN_TEXT");

        click(activity, "CID_DO_JUST_READ_NUMBER");
        assertTrue(numberOnly.isChecked());
        click(activity, "CALL_READ_NICKNAME");
        assertFalse(numberOnly.isChecked());
        click(activity, "CID_DO_JUST_READ_NUMBER");
        click(activity, "CALL_FIRST_NAME_ONLY");
        assertFalse(numberOnly.isChecked());

        assertTrue(readCount.isEnabled());
        click(activity, "CALLER_ID_LOOP");
        assertFalse(readCount.isEnabled());

        click(activity, "SCREEN_UNKNOWN_CALLS");
        click(activity, "ENABLE_CALLER_ID_UNKNOWN_TEXT");
        assertFalse(screenUnknown.isChecked());
        click(activity, "SCREEN_UNKNOWN_CALLS");
        assertFalse(unknownText.isChecked());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void onAnExtraLargeScreenEachPaneShowsItsGroupWithItsListeners() {
        CallerIdSettingsActivity activity = launch(true);
        assertTrue(activity.onIsMultiPane());
        PreferenceFragment general = shownPane(activity);
        assertNotNull(general.findPreference("tts_settings"));
        assertNull(general.findPreference("GMAIL_ACC_CHOOSER"));

        // READ_GMAIL opens the mail chooser, that the mail pane shows.
        general.findPreference("READ_GMAIL").performClick(general.getPreferenceScreen());
        assertEquals(ImapGoogleAccountChooser.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.switchToHeader(CallPreferenceFragment.class.getName(), null);
        ShadowLooper.idleMainLooper();
        PreferenceFragment call = shownPane(activity);
        assertNull(call.findPreference("tts_settings"));
        call.findPreference("CID_DO_JUST_READ_NUMBER").performClick(call.getPreferenceScreen());
        call.findPreference("CALL_READ_NICKNAME").performClick(call.getPreferenceScreen());
        assertFalse(((CheckBoxPreference) call.findPreference("CID_DO_JUST_READ_NUMBER")).isChecked());
    }

    private static PreferenceFragment shownPane(CallerIdSettingsActivity activity) {
        PreferenceFragment shown = null;
        for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragment && fragment.isVisible()) {
                shown = (PreferenceFragment) fragment;
            }
        }
        return shown;
    }

    @Test
    public void aPreferenceNeedingAMissingPermissionAsksForIt() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        CallerIdSettingsActivity activity = launch(true);

        click(activity, "VOICEMAIL_ENABLE");

        Intent ask = shadowOf(app).getNextStartedActivity();
        while (ask != null && !RequestPermissionsActivity.class.getName().equals(ask.getComponent().getClassName())) {
            ask = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(ask);
        RequestPermissionsActivity screen = Robolectric.buildActivity(RequestPermissionsActivity.class, ask).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void aChooserListsTheAccountsAndSavesTheChoice() {
        assertEquals(0, Robolectric.buildActivity(GtalkAccountChooser.class).setup().get().getListView().getCount());

        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@gmail.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("bob@gmail.com", "com.google"));
        GmailVoiceRecognitionAccountChooser chooser =
                Robolectric.buildActivity(GmailVoiceRecognitionAccountChooser.class).setup().get();
        ListView list = chooser.getListView();
        assertEquals(2, list.getCount());

        shadowOf(list).performItemClick(1);

        assertTrue(GmailVoiceRecognitionAccountChooser.isAccountEnabled(app, "bob@gmail.com"));
        assertFalse(GmailVoiceRecognitionAccountChooser.isAccountEnabled(app, "ann@gmail.com"));
    }

    @Test
    public void theMailChooserKeepsAnAppPasswordForTheMailCheck() {
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@gmail.com", "com.google"));
        ImapGoogleAccountChooser chooser = Robolectric.buildActivity(ImapGoogleAccountChooser.class).setup().get();
        ListView list = chooser.getListView();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.EditText) shadowOf(ask).getView()).setText("app-password");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(java.util.Collections.singletonList("ann@gmail.com"), GmailImapMonitor.getEnabledAccounts(app));
        assertEquals("app-password", CallerPrefs.createObfuscator(app, CallerPrefs.getFallbackSecret(app))
                .getString("ann@gmail.com", ""));
    }

    @Test
    public void theEulaIsAcceptedOrTheAppCloses() {
        CallerIdSettingsActivity activity = launch(false);
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(CallerPrefs.getPreferences(app).getBoolean("eula.accepted", false));
        assertFalse(activity.isFinishing());

        activity = launch(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenLanguageProfilesLetTheDetectorTellThemApart() throws Exception {
        LanguageProfileActivity screen = Robolectric.buildActivity(LanguageProfileActivity.class).setup().get();
        ListView list = screen.getListView();
        list.setItemChecked(java.util.Arrays.asList(LanguageFilesTask.LANGUAGE_CODES).indexOf("en"), true);
        list.setItemChecked(java.util.Arrays.asList(LanguageFilesTask.LANGUAGE_CODES).indexOf("fr"), true);

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen.onBackPressed();
        ShadowLooper.idleMainLooper();

        assertTrue(screen.isFinishing());
        File folder = new File(Environment.getExternalStorageDirectory(), StoragePaths.langProfilesDir);
        assertEquals(2, folder.list().length);
        assertEquals("fr", LanguageDetector.detect(app,
                "Bonjour, je vous appelle pour confirmer notre rendez-vous de demain matin.").getLanguage());
        assertEquals("en", LanguageDetector.detect(app,
                "Hello, I am calling to confirm our meeting tomorrow morning at the office.").getLanguage());
    }
}
