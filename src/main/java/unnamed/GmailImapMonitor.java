/*
 * Turns Gmail activity for the enabled accounts into mail checks. start gathers the enabled
 * accounts and keys them by trimmed name in accountMap. When labels are readable it registers a
 * LabelContentObserver per account on the Gmail labels URI; otherwise it relies on MailReceiver
 * catching provider-changed broadcasts. It then checks each account once. The observers and the
 * receiver read accountMap and labelObservers from the outer object and treat null maps as
 * stopped. performMailCheck starts IMAP services directly before Lollipop and schedules job 2
 * afterwards, and stop undoes the registrations and may schedule a cleanup run.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PersistableBundle;

import com.google.android.vending.licensing.PreferenceObfuscator;

import belvevan.blogspot.com.gmail.GmailContract;
import belvevan.blogspot.com.gmail.OAuth2Authenticator;
import belvevan.blogspot.com.services.GmailVoiceReplyService;
import belvevan.blogspot.com.services.ImapJobService;
import belvevan.blogspot.com.services.ImapWakefulService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches the configured Gmail accounts and triggers mail checks when
 * their labels change or Gmail reports new mail.
 */
public final class GmailImapMonitor {
    /**
     * Static lock guarding the additions to the account list built in getEnabledAccounts.
     */
    private static final Object listLock = new Object(); // synchronized access to accountList

    /**
     * Recreated on every start; label observers deliver onChange on this handler's thread.
     */
    public Handler handler;

    /**
     * Per-account observers keyed by trimmed account name; null before start, after stop, and
     * while there are no enabled accounts.
     */
    private Map<String, LabelContentObserver> labelObservers;
    private Map<String,MailAccount> accountMap;

    private MailReceiver receiver;

    public Context context;

    /** Set to true if we're running pre-Lollipop devices */
    public static final boolean isPreLollipop = (Logger.apiLevel < 21);

    /**
     * Only stores the context; nothing is registered or checked until start is called.
     */
    public GmailImapMonitor(final Context context) {
        OAuth2Authenticator.initialize();
        this.context = context;
    }

    /** Returns a list of the google account names that are configured for GMAIL IMAP */
    @SuppressWarnings("deprecation")
    public static List<String> getEnabledAccounts(Context context) {
        SharedPreferences prefs = CallerPrefs.getPreferences(context);
        List<String> accountList = new ArrayList<String>();
        PreferenceObfuscator obfuscatedPreferences;
        try {
            obfuscatedPreferences = CallerPrefs.createObfuscator(context, CallerPrefs.getFallbackSecret(context));
        } catch (RuntimeException e) {
            Logger.error("error getting obfuscatedPreferences!", e);
            return accountList;
        }
        List<String> accounts = Arrays.asList(ContactLookup.getGoogleAccountNames(context));

        for (String acct : accounts) {
            if (prefs.getBoolean("enabled-oauth-" + acct.trim(), false)) {
                obfuscatedPreferences.putString(acct.trim(), "");
                obfuscatedPreferences.commit();

                synchronized (listLock) {
                    accountList.add(acct.trim());
                }
                continue;
            }

            if (prefs.getBoolean("gmail-imap-usepass-" + acct.trim(), false) &&
                    !StringUtils2.isBlank(obfuscatedPreferences.getString(acct.trim(), ""))) {
                synchronized (listLock) {
                    accountList.add(acct.trim());
                }
            }
        }

        return accountList;
    }

