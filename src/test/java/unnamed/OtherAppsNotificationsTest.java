package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.service.notification.StatusBarNotification;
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
import java.util.Collections;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.db.OtherAppsWhiteAndBlacklistProvider;
import belvevan.blogspot.com.services.EnchancedCallerIDService;
import belvevan.blogspot.com.services.ImapWakefulService;
import belvevan.blogspot.com.services.NotificationListener;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsNotificationsTest {

    private static final String CHAT = "org.example.chat";

    private Application app;
    private ServiceController<EnchancedCallerIDService> service;
    private ShadowTextToSpeech tts;
    private NotificationListener listener;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo chat = new PackageInfo();
        chat.packageName = CHAT;
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = CHAT;
        chat.applicationInfo.nonLocalizedLabel = "Chatter";
        shadowOf(app.getPackageManager()).installPackage(chat);
        CallerPrefs.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.ENABLE_ACCESSIBILITY), true)
                .putString(app.getString(R.string.ACCESSIBILITY_SELECTED_APPS), CHAT + ";org.example.mail")
                .commit();
        service = TestService.start();
        tts = TestService.speech();
        listener = Robolectric.buildService(NotificationListener.class).create().get();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    private void post(String pkg, String title, String text) throws InterruptedException {
        Notification notification = new Notification.Builder(app, "chat")
                .setContentTitle(title).setContentText(text).setTicker(text).setSmallIcon(android.R.drawable.star_on)
                .build();
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        TestService.settle();
    }

    @Test
    public void aChosenAppsNotificationIsSpokenAsItsTemplateSays() throws Exception {
        post(CHAT, "Ann", "See you at noon");

        assertEquals(Collections.singletonList("Chatter: See you at noon"), tts.getSpokenTextList());

        post("com.google.android.gm", "Ann", "New mail");
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(ImapWakefulService.class.getName(), check.getComponent().getClassName());
        assertEquals("true", check.getStringExtra(ImapWakefulService.LISTENER_EXTRA));
        assertEquals(1, tts.getSpokenTextList().size());

        CallerPrefs.getPreferences(app).edit().putString("config-" + CHAT, "%1$s at 100%: %2$s").commit();
        post(CHAT, "Ann", "Lunch?");
        assertEquals("Chatter: Lunch?", tts.getSpokenTextList().get(1));
    }

    @Test
    public void anAppNotChosenABlackListedTextAnIgnoredEmptyTextAndARepeatAreNotSpoken() throws Exception {
        ContentValues black = new ContentValues();
        black.put("package", CHAT);
        black.put("pattern", "promo");
        black.put("is_blacklisting", 1);
        app.getContentResolver().insert(OtherAppsWhiteAndBlacklistProvider.Lists.CONTENT_URI, black);
        CallerPrefs.getPreferences(app).edit()
                .putInt("ignore-when-" + CHAT, 4096)
                .putBoolean("other-apps-filter-duplicates-" + CHAT, true)
                .commit();

        post("org.example.other", "Ann", "Hello");
        post(CHAT, "Shop", "Big PROMO today");
        post(CHAT, "", "");
        post(CHAT, "Ann", "Running late");
        post(CHAT, "Ann", "Running late");

        assertEquals(Arrays.asList("Chatter: Running late"), tts.getSpokenTextList());
    }
}
