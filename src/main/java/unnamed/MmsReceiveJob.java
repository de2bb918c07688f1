/*
 * Turns an incoming MMS intent into an item to be read aloud. It reads the user's preferences,
 * stops if the sender fails the whitelist or is a listed screened contact, and resolves a display
 * name from contacts. It also stops for unresolved senders when screening is on, or for a blocked
 * phrase in the subject. It then fills the user's template, picks a locale, and serializes an
 * SmsItem into an intent with action belvevan.blogspot.com.receivers.SMS. That intent goes to the
 * parent's showNotification together with the prompt and timeout preferences. The whole run holds
 * this object's lock.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;
import belvevan.blogspot.com.db.SmsBlockedPhrasesContactProvider;
import belvevan.blogspot.com.sms.provider.ShorthandProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class MmsReceiveJob extends SmsReceiverTask {

	private Intent intent;
	private Context context;
	private List<FilterRule> shorthandEntries;

	public MmsReceiveJob(Intent intent, Context context, PowerManager.WakeLock wakeLock) {
		// The parent gets null as its first argument; this class keeps the intent itself and reads
		// its number and subject extras.
		super(null, context, wakeLock);

		this.intent = intent;
		this.context = context;
	}

	@Override
	public final void runTask() {

		// Holding the object's lock serializes runTask calls on the same job, including the
		// per-run replacement of shorthandEntries.
		synchronized(this) {
			//check prefs
			SharedPreferences prefs = CallerPrefs.getPreferences(context);
			boolean screenUnknown = prefs.getBoolean(context.getResources().getString(R.string.SCREEN_UNKNOWN_SMS), false);
			boolean nameOnly = prefs.getBoolean(context.getResources().getString(R.string.SMS_NAME_ONLY), false);
			boolean useNicknames = prefs.getBoolean(context.getResources().getString(R.string.SMS_READ_NICKNAME), false);
			boolean useFirstNames = prefs.getBoolean(context.getResources().getString(R.string.SMS_FIRST_NAME_ONLY), false);
			boolean useFWTShorthand = prefs.getBoolean(context.getResources().getString(R.string.SMS_ENABLE_SHORTHAND), false);
			boolean playNotification = prefs.getBoolean(context.getResources().getString(R.string.PLAY_NOTIFICATION), true);
			boolean replyMMS = prefs.getBoolean(context.getResources().getString(R.string.SMS_VOICE_REPLY), false);
			boolean replyMMSContactsOnly = prefs.getBoolean(context.getResources().getString(R.string.SMS_VOICE_REPLY_CONTACTS_ONLY), false);
			// Starts empty, so a failed or disabled shorthand lookup still gives filterText a
			// non-null list.
			shorthandEntries = new ArrayList<FilterRule>();
			if(useFWTShorthand) {
				try {
					// Any exception from the lookup is swallowed before the assignment, so the
					// empty list stays in place.
					shorthandEntries = ShorthandProvider.getShorthands(context);
				} catch(Exception ex) {}
			}

			Logger.debug(String.format("MMSReciever: screen(%s), nameOnly(%s), useNick(%s), useFirst(%s) useShort(%s)",
				screenUnknown, nameOnly, useNicknames, useFirstNames, useFWTShorthand));

			// The count is stored as a string; a non-numeric value such as "abc" falls back to 1.
			String readCountValue = prefs.getString(context.getResources().getString(R.string.READ_SMS_COUNT), "1");
			int readCount;
			try {
				readCount = Integer.parseInt(readCountValue);
			} catch(NumberFormatException e) {
				readCount = 1;
			}

			String phoneNo = intent.getStringExtra("number");
			StringBuilder smsContents = new StringBuilder();
			String phoneNoTrimmed;
			// Both values get the same text, so the equality test further down can still compare
			// them.
			if(phoneNo == null) {
				phoneNo = context.getString(android.R.string.unknownName);
				phoneNoTrimmed = context.getString(android.R.string.unknownName);
			} else {
				phoneNoTrimmed = phoneNo;
			}
			String senderName = phoneNo;
			boolean unknown = true;
			boolean usingNick = false;

			if(context != null) {

				//check to see if we should continue - process the blacklist issues first
				if(ContactLookup.hasWhitelistEntries(context, "contact_type_sms")
					&& !ContactLookup.isWhitelistedNumber(context, phoneNo, "contact_type_sms")) {
					Logger.info("mms from a contact not on our whitelist ... ignoring!");
					return;
				}
				// Only a match that is also listed stops processing; a matched contact that is not
				// listed goes on.
				ContactLookup.ScreeningMatch result = ContactLookup.findScreenedContact(context, phoneNo, "contact_type_sms");
				if(result.matched && result.listed) {
					Logger.info("mms from a screened/blacklisted contact ... ignoring!");
					return;
				}

				// name chosen by the nickname / first name preferences
				String preferredName = phoneNo;

				Logger.debug(String.format("Look up Google contact for %s", phoneNoTrimmed));
				senderName = ContactLookup.getGoogleContactName(context, phoneNoTrimmed, prefs.getBoolean(
						context.getResources().getString(R.string.NAME_FORMAT_LAST_FIRST_SMS), false), false, false, phoneNoTrimmed);

				if(useNicknames) {
					Logger.debug(String.format("Look up nickname contact for %s", phoneNoTrimmed));

					String nickname = ContactLookup.getNickname(context, phoneNoTrimmed);

					//a differing nickname means we were able to read a nick name for that number
					usingNick = !StringUtils2.equals(nickname, senderName);
					// preferredName takes the nickname even when usingNick is false, that is, when
					// it equals the contact name.
					preferredName = nickname;

				}

				// The first name is looked up only when nicknames are off or gave nothing
				// different from the contact name; for example, with nicknames on and a distinct
				// nickname found, this block is skipped.
				if(useFirstNames && (!useNicknames || !usingNick)) {
					Logger.debug(String.format("Look up contact's first name for %s", phoneNoTrimmed));

					String firstName = ContactLookup.getFirstName(context, phoneNoTrimmed);

					StringUtils2.equals(firstName, senderName);
					preferredName = firstName;
				}

				// When either option is on, senderName becomes the last value looked up and
				// replaces the contact name.
				if(useFirstNames || useNicknames) senderName = preferredName;
			}

			// A name equal to the number means no contact name was resolved for this sender.
			if(StringUtils2.equals(senderName, phoneNoTrimmed)) {

				//the name is the same as the phoneNo
				if(screenUnknown) return; //we should ignore it
				else {
					if(prefs.getBoolean(context.getResources().getString(R.string.SMS_CUSTOMIZE_UNKNOWN), false)) {
						senderName = prefs.getString(context.getResources().getString(R.string.SMS_CUSTOMIZE_UNKNOWN_TEXT),
							context.getResources().getString(R.string.default_value_unknown_text));

						// Strips one leading parenthesis and cuts at the first closing one; for
						// example, "(Unknown)" becomes "Unknown)" and then "Unknown".
						if(senderName != null) {
							if(senderName.startsWith("(")) senderName = senderName.substring(1);
							if(senderName.endsWith(")")) senderName = senderName.substring(0, senderName.indexOf(")"));
						}
					}
					// Despite its name, unknown is false here, for an unresolved number, and true
					// in the else branch, where a name was found.
					unknown = false;
				}

			} else {
				unknown = true;
			}

			//finally check if the senderName contains 'non-text' chars
			if(StringUtils2.containsNonText(senderName.trim())) senderName = StringUtils2.toSpeakableText(senderName);

			String smsInputTemplate = prefs.getString(context.getResources().getString(R.string.SMS_TEXT),
				context.getResources().getString(R.string.user_sms_message_default));

			Logger.debug(String.format("MMS template: %s", smsInputTemplate));

			// The template takes name, body and spoken number in that order, so the name-only path
			// passes empty strings for the last two.
			//include the MMS text into the message
			String smsBody = intent.getStringExtra("subject");

			//check for blocked phrases, read out or not
			boolean blocked = SmsBlockedPhrasesContactProvider.BlockedPhrases.containsBlockedPhrase(context, smsBody);
			if(blocked) {
				Logger.info("mms containing a blocked phrase ... ignoring!");
				return;
			}

			if(nameOnly) {
				//just give them the name, don't give them the SMS text
				smsContents.append(String.format(smsInputTemplate,
					senderName, "", ""));
			} else {
				String stripChars = prefs.getString(context.getString(R.string.MESSAGE_CHAR_STRIPPING), "");
				boolean stripUrls = prefs.getBoolean(context.getString(R.string.ENABLE_URL_STRIPPING), false);

				smsBody = StringUtils2.filterText(smsBody, useFWTShorthand, shorthandEntries, stripChars, stripUrls);

				smsContents.append(String.format(smsInputTemplate,
					senderName, smsBody, StringUtils2.toSpeakableText(phoneNoTrimmed)));
			}

			Logger.debug(String.format("MMS template filled in: %s", smsContents.toString()));

			//check that there is something to say!
			if(smsContents.toString().trim().equals("")) return;

			//let's see if we can figure out the language ...
			Locale locale = StringUtils2.getSenderLocale(context, (phoneNoTrimmed == null ? senderName : phoneNoTrimmed), false);
			// A locale stored for the sender wins; text-based detection runs only when that lookup
			// gives null and auto detection is enabled.
			if((locale == null) && prefs.getBoolean(context.getResources().getString(R.string.ENABLE_AUTO_LANGUAGE_DETECTION), false))
				locale = LanguageDetector.detect(context, smsContents.toString());

			//build the item
			SmsItem item = new SmsItem(smsContents.toString(),
				readCount);

			item.type = 1;

			// isContact takes unknown, which is true only when a contact name was resolved.
			item.isContact = unknown;
			item.setSenderAddress(phoneNoTrimmed == null ? senderName : phoneNoTrimmed);
			item.senderName = senderName;

			// With the contacts-only option on, voice reply needs both replyMMS and a resolved
			// name; otherwise replyMMS alone decides.
			if(replyMMSContactsOnly) {
				if(!unknown || !replyMMS) item.doVoiceReply = false;
				else item.doVoiceReply = true;
			} else {
				item.doVoiceReply = replyMMS;
			}

			if(locale != null) item.ttsLocale = locale;

			//send intent to the next recipient
			Intent intent = new Intent();
			// This local intent shadows the field, whose extras have already been read.
			intent.setAction("belvevan.blogspot.com.receivers.SMS");
			intent.putExtra("sms_item_string", ObjectSerializer.serialize(item));

			//check the gui prefs
			int timeout = 0;
			// The timeout stays 0 when notifications are off; a non-numeric duration falls back to
			// 5.
			if(playNotification) {
				try {
					String time = prefs.getString(context.getResources().getString(R.string.PLAY_NOTIFICATION_DURATION), "5");
					timeout = Integer.parseInt(time);
				} catch(NumberFormatException e) {
					timeout = 5;
				}
			}

			boolean prompt = prefs.getBoolean(context.getResources().getString(R.string.SMS_PROMPT_TO_READ), false);

			// Runtime exceptions from showNotification are swallowed, so runTask returns normally.
			try {
				showNotification(prompt, item.sms.trim(), intent, timeout);
			} catch(RuntimeException ex) {
				//ignore
			}
		}
	}

}