    /**
     * Registers the receiver and label observers for all enabled accounts
     * and performs an initial mail check for each of them.
     */
    public final void start() {
        Logger.debug("starting GmailImapService");

        HandlerThread ht = new HandlerThread("");
        ht.start();
        // Each start creates and starts a fresh handler thread before tearing down the previous
        // registrations.
        handler = new Handler(ht.getLooper());
        // Restarting clears the maps, observers and receiver of the previous start first.
        if (accountMap != null || labelObservers != null) {
            // Passing false tears down the previous start without scheduling the cleanup work that
            // a full stop sends.
            stop(false);
        }
        receiver = new MailReceiver();

        final IntentFilter intentFilter = new IntentFilter();
        // When labels can't be read, the receiver listens for provider-changed broadcasts on the
        // content scheme with the gmail-ls authority. Otherwise the filter gets no action and the
        // label observers take over.
        if (! GmailContract.canReadLabels(context)) {
            intentFilter.addAction(Intent.ACTION_PROVIDER_CHANGED);
            intentFilter.addDataScheme("content");
            intentFilter.addDataAuthority("gmail-ls", null);
        }
        context.registerReceiver(receiver, intentFilter);


        List<String> accountList = getEnabledAccounts(context);
        // With no enabled accounts the maps stay null, so the receiver just registered returns
        // early on every broadcast and no check runs.
        if (accountList.isEmpty()) {
            return;
        }
        accountMap = new ConcurrentHashMap<String, MailAccount>();
        labelObservers = new ConcurrentHashMap<String, LabelContentObserver>();

        for (String acct : accountList) {
            if (! StringUtils2.isBlank(acct)) {
                MailAccount mailAcct = new MailAccount();
                mailAcct.account = acct;

                // The trimmed name is the key that the receiver and the observers look accounts up
                // by.
                accountMap.put(acct.trim(), mailAcct);

                if (GmailContract.canReadLabels(context)) {
                    LabelContentObserver lco = new LabelContentObserver(mailAcct.account.trim(), handler);
                    // Watching descendants as well means a change to any individual label under
                    // the account's labels URI also reaches onChange.
                    context.getContentResolver().registerContentObserver(GmailContract.Labels.getLabelsUri(lco.account), true, lco);
                    labelObservers.put(mailAcct.account.trim(), lco);
                }
            }
        }

        // One try covers the whole loop, so an exception stops the remaining initial checks and is
        // only logged.
        try {
            for (final MailAccount ma : accountMap.values()) {
                performMailCheck(ma);
            }
        } catch (Exception e) {
            Logger.error("Error constructing a gmail observer", e);
        }
    }

    /**
     * Starts the account's mail check: the IMAP service before Lollipop; after, the IMAP job (id 2),
     * which checks every enabled account, so that a later account's job replaces none.
     */
    protected final void performMailCheck(final MailAccount acct) {
        Logger.verbose("performMailCheck: " + acct.account);
        if (acct != null) {
            // Before Lollipop each check starts the wake-locked IMAP service for this account plus
            // the voice-reply service. From Lollipop on, the job's zero override deadline lets it
            // run without waiting on other conditions.
            if (isPreLollipop) {
                Intent gmailSvcIntent = new Intent(context, ImapWakefulService.class);
                gmailSvcIntent.putExtra("belvevan.blogspot.com.services.ACCT_EXTRA", acct.account);
                ImapWakefulService.startWithWakeLock(context, gmailSvcIntent);

                Intent voiceReplySvcIntent = new Intent(context, GmailVoiceReplyService.class);
                GmailVoiceReplyService.startWithWakeLock(context, voiceReplySvcIntent);
            } else {
                PersistableBundle extras = new PersistableBundle();
                extras.putString(ImapWakefulService.LISTENER_EXTRA, "true");
                ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(
                        new JobInfo.Builder(2, new ComponentName(context, ImapJobService.class))
                                .setExtras(extras)
                                .setOverrideDeadline(0)
                                .build());
            }
        }
    }

