/*
 * Drives a mute toggle from one boolean preference keyed by the ENABLE_MUTE_FROM_WIDGET string
 * resource. The icon is fixed, so applyStyle shows the state through the underline colour, the
 * label text and a strikethrough background. The base class reads the flag, negates it on toggle
 * and saves it through savePreference. A missing key counts as off, meaning unmuted.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.widget.RemoteViews;

import belvevan.blogspot.com.R;

/**
 * Actual toggle mute/unmuted state.
 */
public final class QuietTimeWidget extends BaseToggleWidget {
  @Override
  public final int getViewId() {
    return R.id.widget_quiet_time;
  }

  @Override
  public final int readPreference(Context context) {
    final android.content.SharedPreferences prefs = CallerPrefs.getPreferences(context);

    return prefs.getBoolean(context.getString(R.string.ENABLE_MUTE_FROM_WIDGET), false)
        ? BaseToggleWidget.STATE_ON
        : BaseToggleWidget.STATE_OFF;
  }

  @Override
  public final int getIconResource(final boolean isOn) {
    // Returns the same icon in both states; applyStyle carries the visible difference.
    return R.drawable.ecid_mute_off;
  }

  @Override
  protected final void savePreference(Context context, final boolean value) {
    final android.content.SharedPreferences prefs = CallerPrefs.getPreferences(context);
    final String key = context.getResources().getString(R.string.ENABLE_MUTE_FROM_WIDGET);
    android.content.SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    CallerPrefs.applyEditor(editor);
  }

  @Override
  public final void applyStyle(final boolean isEnabled, final Context context,
      final RemoteViews view) {
    super.applyStyle(isEnabled, context, view);
    // A true flag gives a red underline and the mute title; false gives green and the no-mute
    // title.
    view.setInt(R.id.underline, "setBackgroundColor", isEnabled ? Color.RED : Color.GREEN);
    view.setTextViewText(R.id.tv_mute, context.getText(isEnabled
        ? R.string.widget_mute_title
        : R.string.widget_no_mute_title));

    // Adds the strikethrough background only in the on state and resets it to transparent
    // otherwise, so a strike from an earlier on state is removed.
    if (isEnabled) {
      view.setInt(R.id.widget_quiet_time, "setBackgroundResource", R.xml.strikethrough);
    } else {
      view.setInt(R.id.widget_quiet_time, "setBackgroundColor", Color.TRANSPARENT); // erase
    }
  }

  @Override
  public final void syncFromPreferences(Context context) {
  	boolean value = CallerPrefs.getPreferences(context).getBoolean(
        context.getResources().getString(R.string.ENABLE_MUTE_FROM_WIDGET), false);
    setState(value
        ? BaseToggleWidget.STATE_ON
        : BaseToggleWidget.STATE_OFF);
  }

}
