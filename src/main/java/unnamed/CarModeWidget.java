/*
 * Keeps a home-screen toggle in one boolean preference keyed by the BLUETOOTH_CARS string
 * resource. The base class reads it to choose the car-mode icon, flips and saves it on toggle, and
 * then calls applyStyle, which also recolours a separate underline view. A missing key counts as
 * off.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.widget.RemoteViews;

import belvevan.blogspot.com.R;

public final class CarModeWidget extends BaseToggleWidget {
  @Override
  public final int getViewId() {
    return R.id.widget_car_mode;
  }

  @Override
  public final int readPreference(Context context) {
    final android.content.SharedPreferences prefs = CallerPrefs.getPreferences(context);

    // False is the default here and in syncFromPreferences, so both report off for an unset key.
    return prefs.getBoolean(context.getString(R.string.BLUETOOTH_CARS), false)
        ? BaseToggleWidget.STATE_ON
        : BaseToggleWidget.STATE_OFF;
  }

  @Override
  public final int getIconResource(boolean isOn) {
  	// mipmap icons, unlike the drawables of the other widgets
    return isOn ? R.mipmap.car_mode_on : R.mipmap.car_mode_off;
  }

  @Override
  protected final void savePreference(Context context, final boolean value) {
    final android.content.SharedPreferences prefs = CallerPrefs.getPreferences(context);
    final String key = context.getResources().getString(R.string.BLUETOOTH_CARS);
    android.content.SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    CallerPrefs.applyEditor(editor);
  }

  @Override
  public final void applyStyle(boolean isEnabled, Context context, RemoteViews view) {
    super.applyStyle(isEnabled, context, view);
    // Colours the underline view green when the stored flag is true and red when it is false;
    // updateView calls this right after setting the icon.
    view.setInt(R.id.underline, "setBackgroundColor", isEnabled ? Color.GREEN : Color.RED);
  }

  @Override
  public final void syncFromPreferences(Context context) {
    boolean value = CallerPrefs.getPreferences(context).getBoolean(
        context.getResources().getString(R.string.BLUETOOTH_CARS), false);
    setState(value
        ? BaseToggleWidget.STATE_ON
        : BaseToggleWidget.STATE_OFF);
  }

}
