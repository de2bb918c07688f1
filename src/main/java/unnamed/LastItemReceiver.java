/*
 * Persists the most recently read message so it can be replayed later. The receiver accepts only
 * the LAST_READ_ACTION broadcast that carries a serialized SmsItem. It stores that item's text and
 * TTS language under two preference keys. getLastItem rebuilds a new SmsItem from those keys, and
 * clearLastItem blanks them.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;

import java.util.Locale;

public final class LastItemReceiver extends BroadcastReceiver {

    /**
     * Writes empty strings rather than removing the keys; getLastItem treats empty text as no item
     * and returns null.
     */
    public static void clearLastItem(Context context) {
        CallerPrefs.applyEditor(CallerPrefs.getPreferences(context).edit().putString("lastItem", ""));
        CallerPrefs.applyEditor(CallerPrefs.getPreferences(context).edit().putString("lastItemLocale", ""));
    }

    /**
     * Returns null for a null context or when no text is stored. Otherwise it builds a new item
     * with count 0, type 7 and voice reply off, plus a locale rebuilt from the stored language
     * code only.
     */
    public static SmsItem getLastItem(Context c) {
        if (c == null) {
            return null;
        }

        final SharedPreferences prefs = CallerPrefs.getPreferences(c);
        final String lastItem = prefs.getString("lastItem", "");
        if (StringUtils2.isEmpty(lastItem)) {
            return null;
        }

        final String localeStr = prefs.getString("lastItemLocale", "");

        final SmsItem item = new SmsItem();
        if (!StringUtils2.isEmpty(localeStr)) {
            item.ttsLocale = new Locale(localeStr);
        }
        item.setCount(0);
        item.type = 7;
        item.doVoiceReply = false;
        item.setText(lastItem);

        return item;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
		/*
         * check if notifications are enabled
		 */
        if (context == null || intent == null) {
            return;
        }

        SharedPreferences prefs = CallerPrefs.getPreferences(context);
        boolean showNotificationIcon = prefs.getBoolean(context.getString(R.string.SHOW_NOTIFICATION_ICON), true);

        // With the notification icon hidden, the last item is only remembered on API 18 and later;
        // below that, the broadcast is ignored.
        if (!showNotificationIcon && Logger.apiLevel < 18) {
            return;
        }

		/*
		 * filter spurious intents, if any
		 */
        if (!StringUtils2.equals(intent.getAction(), "belvevan.blogspot.com.LAST_READ_ACTION")) {
            return;
        }

        final Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        // Set before containsKey, which unparcels the extras, so any app-defined classes in them
        // can be loaded.
        bundle.setClassLoader(SmsItem.class.getClassLoader());
        if (!bundle.containsKey("belvevan.blogspot.com.LAST_MESSAGE_SERIALIZED")) {
            return;
        }

        final SmsItem item = ObjectSerializer.deserialize(bundle.getString("belvevan.blogspot.com.LAST_MESSAGE_SERIALIZED"));
        // A null result ends handling and leaves the previously stored item untouched.
        if (item == null) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastItem", item.sms);
        if (item.ttsLocale != null) {
            // Only the language part is saved, so a locale with a country, such as en_GB, comes
            // back from getLastItem as en.
            editor.putString("lastItemLocale", item.ttsLocale.getLanguage());
        } else {
            // Written as empty so a previous item's language does not carry over to this one.
            editor.putString("lastItemLocale", "");
        }
        CallerPrefs.applyEditor(editor);
    }

}
