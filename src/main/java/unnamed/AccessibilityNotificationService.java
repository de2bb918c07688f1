package unnamed;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import belvevan.blogspot.com.MainApp;
import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;
import belvevan.blogspot.com.activities.AccessibilityChooserActivity;
import belvevan.blogspot.com.db.OtherAppsWhiteAndBlacklistProvider;
import belvevan.blogspot.com.db.SimpleCacheProvider;
import belvevan.blogspot.com.services.EnchancedCallerIDService;
import belvevan.blogspot.com.services.ImapWakefulService;
import belvevan.blogspot.com.sms.provider.ShorthandProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An AccessibilityService which monitors notifications of the selected
 * apps; matching messages are then added to the speech queue.
 */
public class AccessibilityNotificationService extends AccessibilityService {
    /**
     * Matches valid java.util.Formatter specifiers.  Format specifiers
     * look like:
     *
     * <pre>
     * %[argument_index$][flags][width][.precision][t]conversion
     * </pre>
     *
     * The regular expression is intended to be used with
     * {@code Matcher.find(int)} on the target string.  The following
     * capturing groups are defined.
     *
     * <ul>
     *
     * <li> Group 0 (the entire expression): A format specifier </li>
     *
     * <li> Group 1: The argument index as described by the first part of this
     * pattern, including the trailing {@code $}, not including the leading
     * {@code %} </li>
     *
     * <li> Group 2: The format flags as described by the second part of this
     * pattern, not including the leading {@code %} </li>
     *
     * <li> Group 3: The width part of the pattern </li>
     *
     * <li> Group 4: The precision part of the pattern, not including the
     * leading {@code .}</li>
     *
     * <li> Group 5: The {@code t} flag indicating that the following
     * conversion applies to a date/time </li>
     *
     * <li> Group 6: The conversion, which follows the leading {@code %} and any
     * of the previous groups, and which includes a single character as
     * described by the fifth part of this pattern </li>
     *
     * </ul>
     */
    private static final Pattern FORMAT_SPECIFIER =
        Pattern.compile("%(\\d+\\$)?" + "([-#+ 0,(\\<]*)?" + "(\\d+)?"
                        + "(\\.\\d+)?" + "([tT])?"
                        + "([a-zA-Z%])");

    /**
     * Returns true if the string holds at least one specifier; the builder is never used.
     */
    public static boolean hasFormatSpecifier(String stringFormat) {
        StringBuilder jsb = new StringBuilder();
        Matcher m = FORMAT_SPECIFIER.matcher(stringFormat);
        return m.find();
    }

    // whether we need to initialize, used to detect error condition
    public static boolean needsInit = true;

    private Handler handler;
    private Map<String, String> appMap;

    /**
     * Builds a fresh lookup of selected package names and a new background handler thread, then
     * clears needsInit.
     */
    private synchronized void initAppMap() {
        Logger.info("initAppMap");

        appMap = new ConcurrentHashMap<String, String>();
        String[] apps = getSelectedApps(this);
        if (apps != null) {
            for (String str : apps) {
                if (!StringUtils2.isBlank(str)) {
                    appMap.put(str, str);
                }
            }
        }

        HandlerThread ht = new HandlerThread("");
        ht.start();
        handler = new Handler(ht.getLooper());

        needsInit = false;
    }

    /** Returns a list of apps that we should get notifications for */
    public static String[] getSelectedApps(final Context context) {
        SharedPreferences prefs = CallerPrefs.getPreferences(context);
        String apps = prefs.getString(context.getString(R.string.ACCESSIBILITY_SELECTED_APPS), "");
        if (!StringUtils2.isBlank(apps)) {
            // The preference holds package names separated by semicolons; blank entries are
            // skipped later in initAppMap.
            String[] appArr = apps.split(";");
            if (appArr != null) {
                return appArr;
            }
        }
        return new String[0];
    }

