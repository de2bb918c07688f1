/*
 * Keeps a home-screen toggle in one boolean preference keyed by the GLOBAL_DISABLE_SHAKE_TO_MUTE
 * string resource. The icon never changes, so the state is shown only through applyStyle: the
 * underline colour and a strikethrough background on the widget view. The base class's toggle
 * reads, negates and saves the flag, and an unset key counts as off.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.widget.RemoteViews;

import belvevan.blogspot.com.R;

public final class GlobalShakeWidget extends BaseToggleWidget {
  @Override
  public final int getViewId() {
    return R.id.widget_global_shake;
  }

  @Override
  public final int readPreference(Context context) {
    final android.content.SharedPreferences prefs = CallerPrefs.getPreferences(context);

    return prefs.getBoolean(context.getString(R.string.GLOBAL_DISABLE_SHAKE_TO_MUTE), false)
        ? BaseToggleWidget.STATE_ON
        : BaseToggleWidget.STATE_OFF;
  }

  @Override
  public final int getIconResource(boolean isOn) {
    // Returns the same icon for both states; applyStyle draws the on/off difference instead.
    return R.mipmap.global_shake_on;
  }

  @Override
  protected final void savePreference(Context context, final boolean value) {
    final android.content.SharedPreferences prefs = CallerPrefs.getPreferences(context);
    final String key = context.getResources().getString(
        R.string.GLOBAL_DISABLE_SHAKE_TO_MUTE);
    android.content.SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    CallerPrefs.applyEditor(editor);
  }

  @Override
  public final void applyStyle(boolean isEnabled, Context context, RemoteViews view) {
    super.applyStyle(isEnabled, context, view);
    // The colours are the reverse of the car-mode toggle: red when the stored flag is true, green
    // when it is false.
    view.setInt(R.id.underline, "setBackgroundColor", isEnabled ? Color.RED : Color.GREEN);

    // The on state lays the strikethrough resource over the widget background. The off state
    // resets the background to transparent, so a strike set by an earlier on state does not
    // remain.
    if (isEnabled) {
      view.setInt(R.id.widget_global_shake, "setBackgroundResource", R.xml.strikethrough);
    } else {
      view.setInt(R.id.widget_global_shake, "setBackgroundColor", Color.TRANSPARENT); // erase 
    }
  }

  @Override
  public final void syncFromPreferences(Context context) {
    boolean value = CallerPrefs.getPreferences(context).getBoolean(
        context.getResources().getString(R.string.GLOBAL_DISABLE_SHAKE_TO_MUTE), false);
    setState(value
        ? BaseToggleWidget.STATE_ON
        : BaseToggleWidget.STATE_OFF);
  }
}
