package belvevan.blogspot.com.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.google.android.vending.licensing.PreferenceObfuscator;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.search.FlagTerm;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.db.SimpleCacheProvider;
import belvevan.blogspot.com.gmail.OAuth2Authenticator;
import unnamed.CallerPrefs;
import unnamed.GmailImapMonitor;
import unnamed.ImapIntentService;
import unnamed.Logger;
import unnamed.MailWorker;
import unnamed.StringUtils2;
import unnamed.WakeLockUtil;

/**
 * The Gmail check: logs in to the account's IMAP inbox (OAuth2 token or app password), or reads its
 * chosen labels instead, and hands each unread mail of the last day that it has not handed on before
 * to MailWorker, which speaks it. The store stays open for the next check until a CLEANUP_EXTRA
 * start closes it.
 */
public class ImapWakefulService extends ImapIntentService {

    public static final String ACCT_EXTRA = "belvevan.blogspot.com.services.ACCT_EXTRA";
    public static final String CLEANUP_EXTRA = "belvevan.blogspot.com.services.CLEANUP_EXTRA";
    public static final String LISTENER_EXTRA = "belvevan.blogspot.com.services.LISTENER_EXTRA";
    /** The chosen labels of an account, a string set under this prefix and the account. */
    public static final String LABELS_KEY = "gmail-labels-";

    static final String HOST = "imap.gmail.com";
    static final int PORT = 993;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static final Map<String, Store> stores = new ConcurrentHashMap<String, Store>();

    public ImapWakefulService() {
        super("ImapWakefulService");
    }

    @Override
    public void handleIntentWork(Intent intent) {
        handle(getApplicationContext(), intent.getStringExtra(ACCT_EXTRA), intent.getStringExtra(CLEANUP_EXTRA),
                intent.getStringExtra(LISTENER_EXTRA));
    }

    /** What a start asks for: close the stores, check every enabled account, or check one. */
    static void handle(Context context, String account, String cleanup, String listener) {
        if ("true".equals(cleanup)) {
            closeAll();
        } else if ("true".equals(listener)) {
            for (String enabled : GmailImapMonitor.getEnabledAccounts(context)) {
                checkAccount(context, enabled);
            }
        } else if (!StringUtils2.isBlank(account)) {
            checkAccount(context, account.trim());
        }
    }

    static synchronized void closeAll() {
        for (Store store : stores.values()) {
            try {
                store.close();
            } catch (MessagingException e) {
                Logger.error("closing IMAP store", e);
            }
        }
        stores.clear();
    }

    private static Store login(Context context, String account) throws MessagingException {
        SharedPreferences prefs = CallerPrefs.getPreferences(context);
        PreferenceObfuscator secrets = CallerPrefs.createObfuscator(context, CallerPrefs.getFallbackSecret(context));
        if (prefs.getBoolean("enabled-oauth-" + account, false)) {
            return OAuth2Authenticator.connectToImap(HOST, PORT, account, secrets.getString("oauth-" + account, ""));
        }
        Store store = Session.getInstance(new Properties(System.getProperties())).getStore("gimaps");
        store.connect(HOST, PORT, account, secrets.getString(account, ""));
        return store;
    }

    /**
     * The folders to check: the labels chosen in ImapGoogleAccountChooser while
     * SHOW_FILTER_BY_LABEL_WHITELIST is on, else INBOX.
     */
    static Set<String> folders(Context context, String account) {
        SharedPreferences prefs = CallerPrefs.getPreferences(context);
        Set<String> labels = prefs.getBoolean(context.getString(R.string.SHOW_FILTER_BY_LABEL_WHITELIST), false)
                ? prefs.getStringSet(LABELS_KEY + account, null) : null;
        return labels == null || labels.isEmpty() ? Collections.singleton("INBOX") : labels;
    }

    static synchronized void checkAccount(Context context, String account) {
        Logger.debug("IMAP check: " + account);
        Folder folder = null;
        try {
            Store store = stores.get(account);
            if (store == null || !store.isConnected()) {
                store = login(context, account);
                stores.put(account, store);
            }
            long since = System.currentTimeMillis() - DAY_MS;
            for (String name : folders(context, account)) {
                folder = store.getFolder(name);
                if (!folder.exists()) {
                    continue;
                }
                folder.open(Folder.READ_ONLY);
                for (Message message : folder.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false))) {
                    Date received = message.getReceivedDate() != null ? message.getReceivedDate() : message.getSentDate();
                    if (received != null && received.getTime() < since) {
                        continue;
                    }
                    String[] ids = message.getHeader("Message-ID");
                    String id = ids != null && ids.length > 0 ? ids[0] : account + "/" + message.getMessageNumber();
                    ContentValues seen = new ContentValues();
                    seen.put("_acct", account);
                    seen.put("_type", 3);
                    seen.put("_key", id);
                    SimpleCacheProvider.Cache.prepare(seen);
                    if (SimpleCacheProvider.Cache.exists(context, seen)) {
                        continue;
                    }
                    context.getContentResolver().insert(SimpleCacheProvider.Cache.CONTENT_URI, seen);
                    speak(context, account, id, message);
                }
                folder.close(false);
            }
        } catch (MessagingException e) {
            Logger.error("IMAP check failed for " + account, e);
            Store broken = stores.remove(account);
            if (broken != null) {
                try {
                    broken.close();
                } catch (MessagingException ignored) {
                }
            }
        } catch (IOException e) {
            Logger.error("IMAP message unreadable for " + account, e);
        } finally {
            if (folder != null && folder.isOpen()) {
                try {
                    folder.close(false);
                } catch (MessagingException ignored) {
                }
            }
        }
    }

    /** Hands the mail to MailWorker's Gmail branch, on this thread. */
    private static void speak(Context context, String account, String id, Message message)
            throws MessagingException, IOException {
        Address[] from = message.getFrom();
        InternetAddress sender = from != null && from.length > 0 && from[0] instanceof InternetAddress
                ? (InternetAddress) from[0] : null;
        String body = text(message);
        Intent mail = new Intent();
        mail.putExtra("belvevan.blogspot.com.gmail.my_addr", account);
        mail.putExtra("belvevan.blogspot.com.gmail.from",
                sender == null ? "" : (sender.getPersonal() != null ? sender.getPersonal() : sender.getAddress()));
        mail.putExtra("belvevan.blogspot.com.gmail.from_address", sender == null ? "" : sender.getAddress());
        mail.putExtra("belvevan.blogspot.com.gmail.subject", message.getSubject());
        mail.putExtra("belvevan.blogspot.com.gmail.snippet", body.length() > 100 ? body.substring(0, 100) : body);
        mail.putExtra("belvevan.blogspot.com.gmail.body", body);
        mail.putExtra("belvevan.blogspot.com.gmail.msgid", id);
        PowerManager.WakeLock lock = WakeLockUtil.acquireWakeLock(context, "GmailMailTask",
                PowerManager.PARTIAL_WAKE_LOCK, false);
        new MailWorker(mail, context, lock).run();
    }

    /** The first plain-text part of the mail, or "". */
    private static String text(Part part) throws MessagingException, IOException {
        if (part.isMimeType("text/plain")) {
            Object content = part.getContent();
            return content == null ? "" : content.toString().trim();
        }
        if (part.isMimeType("multipart/*")) {
            Multipart parts = (Multipart) part.getContent();
            for (int i = 0; i < parts.getCount(); i++) {
                String text = text(parts.getBodyPart(i));
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }
}
