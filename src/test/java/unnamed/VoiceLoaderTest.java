package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class VoiceLoaderTest {

    @Test
    public void listsTheInstalledEnginesWithTheirLanguages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
        ComponentName engine = new ComponentName("org.example.tts", "org.example.tts.Engine");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(engine);
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForService(engine, filter);

        final VoiceLoader loader = new VoiceLoader(app) {
            @Override
            public void onLocalesLoaded(List<VoiceInfo> infoList) {
            }
        };
        final AtomicReference<Object> result = new AtomicReference<>();
        Thread worker = new Thread() {
            @Override
            public void run() {
                result.set(loader.doInBackground(new Object[0]));
            }
        };
        worker.start();
        // Robolectric's engine never reports its start: once the loader holds a new one, answer it
        // as a started engine.
        TextToSpeech answered = null;
        while (worker.isAlive()) {
            TtsController controller = loader.loader;
            TextToSpeech tts = controller == null || controller.engine == null ? null : controller.engine.tts;
            if (tts != null && tts != answered) {
                answered = tts;
                shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
            worker.join(20);
        }

        @SuppressWarnings("unchecked")
        List<VoiceInfo> voices = (List<VoiceInfo>) result.get();
        assertEquals(1, voices.size());
        assertEquals("org.example.tts", voices.get(0).packageName);
        assertEquals("org.example.tts.Engine", voices.get(0).displayName);
        assertTrue(voices.get(0).toString(), voices.get(0).languages.stream().anyMatch(id -> id.startsWith("fr-")));
    }
}
