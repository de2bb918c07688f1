package belvevan.blogspot.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import unnamed.AudioStreamVolume;
import unnamed.CallerPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

    @Test
    public void crashRestoresTheRingerAndKeepsTheTrace() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApp);
        assertSame(app, MainApp.getAppContext());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Shadows.shadowOf(nm).setNotificationPolicyAccessGranted(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 7, 0);
        AudioStreamVolume.toggleVolume(app, false);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));

        Thread worker = new Thread("worker");
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(worker, new IllegalStateException("boom", new RuntimeException("root")));

        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_RING));
        String errors = CallerPrefs.getErrorPreferences(app).getString("errors", "");
        assertTrue(errors, errors.contains("java.lang.IllegalStateException: boom"));
        assertTrue(errors, errors.contains("Caused by:"));
        assertTrue(errors, errors.contains("java.lang.RuntimeException: root"));
    }
}
