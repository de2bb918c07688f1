package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import com.android.providers.telephony.MmsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.db.SmsBlockedPhrasesContactProvider;
import belvevan.blogspot.com.services.EnchancedCallerIDService;

@RunWith(RobolectricTestRunner.class)
public class IncomingMmsTest {

    private Application app;
    private ServiceController<EnchancedCallerIDService> service;
    private ShadowTextToSpeech tts;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestContacts.install("+15550100", "Alice Smith");
        Robolectric.setupContentProvider(MmsProvider.class, "mms");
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

    /** A new MMS in the inbox of the MMS store, from a sender, with the given (type, text) parts. */
    private void arrive(String from, String subject, String... typesAndTexts) {
        ContentValues pdu = new ContentValues();
        pdu.put("thread_id", 7);
        pdu.put("date", System.currentTimeMillis() / 1000);
        pdu.put("msg_box", 1);
        pdu.put("m_type", 132);
        pdu.put("sub", subject);
        Uri message = app.getContentResolver().insert(Uri.parse("content://mms"), pdu);
        ContentValues addr = new ContentValues();
        addr.put("address", from);
        addr.put("type", 137);
        app.getContentResolver().insert(Uri.withAppendedPath(message, "addr"), addr);
        for (int i = 0; i < typesAndTexts.length; i += 2) {
            ContentValues part = new ContentValues();
            part.put("ct", typesAndTexts[i]);
            part.put("text", typesAndTexts[i + 1]);
            app.getContentResolver().insert(Uri.withAppendedPath(message, "part"), part);
        }
        ShadowLooper.idleMainLooper();
    }

    /** The debounce alarm goes off and the scan, the receiver and the service do their work. */
    private void alarmFires() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(alarm != null);
        alarm.operation.send();
        TestService.settle();
    }

    @Test
    public void aNewMmsFromAContactIsSpokenOnceEvenWhenSeenTwice() throws Exception {
        arrive("+15550100", null, "application/smil", "<smil/>", "text/plain", "Photo from the beach");
        alarmFires();

        assertEquals(Collections.singletonList("SMS from Alice Smith. Photo from the beach"), tts.getSpokenTextList());

        arrive("+15550100", null);
        alarmFires();
        assertEquals(1, tts.getSpokenTextList().size());
    }

    @Test
    public void theNameFormatAndBlockedPhrasesApplyAsToAnSms() throws Exception {
        CallerPrefs.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.NAME_FORMAT_LAST_FIRST_SMS), true).commit();
        ContentValues phrase = new ContentValues();
        phrase.put("phrase", "you have won");
        app.getContentResolver().insert(SmsBlockedPhrasesContactProvider.BlockedPhrases.CONTENT_URI, phrase);

        arrive("+15550100", null, "text/plain", "Dinner at eight");
        alarmFires();
        CallerPrefs.getPreferences(app).edit().putBoolean(app.getString(R.string.SMS_NAME_ONLY), true).commit();
        arrive("+15550100", null, "text/plain", "You have won a cruise");
        alarmFires();

        assertEquals(Collections.singletonList("SMS from Smith Alice. Dinner at eight"), tts.getSpokenTextList());
    }
}
