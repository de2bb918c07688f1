package belvevan.blogspot.com.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.concurrent.LinkedBlockingQueue;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;
import belvevan.blogspot.com.activities.VoiceReplyActivity;
import unnamed.AccountRefresher;
import unnamed.BaseVoiceActivity;
import unnamed.CallerPrefs;
import unnamed.CleanupTask;
import unnamed.ContactLookup;
import unnamed.GmailImapMonitor;
import unnamed.GtalkAccountHandler;
import unnamed.GtalkConnector;
import unnamed.LoaderCallback;
import unnamed.Logger;
import unnamed.ObjectSerializer;
import unnamed.ShakeDetector;
import unnamed.SmsObserver;
import unnamed.StringUtils2;
import unnamed.TtsController;
import unnamed.VoicemailIndicatorListener;
import unnamed.XmppClient;

/**
 * The caller-ID service: while it runs, the items that the producers broadcast are queued and
 * spoken one at a time, and a ringing call is announced.
 */
public class EnchancedCallerIDService extends Service implements LoaderCallback {

    /** Obfuscated-preference keys that CallerPrefs clears when the secret rotates. */
    public static final String LICENSE_KEY = "LICENSE_KEY";
    public static final String LICENSE_STATUS_KEY = "LICENSE_STATUS_KEY";

    /** Obfuscated-preference keys written to the log that the settings mail. */
    public static final String APP_STATE_ERROR_KEY = "APP_STATE_ERROR_KEY";
    public static final String AP_NAMES_KEY = "AP_NAMES_KEY";

    /** Keys that the settings backup leaves out. */
    public static final String[] internalPrefKey = {LICENSE_KEY, LICENSE_STATUS_KEY};
    public static final String[] privatePrefKey = {APP_STATE_ERROR_KEY, AP_NAMES_KEY};

    /** The actions that SmsItem.getTypeClassName gives: what the producers broadcast. */
    static final String[] SPEAK_ACTIONS = {
            "belvevan.blogspot.com.receivers.SMS",
            "belvevan.blogspot.com.gmail.MAIL",
            "belvevan.blogspot.com.receivers.CALENDAR",
            "belvevan.blogspot.com.receivers.VOICEMAIL",
            "belvevan.blogspot.com.receivers.GTALK",
            "belvevan.blogspot.com.receivers.TEST",
            "belvevan.blogspot.com.receivers.ACCESSIBILITY",
    };

    /** Pause between the announcements of a call that CALLER_ID_LOOP repeats while it rings. */
    private static final long LOOP_DELAY_MS = 5000;

    private final LinkedBlockingQueue<SmsItem> queue = new LinkedBlockingQueue<SmsItem>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TtsController tts;
    private boolean ready;
    private SmsItem speaking;
    private TelephonyManager telephony;
    private SmsObserver mmsObserver;
    private GmailImapMonitor gmailMonitor;
    private GtalkConnector chat;
    private VoicemailIndicatorListener voicemailListener;
    private int callState = TelephonyManager.CALL_STATE_IDLE;
    private ShakeDetector shakeDetector;
    private boolean announcing;

