/*
 * Drives a voice-reply mute toggle from one boolean preference keyed by the
 * ENABLE_VR_MUTE_FROM_WIDGET string resource. The base class reads the flag to choose the icon,
 * then calls applyStyle to set the underline and label. Toggling negates the flag and saves it
 * through savePreference. Unlike the quiet-time toggle, this one never sets a strikethrough
 * background.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.widget.RemoteViews;

import belvevan.blogspot.com.R;

/**
 * Actual toggle mute/unmute state of voice reply.
 */
public final class VoiceReplyMuteWidget extends BaseToggleWidget {
  @Override
  public final int getViewId() {
    return R.id.widget_voicereply_mute;
  }

    @Override
    public final int readPreference(Context context) {
        final android.content.SharedPreferences prefs = CallerPrefs.getPreferences(context);

        return prefs.getBoolean(context.getString(R.string.ENABLE_VR_MUTE_FROM_WIDGET), false)
                ? BaseToggleWidget.STATE_ON
                : BaseToggleWidget.STATE_OFF;
    }

    @Override
    public final int getIconResource(final boolean isOn) {
        // The mapping is reversed: a true mute flag shows voice_reply_off, and false, including an
        // unset key, shows voice_reply_on.
        if (!isOn) {
            return R.drawable.voice_reply_on;
        }
        return R.drawable.voice_reply_off;
    }

    @Override
    protected final void savePreference(Context context, final boolean value) {
        final android.content.SharedPreferences prefs = CallerPrefs.getPreferences(context);
        final String key = context.getResources().getString(R.string.ENABLE_VR_MUTE_FROM_WIDGET);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        CallerPrefs.applyEditor(editor);
    }

    @Override
    public final void applyStyle(final boolean isEnabled, final Context context,
                                 final RemoteViews view) {
        super.applyStyle(isEnabled, context, view);
        // Uses the same underline and tv_mute ids and titles as the quiet-time toggle but leaves
        // the widget background alone, so no strikethrough is drawn.
        view.setInt(R.id.underline, "setBackgroundColor", isEnabled ? Color.RED : Color.GREEN);
        view.setTextViewText(R.id.tv_mute, context.getText(isEnabled
                ? R.string.widget_mute_title
                : R.string.widget_no_mute_title));

    }

    @Override
    public final void syncFromPreferences(Context context) {
        boolean value = CallerPrefs.getPreferences(context).getBoolean(
                context.getResources().getString(R.string.ENABLE_VR_MUTE_FROM_WIDGET), false);
        setState(value
                ? BaseToggleWidget.STATE_ON
                : BaseToggleWidget.STATE_OFF);
    }

}
