/*
 * Turns one received email, identified by a content URI, into a spoken alert on a worker thread
 * that holds a wake lock. runTask reads the message preview and drops messages whose URI is
 * already in a shared TimedCache. It then applies the whitelist or blacklist setting, picks a
 * speech locale, truncates and filters the text, and fills a user-chosen template. The serialized
 * SmsItem goes in an Intent to SpeechScheduler with the configured delay. Any exception is logged,
 * and the cursor is closed when one was opened.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;
import belvevan.blogspot.com.sms.provider.ShorthandProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * This task is used to respond to on receipt of email messages from K-10
 * UI. It runs on its own thread.
 */
public final class MailProcessingTask extends WakeLockThread {

    private Uri mailUri;
    private Context context;
    /**
     * These defaults are replaced in the constructor, which can store null; subject is
     * null-checked before use.
     */
    private String sender = "";
    private String subject = "";
    private String acct = "";

    // This is to avoid processing the same email message twice or more
    private final static TimedCache processedCache = new TimedCache(60);

    public MailProcessingTask(Context context, String account, String sender, String subject, Uri uri, PowerManager.WakeLock lock) {
        super("KatMailWorkerTask Thread", lock);
        this.context = context;
        this.mailUri = uri;
        this.sender = sender;
        this.subject = subject;
        this.acct = account;
        // uri must be non-null: toString() here would throw before any processing.
        Logger.info(uri.toString());
    }

