/*
 * Turns the parts of one incoming SMS into announcement text. It then either posts a notification
 * whose tap broadcasts it, or schedules it with SpeechScheduler after a delay. runTask reads the
 * user's settings, joins the parts and works out the sender's locale and contact name. It drops
 * the message when the sender fails the whitelist or is screened, or when the text holds a blocked
 * phrase. It then fills the user's SMS template, packs the result as a serialized SmsItem into an
 * SMS broadcast intent, passes it to showNotification, and finally sends the auto-reply if
 * enabled.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.SmsMessage;

import belvevan.blogspot.com.MainApp;
import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;
import belvevan.blogspot.com.db.SmsBlockedPhrasesContactProvider;
import belvevan.blogspot.com.sms.provider.ShorthandProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * thread to handle processing of an incoming SMS message
 */
public class SmsReceiverTask extends WakeLockThread {
	private Context context;
	private SmsMessage[] messages;
	/**
	 * Shorthand rules for filterText; stays empty when shorthand is off or loading them throws.
	 */
	private List<FilterRule> shorthands;

	/**
	 * pass in the received SMS message parts, as well as the parent's
	 * Context
	 * 
	 * @param sms
	 *            received message parts
	 * @param context
	 *            parent's context
	 * @param wakelock
	 *            wakelock (released when this finishes)
	 */
	public SmsReceiverTask(SmsMessage[] sms, Context context,
			PowerManager.WakeLock wakelock) {
		super("SMS Worker Thread", wakelock);
		this.messages = sms;
		this.context = context;
	}