    /**
     * Accessibility Events are received here.  Notifications of the selected
     * apps are handed to a {@link NotificationProcessorThread}.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null) {
            Logger.debug("null event");
            return;
        }

        final String className = EnchancedCallerIDService.class.getName();
        if (StringUtils2.isServiceRunning(getApplicationContext(), className)) {
            // From API 19 on, events are ignored while the caller ID service runs.
            if (Logger.apiLevel >= 19) {
                Logger.debug("Accessibility listener is enabled when it shouldn't be.");
                return;
            }

            // init / revalidate if we haven't initialized or if we're out
            // of sync with the preferences
            if (appMap == null || needsInit) {
                // needsInit is static, so a destroyed instance forces the next event to rebuild
                // the map.
                initAppMap();
            }

            if (! CallerPrefs.getPreferences(getApplicationContext())
                    .getBoolean(getResources().getString(R.string.ENABLE_ACCESSIBILITY), false)) {
                return;
            }

            int type = event.getEventType();
            if (type == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
                Notification notification = null;
                Parcelable evt = event.getParcelableData();
                if (evt instanceof Notification) {
                    notification = (Notification) evt;
                }

                // Gmail and Inbox notifications start the IMAP service whether or not those apps
                // are selected.
                if (!StringUtils2.isBlank(event.getPackageName()) &&
                        (StringUtils2.equals(event.getPackageName(), "com.google.android.apps.inbox") ||
                        StringUtils2.equals(event.getPackageName(), "com.google.android.gm"))){
                    Intent gmailSvcIntent = new Intent(this, ImapWakefulService.class);
                    gmailSvcIntent.putExtra("belvevan.blogspot.com.services.LISTENER_EXTRA", "true");
                    ImapWakefulService.startWithWakeLock(this, gmailSvcIntent);
                }

                if (appMap.containsKey(event.getPackageName())) {
                    // Each matching notification gets its own thread; prefers the application
                    // context, falling back to this service.
                    new NotificationProcessorThread(MainApp.getInstance() == null ?
                            this : MainApp.getInstance(), event.getPackageName(), event.getText(), notification).start();
                }
            }
            return;
        }

        Logger.warn("Notification event obtained but ecid is not running ...");
    }

    public static final class NotificationProcessorThread extends Thread {
        CharSequence text;
        List<CharSequence> messages;
        String packageName;
        Notification notification;
        Context context;

        public NotificationProcessorThread(Context context, CharSequence pkg, List<CharSequence> msgs, Notification notification) {
            // A blank package name becomes "", which run() rejects further down.
            this.packageName = StringUtils2.isBlank(pkg) ? "" : String.valueOf(pkg);
            this.messages = msgs == null ? new ArrayList<CharSequence>() : msgs;

            this.notification = notification;
            this.context = context;

            // set a default
            this.text = "";
            if (notification != null) {
                // Ticker text takes priority; event text is used only when it is blank.
                this.text = StringUtils2.isBlank(notification.tickerText) ? "" : notification.tickerText;
            }
        }

        /**
         * Plain substring test, not a regex; true means the message should be dropped.
         */
        private boolean matchesFilter(String msg, String filterPattern) {
            if (msg.contains(filterPattern)) {
                Logger.info("ignoring message due to filter!");
                return true;
            }

            return false;
        }