    /**
     * Registrations are released only when present and their fields are nulled, so a repeated call
     * unregisters nothing twice. A true argument also asks the IMAP side to clean up.
     */
    public final void stop(final boolean shouldCleanup) {
        if (accountMap != null) {
            accountMap.clear();
        }
        accountMap = null;

        if (labelObservers != null) {
            for (LabelContentObserver lco : labelObservers.values()) {
                Logger.debug("Unloading: " + lco);
                // A failing unregister is logged and the loop goes on, so one observer can't keep
                // the others registered.
                try {
                    context.getContentResolver().unregisterContentObserver(lco);
                } catch (RuntimeException e) {
                    Logger.error("", e);
                }
            }
            labelObservers.clear();
            labelObservers = null;
        }

        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                // ignore
            }
            receiver = null;
        }

        // The cleanup flag goes to the wake-locked service before Lollipop. Afterwards it goes to
        // job id 2, and scheduling that id replaces any pending check job.
        if (shouldCleanup) {
            if (isPreLollipop) {
                Intent gmailSvcIntent = new Intent(context, ImapWakefulService.class);
                gmailSvcIntent.putExtra("belvevan.blogspot.com.services.CLEANUP_EXTRA", "true");
                ImapWakefulService.startWithWakeLock(context, gmailSvcIntent);
            } else {
                PersistableBundle extras = new PersistableBundle();
                extras.putString("belvevan.blogspot.com.services.CLEANUP_EXTRA", "true");
                JobScheduler jobScheduler =
                        (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(new JobInfo.Builder(2,
                        new ComponentName(context, ImapJobService.class))
                        .setExtras(extras)
                        .build());
            }
        }
    }

    /**
     * Holds the account name, which toString returns as is.
     */
    final class MailAccount {
        String account = "";

        @Override
        public final String toString() {
            return account;
        }
    }

    final class MailReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }

            // Both maps being null means start found no accounts or stop has run, so broadcasts
            // are ignored.
            if (accountMap == null && labelObservers == null) {
                // no accounts to check
                return;
            }

            if (StringUtils2.equals(Intent.ACTION_PROVIDER_CHANGED, intent.getAction())) {
                String account = intent.getStringExtra("account");
                if (account == null) {
                    return;
                }

                // A check runs only when the broadcast carries the account, has getAttention set
                // and a count above zero. For example, a count of 0 or a missing count is ignored.
                boolean getAttention = intent.getBooleanExtra("getAttention", false);
                int c = 0;
                if (intent.hasExtra("count")) {
                    c = intent.getIntExtra("count", 0);
                }
                Logger.info(String.format("gmail service c(%d) getAttention(%s) ",
                        c, getAttention));

                if (getAttention && c > 0) {
                    if (accountMap.containsKey(account.trim())) {
                        // The key check uses the trimmed name but the lookup does not; a null
                        // result is simply skipped.
                        MailAccount acct = accountMap.get(account);
                        if (acct != null) {
                            performMailCheck(acct);
                        }
                    }
                }
            }
        }
    }

    final class LabelContentObserver extends ContentObserver {
        String account;
        /**
         * Time of the last accepted change in epoch milliseconds; 0 lets the first change through.
         */
        private long lastTriggered = 0;

        public LabelContentObserver(String account, Handler handler) {
            super(handler);
            this.account = account;
        }

        @Override
        public final void onChange(boolean selfChange) {
            Logger.debug("LabelContentObserver");

            final long now = System.currentTimeMillis();
            // Changes are throttled per observer to about one check per five seconds. After a
            // check at 10000, a change at 13000 gives 8000 > 10000, which is false, so it is
            // skipped. At 15001, 10001 > 10000 holds and a new check runs. The time is recorded
            // even when the account is no longer in the map.
            if (now - 5000L > lastTriggered) {
                if (accountMap != null) {
                    if (accountMap.containsKey(account)) {
                        MailAccount acct = accountMap.get(account);
                        if (acct != null) {
                            Logger.debug("-> " + account);
                            performMailCheck(acct);
                        }
                    }
                }
                // update our last triggered time
                lastTriggered = now;
            } else {
                Logger.debug("lastTriggered < 5 seconds ago ...");
            }
        }
        @Override
        public final String toString() {
            return "LCO;" + account;
        }
    }
}
