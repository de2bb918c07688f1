package belvevan.blogspot.com;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.StringUtils2;

import java.io.Serializable;
import java.util.Locale;

/**
 * Represents SMS (for example) messages to be processed. 
 * 
 * Implements {@link Parcelable} so that an instance can be passed in a {@link Parcel}.
 */
public class SmsItem implements Parcelable, Serializable {

	// for example, the text message 
	public String sms = "";

	// type of message
	public int type = 1;

	// id of the email message
	public String emailMessageId = "";

	// repeat count, at least 1
	public int count = 1;

	// for example, the sender's phone number or the sender's email address
	public String senderAddress = "";

	// the sender's display name
	public String senderName = "";

	// subject text
	public String subject = "";

	// address needed to reply
	public String replyAddress = "";

	// has the user already been prompted for speech input?
	public boolean didVoicePrompt = false;

	// the recipient's own address
	public String myAddress = "";

	// locale to speak the message in
	public Locale ttsLocale = null;
	
	// is the sender a known contact? 
	public boolean isContact = false;
	
	// should a voice reply be done?
	public boolean doVoiceReply = false;

	// what audio stream should be used
	public int stream = 2;

	// the text shown in the notification, shorter than the text spoken
	public String shortText = "";

	// has a later pass of the repeated message already been scheduled?
	public boolean repeated = false;
	
	public SmsItem() {
		this("", 1);
	}
	
	public SmsItem(String s, int c) {
		sms = StringUtils2.isEmpty(s) ? "" : s;
		setCount(c);
	}

	// Parcelable code
	public static final Parcelable.Creator CREATOR = new SmsItemCreator();
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Create a new SmsItem from a Parcel
	 * 
	 * @param in A {@link Parcel} that contains a {@link SmsItem} 
	 * that can be used to create one.
	 */
	private SmsItem(Parcel in) {
		Bundle b = in.readBundle(SmsItem.class.getClassLoader());
		
		setText(b.getString("sms"));
		// A missing key reads as 0, which setCount raises to 1.
		setCount(b.getInt("count"));		
		doVoiceReply = b.getBoolean("doVoiceReply");
		isContact = b.getBoolean("isContact");
		didVoicePrompt = b.getBoolean("didVoicePrompt");
		// Defaults to 1 (SMS) if the key is absent.
		type = b.getInt("type", 1);
		// This runs before replyAddress is read, because setSenderAddress also overwrites
		// replyAddress. Moving it later would replace the stored reply address with the sender
		// address.
		setSenderAddress(b.getString("senderAddress"));
		// Unlike the fields that go through setters, this can be null after unparcelling. The same
		// holds for subject and emailMessageId.
		senderName = b.getString("senderName");
		replyAddress = b.getString("replyAddress"); 
		replyAddress = StringUtils2.isEmpty(replyAddress) ? "" : replyAddress.trim();
		subject = b.getString("subject");
		
		// The locale is written as language-country-variant, and split() drops trailing empty
		// parts. So "en-US-" gives 2 items, "en--" gives 1, and the empty string written for a
		// null locale gives [""]. That last case ends up as null through the emptiness check.
		String localeString = b.getString("locale");
		if (localeString != null) {
			String[] items = localeString.split("-");
			switch (items.length) {
			case 1:
				ttsLocale = StringUtils2.isEmpty(items[0]) ? null : new Locale(items[0], "", ""); 
				break;
			case 2:
				ttsLocale = StringUtils2.isEmpty(items[0]) || StringUtils2.isEmpty(items[1]) 
					? null : new Locale(items[0], items[1], ""); 
				break;
			case 3:
				// A variant with no country ("en--v") gives an empty middle item, so the locale
				// becomes null.
				ttsLocale = StringUtils2.isEmpty(items[0]) 
							|| StringUtils2.isEmpty(items[1]) 
							|| StringUtils2.isEmpty(items[2])
					? null : new Locale(items[0], items[1], items[2]); 
				break;
			default:
				ttsLocale = null;
			}
		} else {
			ttsLocale = null;
		}
		// A missing key reads as 0, not the field's initial 2.
		stream 		= b.getInt("stream");
		
		setMyAddress(b.getString("myAddress"));
		emailMessageId = b.getString("emailMessageId");
	}

	/**
	 * Package-visible entry to the private Parcel constructor, so the package's creator can build
	 * instances. The byte only tells the two signatures apart.
	 */
	SmsItem(Parcel in, byte unused) {
		this(in);
	}
	
