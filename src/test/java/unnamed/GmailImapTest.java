package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;

import com.google.android.vending.licensing.PreferenceObfuscator;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Properties;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.activities.ImapGoogleAccountChooser;
import belvevan.blogspot.com.activities.VoiceReplyActivity;
import belvevan.blogspot.com.services.EnchancedCallerIDService;
import belvevan.blogspot.com.services.ImapJobService;

/** Gmail over IMAP against a local IMAP server (imap.gmail.com is this machine: src/test/hosts). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GmailImapTest {

    private static final String ACCOUNT = "me@gmail.com";

    private Application app;
    private GreenMail imap;
    private GreenMailUser user;
    private ServiceController<EnchancedCallerIDService> service;
    private ShadowTextToSpeech tts;

    @Before
    public void setUp() {
        System.setProperty("mail.gimaps.ssl.trust", "*");
        imap = new GreenMail(new ServerSetup(993, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS));
        imap.start();
        user = imap.setUser(ACCOUNT, ACCOUNT, "app-password");
        app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        CallerPrefs.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.READ_GMAIL), true)
                .putBoolean("gmail-imap-usepass-" + ACCOUNT, true)
                .commit();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        imap.stop();
    }

    private void password(String password) {
        PreferenceObfuscator secrets = CallerPrefs.createObfuscator(app, CallerPrefs.getFallbackSecret(app));
        secrets.putString(ACCOUNT, password);
        secrets.commit();
    }

    private MimeMessage message(String from, String subject) throws Exception {
        String raw = "From: " + from + "\r\nTo: " + ACCOUNT + "\r\nSubject: " + subject
                + "\r\nMessage-ID: <" + subject.hashCode() + "@example.com>\r\nDate: "
                + new java.text.SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", java.util.Locale.US).format(new java.util.Date())
                + "\r\nContent-Type: text/plain; charset=us-ascii\r\n\r\nBody of " + subject + "\r\n";
        return new MimeMessage(Session.getInstance(new Properties()),
                new java.io.ByteArrayInputStream(raw.getBytes("US-ASCII")));
    }

    private void mail(String from, String subject) throws Exception {
        user.deliver(message(from, subject));
    }

    private void startService() {
        service = TestService.start();
        tts = TestService.speech();
    }

    /** Runs the scheduled mail check job as JobScheduler would, and lets its results be spoken. */
    private void runMailCheck() throws Exception {
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(2);
        assertEquals(ImapJobService.class.getName(), job.getService().getClassName());
        ImapJobService jobService = Robolectric.buildService(ImapJobService.class).create().get();
        jobService.onStartJob(new JobParameters(null, null, 2, job.getExtras(), null, null, 0, false, false, false,
                null, null, null));
        for (int i = 0; i < 120; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    @Test
    public void newMailOfEveryAccountIsSpokenOnceEach() throws Exception {
        password("app-password");
        mail("Ann Lee <ann@example.com>", "Tickets");
        mail("Ben <ben@example.com>", "Dinner");
        String second = "you@gmail.com";
        imap.setUser(second, second, "second-password").deliver(message("Cy <cy@example.com>", "Rent"));
        shadowOf(AccountManager.get(app)).addAccount(new Account(second, "com.google"));
        CallerPrefs.getPreferences(app).edit().putBoolean("gmail-imap-usepass-" + second, true).commit();
        PreferenceObfuscator secrets = CallerPrefs.createObfuscator(app, CallerPrefs.getFallbackSecret(app));
        secrets.putString(second, "second-password");
        secrets.commit();
        startService();

        runMailCheck();
        runMailCheck();

        assertEquals(Arrays.asList("New mail from Ann Lee. Subject: Tickets", "New mail from Ben. Subject: Dinner",
                "New mail from Cy. Subject: Rent"), tts.getSpokenTextList());
    }

    @Test
    public void aContactsMailGetsAVoiceReplyWithContactsOnlyOnAndNoneWithVoiceReplyOff() throws Exception {
        password("app-password");
        TestContacts.install("ann@example.com", "Ann Lee");
        CallerPrefs.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.GMAIL_VOICE_REPLY), true)
                .putBoolean(app.getString(R.string.GMAIL_VOICE_REPLY_CONTACTS_ONLY), true)
                .putBoolean("enable-gmail-voice-reply-" + ACCOUNT, true)
                .commit();
        mail("Ann Lee <ann@example.com>", "Tickets");
        startService();

        runMailCheck();
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceReplyActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("ann@example.com", reply.getStringExtra(BaseVoiceActivity.EXTRA_REPLY_TO));

        CallerPrefs.getPreferences(app).edit().putBoolean(app.getString(R.string.GMAIL_VOICE_REPLY), false).commit();
        mail("Ann Lee <ann@example.com>", "Dinner");
        runMailCheck();
        assertEquals(2, tts.getSpokenTextList().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aWrongAppPasswordSpeaksNothingAndTheServiceRuns() throws Exception {
        password("wrong");
        mail("Ann Lee <ann@example.com>", "Tickets");
        startService();

        runMailCheck();

        assertTrue(tts.getSpokenTextList().isEmpty());
        assertTrue(Logger.logFilePath != null
                && new String(java.nio.file.Files.readAllBytes(new java.io.File(Logger.logFilePath).toPath()))
                .contains("IMAP check failed for " + ACCOUNT));
    }

    @Test
    public void withTheLabelFilterOnlyMailInAChosenLabelIsSpoken() throws Exception {
        password("app-password");
        imap.getManagers().getImapHostManager().createMailbox(user, "Work")
                .store(message("Ann Lee <ann@example.com>", "Budget"));
        mail("Ben <ben@example.com>", "Dinner");
        CallerPrefs.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.SHOW_FILTER_BY_LABEL_WHITELIST), true).commit();
        ImapGoogleAccountChooser chooser = Robolectric.buildActivity(ImapGoogleAccountChooser.class).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        chooser.onBackPressed();
        ShadowLooper.idleMainLooper();
        AlertDialog labels = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = labels.getListView();
        assertEquals(Arrays.asList("INBOX", "Work"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        shadowOf(list).performItemClick(1);
        labels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(chooser.isFinishing());
        startService();

        runMailCheck();

        assertEquals(Arrays.asList("New mail from Ann Lee. Subject: Budget"), tts.getSpokenTextList());
    }
}