	/**
	 * processes the received SMS message
	 */
	@Override
	public void runTask() {
		// The whole run holds this task's monitor, so overlapping runTask calls on one instance
		// take turns.
		synchronized (this) {
			SharedPreferences sharedPrefs = CallerPrefs.getPreferences(context);
			boolean useShorthand = sharedPrefs
					.getBoolean(context.getResources().getString(
							R.string.SMS_ENABLE_SHORTHAND), false);
			// Starts empty so filterText always receives a list, even if getShorthands throws
			// below.
			shorthands = new ArrayList<FilterRule>();

			if (useShorthand) {
				try {
					shorthands = ShorthandProvider.getShorthands(context);
				} catch (Exception e) {
				}
			}

			boolean screenUnknown = sharedPrefs.getBoolean(context
					.getResources().getString(R.string.SCREEN_UNKNOWN_SMS),
					false);
			boolean nameOnly = sharedPrefs.getBoolean(context.getResources()
					.getString(R.string.SMS_NAME_ONLY), false);
			boolean readNickname = sharedPrefs.getBoolean(context
					.getResources().getString(R.string.SMS_READ_NICKNAME), false);
			boolean readLast = sharedPrefs.getBoolean(context.getResources()
					.getString(R.string.NAME_FORMAT_LAST_FIRST_SMS), false);
			boolean readFirst = sharedPrefs.getBoolean(context.getResources()
					.getString(R.string.SMS_FIRST_NAME_ONLY), false);
			boolean playNotification = sharedPrefs.getBoolean(
					this.context.getResources().getString(
							R.string.PLAY_NOTIFICATION), true);
			boolean autoReply = sharedPrefs.getBoolean(context.getResources()
					.getString(R.string.ENABLE_SMS_AUTOREPLY), false);
			boolean doReply = sharedPrefs.getBoolean(context.getResources().getString(
					R.string.SMS_VOICE_REPLY), false);
			boolean doReplyToContactsOnly = sharedPrefs.getBoolean(
					this.context.getResources().getString(R.string.SMS_VOICE_REPLY_CONTACTS_ONLY), false);

			Logger.debug(String
					.format("SMSReciever: screen(%s), nameOnly(%s), useNick(%s), useFirst(%s) useShort(%s) doReply(%s)",
							screenUnknown, nameOnly, readNickname, readFirst,
							useShorthand, doReply));

			String cnt = sharedPrefs.getString(context.getResources()
					.getString(R.string.READ_SMS_COUNT), "1");

			// A stored count that is not a number keeps 1; e.g. "3" gives 3, "abc" gives 1.
			int readSmsCount = 1;
			try {
				readSmsCount = Integer.parseInt(cnt);
			} catch (NumberFormatException e) {
				;
			}

			// Collect the SMS parts - we may have gotten an SMS message that
			// was split into multiple parts
			StringBuilder buffer = new StringBuilder();
			StringBuilder message = new StringBuilder();
			String sender = null;

			// step through the array of SmsMsg objects and assemble them back
			// into a single msg
			for (SmsMessage smsMsg : messages) {
				if (smsMsg != null) {

					// The sender comes from the first part that has an address; non-null bodies of
					// all parts are joined in array order, restoring a message split across parts.
					if (sender == null && smsMsg.getOriginatingAddress() != null)
                        sender = smsMsg.getOriginatingAddress();
					if (smsMsg.getDisplayMessageBody() != null)
						message.append(smsMsg.getDisplayMessageBody());
				}
			}

            /**
             * This section determines the locale for this SMS sender
             */
			Locale smsLocale = StringUtils2.getSenderLocale(context, sender, false);
            // Text-based language detection runs only when the sender yields no locale and the
            // user has enabled it.
            if (smsLocale == null && sharedPrefs.getBoolean(context.getResources().getString(R.string.ENABLE_AUTO_LANGUAGE_DETECTION), false)) {
                smsLocale = LanguageDetector.detect(context, message.toString());
            }
			/* End locale determination*/
	
			String number = sender != null ? sender : context.getString(android.R.string.unknownName);
			String displayNumber = (sender != null) ? sender : context.getString(android.R.string.unknownName);
			String name;
			// Get the caller name from lookup so we know if it's an unknown
			// before we overwrite it with our chosen text
			if (context != null) {
				// Checks run in the order whitelist, screening list, blocked phrases; when any SMS
				// whitelist entries exist, a number not on the list is dropped at once.
				if (ContactLookup.hasWhitelistEntries(context, "contact_type_sms")
						&& !ContactLookup.isWhitelistedNumber(context, number, "contact_type_sms")) {
					Logger.info("sms from a contact not on our whitelist ... ignoring!");
					return;
				}

				ContactLookup.ScreeningMatch screenResult = ContactLookup.findScreenedContact(context, number, "contact_type_sms");
				if (screenResult.matched && screenResult.listed) {
					Logger.info("sms from a screened/blacklisted contact ... ignoring!");
					return;
				}

				// The phrase check runs on the joined, unfiltered body.
				if (SmsBlockedPhrasesContactProvider.BlockedPhrases.containsBlockedPhrase(context, message.toString())) {
					Logger.info("sms containing a blocked phrase ... ignoring!");
					return;
				}

				// An unknown sender skips contact lookup; its name then equals displayNumber,
				// which the test below treats as not a contact.
				if (!StringUtils2.equals(number, context.getString(android.R.string.unknownName))) {
					name = ContactLookup.getGoogleContactName(context, displayNumber, readLast, readFirst,
							readNickname, number);
				} else {
					name = number;
				}
			} else {
				name = number;
			}

            // decide how we are announcing --
            // 1) The user does not want to announce unknown callers
            // 2) User specifies custom response for unknown entries
            boolean unknown = true;
            // Check if we did a lookup or not
            if (StringUtils2.equals(name, displayNumber)) {
                // The lookup returned the number itself, so the sender is not a contact; with
                // screenUnknown on, the message is dropped here.
                if (screenUnknown)
                    return;
                boolean custom = sharedPrefs.getBoolean(context.getResources()
                        .getString(R.string.SMS_CUSTOMIZE_UNKNOWN), false);
                // unknown stays true only when the lookup produced a name other than the number;
                // it becomes isContact and gates the contacts-only voice reply.
                unknown = false;
                if (custom) {
                    name = sharedPrefs.getString(context
                            .getResources()
                            .getString(R.string.SMS_CUSTOMIZE_UNKNOWN_TEXT), context
                            .getResources().getString(R.string.default_value_unknown_text));
                    if (name != null) {
                        // Surrounding parentheses are removed from the custom text; e.g.
                        // "(Unknown)" becomes "Unknown".
                        if (name.startsWith("(")) {
                            name = name.substring(1);
                        }
                        // The cut is at the first ")", so "(a) b)" ends as "a".
                        if (name.endsWith(")")) {
                            name = name.substring(0, name.indexOf(")"));
                        }
                    }
                }
            }
            // phone numbers are read in their normalized form
			String displayMsg = StringUtils2.isPhoneNumber(name.trim()) ? StringUtils2.normalizeNumber(name) : name;
			
	// The template's three arguments are, in order, the displayed name, the filtered body and the
	// normalized sender number.
	String template = sharedPrefs.getString(
					context.getResources().getString(R.string.SMS_TEXT),
					context.getResources().getString(
							R.string.user_sms_message_default));
			Logger.debug(String.format("SMS template: %s", template));
			
			String stripChars = sharedPrefs.getString(context.getString(R.string.MESSAGE_CHAR_STRIPPING),"");
			boolean stripUrls = sharedPrefs.getBoolean(context.getString(R.string.ENABLE_URL_STRIPPING), false);

			// The name goes through the same shorthand, character and URL stripping as the body.
			displayMsg = StringUtils2.filterText(displayMsg,
					useShorthand, shorthands, stripChars, stripUrls);
			// With nameOnly, empty strings stand in for the body and number, so only the name
			// appears.
			buffer.append(
					nameOnly ? String.format(template, displayMsg, "", "") 
							 : String.format(template, displayMsg, StringUtils2.filterText(message.toString(), useShorthand, shorthands, stripChars, stripUrls), StringUtils2.normalizeNumber(sender)));

			Logger.debug(String.format("SMS template filled in: %s",
					buffer.toString()));

			// A blank filled template, e.g. from a blank template setting, gives no announcement.
			if (buffer.toString().trim().equals(""))
				return;

			final SmsItem sms = new SmsItem(buffer.toString(), readSmsCount);
            sms.stream = 1;
            sms.isContact = unknown;
            sms.setSenderAddress(sender);
            sms.shortText = displayMsg;
            // In contacts-only mode a voice reply needs both the reply setting and a sender the
            // lookup named.
            if (doReplyToContactsOnly) {
                sms.doVoiceReply = unknown && doReply;
            } else {
                sms.doVoiceReply = doReply;
            }
			// If we were able to discern the locale then we want to set it
			if (smsLocale != null) {
				sms.ttsLocale = smsLocale;
			}

			// notification delay
			int interval = 0;
			// The delay is 5 by default and 0 when notifications are off; a stored value that is
			// not a number also gives 5.
			try {
				if (playNotification) {
					String delay = sharedPrefs.getString(
							this.context.getResources().getString(
									R.string.PLAY_NOTIFICATION_DURATION), "5");
				interval = Integer.parseInt(delay);
				}
				else {
					interval = 0;
				}
			} catch (NumberFormatException e) {
				interval = 5;
			}

			Intent i = new Intent();
			i.setAction("belvevan.blogspot.com.receivers.SMS");
			// On the notification path, showNotification adds an "nId" extra to this same intent
			// before wrapping it.
			i.putExtra("sms_item_string", ObjectSerializer.serialize(sms));
			i.setExtrasClassLoader(SmsItem.class.getClassLoader());
			boolean promptToRead = sharedPrefs.getBoolean(context.getResources().getString(
					R.string.SMS_PROMPT_TO_READ), false);

			try {
                // A RuntimeException while notifying or scheduling is swallowed so the auto-reply
                // below still runs.
                showNotification(promptToRead, sms.sms.trim(), i, interval);
            } catch (RuntimeException e) {
                ;
            }

			if (autoReply) {
				String autoReplyText = sharedPrefs.getString(context.getString(R.string.SMS_QUICK_RESPONSE_1), "");
				// Only the first quick response is used, and only when it is non-empty and the
				// sender address is known.
				if (!StringUtils2.isEmpty(autoReplyText) && !StringUtils2.isEmpty(sender)) {
					SmsSender.sendSms(context, sender, autoReplyText, false);
					Analytics.trackEvent(context, "AutoReplySent", "AutoReplySent", "AutoReplySent", 1l);
				}
			}
		}
	}

