package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.db.ScreeningContactProvider;
import belvevan.blogspot.com.db.SmsBlockedPhrasesContactProvider;
import belvevan.blogspot.com.services.EnchancedCallerIDService;
import belvevan.blogspot.com.services.SmsResendService;

@RunWith(RobolectricTestRunner.class)
public class IncomingSmsTest {

    private Application app;
    private ServiceController<EnchancedCallerIDService> service;
    private ShadowTextToSpeech tts;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        TestSms.install();
        shadowOf(app).grantPermissions(Manifest.permission.BROADCAST_SMS);
        TestContacts.install("+15550100", "Alice Smith");
        CallerPrefs.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.READ_SMS), true)
                .putBoolean(app.getString(R.string.PLAY_NOTIFICATION), false)
                .commit();
        service = TestService.start();
        tts = TestService.speech();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void receive(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = TestPdus.deliver(from, parts[i]);
        }
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus)
                .putExtra("format", "3gpp").setPackage(app.getPackageName()));
        TestService.settle();
    }


    @Test
    public void anSmsFromAContactIsSpokenWholeWithItsShorthandExpanded() {
        CallerPrefs.getPreferences(app).edit()
                .putString(app.getString(R.string.SMS_TEXT), "SMS from %1$s. %2$s")
                .putBoolean(app.getString(R.string.SMS_ENABLE_SHORTHAND), true)
                .commit();
        ContentValues shorthand = new ContentValues();
        shorthand.put("title", "brb");
        shorthand.put("note", "be right back");
        app.getContentResolver().insert(ShorthandContract.ShorthandTable.CONTENT_URI, shorthand);

        receive("+15550100", "Hello there, ", "brb");

        assertEquals(Collections.singletonList("SMS from Alice Smith. Hello there, be right back"),
                tts.getSpokenTextList());
    }

    @Test
    public void aBlackListedNumberABlockedPhraseOrReadSmsOffSayNothing() {
        ContentValues black = new ContentValues();
        black.put("contact_type", "contact_type_sms");
        black.put("contact_display_name", "Spammer");
        black.put("contact_number", "+15550199");
        black.put("is_blacklisting", 1);
        app.getContentResolver().insert(ScreeningContactProvider.ContactUris.CONTENT_URI, black);
        ContentValues phrase = new ContentValues();
        phrase.put("phrase", "you have won");
        app.getContentResolver().insert(SmsBlockedPhrasesContactProvider.BlockedPhrases.CONTENT_URI, phrase);

        receive("+15550199", "Hi");
        receive("+15550100", "You have WON a prize");
        CallerPrefs.getPreferences(app).edit().putBoolean(app.getString(R.string.READ_SMS), false).commit();
        receive("+15550100", "Hi");

        assertTrue(tts.getSpokenTextList().toString(), tts.getSpokenTextList().isEmpty());
    }

    @Test
    public void withPromptToReadANotificationAppearsAndItsTapSpeaks() throws Exception {
        CallerPrefs.getPreferences(app).edit().putBoolean(app.getString(R.string.SMS_PROMPT_TO_READ), true).commit();

        receive("+15550100", "Call me");

        assertTrue(tts.getSpokenTextList().isEmpty());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        shown.get(0).contentIntent.send();
        TestService.settle();
        assertEquals(1, tts.getSpokenTextList().size());
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().contains("Call me"));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void theAutoReplyIsSentAndAFailedSendIsResentOnceWithTheSameTextAndAddress() throws Exception {
        CallerPrefs.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.ENABLE_SMS_AUTOREPLY), true)
                .putString("SMS_QUICK_RESPONSE_1", "Driving, will call back")
                .commit();

        receive("+15550100", "Where are you?");

        ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15550100", sent.getDestinationAddress());
        assertEquals("Driving, will call back", sent.getText());

        receive("+15550111", "Lunch?");
        ShadowSmsManager.TextSmsParams second = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15550111", second.getDestinationAddress());

        shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams();
        sent.getSentIntent().send(app, android.telephony.SmsManager.RESULT_ERROR_NO_SERVICE, null);
        second.getSentIntent().send(app, android.telephony.SmsManager.RESULT_ERROR_NO_SERVICE, null);
        TestService.settle();
        List<JobInfo> resends = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(2, resends.size());
        JobInfo resend = resends.get(0).getExtras().getString("ADDR").equals("+15550100") ? resends.get(0) : resends.get(1);
        assertEquals(SmsResendService.class.getName(), resend.getService().getClassName());

        SmsResendService job = Robolectric.buildService(SmsResendService.class).create().get();
        job.onStartJob(new JobParameters(null, null, resend.getId(), resend.getExtras(), null, null, 0, false, false,
                false, null, null, null));

        ShadowSmsManager.TextSmsParams again = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("+15550100", again.getDestinationAddress());
        assertEquals("Driving, will call back", again.getText());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        again.getSentIntent().send(app, android.telephony.SmsManager.RESULT_ERROR_NO_SERVICE, null);
        TestService.settle();
        assertTrue(jobs.getAllPendingJobs().isEmpty());
    }

    @Test
    public void theVoicemailTextIsSpokenAndRepeatedOnceAfterAServiceRestart() {
        CallerPrefs.getPreferences(app).edit().putBoolean(app.getString(R.string.VOICEMAIL_ENABLE), true)
                .putBoolean(app.getString(R.string.VOICEMAIL_DO_LOOP), true)
                .putString(app.getString(R.string.VOICEMAIL_LOOP_FREQUENCY), "1").commit();
        for (int start = 0; start < 2; start++) {
            service.destroy();
            service = TestService.start();
            tts = TestService.speech();
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getListener()
                    .onMessageWaitingIndicatorChanged(true);
            TestService.settle();
        }

        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MINUTES);
        TestService.settle();

        String text = app.getString(R.string.voicemail_default_what_to_say);
        assertEquals(Arrays.asList(text, text), tts.getSpokenTextList());
    }
}
