package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.speech.tts.TextToSpeech;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import belvevan.blogspot.com.services.EnchancedCallerIDService;

/** The caller-ID service as the tests run it: created, with its speech engine started. */
final class TestService {

    private TestService() {
    }

    /** Starts it with the notification policy access it needs to change the ringer. */
    static ServiceController<EnchancedCallerIDService> start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        ServiceController<EnchancedCallerIDService> service =
                Robolectric.buildService(EnchancedCallerIDService.class).create();
        speech().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return service;
    }

    /** The service's speech engine. */
    static ShadowTextToSpeech speech() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    /** Lets the receivers' worker threads and the main looper finish their work. */
    static void settle() {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