	/**
	 * With wait set, posts a notification whose tap or dismissal broadcasts the SMS action, and
	 * interval is unused; otherwise hands the intent to SpeechScheduler with interval as the
	 * delay.
	 */
	final void showNotification(boolean wait, String text, Intent intent, int interval) {
		if (wait) {
            // The application context, when available, owns the pending intents and issues their
            // ids; the task's context is the fallback.
            Context app = MainApp.getAppContext();
            if (app == null)
                app = context;

			NotificationManagerCompat nm = NotificationManagerCompat.from(context);
			long when = System.currentTimeMillis(); // notification time

			CharSequence contentTitle = context.getString(R.string.short_app_name);
			// The request code doubles as the notification id and is added to the intent as "nId",
			// before the content intent is made from it.
			int requestCode = StringUtils2.nextNotificationId(app);
			intent.putExtra("nId", requestCode);
			PendingIntent contentIntent = PendingIntent.getBroadcast(app, requestCode, intent,
					PendingIntent.FLAG_ONE_SHOT);

			// The delete intent uses a request code of its own and carries the same "nId", so
			// dismissing the notification also sends the SMS action.
			PendingIntent deletePendingIntent = PendingIntent.getBroadcast(app, StringUtils2.nextNotificationId(app),
					new Intent("belvevan.blogspot.com.receivers.SMS")
							.putExtra("nId", requestCode),
					PendingIntent.FLAG_ONE_SHOT);

            String channelId = "ecid-sms";
            int priority;
			// Notification channels exist from API 26; this one is created at minimum importance
			// on first use and looked up afterwards.
			if (Logger.apiLevel >= 26) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                android.app.NotificationChannel notificationChannel =
                        notificationManager.getNotificationChannel(channelId);

                if (notificationChannel == null) {
                    int notificationImportance = NotificationManager.IMPORTANCE_MIN;
                    String channelDescription = "On-demand SMS notifications";
                    notificationChannel = new NotificationChannel(channelId, "SMS on Demand", notificationImportance);
                    notificationChannel.setDescription(channelDescription);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
                // From API 26 the builder gets high priority while the channel is set to minimum
                // importance.
                priority = NotificationCompat.PRIORITY_HIGH;
            } else {
                priority = NotificationCompat.PRIORITY_DEFAULT;
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            // Auto-cancel removes the notification on tap, and FLAG_ONE_SHOT lets each pending
            // intent fire once.
            builder.setOngoing(false)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setWhen(when)
                    .setSmallIcon(R.mipmap.ecid)
                    .setAutoCancel(true)
                    .setContentTitle(contentTitle)
                    .setTicker(text)
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(contentTitle).bigText(text))
                    .setDeleteIntent(deletePendingIntent)
                    .setPriority(priority);

			// Posted under requestCode, the same id the broadcasts carry as "nId".
			nm.notify(requestCode, builder.build());
		} else {
			SpeechScheduler.schedule(context, interval, intent);
		}
	}
}
