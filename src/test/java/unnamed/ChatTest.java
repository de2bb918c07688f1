package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.speech.tts.TextToSpeech;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.activities.GtalkAccountChooser;
import belvevan.blogspot.com.services.EnchancedCallerIDService;
import xmppserver.XmppServer;

/** Chat over XMPP against the local server stand-in (talk.google.com is this machine: src/test/hosts). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatTest {

    private static final String ACCOUNT = "me@gmail.com";
    private static final String TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/googletalk";

    private Application app;
    private XmppServer server;
    private ServiceController<EnchancedCallerIDService> service;
    private ShadowTextToSpeech tts;
    private Account account;

    @Before
    public void setUp() throws Exception {
        System.setProperty("javax.net.ssl.trustStore",
                new java.io.File(getClass().getResource("/xmpp-trust.p12").toURI()).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        server = new XmppServer(5222);
        server.addAccount(ACCOUNT, "good-token");
        app = RuntimeEnvironment.getApplication();
        TestContacts.install("friend@gmail.com", "Frank Miller");
        account = new Account(ACCOUNT, "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        CallerPrefs.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.ENABLE_GTALK), true)
                .putBoolean("enabled-gtalk-oauth-" + ACCOUNT, true)
                .commit();
    }

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    private void startService() {
        service = TestService.start();
        tts = TestService.speech();
    }

    /** Lets time pass for the handler's delayed work and the network threads. */
    private void await(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Thread.sleep(200);
        }
    }

    @Test
    public void aChatMessageFromAContactIsSpokenOnceWithTheirNameOrFirstName() throws Exception {
        AccountManager.get(app).setAuthToken(account, TOKEN_TYPE, "good-token");
        startService();
        await(10);
        assertTrue(server.isLoggedIn(ACCOUNT));

        server.deliver("friend@gmail.com", ACCOUNT, "m1", "Lunch at noon?");
        server.deliver("friend@gmail.com", ACCOUNT, "m1", "Lunch at noon?");
        await(2);
        CallerPrefs.getPreferences(app).edit().putBoolean(app.getString(R.string.GTALK_FIRST_NAME_ONLY), true).commit();
        server.deliver("friend@gmail.com", ACCOUNT, "m2", "Or one?");
        await(2);

        assertEquals(Arrays.asList("Frank Miller says Lunch at noon?", "Frank says Or one?"), tts.getSpokenTextList());
    }

    @Test
    public void aRefusedTokenSpeaksNothingAndTheAccountIsRetried() throws Exception {
        AccountManager.get(app).setAuthToken(account, TOKEN_TYPE, "bad-token");
        startService();
        await(1);
        // the account's next token, which the retry fetches after the refused one is invalidated
        AccountManager.get(app).setAuthToken(account, TOKEN_TYPE, "good-token");
        await(7);
        assertFalse(server.isLoggedIn(ACCOUNT));
        assertTrue(tts.getSpokenTextList().isEmpty());

        await(20);
        assertTrue(server.isLoggedIn(ACCOUNT));
    }

    @Test
    public void anAccountTickedWhileTheServiceRunsLogsIn() throws Exception {
        CallerPrefs.getPreferences(app).edit().putBoolean("enabled-gtalk-oauth-" + ACCOUNT, false).commit();
        AccountManager.get(app).setAuthToken(account, TOKEN_TYPE, "good-token");
        startService();
        await(6);
        assertFalse(server.isLoggedIn(ACCOUNT));

        shadowOf(Robolectric.buildActivity(GtalkAccountChooser.class).setup().get().getListView()).performItemClick(0);
        await(20);

        assertTrue(server.isLoggedIn(ACCOUNT));
    }
}
