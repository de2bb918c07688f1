package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.Date;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.activities.KatMailAccountChooser;
import belvevan.blogspot.com.db.EmailWhitelistProvider;
import belvevan.blogspot.com.services.EnchancedCallerIDService;
import mailapps.MailAppProvider;

@RunWith(RobolectricTestRunner.class)
public class MailAppsTest {

    private Application app;
    private ServiceController<EnchancedCallerIDService> service;
    private ShadowTextToSpeech tts;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        for (String authority : new String[] {"com.fsck.k9.messageprovider", "org.kman.AquaMail.datax",
                "org.kman.AquaMail.datax.messages", "com.onegravity.k10.messageprovider"}) {
            Robolectric.setupContentProvider(MailAppProvider.class, authority);
        }
        put("content://com.fsck.k9.messageprovider/accounts/", "accountName", "me@k9.example");
        put("content://org.kman.AquaMail.datax/accounts", "_id", 3, "name", "me@aqua.example");
        CallerPrefs.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.READ_K9), true)
                .putBoolean(app.getString(R.string.READ_AQ), true)
                .putBoolean(app.getString(R.string.READ_KAT), true)
                .putBoolean("enable-k9-act-me@k9.example", true)
                .putBoolean("enable-aquamail-act-me@aqua.example", true)
                .commit();
        service = TestService.start();
        tts = TestService.speech();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void put(String uri, Object... columnsAndValues) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            if (value instanceof Long || value instanceof Integer) {
                row.put((String) columnsAndValues[i], ((Number) value).longValue());
            } else {
                row.put((String) columnsAndValues[i], String.valueOf(value));
            }
        }
        app.getContentResolver().insert(Uri.parse(uri), row);
    }


    /**
     * Robolectric registers the manifest's receivers with their actions only, so a broadcast with a
     * data URI (as the mail apps send) is handed to the manifest's receiver directly.
     */
    private void deliver(android.content.BroadcastReceiver receiver, Intent intent) {
        assertEquals(receiver.getClass().getName(), app.getPackageManager()
                .queryBroadcastReceivers(intent.setPackage(app.getPackageName()), 0).get(0).activityInfo.name);
        receiver.onReceive(app, intent);
        TestService.settle();
    }

    private void k9Mail(String account, String from, String subject, Date sent) {
        deliver(new K9Receiver(), new Intent("com.fsck.k9.intent.action.EMAIL_RECEIVED",
                Uri.parse("email://messages/0/INBOX/1"))
                .putExtra("com.fsck.k9.intent.extra.ACCOUNT", account)
                .putExtra("com.fsck.k9.intent.extra.FROM", from)
                .putExtra("com.fsck.k9.intent.extra.SUBJECT", subject)
                .putExtra("com.fsck.k9.intent.extra.SENT_DATE", sent));
    }

    @Test
    public void mailOfEachAppIsSpokenAsItsTemplateSays() {
        k9Mail("me@k9.example", "Bob Jones <bob@example.com>", "Lunch today", new Date());

        long now = System.currentTimeMillis();
        put("content://org.kman.AquaMail.datax.messages/account/3/unread", "_id", 11, "header_from",
                "Carol <carol@example.com>", "header_subject", "Invoice", "preview", "See attached", "body_text",
                "See attached", "header_when", now);
        app.sendBroadcast(new Intent("org.kman.AquaMail.datax.intent.action.MESSAGES_CHANGED")
                .setPackage(app.getPackageName()).putExtra("hasNew", true).putExtra("accountId", 3L));
        TestService.settle();

        put("content://com.onegravity.k10.messageprovider/accounts/", "accountName", "me@k10.example");
        shadowOf(Robolectric.buildActivity(KatMailAccountChooser.class).setup().get().getListView()).performItemClick(0);
        Uri k10Message = Uri.parse("content://com.onegravity.k10.messageprovider/messages/5");
        put(k10Message.toString(), "preview", "Meeting moved");
        deliver(new KatMailReceiver(), new Intent("com.onegravity.k10.intent.action.EMAIL_RECEIVED",
                Uri.parse("email://messages/5"))
                .putExtra("com.onegravity.k10.intent.extra.URI", k10Message)
                .putExtra("com.onegravity.k10.intent.extra.ACCOUNT", "me@k10.example")
                .putExtra("com.onegravity.k10.intent.extra.SENT_DATE", new Date())
                .putExtra("com.onegravity.k10.intent.extra.FROM", "Dan <dan@example.com>")
                .putExtra("com.onegravity.k10.intent.extra.SUBJECT", "Schedule"));

        assertEquals(Arrays.asList("New mail from Bob Jones. Subject: Lunch today",
                "New mail from Carol. Subject: Invoice",
                "New mail from Dan. Subject: Schedule"), tts.getSpokenTextList());
    }

    @Test
    public void mailOfADisabledAccountABlackListedSenderOrAnOldOneIsNotSpoken() {
        CallerPrefs.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.ENABLE_EMAIL_BLACKLIST), true).commit();
        ContentValues black = new ContentValues();
        black.put("email_filter_string", "spam@example.com");
        black.put("is_blacklisting", 1);
        app.getContentResolver().insert(EmailWhitelistProvider.EmailUris.CONTENT_URI, black);

        k9Mail("other@k9.example", "Bob <bob@example.com>", "Hi", new Date());
        k9Mail("me@k9.example", "Spammer <spam@example.com>", "Cheap", new Date());
        k9Mail("me@k9.example", "Bob <bob@example.com>", "Old news", new Date(System.currentTimeMillis() - 2 * 86400000L));
        assertTrue(tts.getSpokenTextList().toString(), tts.getSpokenTextList().isEmpty());

        k9Mail("me@k9.example", "Nan <nospam@example.com>", "Real", new Date());
        assertEquals(Arrays.asList("New mail from Nan. Subject: Real"), tts.getSpokenTextList());
    }
}