    @Override
    public final void runTask() {
        Cursor cursor = null;
        String addressString = null, fromName = null;

        try {
            // A null cursor makes moveToNext throw, and the outer catch only logs it.
            cursor = this.context.getContentResolver().query(this.mailUri, new String[] { "preview" }, null, null, null);

            while (cursor.moveToNext()) {
                // getColumnIndex finds the column by name; it is the only column requested in the
                // projection.
                String preview = cursor.getString(cursor.getColumnIndex("preview"));
                // Address and display name are parsed from the sender string passed in, not from
                // the cursor row.
                addressString = ContactLookup.extractEmailAddress(this.sender);
                fromName = ContactLookup.parseDisplayName(this.sender);

                // Check to make sure we didn't already process this email
                try {
                    // Lookup and insert sit under one lock on the static cache, so two tasks for
                    // the same URI cannot both pass; later rows of this cursor share the key and
                    // are skipped.
                    synchronized (MailProcessingTask.processedCache) {
                        if (MailProcessingTask.processedCache.get(this.mailUri.toString()) != null) {
                            Logger.info(String.format("message (%s) about '%s' already processed ... ", this.mailUri, this.subject));
                            continue;
                        }
                        MailProcessingTask.processedCache.put(this.mailUri.toString(), "");
                    }
                }
                catch (Exception e) {
                    Logger.error("Mail: couldn't add to cache!", e);
                    // still to go ahead and process the msg
                }
                // Nulls become empty strings, so filtering and formatting below never see null.
                fromName = (fromName == null) ? "" : fromName;
                addressString = (addressString == null) ? "" : addressString;

                this.subject = (this.subject == null) ? "" : this.subject.trim();
                preview = (preview == null) ? "" : preview.trim();

                SmsItem mailItem = new SmsItem();
                mailItem.type = 10;

                // check whitelist/blacklist
                SharedPreferences pref = CallerPrefs.getPreferences(this.context);
                mailItem.setSenderAddress(addressString);
                // With the whitelist on, an unlisted sender is dropped before the blacklist is
                // checked; a listed sender still goes through the blacklist check when that is
                // enabled.
                if (pref.getBoolean(this.context.getResources().getString(R.string.ENABLE_EMAIL_WHITELIST), false)
                        && !ContactLookup.isWhitelistedEmail(this.context, addressString, this.acct)) {
                    Logger.info(String.format("User has a email whitelist; '%s' is not on that list", addressString));
                    continue;
                } else if (pref.getBoolean(this.context.getResources().getString(R.string.ENABLE_EMAIL_BLACKLIST), false)
                        && ContactLookup.isBlacklistedEmail(this.context, addressString, this.acct)) {
                    Logger.info(String.format("User has a email blacklist; '%s' is blacklisted", addressString));
                    continue;
                }

                // A locale tied to the sender wins. Otherwise, if detection is enabled, the
                // preview is tried before the subject, and with neither result ttsLocale is left
                // untouched.
                Locale locale = StringUtils2.getSenderLocale(this.context, mailItem.senderAddress, true);
                if (locale != null) {
                    mailItem.ttsLocale = locale;
                }
                else if (pref.getBoolean(this.context.getResources().getString(R.string.ENABLE_AUTO_LANGUAGE_DETECTION), false)) {
                    locale = (!StringUtils2.isEmpty(preview)) ? LanguageDetector.detect(this.context, preview) : null;

                    if (locale == null && !StringUtils2.isEmpty(this.subject)) {
                        locale = LanguageDetector.detect(this.context, this.subject);
                    }
                    if (locale != null) {
                        mailItem.ttsLocale = locale;
                    }
                }

                // check to see if users wants to use shorthand
                boolean useShort = pref.getBoolean(this.context.getResources().getString(R.string.KAT_ENABLE_SHORTHAND), false);
                List<FilterRule> lexicon = new ArrayList<FilterRule>();
                if (useShort) {
                    try {
                        // Any failure loading shorthands falls back to an empty lexicon instead of
                        // dropping the message.
                        lexicon = ShorthandProvider.getShorthands(this.context);
                    } catch (Exception e) {
                        lexicon = new ArrayList<FilterRule>();
                    }
                }

                // check settings
                boolean readNameOnly = pref.getBoolean(this.context.getResources().getString(R.string.READ_KAT_NAME_ONLY), false);
                boolean readOverview = pref.getBoolean(this.context.getResources().getString(R.string.KAT_READ_OVERVIEW), false);
                // These flags are independent booleans; when several are set, the template branch
                // below picks one by precedence.
                boolean readWholeMsg = pref.getBoolean(this.context.getResources().getString(R.string.KAT_READ_WHOLE_MSG), false);

                // get the email message overview size
                int maxLength = 0;
                String body = preview;
                if (readOverview) {
                    try {
                        // The word limit defaults to 40, an unparsable value also gives 40, and 0
                        // or less turns truncation off.
                        String sSize = pref.getString(this.context.getResources().getString(R.string.K9_OVERVIEW_LENGTH), "40");
                        maxLength = Integer.parseInt(sSize);
                    } catch (Exception e) {
                        maxLength = 40;
                    }
                    if (maxLength > 0) {
                        StringTokenizer tkn = new StringTokenizer(body);
                        // Keeps the first maxLength words joined by single spaces, with a trailing
                        // space: maxLength 3 and "a b c d" give "a b c ". With exactly 3 words the
                        // break is never reached, so body stays the full preview.
                        if (maxLength <= tkn.countTokens()) {
                            StringBuilder sb = new StringBuilder();
                            int cnt = 1;

                            while (tkn.hasMoreTokens()){
                                if (cnt++ > maxLength) {
                                    // we've seen enough tokens,
                                    // lets break out
                                    body = sb.toString();
                                    break;
                                }
                                sb.append(tkn.nextToken()).append(" ");
                            }
                        }
                    }
                }

                String name;
                // use the first name only if the user wants it and the lookup found more than the address
                if (!pref.getBoolean(this.context.getResources().getString(R.string.KAT_FIRST_NAME_ONLY), false) || StringUtils2.equalsIgnoreCase(name = ContactLookup.getFirstNameByEmail(this.context, addressString), addressString)) {
                    name = fromName;
                }

                boolean removeUrls = pref.getBoolean(this.context.getString(R.string.ENABLE_URL_STRIPPING), false);
                String msgStrippingChars = pref.getString(this.context.getString(R.string.MESSAGE_CHAR_STRIPPING), "");

                // filter name, subject description
                body = StringUtils2.filterText(body, useShort, lexicon, msgStrippingChars, removeUrls);
                this.subject = StringUtils2.filterText(this.subject, useShort, lexicon, msgStrippingChars, removeUrls);
                // URL stripping is never applied to the name.
                name = StringUtils2.filterText(name, useShort, lexicon, msgStrippingChars, false);

                // filter other user-configured information
                if (((readOverview || readWholeMsg) && useShort)) {
                    body = StringUtils2.filterText(body, useShort, lexicon, msgStrippingChars, removeUrls);
                }

                String formattedMsg = "";

                // Name-only takes precedence over overview, which takes precedence over
                // whole-message. Templates come from preferences with resource defaults; a stored
                // template with more %s than the arguments given makes String.format throw, and
                // the outer catch drops the message.
                if (readNameOnly) {
                    // 'Name-only' settings
                    formattedMsg = pref.getString(this.context.getResources().getString(R.string.KAT_NAME_ONLY_PROCESSED),
                            this.context.getResources().getString(R.string.gmail_msg_name));
                    formattedMsg = String.format(formattedMsg, name);
                }
                else if (readOverview) {
                    // 'Name, Subject and Overview' settings
                    formattedMsg = pref.getString(this.context.getResources().getString(R.string.KAT_NAME_SUBJECT_OVERVIEW_PROCESSED),
                            this.context.getResources().getString(R.string.gmail_msg__name_subject_overview));
                    formattedMsg = String.format(formattedMsg, name, this.subject, body);
                }
                else if (readWholeMsg) {
                    // 'Whole Parsed Message' settings
                    formattedMsg = pref.getString(this.context.getResources().getString(R.string.KAT_NAME_SUBJECT_OVERVIEW_PROCESSED),
                            this.context.getResources().getString(R.string.gmail_msg__name_subject_overview));
                    // Shares the overview template key, but body here is the whole filtered
                    // preview, because truncation runs only when readOverview is set and that case
                    // is handled above.
                    formattedMsg = String.format(formattedMsg, name, this.subject, body);
                }
                else {
                    // 'Default' settings
                    formattedMsg = pref.getString(this.context.getResources().getString(R.string.KAT_NAME_SUBJECT_PROCESSED),
                            this.context.getResources().getString(R.string.gmail_msg_name_subject));
                    formattedMsg = String.format(formattedMsg, name, this.subject);
                }
                mailItem.setText(formattedMsg);

                mailItem.subject = name;
                mailItem.subject = this.subject;

                Logger.debug(String.format("Mail alert%s: %s", "(K-@)", mailItem));

                // build the intent that carries the serialized mail item
                Intent servIntent = new Intent();
                servIntent.setAction("belvevan.blogspot.com.gmail.MAIL");
                servIntent.putExtra("sms_item_string", ObjectSerializer.serialize(mailItem));
                // The item travels as a serialized string extra; the class loader set here is the
                // one SmsItem was loaded with.
                servIntent.setExtrasClassLoader(SmsItem.class.getClassLoader());

                Context con = this.context;
                if (con != null) {
                    // schedule the speech after the user defined delay
                    int delay;
                    try {
                        // The delay setting defaults to "0", and a non-numeric value also gives 0;
                        // it is passed to SpeechScheduler unchanged.
                        String delaySetting = pref.getString(this.context.getResources().getString(R.string.KAT_SPEECH_DELAY), "0");
                        delay = Integer.parseInt(delaySetting);
                    }
                    catch (NumberFormatException e) {
                        delay = 0;
                    }
                    SpeechScheduler.schedule(con, delay, servIntent);
                }

            }
        }
        catch (Exception e) {
            Logger.error("Exception raised while processing K-10...", e);
        }
        finally {
            // Runs after success or failure; the null check covers a failed query.
            if (cursor != null)
                cursor.close();
        }
    }
}
