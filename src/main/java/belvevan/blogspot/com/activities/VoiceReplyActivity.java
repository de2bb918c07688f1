package belvevan.blogspot.com.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Map;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;
import belvevan.blogspot.com.services.GmailVoiceReplyService;
import unnamed.SpeechRecognitionListener;
import unnamed.BaseVoiceActivity;
import unnamed.CallerPrefs;
import unnamed.Logger;
import unnamed.SmsSender;
import unnamed.StringUtils2;

/**
 * Answers a spoken SMS or mail by voice: listens once, and sends the words heard to the sender,
 * as an SMS or as a reply to the mail. Nothing heard ends the screen without sending.
 */
public class VoiceReplyActivity extends BaseVoiceActivity {

    private SpeechRecognitionListener listener;

    @Override
    public boolean shouldSkipBluetooth() {
        return getIntent().getBooleanExtra(EXTRA_IS_TEST, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_reply);
        SmsItem request = new SmsItem();
        request.type = getIntent().getIntExtra(EXTRA_REPLY_TYPE, 1);
        request.setSenderAddress(getIntent().getStringExtra(EXTRA_REPLY_TO));
        showContactPhoto(request);

        SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(this);
        final Intent recognize = createRecognizerIntent(false, getIntent().getStringExtra(EXTRA_REPLY_LOCALE),
                false, getString(R.string.voice_reply_prompt));
        listener = new SpeechRecognitionListener(this, recognizer, false) {
            @Override
            public void onMatches(ArrayList<String> words) {
                if (words != null && !words.isEmpty() && !StringUtils2.isBlank(words.get(0))) {
                    String canned = cannedResponseFor(words.get(0));
                    reply(canned != null ? canned : words.get(0));
                }
                finish();
            }

            @Override
            public void onFailure(int error) {
                Logger.info("voice reply: nothing heard (" + describeError(error) + ")");
                finish();
            }

            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void restartListening() {
                speechRecognizer.startListening(recognize);
            }
        };
        recognizer.setRecognitionListener(listener);
        recognizer.startListening(recognize);
    }

    /**
     * The canned response whose hot word was heard: a CannedResponsePreference keeps its text under
     * its key, and its switch and hot word under the key with "_enabled" and "_hot".
     */
    private String cannedResponseFor(String heard) {
        SharedPreferences prefs = CallerPrefs.getPreferences(this);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("_hot") && heard.trim().equalsIgnoreCase(String.valueOf(entry.getValue()).trim())) {
                String response = key.substring(0, key.length() - "_hot".length());
                if (prefs.getBoolean(response + "_enabled", false) && !StringUtils2.isBlank(prefs.getString(response, null))) {
                    return prefs.getString(response, null);
                }
            }
        }
        return null;
    }

    /** Sends the answer the way the message came: an SMS back, or a reply to the mail. */
    private void reply(String text) {
        String to = getIntent().getStringExtra(EXTRA_REPLY_TO);
        if (getIntent().getIntExtra(EXTRA_REPLY_TYPE, 1) == 1) {
            SmsSender.sendSms(getApplicationContext(), to, text, false);
            return;
        }
        Intent mail = new Intent(this, GmailVoiceReplyService.class)
                .putExtras(getIntent())
                .putExtra(EXTRA_REPLY_MESSAGE, text);
        GmailVoiceReplyService.startWithWakeLock(this, mail);
    }

    @Override
    protected void onDestroy() {
        listener.release();
        super.onDestroy();
    }
}
