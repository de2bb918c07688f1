/*
 * Turns an incoming mail intent into a spoken alert for either K9-style clients (K9 or Kaiten) or
 * Gmail. The constructor reads the client flags from the intent extras. runTask then reads the
 * message fields and picks its preferences by client. For K9-style mail it can replace the text
 * with the provider's stored preview. It shortens or keeps the body, filters the text, fills in a
 * user-chosen format string, and serializes the resulting SmsItem into an intent for
 * SpeechScheduler.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;
import belvevan.blogspot.com.activities.GmailVoiceRecognitionAccountChooser;
import belvevan.blogspot.com.db.EmailWhitelistProvider;
import belvevan.blogspot.com.sms.provider.ShorthandProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public final class MailWorker extends WakeLockThread {

    public static String k9Authority = "com.fsck.k9.messageprovider";
    public static String k10AdsAuthority = "com.kaitenmail.adsupported.messageprovider";
    public static String kaitenAuthority = "com.kaitenmail.messageprovider";
    public static String inboxUriFormat = "content://%s/inbox_messages/";

    Context context;
    Bundle extras;
    /**
     * Client flags taken from the extras in the constructor; every later choice between K9 and
     * Gmail preferences reads isK9.
     */
    boolean isK9 = false, isK10 = false, isK10Ads = false;
    public MailWorker(Intent intent, Context context, PowerManager.WakeLock wakeLock)
    {
        super("MailService Worker Thread",wakeLock);
        this.extras = intent.getExtras();
        this.context = context;
        if (extras == null)
            return;     // runTask then returns quietly
        if (extras.getBoolean("belvevan.blogspot.com.k9", false))
            isK9 = true;
        // The k10 flag also sets isK9, so Kaiten mail takes every K9 branch, and only the provider
        // authority differs; isK10Ads is read only here.
        if (extras.getBoolean("belvevan.blogspot.com.k10", false))
        {
            isK10 = true;
            isK9 = true;
            isK10Ads = extras.getBoolean("belvevan.blogspot.com.k10Ads", false);
        }
    }


    @Override
    public final void runTask() {
        // Null extras leave the flags false and produce no alert at all.
        if (this.extras == null)
            return;

        String addr = extras.getString("belvevan.blogspot.com.gmail.my_addr");
        String from = extras.getString("belvevan.blogspot.com.gmail.from");
        String fromAddr = extras.getString("belvevan.blogspot.com.gmail.from_address");
        String subject = extras.getString("belvevan.blogspot.com.gmail.subject");
        String snippet = extras.getString("belvevan.blogspot.com.gmail.snippet");
        String body = extras.getString("belvevan.blogspot.com.gmail.body");
        String msgId = extras.getString("belvevan.blogspot.com.gmail.msgid");

        // Missing extras become empty strings so the trims, tokenizing and String.format calls
        // below never see null; from, fromAddr and addr are not trimmed.
        from = from == null ? "" : from;
        fromAddr = fromAddr == null ? "" : fromAddr;
        subject = subject == null ? "" : subject.trim();
        snippet = snippet == null ? "" : snippet.trim();
        body = body == null ? "" : body.trim();
        addr = addr == null ? "" : addr;

        SmsItem item = new SmsItem();

        if (! StringUtils2.isEmpty(msgId)) {
            item.emailMessageId = msgId;
        }

        if (isK9)
            item.type = 2;  // K9 mail
        else    //its Gmail
            item.type = 3;

        SharedPreferences prefs = CallerPrefs.getPreferences(this.context);
        // Voice reply is decided only for Gmail; for K9-style mail doVoiceReply is not set here.
        if (! isK9)
        {
            // smsEnabled holds the contacts-only setting, not a general switch.
            boolean smsEnabled  = prefs.getBoolean(this.context.getString(R.string.GMAIL_VOICE_REPLY_CONTACTS_ONLY),false);
            boolean isEnabled   = prefs.getBoolean(this.context.getString(R.string.GMAIL_VOICE_REPLY), false)
                                  && GmailVoiceRecognitionAccountChooser.isAccountEnabled(this.context,addr);

            // Voice reply needs the global switch and this account enabled; with contacts-only on,
            // a sender that ContactLookup doesn't find as an email contact turns it back off, e.g.
            // enabled=true, contacts-only=true, unknown sender gives doVoiceReply=false plus a log
            // line.
            if (  isEnabled
                  &&  smsEnabled
                  && ! ContactLookup.hasEmailContact(this.context, fromAddr))            {
                Logger.info(String.format("User enabled Gmail screening for voice reply. Unknown message from '%s'", from));
                isEnabled = false;
            }
            item.doVoiceReply = isEnabled;
        }
        item.setSenderAddress(fromAddr);
        // A locale stored for the sender wins; detection runs only when none is stored and
        // auto-detection is allowed.
        Locale locale = StringUtils2.getSenderLocale(this.context, item.senderAddress, true);
        if (locale == null) {
            // only bother to detect language if user allows us
            if (prefs.getBoolean(this.context.getResources().getString(R.string.ENABLE_AUTO_LANGUAGE_DETECTION), false)) {
                locale = null;
                // Detection tries snippet, then body, then subject, and stops at the first one
                // that yields a locale; if none does, ttsLocale is left unset.
                if (! StringUtils2.isEmpty(snippet))
                    locale = LanguageDetector.detect(this.context, snippet);
                if (locale == null && ! StringUtils2.isEmpty(body))
                    locale = LanguageDetector.detect(this.context, body);
                if (locale == null && ! StringUtils2.isEmpty(subject))
                    locale = LanguageDetector.detect(this.context, subject);
                if (locale != null)
                    item.ttsLocale = locale;
            }
        }
        else
            item.ttsLocale = locale;

        boolean useShorthand = isK9 ?
                prefs.getBoolean(this.context.getResources().getString(R.string.K9_ENABLE_SHORTHAND), false) :
                prefs.getBoolean(this.context.getResources().getString(R.string.GMAIL_ENABLE_SHORTHAND), false);

        // Starts as an empty list so filterText always gets a list; if loading the shorthand rules
        // throws, the empty list stays.
        List<FilterRule> filterRules = new ArrayList<FilterRule>();
        if (useShorthand) {
            try {
                filterRules = ShorthandProvider.getFilterRules(this.context);
            } catch (Exception ignored) {}
        }

        boolean nameOnly = isK9 ?
                prefs.getBoolean(this.context.getResources().getString(R.string.READ_K9_NAME_ONLY),false) : 
                prefs.getBoolean(this.context.getResources().getString(R.string.READ_GMAIL_NAME_ONLY),false);

        boolean overviewEnabled = isK9 ?
                prefs.getBoolean(this.context.getResources().getString(R.string.K9_READ_OVERVIEW),false) :
                prefs.getBoolean(this.context.getResources().getString(R.string.GMAIL_READ_OVERVIEW),false);

        // Reading the whole message is a Gmail-only option; K9-style mail is always false here.
        boolean wholeMessage = isK9 ?
                false : prefs.getBoolean(this.context.getResources().getString(R.string.GMAIL_READ_WHOLE_MSG),false);


        // For K9 / Kaiten mail, read the preview from the provider and clean it.
        if ( (isK9 || isK10) && overviewEnabled)
        {
            // The provider lookup needs the message uri from the intent; without it the intent's
            // own snippet and body are used.
            if (extras.getString("belvevan.blogspot.com.k9_uri") != null)
            {

                Cursor c = null;
                try{
                    ContentResolver resolver = context.getContentResolver();

                    // look up the message by its uri to get its 'preview' value
                    String uri = this.isK10 ?
                            String.format(inboxUriFormat, this.isK10Ads ? k10AdsAuthority : kaitenAuthority) :
                            String.format(inboxUriFormat, k9Authority);
                    c = resolver.query(Uri.parse(uri), null, "uri=?", new String[]{(""+extras.get("belvevan.blogspot.com.k9_uri"))}, null);
                    if (c != null) {
                        // Rows are re-checked against the uri extra, and the first matching row's
                        // preview replaces both snippet and body, so overview and whole-message
                        // text come from the same preview.
                        while (c.moveToNext()) {
                            String uriStr = c.getString(c.getColumnIndex("uri"));
                            if (uriStr != null && ! uriStr.trim().equals("")  && uriStr.equals(extras.get("belvevan.blogspot.com.k9_uri")) ) {
                                snippet = c.getString(c.getColumnIndex("preview"));
                                body = snippet;
                                break;
                            }
                        }
                    }
                }

                catch(Exception e)
                {
                    // A failed query is only logged; snippet and body then keep the values from
                    // the intent.
                    Logger.error("",e);
                }
                finally {
                    // Closed in finally so the cursor is released even when reading a column
                    // throws.
                    if(c != null)
                        c.close();
                }

                // Cleaning runs whether or not a matching row was found.
                snippet = TextCleaner.clean(snippet);
                body = TextCleaner.clean(body);
            }
        }

        // without a shorter overview, the snippet is read
        String overviewString = snippet;
        if (overviewEnabled) {
            // Default of 40 words, also kept when the stored value isn't a number.
            int limit = 40;
            try {
                limit = Integer.parseInt(prefs.getString(isK9 ?
                        this.context.getResources().getString(R.string.K9_OVERVIEW_LENGTH) :
                        this.context.getResources().getString(R.string.GMAIL_OVERVIEW_LENGTH), "40"));
            } catch (Exception ignored) {}

            // A limit of zero or less leaves the overview as the snippet. Otherwise the body is
            // split on whitespace; if it has no more words than the limit, the whole body is used
            // unchanged.
            if (limit > 0) {
                StringTokenizer t = new StringTokenizer(body);
                if (limit >= t.countTokens())
                    overviewString = body;
                else {

                    StringBuilder sb = new StringBuilder();
                    int i=1;
                    while(t.hasMoreTokens()) {
                        // i starts at 1, so exactly limit words are kept, each followed by a
                        // space, e.g. limit 3 and body "a b c d e" give "a b c ".
                        if (i++ > limit)
                            break;
                        sb.append(t.nextToken()).append(" ");
                    }
                    overviewString = sb.toString();
                }
            }
        }

        // Whole-message mode overrides the overview and reads the full body.
        String realBody = (wholeMessage == true) ?  body : overviewString;

        boolean doStrip = prefs.getBoolean(context.getString(R.string.ENABLE_URL_STRIPPING), false);
        String stripChars = prefs.getString(context.getString(R.string.MESSAGE_CHAR_STRIPPING), "");

        // The whitelist for the receiving address is applied before shorthand and character
        // stripping.
        realBody = EmailWhitelistProvider.Whitelist.apply(context, addr, realBody);
        // parse / format email body text.//
        realBody = StringUtils2.filterText(realBody, useShorthand, filterRules, stripChars, doStrip);

        // parse / format email subject text.//
        subject = StringUtils2.filterText(subject, useShorthand, filterRules, stripChars, doStrip);

        // parse / format sender name //
        String firstName;
        // The contact's first name replaces the display name only when the option is on and the
        // lookup returns something that is neither empty nor equal to fromAddr; the lookup runs
        // only when the option is on.
        if (prefs.getBoolean(this.context.getResources().getString(isK9 ?  R.string.KX_FIRST_NAME_ONLY : R.string.GMAIL_FIRST_NAME_ONLY), false) &&
                ! StringUtils2.isEmptyOrEqual(firstName = ContactLookup.getFirstNameByEmail(this.context, ContactLookup.extractEmailAddress(fromAddr)), fromAddr))
            from = firstName;
        // The sender name is filtered with URL stripping always off.
        from = StringUtils2.filterText(from, useShorthand, filterRules, stripChars, false);

        // filter the body again if shorthand is enabled //
        if (overviewEnabled || wholeMessage) {
            // With shorthand on, the rules are applied a second time to the already filtered body.
            if (useShorthand)   {
                realBody = StringUtils2.filterText(realBody, useShorthand, filterRules, stripChars, doStrip);
            }
        }

        String text;
        String fmt;
        // Four format cases: name only gets just the sender; overview gets sender, subject and
        // overview; neither mode gets sender and subject; whole message without overview reuses
        // the overview format with the full body. Each format comes from the preferences, falling
        // back to the string resource.
        if (!nameOnly){
            if (overviewEnabled) {
                if (isK9) {
                    fmt  = prefs.getString(this.context.getResources().getString(R.string.K9_NAME_SUBJECT_OVERVIEW_PROCESSED),
                            this.context.getResources().getString(R.string.k9_msg__name_subject_overview));
                } else {
                    fmt = prefs.getString(this.context.getResources().getString(R.string.GMAIL_NAME_SUBJECT_OVERVIEW_PROCESSED),
                            this.context.getResources().getString(R.string.gmail_msg__name_subject_overview));
                }
                // Arguments are always passed in the order sender, subject, body, so the format
                // must place them in that order.
                text = String.format(fmt, from, subject, realBody);
            }
            else {
                if (wholeMessage == false) {
                    if (isK9)
                    {
                        fmt  = prefs.getString(this.context.getResources().getString(R.string.K9_NAME_SUBJECT_PROCESSED),
                                this.context.getResources().getString(R.string.k9_msg_name_subject));
                    }
                    else
                    {
                        fmt = prefs.getString(this.context.getResources().getString(R.string.GMAIL_NAME_SUBJECT_PROCESSED),
                                this.context.getResources().getString(R.string.gmail_msg_name_subject));
                    }
                    text = String.format(fmt, from, subject);
                } else {
                    if (isK9)
                    {
                        fmt  = prefs.getString(this.context.getResources().getString(R.string.K9_NAME_SUBJECT_OVERVIEW_PROCESSED),
                                this.context.getResources().getString(R.string.k9_msg__name_subject_overview));
                    }
                    else
                    {
                        fmt = prefs.getString(this.context.getResources().getString(R.string.GMAIL_NAME_SUBJECT_OVERVIEW_PROCESSED),
                                this.context.getResources().getString(R.string.gmail_msg__name_subject_overview));
                    }
                    text = String.format(fmt, from, subject, realBody);
                }
            }
        }
        else {
            if (isK9)
                fmt  = prefs.getString(this.context.getResources().getString(R.string.K9_NAME_ONLY_PROCESSED),
                        this.context.getResources().getString(R.string.k9_msg_name));
            else
                fmt = prefs.getString(this.context.getResources().getString(R.string.GMAIL_NAME_ONLY_PROCESSED),
                        this.context.getResources().getString(R.string.gmail_msg_name));

            text = String.format(fmt, from);
        }

        // setText carries the spoken text; senderName and subject below are stored separately
        // after filtering.
        item.setText(text);

        if (StringUtils2.isEmpty(addr))
            addr = "";
        item.setMyAddress(addr);
        // The text to speak goes in through setText.
        item.senderName = from;
        item.subject = subject;

        Logger.debug(String.format("Mail alert%s: %s", (isK9 ? "(K9)" : "(Gmail)") , item));

        Intent i = new Intent();
        i.setAction("belvevan.blogspot.com.gmail.MAIL");
        // The item travels as a serialized string extra, so a receiver must restore it with
        // ObjectSerializer.
        i.putExtra("sms_item_string", ObjectSerializer.serialize(item));
        i.setExtrasClassLoader(SmsItem.class.getClassLoader());
        if (context != null)
        {
            // Delay defaults to 0 and stays 0 when the stored value isn't a number.
            int speechDelay = 0;
            try {
                speechDelay = Integer.parseInt(prefs.getString(isK9 ?
                        this.context.getResources().getString(R.string.K9_SPEECH_DELAY) :
                        this.context.getResources().getString(R.string.GMAIL_SPEECH_DELAY), "0"));
            }
            catch (NumberFormatException e) {
            }
            // Delivery happens through the scheduler rather than a direct broadcast from this
            // thread.
            SpeechScheduler.schedule(context, speechDelay, i);
        }
    }
}
