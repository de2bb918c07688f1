package belvevan.blogspot.com.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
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
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;
import belvevan.blogspot.com.db.ScreeningContactProvider;
import unnamed.CallerPrefs;
import unnamed.ObjectSerializer;
import unnamed.ServiceScheduler;
import unnamed.TestContacts;

@RunWith(RobolectricTestRunner.class)
public class EnchancedCallerIDServiceTest {

    private Application app;
    private ServiceController<EnchancedCallerIDService> controller;
    private ShadowTextToSpeech tts;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    private void start() {
        controller = Robolectric.buildService(EnchancedCallerIDService.class).create().startCommand(0, 1);
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    private void broadcast(String text, int type) {
        SmsItem item = new SmsItem(text, 1);
        item.type = type;
        app.sendBroadcast(new Intent(SmsItem.getTypeClassName(item))
                .putExtra("sms_item_string", ObjectSerializer.serialize(item)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void itemsAreSpokenInOrderEachOnce() {
        start();
        broadcast("SMS from Bob. Hi", 1);
        broadcast("New mail from Carol", 2);
        app.sendBroadcast(new Intent("belvevan.blogspot.com.receivers.SMS"));
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("SMS from Bob. Hi", "New mail from Carol"), tts.getSpokenTextList());
        assertEquals("New mail from Carol", CallerPrefs.getPreferences(app).getString("lastItem", ""));
    }

    private void ring(String number) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, number);
    }

    @Test
    public void aContactsCallIsAnnouncedByNameAndTheRingerComesBackWhenAnswered() {
        TestContacts.install("+15550100", "Alice Smith");
        CallerPrefs.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.CALLER_ID), true)
                .putBoolean(app.getString(R.string.CALLER_LOWER_RINGER_VOLUME), true)
                .putInt(app.getString(R.string.CALLER_LOWER_RINGER_VOLUME_LEVEL), 50)
                .commit();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 7, 0);
        start();

        ring("+15550100");
        assertEquals("Alice Smith", tts.getLastSpokenText());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "+15550100");
        assertTrue(tts.isStopped());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void anUnknownNumberIsAnnouncedAsTheUnknownTextOrNotAtAll() {
        TestContacts.install("+15550100", "Alice Smith");
        CallerPrefs.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.CALLER_ID), true)
                .putBoolean(app.getString(R.string.ENABLE_CALLER_ID_UNKNOWN_TEXT), true)
                .commit();
        start();

        ring("+15559999");
        assertEquals(app.getString(R.string.unknown), tts.getLastSpokenText());

        CallerPrefs.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.ENABLE_CALLER_ID_UNKNOWN_TEXT), false)
                .putBoolean(app.getString(R.string.SCREEN_UNKNOWN_CALLS), true)
                .commit();
        tts.clearLastSpokenText();
        ring("+15558888");
        assertEquals(null, tts.getLastSpokenText());
    }

    @Test
    public void aScreenedContactIsNotAnnouncedAndTheRingerMutedForItComesBackAfterTheCall() {
        CallerPrefs.getPreferences(app).edit().putBoolean(app.getString(R.string.CALLER_ID), true).commit();
        ContentValues screened = new ContentValues();
        screened.put("contact_type", "contact_type_call");
        screened.put("contact_number", "+15550123");
        screened.put("mute_ringer", 1);
        screened.put("is_blacklisting", 1);
        app.getContentResolver().insert(ScreeningContactProvider.ContactUris.CONTENT_URI, screened);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        start();

        ring("+15550123");
        assertEquals(null, tts.getLastSpokenText());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_IDLE, "+15550123");
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
    }

    @Test
    public void aRebootSchedulesTheStartAndTheStopRunsItsJob() {
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        JobInfo start = jobs.getPendingJob(11);
        assertEquals(BootJobService.class.getName(), start.getService().getClassName());
        Robolectric.buildService(BootJobService.class).create().get().onStartJob(null);
        assertEquals(EnchancedCallerIDService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        ServiceScheduler.scheduleShutdown(app);
        JobInfo stop = jobs.getPendingJob(12);
        assertEquals(StopEcidJobService.class.getName(), stop.getService().getClassName());
        Robolectric.buildService(StopEcidJobService.class).create().get().onStartJob(null);
        assertEquals(EnchancedCallerIDService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