	@Override
	public String toString() {
		return String.format("%s", sms);
	}

	/**
	 * Convert a {@link SmsItem} to a {@link Parcel}

	 * @param p the {@link Parcel} to write the message into
	 * @param flags not used
	 */
	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Every field goes into one Bundle, and the constructor reads it back by these same keys.
		// Renaming a key on one side only makes that field read as its default.
		Bundle b = new Bundle();
		// Ensure that the custom classloader is being used
		if (SmsItem.class.getClassLoader() != null) {
			b = new Bundle(SmsItem.class.getClassLoader());
		}

		b.putString("sms", sms);
		b.putInt("count", count);
		b.putInt("type", type);
		b.putBoolean("doVoiceReply", doVoiceReply);
		b.putBoolean("didVoicePrompt", didVoicePrompt);
		b.putBoolean("isContact", isContact);
		b.putString("senderAddress", senderAddress);
		b.putString("senderName", senderName);
		b.putString("subject", subject);
		b.putString("replyAddress", replyAddress);
		b.putString("emailMessageId", emailMessageId);
		b.putString("myAddress", myAddress);
		b.putInt("stream", stream);
		if (ttsLocale != null) {
			b.putString("locale", String.format("%s-%s-%s", ttsLocale.getLanguage(), ttsLocale.getCountry(), ttsLocale.getVariant()));
		} else {
			b.putString("locale", "");
		}
		
		p.writeBundle(b);
	}

	final public void setCount(int x) {
		// Values of 0 or below are stored as 1, so count is always at least 1.
		count = x > 0? x : 1;
	}

	final public void setText(String s) {
		sms = s == null ? "" : s;
	}

	// GMAIL, K9, GTALK, AQUAMAIL and KAT_MAIL types
	final public boolean isNetworkType() {
		// These are the mail types routed to the mail handler in getTypeClassName, plus 6.
		return type == 3 
				|| type == 2
				|| type == 6
				|| type == 8
				|| type == 10;
	}
	
	final public void setSenderAddress(String s) {
		// Both addresses are trimmed, and null or empty input gives "".
		senderAddress = StringUtils2.isEmpty(s)? "" : s.trim();
		replyAddress = StringUtils2.isEmpty(s)? "" : s.trim();
	}

	final public void setMyAddress(String s) {
		myAddress = StringUtils2.isEmpty(s)? "" : s;
	}

	/**
	 * Returns a short display name for a message type
	 * 
	 * @param itemType
	 * @return String
	 */
	public static String getTypeName(int itemType) {
		// Unknown types are shown as "??".
		String name = "??";

		switch (itemType) {
		
		case 1:
			name = "SMS";
			break;
		case 2:
			name = "K9";
			break;
		case 3:
			name = "GMAIL";
			break;
		case 4:
			name = "CALENDAR";
			break;
		case 5:
			name = "VOICEMAIL";
			break;
		case 6:
			name = "GTALK";
			break;
		case 11:
			name = "CALL";
			break;
		case 7:
			name = "TEST";
			break;
		case 8:
			name = "AQUAMAIL";
			break;
		case 9:
			name = "ACCESSIBILITY";
			break;
		case 10:
			name = "KAT_MAIL";
			break;
		}

		return name;
	}

	/**
	 * Returns the handler name for the message type of the item;
	 * a null item counts as SMS.
	 * 
	 * @param smsItem
	 * @return String
	 */
	public static String getTypeClassName(SmsItem smsItem) {
		// Any type without a case falls back to the SMS handler. This includes 11 (CALL).
		String name = "belvevan.blogspot.com.receivers.SMS";
		int itemType = smsItem != null ? smsItem.type : 1;
		
		switch (itemType) {
		
		case 1:
			name = "belvevan.blogspot.com.receivers.SMS";
			break;
		case 2:
		case 3:
		case 8:
		case 10:
			name = "belvevan.blogspot.com.gmail.MAIL";
			break;
		case 4:
			name = "belvevan.blogspot.com.receivers.CALENDAR";
			break;
		case 5:
			name = "belvevan.blogspot.com.receivers.VOICEMAIL";
			break;
		case 6:
			name = "belvevan.blogspot.com.receivers.GTALK";
			break;
		case 7:
			name = "belvevan.blogspot.com.receivers.TEST";
			break;
		case 9:
			name = "belvevan.blogspot.com.receivers.ACCESSIBILITY";
			break;
		}

		return name;
	}

	
}
