package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;
import belvevan.blogspot.com.activities.ErrorActivity;

@RunWith(RobolectricTestRunner.class)
public class TtsControllerTest {

    private Application app;
    private TtsController controller;
    private final List<String> events = new ArrayList<>();
    private final LoaderCallback callback = new LoaderCallback() {
        @Override public void onReady() { events.add("ready"); }
        @Override public void onError() { events.add("error"); }
        @Override public void onFinished() { events.add("finished"); }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
    }

    @After
    public void shutDown() {
        if (controller != null) {
            controller.shutdown();
        }
    }

    private TtsController startedController() {
        controller = new TtsController(app, callback);
        ShadowLooper.idleMainLooper();
        if (!events.contains("ready")) {
            shadowOf(controller.engine.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
        return controller;
    }

    private ShadowTextToSpeech tts(TtsController controller) {
        return shadowOf(controller.engine.tts);
    }

    private void pref(int key, Object value) {
        if (value instanceof Boolean) {
            CallerPrefs.getPreferences(app).edit().putBoolean(app.getString(key), (Boolean) value).commit();
        } else if (value instanceof Integer) {
            CallerPrefs.getPreferences(app).edit().putInt(app.getString(key), (Integer) value).commit();
        } else {
            CallerPrefs.getPreferences(app).edit().putString(app.getString(key), (String) value).commit();
        }
    }

    private void done(TtsController controller, String utteranceId) {
        tts(controller).getUtteranceProgressListener().onDone(utteranceId);
    }

    @Test
    public void smsIsSpokenAndItsRepeatScheduledAfterTheDelay() {
        pref(R.string.READ_SMS_DELAY, "3");
        TtsController controller = startedController();
        SmsItem sms = new SmsItem("Hello from Bob", 2);

        controller.engine.speak(sms);

        assertEquals("Hello from Bob", tts(controller).getLastSpokenText());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent repeat = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("belvevan.blogspot.com.receivers.SMS", repeat.getAction());
        SmsItem next = ObjectSerializer.deserialize(repeat.getStringExtra("sms_item_string"));
        assertEquals("Hello from Bob", next.sms);
        assertEquals(1, next.count);

        done(controller, "speaking-complete-utterance/sms-speaking-complete");
        assertTrue(events.contains("finished"));
    }

    @Test
    public void quietTimeWidgetMuteAndScreenOnKeepAnSmsSilentButNotATestItem() {
        TtsController controller = startedController();
        pref(R.string.ENABLE_QUIET_TIME, true);
        pref(R.string.QUIET_TIME_INTERVAL, "0:00;0:00");
        controller.engine.speak(new SmsItem("never all day", 1));
        pref(R.string.QUIET_TIME_INTERVAL, "23:59;23:58");
        controller.engine.speak(new SmsItem("quiet", 1));
        pref(R.string.ENABLE_QUIET_TIME, false);
        pref(R.string.ENABLE_MUTE_FROM_WIDGET, true);
        controller.engine.speak(new SmsItem("muted", 1));
        pref(R.string.ENABLE_MUTE_FROM_WIDGET, false);
        pref(R.string.ENABLE_SCREEN_OFF_ONLY, true);
        controller.engine.speak(new SmsItem("screen on", 1));
        assertEquals(Collections.singletonList("never all day"), tts(controller).getSpokenTextList());
        assertEquals(3, events.stream().filter("finished"::equals).count());

        pref(R.string.ENABLE_QUIET_TIME, true);
        pref(R.string.ENABLE_MUTE_FROM_WIDGET, true);
        SmsItem test = new SmsItem("test message", 1);
        test.type = 7;
        controller.engine.speak(test);
        assertEquals("test message", tts(controller).getLastSpokenText());
    }

    @Test
    public void callerNameLowersTheRingerWhileSpeaking() {
        pref(R.string.CALLER_LOWER_RINGER_VOLUME, true);
        pref(R.string.CALLER_LOWER_RINGER_VOLUME_LEVEL, 50);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 7, 0);
        TtsController controller = startedController();

        controller.engine.speak("Alice calling");

        assertEquals("Alice calling", tts(controller).getLastSpokenText());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        done(controller, "speaking-complete-utterance");
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void aShakeStopsSpeaking() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        TtsController controller = startedController();
        controller.engine.speak(new SmsItem("a long message", 1));
        assertFalse(events.contains("finished"));

        SensorEvent shake = SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {40f, 0f, 0f})
                .build();
        shadowOf(sensors).sendSensorEventToListeners(shake);

        assertTrue(tts(controller).isStopped());
        assertTrue(events.contains("finished"));
    }

    @Test
    public void aSecondMessageKeepsTheFaceDownDetectorOfTheFirst() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        pref(R.string.GLOBAL_DISABLE_SHAKE_TO_MUTE, true);
        pref(R.string.SMS_ENABLE_FACEDOWN_2_MUTE, true);
        TtsController controller = startedController();

        controller.engine.speak(new SmsItem("first", 1));
        List<SensorEventListener> listeners = new ArrayList<>(new HashSet<>(shadowOf(sensors).getListeners()));
        controller.engine.speak(new SmsItem("second", 1));

        assertEquals(1, listeners.size());
        assertEquals(listeners, new ArrayList<>(new HashSet<>(shadowOf(sensors).getListeners())));
    }

    @Test
    public void engineFailureOpensTheErrorScreen() {
        controller = new TtsController(app, callback);
        shadowOf(controller.engine.tts).getOnInitListener().onInit(TextToSpeech.ERROR);

        assertTrue(events.contains("error"));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(app.getString(R.string.tts_error_title), shown.getStringExtra(ErrorActivity.EXTRA_ERROR_TITLE));
        assertEquals(app.getString(R.string.tts_error_description), shown.getStringExtra(ErrorActivity.EXTRA_ERROR_DESC));
    }
}
