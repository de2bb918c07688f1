package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.vending.licensing.PreferenceObfuscator;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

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
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;
import belvevan.blogspot.com.activities.VoiceReplyActivity;
import belvevan.blogspot.com.services.EnchancedCallerIDService;
import belvevan.blogspot.com.services.GmailVoiceReplyService;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VoiceReplyTest {

    private Application app;
    private ServiceController<EnchancedCallerIDService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        TestSms.install();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        service = TestService.start();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** A spoken SMS from the sender, with voice reply on; returns the screen that opens, if one does. */
    private Intent speakSmsFrom(String sender) {
        SmsItem sms = new SmsItem("SMS from Alice. Are you coming?", 1);
        sms.setSenderAddress(sender);
        sms.doVoiceReply = true;
        app.sendBroadcast(new Intent("belvevan.blogspot.com.receivers.SMS")
                .putExtra("sms_item_string", ObjectSerializer.serialize(sms)));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    private static Bundle heard(String... words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        return results;
    }

    @Test
    public void theWordsHeardAfterASpokenSmsAreSentToItsSender() {
        Intent reply = speakSmsFrom("+15550100");
        assertEquals(VoiceReplyActivity.class.getName(), reply.getComponent().getClassName());
        VoiceReplyActivity screen = Robolectric.buildActivity(VoiceReplyActivity.class, reply).setup().get();

        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard("on my way"));

        assertEquals("+15550100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("on my way", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aHotWordEnteredOnTheSettingsScreenSendsItsCannedResponse() {
        CallerPrefs.getPreferences(app).edit().putBoolean("eula.accepted", true).commit();
        CallerIdSettingsActivity settings = Robolectric.buildActivity(CallerIdSettingsActivity.class).setup().get();
        settings.findPreference("CANNED_RESPONSE_2").performClick(settings.getPreferenceScreen());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.enable)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.hot_word)).setText("Driving");
        ((EditText) dialog.findViewById(R.id.canned_response)).setText("I'm driving, I'll call you back");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Robolectric.buildActivity(VoiceReplyActivity.class, speakSmsFrom("+15550100")).setup();

        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard("driving"));

        assertEquals("I'm driving, I'll call you back",
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void noMatchSendsNothingAndEndsTheScreen() {
        VoiceReplyActivity screen = Robolectric.buildActivity(VoiceReplyActivity.class, speakSmsFrom("+15550100"))
                .setup().get();

        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);

        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withTheVoiceReplyMuteOnTheScreenDoesNotOpen() {
        CallerPrefs.getPreferences(app).edit().putBoolean(app.getString(R.string.ENABLE_VR_MUTE_FROM_WIDGET), true).commit();

        assertNull(speakSmsFrom("+15550100"));
    }

    @Test
    public void aMailAnsweredByVoiceReachesTheSenderAsAReply() throws Exception {
        System.setProperty("mail.smtps.ssl.trust", "*");
        GreenMail smtp = new GreenMail(new ServerSetup(465, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
        smtp.start();
        try {
            smtp.setUser("me@gmail.com", "me@gmail.com", "app-password");
            PreferenceObfuscator secrets = CallerPrefs.createObfuscator(app, CallerPrefs.getFallbackSecret(app));
            secrets.putString("me@gmail.com", "app-password");
            secrets.commit();
            Intent reply = new Intent(app, VoiceReplyActivity.class)
                    .putExtra(BaseVoiceActivity.EXTRA_REPLY_TO, "ann@example.com")
                    .putExtra(BaseVoiceActivity.EXTRA_REPLY_TYPE, 3)
                    .putExtra(BaseVoiceActivity.EXTRA_REPLY_MY_ADDR, "me@gmail.com")
                    .putExtra(BaseVoiceActivity.EXTRA_REPLY_SUBJECT, "Tickets")
                    .putExtra(BaseVoiceActivity.EXTRA_REPLY_MSG_ID, "<t1@example.com>");
            Robolectric.buildActivity(VoiceReplyActivity.class, reply).setup();

            shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard("count me in"));
            Intent send = shadowOf(app).getNextStartedService();
            Robolectric.buildService(GmailVoiceReplyService.class, send).create().get().handleIntentWork(send);

            MimeMessage[] received = smtp.getReceivedMessages();
            assertEquals(1, received.length);
            assertEquals("Re: Tickets", received[0].getSubject());
            assertEquals("<t1@example.com>", received[0].getHeader("In-Reply-To")[0]);
            assertEquals("ann@example.com", received[0].getAllRecipients()[0].toString());
            assertTrue(GreenMailUtil.getBody(received[0]).contains("count me in"));
        } finally {
            smtp.stop();
        }
    }
}
