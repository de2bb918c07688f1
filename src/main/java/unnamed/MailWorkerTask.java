/*
 * Reads recent mail rows from a content provider in a single pass. Each new message becomes a
 * spoken alert that is handed to SpeechScheduler inside an intent. Each row passes through a
 * duplicate cache shared by all instances, optional whitelist and blacklist checks, locale
 * selection, word-limited overview trimming and text filters. The user's preferences decide which
 * speech template is filled. Runs as a WakeLockThread through runTask; the constructor only stores
 * the context, account address and provider URI.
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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public final class MailWorkerTask extends WakeLockThread {

    /**
     * Column positions match the order of names in projection below, so changing one requires
     * changing the other.
     */
    private static int idColumn = 0;
    private static int fromColumn = 1;
    private static int subjectColumn = 2;
    private static int previewColumn = 3;
    private static int bodyColumn = 4;
    private static int whenColumn = 5;

    private Context context;
    private Uri uri;
    private String accountEmail;


    /**
     * Static, so the set of processed message ids is shared across every instance. All access is
     * synchronized on the cache object itself.
     */
    private static final TimedCache processedCache =
            new TimedCache(60);
    private static final String[] projection = new String []{
            "_id",
            "header_from",
            "header_subject",
            "preview",
            "body_text",
            "header_when",
    };

    public MailWorkerTask(Context context,String acctEmail, Uri uri, PowerManager.WakeLock wakelock) {
        super("AquaMailWorkerTask Thread", wakelock);
        this.context = context;
        this.uri = uri;
        this.accountEmail = acctEmail;
        Logger.debug(uri.toString());
    }

    @Override
    public final void runTask() {
        Cursor cursor = null;

        // The loop body runs once, because it always ends at the break after the finally block.
        // Errors are logged rather than retried.
        while (true)
        {
            try
            {
                long now = System.currentTimeMillis();

                // No selection or sort order is given, so rows arrive in the provider's default
                // order.
                cursor = context.getContentResolver().query(this.uri, projection, null, null, null);

                // One hour is 3,600,000 ms. With now at 10:00, any message timestamped before
                // 09:00 ends the scan.
                long earliestTimeOfInterest = (now - 60*60*1000); // look back an hour, max!

                while (cursor.moveToNext()) {

                    long id = cursor.getLong(idColumn);
                    String from = cursor.getString(fromColumn);
                    String subject = cursor.getString(subjectColumn);
                    String preview = cursor.getString(previewColumn);
                    String body = cursor.getString(bodyColumn);
                    long when = cursor.getLong(whenColumn);


                    // Stops at the first row older than the cutoff, so rows after it are never
                    // examined.
                    if ( when < earliestTimeOfInterest)
                    {
                        Logger.debug(String.format("%s > %s! Finished...",
                                new Date(when),
                                new Date(earliestTimeOfInterest)));
                        break;  // done
                    }

                    // The address and the display name are both parsed from the raw from header.
                    // Either may come back null and is blanked below.
                    String email = ContactLookup.extractEmailAddress(from);
                    String name = ContactLookup.parseDisplayName(from);

                    // skip messages that were already processed within the cache's time window
                    boolean duplicate = false;
                    try {
                        synchronized (processedCache){

                            // Keyed by the row id as a string; the stored value is never read.
                            if ( processedCache.get(String.valueOf(id)) != null) {
                                Logger.debug(String.format("message (%s) about '%s' already processed ... ", id, subject));
                                duplicate = true;
                            } else {
                                // not seen yet... so add the message to the cache
                                processedCache.put(String.valueOf(id), "");
                            }
                        }
                    }catch(Exception ee){
                        // If the cache throws, duplicate stays false and the message is still
                        // announced.
                        Logger.error("Mail: couldn't add to cache!", ee);
                    }

                    if ( !duplicate ) {

                        // These empty-string defaults keep the later trim, tokenizing and
                        // formatting calls free of nulls.
                        name = name == null ? "" : name;
                        email = email == null ? "" : email;
                        subject = subject == null ? "" : subject.trim();
                        preview = preview == null ? "" : preview.trim();
                        body = body == null ? "" : body.trim();

                        SmsItem item = new SmsItem();
                        item.type = 8;
                        boolean skip = false;
                        String skipReason = "<no reason>";

                        SharedPreferences prefs = CallerPrefs.getPreferences(context);


                        item.setSenderAddress(email);

                        // The whitelist is checked first, and the blacklist is consulted only for
                        // senders who passed it.
                        if (prefs.getBoolean(context.getResources().getString(R.string.ENABLE_EMAIL_WHITELIST), false))
                        {
                            // user has a whitelist and is ignoring all 'unknowns'

                            skip = !ContactLookup.isWhitelistedEmail(context, email, accountEmail);
                            if (skip) skipReason = String.format("User has a email whitelist; '%s' is not on that list", email);
                        }


                        // spam check next
                        if (!skip && prefs.getBoolean(context.getResources().getString(R.string.ENABLE_EMAIL_BLACKLIST), false))
                        {
                            skip = ContactLookup.isBlacklistedEmail(context, email, accountEmail);
                            if (skip) skipReason = String.format("User has a email blacklist; '%s' is blacklisted", email);
                        }

                        if (skip)
                        {
                            Logger.debug(skipReason);   // log why the message is skipped
                            // Moves on to the next cursor row. The id is already in the cache, so
                            // a later run within the cache window treats this message as
                            // processed.
                            continue;
                        }

                        boolean langSet = false;
                        // The sender's language, when one is set for the contact; detection only runs
                        // when there is none.
                        Locale locale = StringUtils2.getSenderLocale(context, email, true);
                        if ( locale != null ) {
                            item.ttsLocale = locale;
                            langSet = true;
                        }

                        if ( !langSet &&
                                prefs.getBoolean(context.getResources().getString(R.string.ENABLE_AUTO_LANGUAGE_DETECTION), false))
                        {

                            Locale detectedLanguage = null;
                            // Detection tries the preview, then the body, then the subject, and
                            // stops at the first non-null result. If all three fail,
                            // item.ttsLocale is left unset here.
                            if ( !StringUtils2.isEmpty(preview) )
                            {
                                // try detecting the language from the preview text
                                detectedLanguage = LanguageDetector.detect(context, preview);
                            }

                            if ( detectedLanguage == null && !StringUtils2.isEmpty(body) ) {

                                detectedLanguage = LanguageDetector.detect(context, body);
                            }
                            // if we don't get anything here better take it from the subject
                            if ( detectedLanguage == null && !StringUtils2.isEmpty(subject) )
                            {
                                detectedLanguage = LanguageDetector.detect(context, subject);
                            }

                            if ( detectedLanguage != null )
                            { // ok - found a non-null locale
                                item.ttsLocale = detectedLanguage;
                            }
                        }

                        boolean enableShorthand = prefs.getBoolean(context.getResources().getString(R.string.AQ_ENABLE_SHORTHAND), false);

                        List<FilterRule> shorthands = new ArrayList<>();
                        // Shorthand rules are loaded only when enabled. A load failure leaves the
                        // list empty and filtering goes on without rules.
                        if ( enableShorthand )
                        {
                            try {
                                shorthands = ShorthandProvider.getShorthands(context);
                            } catch(Exception ignored)  {
                                // keep the empty list
                            }
                        }
                        boolean nameOnly = prefs.getBoolean(context.getResources().getString(R.string.READ_AQ_NAME_ONLY), false);
                        boolean readOverview = prefs.getBoolean(context.getResources().getString(R.string.AQ_READ_OVERVIEW), false);
                        boolean readWholeMessage = prefs.getBoolean(context.getResources().getString(R.string.AQ_READ_WHOLE_MSG), false);

                        if ( readOverview )
                        {
                            int length = 40;

                            try {
                                // A non-numeric setting keeps the default of 40 words. Zero or a
                                // negative value skips trimming, so the preview stays as read from
                                // the row.
                                length = Integer.parseInt(prefs.getString(context.getResources().getString(R.string.AQ_OVERVIEW_LENGTH), "40"));
                            } catch ( Exception e )
                            {
                                // conversion failure can be ignored
                            }

                            if ( length > 0 )
                            {
                                // need to process by number of words

                                StringTokenizer tkn = new StringTokenizer(body);
                                // If the body has no more words than the limit, the whole body is
                                // used. Example: with length 3 and body "a b c d e" there are 5
                                // tokens, so the loop appends a, b and c, then breaks when count
                                // passes 3. That leaves the preview as "a b c " with a trailing
                                // space.
                                if ( length >= tkn.countTokens())
                                {
                                    // no more words than requested; use the whole body
                                    preview = body;
                                } else {
                                    StringBuilder buffer = new StringBuilder();
                                    int count = 1;
                                    while ( tkn.hasMoreTokens() )
                                    {
                                        if ( count++ > length )
                                        {
                                            preview = buffer.toString();
                                            break;
                                        } else {
                                            String word = tkn.nextToken();
                                            buffer.append(word);
                                            buffer.append(" ");
                                        }
                                    }
                                }
                            }
                        }
                        // Checked after the overview step, so whole-message reading replaces any
                        // trimmed preview.
                        if ( readWholeMessage )
                        {
                            preview = body;
                        }

                        boolean enableTransforms = prefs.getBoolean(context.getString(R.string.ENABLE_URL_STRIPPING), false);
                        String filterChars = prefs.getString(context.getString(R.string.MESSAGE_CHAR_STRIPPING), "");


                        String personsName = name;

                        if ( prefs.getBoolean(context.getResources().getString(R.string.AQ_FIRST_NAME_ONLY), false) )
                        {
                            String firstNme = ContactLookup.getFirstNameByEmail(context, email);
                            // The looked-up first name is used only when it differs from the email
                            // address.
                            if (!StringUtils2.equals(firstNme, email))
                            {
                                personsName = firstNme;
                            }
                        }

                        // preview
                        String previewFormatted = StringUtils2.filterText(preview, enableShorthand, shorthands, filterChars, enableTransforms);
                        // subject
                        String subjectFormatted = StringUtils2.filterText(subject, enableShorthand, shorthands, filterChars, enableTransforms);
                        // person name
                        String personNameFormatted = StringUtils2.filterText(personsName, enableShorthand, shorthands, filterChars, false);

                        if ( readOverview || readWholeMessage )
                        {
                            // With shorthand on, the already formatted preview goes through
                            // filterText a second time, so the second pass works on the output of
                            // the first.
                            if ( enableShorthand )
                            {
                                // apply the text options to the preview a second time

                                previewFormatted = StringUtils2.filterText(previewFormatted, enableShorthand, shorthands, filterChars, enableTransforms);
                            }
                        }
                        String speech;

                        // Priority runs name only, then overview, then whole message, then name
                        // and subject. Each branch reads a user template from preferences and
                        // falls back to a string resource. The overview and whole-message branches
                        // share one template that takes name, subject and preview.
                        if ( nameOnly )
                        {
                            speech = String.format(prefs.getString(context.getResources().getString(R.string.AQ_NAME_ONLY_PROCESSED),context.getResources().getString(R.string.gmail_msg_name)), personNameFormatted);
                        } else if ( readOverview )
                        {
                            speech = String.format(prefs.getString(context.getResources().getString(R.string.AQ_NAME_SUBJECT_OVERVIEW_PROCESSED),context.getResources().getString(R.string.gmail_msg__name_subject_overview)), personNameFormatted, subjectFormatted, previewFormatted);
                        } else if ( readWholeMessage )
                        {
                            speech = String.format(prefs.getString(context.getResources().getString(R.string.AQ_NAME_SUBJECT_OVERVIEW_PROCESSED),context.getResources().getString(R.string.gmail_msg__name_subject_overview)), personNameFormatted, subjectFormatted, previewFormatted);
                        } else {
                            speech = String.format(prefs.getString(context.getResources().getString(R.string.AQ_NAME_SUBJECT_PROCESSED),context.getResources().getString(R.string.gmail_msg_name_subject)), personNameFormatted, subjectFormatted);
                        }
                        item.setText(speech);

                        // The filtered name and subject are also stored on the item, separately
                        // from the spoken text.
                        item.senderName = personNameFormatted;
                        item.subject = subjectFormatted;

                        Logger.info(String.format("Mail alert%s: %s",
                                "(AQ)", item.toString()));

                        Intent intent = new Intent();
                        intent.setAction("belvevan.blogspot.com.gmail.MAIL");
                        // The item is passed as a serialized string, so the receiver has to
                        // deserialize it with a matching SmsItem class.
                        intent.putExtra("sms_item_string",
                                ObjectSerializer.serialize(item));
                        // Sets the class loader used when the intent's extras are unpacked.
                        intent.setExtrasClassLoader(item.getClass().getClassLoader());

                        // defer to speak the message
                        if (context != null ) {
                            int mailDelay = 0;
                            try {
                                // The delay comes from a string preference; a non-numeric value
                                // leaves it at 0.
                                mailDelay = Integer.parseInt(prefs.getString(context.getResources().getString(R.string.AQ_SPEECH_DELAY), "0"));
                            } catch (NumberFormatException nfe)
                            {
                                // we can ignore a conversion error
                            }

                            SpeechScheduler.schedule(context, mailDelay, intent);
                        }
                    }
                }
            }
            catch (Exception ex) {
                Logger.error("Exception raised while processing AquaMail...",ex);
            }
            finally {
                // Closes the cursor however the scan ended: after the last row, at the age cutoff,
                // or on an exception.
                if (null != cursor )
                    cursor.close();
            }

            break;
        }
    }
}