        @Override
        public final void run() {
            SharedPreferences prefs = CallerPrefs.getPreferences(context);

            // make sure we want to allow, or deny, if we're on a call
            boolean doQueueWhileOnCall = prefs.getBoolean(context.getResources()
                    .getString(R.string.ACCESSIBILITY_DO_QUEUE_WHILE_ON_CALL), true);

            /* bluetooth considerations */
            boolean isHeadsetConnected = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                    .isWiredHeadsetOn();

            // True when headset-only is set either globally or for this package.
            boolean doOnlyOnHeadsetOnBluetooth =
                    prefs.getBoolean(context.getString(R.string.BLUETOOTH_ACCESSIBILITY), false) ||
                    prefs.getBoolean("other-apps-headset-only-" +
                            packageName.trim(), false) ? true : false;

            if (doOnlyOnHeadsetOnBluetooth &&
                    ! isHeadsetConnected &&
                    ! HeadsetUtils.isBluetoothHeadsetConnected(context) &&
                    ! HeadsetUtils.isBluetoothAudioConnected(context)) {
                // skip as we don't want to handle when
                // bluetooth/headset is not enabled
                Logger.debug("Headset only and no headset connected (ACCESSIBILITY)");
                return;
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (! doQueueWhileOnCall &&
                    tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                // skip event(s) while we are on a call
                return;
            }

            // get rules if necessary
            boolean isEnabledShorthand = prefs.getBoolean(context.getString(R.string.ACCESSIBILITY_ENABLE_FILTER), false);
            List<FilterRule> rules = new ArrayList<FilterRule>();
            if (isEnabledShorthand) {
                try {
                    rules = ShorthandProvider.getFilterRules(context);
                } catch (Exception e) {
                    // ignore
                }
            }

            // we allow fetch for black / whitelists regardless

            // get the intended Blacklist for this app
            List<FilterRule> blacklistRules = new ArrayList<FilterRule>();
            try {
                blacklistRules = OtherAppsWhiteAndBlacklistProvider.Lists.getRules(context, packageName, true);
            } catch (Exception e) {
                // ignore
            }

            // get indended whitelist for this app
            List<FilterRule> whitelistRules = new ArrayList<FilterRule>();
            try {
                whitelistRules = OtherAppsWhiteAndBlacklistProvider.Lists.getRules(context, packageName, false);
            } catch (Exception e) {
                // ignore
            }

            // Drop out if they won't let us get an instance
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                Logger.debug("can't get an instance of the package manager ...");
                return;
            }

            // Drop out if the package name is blank
            if (StringUtils2.isBlank(packageName)) {
                Logger.debug("blank PKG name ...");
                return;
            }

            // try to get the application name
            String appName = packageName;
            try {
                appName = "" + packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }

            // grab first non-blank line of chars
            String msgStr = "";
            if (!StringUtils2.isBlank(text)) {
                msgStr += text;
            } else if (messages != null) {
                // Only the first non-blank line of event text is used.
                for (CharSequence s : messages) {
                    if (!StringUtils2.isBlank(s)) {
                        msgStr += String.valueOf(s);
                        break;
                    }
                }
            }

            /* Ignore handling ... */
            // bit flags: 65536 checks the application name, 4096 the ticker text
            int ignoreWhen = prefs.getInt("ignore-when-" + packageName, 0);
            if (ignoreWhen != 0) {
                if (AccessibilityChooserActivity.isEmptyAndIgnored(appName, ignoreWhen, 65536)) {
                    Logger.debug("NAS: ignore when empty 65536");
                    return;
                }

                if (AccessibilityChooserActivity.isEmptyAndIgnored(text, ignoreWhen, 4096)) {
                    Logger.debug("NAS: ignore when empty 4096");
                    return;
                }
            }

            // determine if we need to drop out for duplicates
            if (shouldFilterDuplicate(context, packageName, msgStr, false)) {
                return;
            }

            // An empty whitelist lets every message through; a non-empty one requires at least one
            // regex match.
            if (!whitelistRules.isEmpty()) {
                boolean doesMatchWhitelist = false;
                for (FilterRule rule : whitelistRules) {
                    if (StringUtils2.matches(msgStr, rule.pattern)) {
                        doesMatchWhitelist = true;
                        break;
                    }
                }
                if (!doesMatchWhitelist) {
                    Logger.debug("Ignoring message (whitelist)!");
                    return;
                }
            }

            // Blacklist matching ignores case and is a substring test.
            for (FilterRule rule : blacklistRules) {
                if (matchesFilter(msgStr.toLowerCase(), rule.pattern.toLowerCase())) {
                    return;
                }
            }

            /* Check against filters loaded from provider */
            for (FilterRule rule : rules) {
                if (rule.caseSensitive) {
                    if (matchesFilter(msgStr, rule.pattern)) {
                        return;
                    }
                } else {
                    if (matchesFilter(msgStr.toLowerCase(), rule.pattern.toLowerCase())) {
                        return;
                    }
                }
            }

            // Detect what language to speak ...
            Locale locale = null;
            // Throws if MainApp has no instance.
            if (prefs.getBoolean(MainApp.getInstance().getResources()
                    .getString(R.string.ENABLE_AUTO_LANGUAGE_DETECTION), false)) {
                locale = LanguageDetector.detect(MainApp.getInstance(), msgStr);
            }

            // process shorthand?
            isEnabledShorthand = prefs.getBoolean(context.getResources().
                    getString(R.string.ACCESSIBILITY_ENABLE_SHORTHAND), false);
            List<FilterRule> shorthandRules = new ArrayList<FilterRule>();
            if (isEnabledShorthand) {
                try {
                    shorthandRules = ShorthandProvider.getShorthands(context);
                } catch (Exception e) {
                    // ignore
                }
            }

            String templateStr = prefs.getString("config-" + packageName, "");
            if (StringUtils2.isBlank(templateStr)) {
                templateStr = prefs.getString(context.getString(R.string.ACCESSIBILITY_MSG_PROCESSED),
                        context.getString(R.string.other_apps_what_to_say_def));
            }
            Logger.debug(String.format("ACCESS template: %s", templateStr));

            boolean doStripUrls = prefs.getBoolean(context.getString(R.string.ENABLE_URL_STRIPPING), false);
            String stripChars = prefs.getString(context.getString(R.string.MESSAGE_CHAR_STRIPPING), "");

            // The app name gets the same shorthand and stripping as the message.
            msgStr = StringUtils2.filterText(msgStr, isEnabledShorthand, shorthandRules, stripChars, doStripUrls);
            appName = StringUtils2.filterText(appName, isEnabledShorthand, shorthandRules, stripChars, doStripUrls);

            if (StringUtils2.isBlank(msgStr)) {
                // nothing to do!
                return;
            }

            int delayStartBy = 0;
            try {
                // A non-numeric delay falls back to 0.
                delayStartBy = Integer.parseInt(prefs.getString(
                        "other-apps-speech-delay-" + packageName, "0"));
            } catch (NumberFormatException e) {
                    // ignore
            }

            // The template gets the app name as the first argument and the message as the second;
            // the three empty strings fill any further specifiers. One that does not format (a
            // stray %) gives way to the default template.
            String text;
            try {
                text = String.format(templateStr, appName, msgStr, "", "", "");
            } catch (IllegalFormatException e) {
                text = String.format(context.getString(R.string.other_apps_what_to_say_def), appName, msgStr);
            }
            SmsItem item = new SmsItem(text, 1);
            // 9 marks items from other apps, the same type used for the duplicate cache.
            item.type = 9;

            // for preferences display / settings, save the name to something sane
            item.setSenderAddress(packageName);
            item.ttsLocale = locale;

            Intent i = new Intent();
            i.setAction("belvevan.blogspot.com.receivers.ACCESSIBILITY");
            i.putExtra("sms_item_string", ObjectSerializer.serialize(item));
            i.setExtrasClassLoader(SmsItem.class.getClassLoader());
            SpeechScheduler.schedule(context, delayStartBy, i);

            // Analytics
            Analytics.trackEvent(context,
                    SmsItem.getTypeName(9),
                    SmsItem.getTypeName(9),
                    packageName, 1);
            return;
        }
    }

    /**
     * return true if we need to dismiss!
     * @param context the application context
     * @param pkg is the package that is off putting the notification
     * @param title is similar to the contents for the notification; can be null
     * @param isWearableExtender is similar to if we have an extended notification
     */
    public static synchronized boolean shouldFilterDuplicate(final Context context,
            final String pkg, final CharSequence title, final boolean isWearableExtender) {
        SharedPreferences prefs = CallerPrefs.getPreferences(context);

        // if we disable filtering, then we can exit immediately
        if (!prefs.getBoolean("other-apps-filter-duplicates-" + pkg, false)) {
            return false;
        }

        if (isWearableExtender &&
                prefs.getBoolean("other-apps-filter-extended-" + pkg, false)) {
            Logger.debug("isWearableExtender ...");
            return true;
        }

        if (title == null) {
            return true;
        }

        ContentValues vals = new ContentValues();
        vals.put("_acct", pkg);
        vals.put("_type", 9);
        vals.put("_key", title.toString().trim());
        SimpleCacheProvider.Cache.prepare(vals);

        // process update ...
        Calendar expiryTime = Calendar.getInstance();
        // The cutoff is now minus 23 h 50 min; for example, at 12:00 it is 12:10 the day before.
        expiryTime.add(Calendar.HOUR, -24);
        expiryTime.add(Calendar.MINUTE, 10);
        vals.put("_timestamp", expiryTime.getTimeInMillis());

        final boolean isCached = SimpleCacheProvider.Cache.exists(context, vals);
        if (!isCached) {
            context.getContentResolver().insert(SimpleCacheProvider.Cache.CONTENT_URI, vals);
        }
        Logger.debug(String.format("NOT: %s - isCached(%s)", pkg, isCached));

        return isCached;
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        // Before Jelly Bean the event setup is done here in code.
        if (Logger.apiLevel < Build.VERSION_CODES.JELLY_BEAN) {
            AccessibilityServiceInfo info = new AccessibilityServiceInfo();
            // Set all events you want
            info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
            // Enable this to get notification ticker text.
            info.notificationTimeout = 100;
            // Set the type of feedback your service will provide.
            info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

            setServiceInfo(info);
        }
        initAppMap();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }

        // Makes the next event rebuild the app map and handler.
        AccessibilityNotificationService.needsInit = true; // re-initialize on the next event
    }
}