    private final BroadcastReceiver speakReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String serialized = intent.getStringExtra("sms_item_string");
            SmsItem item = serialized == null ? null : ObjectSerializer.deserialize(serialized);
            if (item == null) {
                return;
            }
            int notificationId = intent.getIntExtra("nId", -1);
            if (notificationId != -1) {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
            }
            queue.add(item);
            speakNext();
        }
    };

    private final PhoneStateListener callListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String number) {
            callState = state;
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                announceCall(number);
            } else {
                stopAnnouncing();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("EnchancedCallerIDService started");
        tts = new TtsController(this, this);

        IntentFilter filter = new IntentFilter();
        for (String action : SPEAK_ACTIONS) {
            filter.addAction(action);
        }
        registerReceiver(speakReceiver, filter);

        SharedPreferences prefs = CallerPrefs.getPreferences(this);
        telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephony.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        if (prefs.getBoolean(getString(R.string.VOICEMAIL_ENABLE), false)) {
            voicemailListener = new VoicemailIndicatorListener();
            telephony.listen(voicemailListener, PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR);
        }
        if (prefs.getBoolean(getString(R.string.READ_GMAIL), false)) {
            gmailMonitor = new GmailImapMonitor(this);
            gmailMonitor.start();
        }
        if (prefs.getBoolean(getString(R.string.ENABLE_GTALK), false)) {
            HandlerThread chatThread = new HandlerThread("GtalkAccountHandler");
            chatThread.start();
            chat = new GtalkConnector(this);
            chat.client = new GtalkAccountHandler(chatThread, this);
            new Thread(new AccountRefresher(chat)).start();
        }
        if (prefs.getBoolean(getString(R.string.READ_SMS), false)) {
            mmsObserver = new SmsObserver(this, handler);
            getContentResolver().registerContentObserver(Uri.parse("content://mms"), true, mmsObserver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(speakReceiver);
        telephony.listen(callListener, PhoneStateListener.LISTEN_NONE);
        if (voicemailListener != null) {
            telephony.listen(voicemailListener, PhoneStateListener.LISTEN_NONE);
            voicemailListener.handler.removeMessages(1);
        }
        if (mmsObserver != null) {
            getContentResolver().unregisterContentObserver(mmsObserver);
        }
        if (gmailMonitor != null) {
            gmailMonitor.stop(true);
        }
        if (chat != null) {
            chat.client.unregisterReceivers();
            new CleanupTask(chat).execute((Object[]) chat.client.gtalkClients.values().toArray(new XmppClient[0]));
            chat.client.getLooper().quitSafely();
        }
        queue.clear();
        tts.shutdown();
        Logger.info("EnchancedCallerIDService stopped");
        super.onDestroy();
    }

    /** Speaks the next queued item, unless the engine isn't ready or an item is being spoken. */
    private synchronized void speakNext() {
        if (!ready || speaking != null) {
            return;
        }
        speaking = queue.poll();
        if (speaking == null) {
            return;
        }
        if (tts.supportsApi21) {
            tts.engine.speak(speaking);
        } else if (tts.supportsApi15) {
            tts.smsSpeaker.speakSms(speaking);
        } else {
            tts.nativeTts.speakSms(speaking);
        }
    }

    @Override
    public void onReady() {
        synchronized (this) {
            ready = true;
        }
        speakNext();
    }

    @Override
    public void onError() {
        Logger.error("Text to speech could not be started");
    }

    @Override
    public void onFinished() {
        SmsItem done;
        synchronized (this) {
            done = speaking;
            speaking = null;
        }
        if (done != null && done.doVoiceReply && !done.didVoicePrompt && !CallerPrefs.getPreferences(this)
                .getBoolean(getString(R.string.ENABLE_VR_MUTE_FROM_WIDGET), false)) {
            done.didVoicePrompt = true;
            startActivity(new Intent(this, VoiceReplyActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(BaseVoiceActivity.EXTRA_REPLY_TO, done.replyAddress)
                    .putExtra(BaseVoiceActivity.EXTRA_REPLY_TYPE, done.type)
                    .putExtra(BaseVoiceActivity.EXTRA_REPLY_LOCALE, done.ttsLocale == null ? null
                            : BaseVoiceActivity.LOCALE_MAP.get(done.ttsLocale.getLanguage()))
                    .putExtra(BaseVoiceActivity.EXTRA_REPLY_MY_ADDR, done.myAddress)
                    .putExtra(BaseVoiceActivity.EXTRA_REPLY_SUBJECT, done.subject)
                    .putExtra(BaseVoiceActivity.EXTRA_REPLY_MSG_ID, done.emailMessageId));
        }
        if (done != null) {
            Intent lastRead = new Intent("belvevan.blogspot.com.LAST_READ_ACTION");
            lastRead.setPackage(getPackageName());
            lastRead.putExtra("belvevan.blogspot.com.LAST_MESSAGE_SERIALIZED", ObjectSerializer.serialize(done));
            sendBroadcast(lastRead);
        }
        speakNext();
    }

    /**
     * Answered, ended or shaken: the announcement stops and the ringer comes back, also the one
     * muted for a screened caller, who is not announced.
     */
    private void stopAnnouncing() {
        handler.removeCallbacksAndMessages(null);
        if (tts != null && tts.supportsApi21 && tts.engine != null) {
            tts.engine.removeAllMuteStreams();
        }
        if (!announcing) {
            return;
        }
        announcing = false;
        if (shakeDetector != null) {
            shakeDetector.close();
            shakeDetector = null;
        }
        if (tts != null && tts.supportsApi21 && tts.engine != null) {
            tts.stop();
            tts.engine.handleDone("speaking-complete-utterance");
        }
    }

    /** What is said for a ringing call from this number, or null when nothing is to be said. */
    private String callerText(String number) {
        SharedPreferences prefs = CallerPrefs.getPreferences(this);
        if (StringUtils2.isBlank(number)) {
            return prefs.getBoolean(getString(R.string.ENABLE_CALLER_ID_PRIVATE_TEXT), false)
                    && !prefs.getBoolean(getString(R.string.SCREEN_PRIVATE_CALLS), false)
                    ? getString(R.string.unknown) : null;
        }
        ContactLookup.ScreeningMatch screened = ContactLookup.findScreenedContact(this, number, "contact_type_call");
        if (screened != null && screened.matched) {
            if (screened.muteRinger) {
                tts.engine.muteRinger();
            }
            return null;
        }
        String name = ContactLookup.getGoogleContactName(this, number, false,
                prefs.getBoolean(getString(R.string.CALL_FIRST_NAME_ONLY), false),
                prefs.getBoolean(getString(R.string.CALL_READ_NICKNAME), false), number);
        boolean known = !StringUtils2.isBlank(name) && !StringUtils2.equals(name, number);
        if (!known) {
            if (prefs.getBoolean(getString(R.string.SCREEN_UNKNOWN_CALLS), false)) {
                return null;
            }
            return prefs.getBoolean(getString(R.string.ENABLE_CALLER_ID_UNKNOWN_TEXT), false)
                    ? getString(R.string.unknown) : number;
        }
        return prefs.getBoolean(getString(R.string.CID_DO_JUST_READ_NUMBER), false) ? number : name;
    }

    private void announceCall(final String number) {
        SharedPreferences prefs = CallerPrefs.getPreferences(this);
        if (!prefs.getBoolean(getString(R.string.CALLER_ID), false) || !tts.supportsApi21) {
            return;
        }
        String text = callerText(number);
        if (text == null) {
            return;
        }
        boolean loop = prefs.getBoolean(getString(R.string.CALLER_ID_LOOP), false);
        int count = 1;
        try {
            count = loop ? 1 : Math.max(1, Integer.parseInt(prefs.getString(getString(R.string.CALLER_ID_READ_COUNT), "1")));
        } catch (NumberFormatException e) {
            // keep one announcement
        }
        StringBuilder said = new StringBuilder(text);
        for (int i = 1; i < count; i++) {
            said.append(". ").append(text);
        }
        announcing = true;
        tts.engine.speak(said.toString());
        int sensitivity = CallerPrefs.getShakeSensitivity(this, 11);
        if (sensitivity != -1 && shakeDetector == null) {
            shakeDetector = new ShakeDetector((SensorManager) getSystemService(Context.SENSOR_SERVICE),
                    sensitivity == 0 ? 0.25 : sensitivity - 0.5, new ShakeDetector.ShakeListener() {
                        @Override
                        public void onShakeStart() {
                            stopAnnouncing();
                        }

                        @Override
                        public void onShakeStop() {
                        }
                    });
        }
        if (loop) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callState == TelephonyManager.CALL_STATE_RINGING) {
                        announceCall(number);
                    }
                }
            }, LOOP_DELAY_MS);
        }
    }
}
