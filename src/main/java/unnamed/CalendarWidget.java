/*
 * Stores a home-screen toggle as one boolean preference under the ENABLE_CALENDAR_NOTIFICATIONS
 * string resource. The base class drives it: toggle reads the flag through readPreference and
 * saves the negated value through savePreference, and updateView shows the calendar icon or its
 * disabled variant. syncFromPreferences loads the same flag into the cached state.
 */
package unnamed;

import android.content.Context;

import belvevan.blogspot.com.R;

public final class CalendarWidget extends BaseToggleWidget {
  @Override
  public final int getViewId() {
    return R.id.widget_calendar;
  }

  @Override
  public final int readPreference(Context context) {
    final android.content.SharedPreferences prefs = CallerPrefs.getPreferences(context);

    return prefs.getBoolean(context.getString(R.string.ENABLE_CALENDAR_NOTIFICATIONS), false)
        ? BaseToggleWidget.STATE_ON
        : BaseToggleWidget.STATE_OFF;
  }

  @Override
  public final int getIconResource(boolean isOn) {
    if (isOn) {
      return R.drawable.calendar;
    }
    return R.drawable.calendar_disabled;
  }

  @Override
  protected final void savePreference(Context context, final boolean value) {
    final android.content.SharedPreferences prefs = CallerPrefs.getPreferences(context);
    final String key = context.getResources().getString(
        R.string.ENABLE_CALENDAR_NOTIFICATIONS);
    android.content.SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    CallerPrefs.applyEditor(editor);
  }

  @Override
  public final void syncFromPreferences(Context context) {
    // Uses the same key and the same false default as readPreference, so the cached state and the
    // shown icon agree when the key is unset.
    boolean value = CallerPrefs.getPreferences(context).getBoolean(
        context.getResources().getString(R.string.ENABLE_CALENDAR_NOTIFICATIONS), false);
    setState(value
        ? BaseToggleWidget.STATE_ON
        : BaseToggleWidget.STATE_OFF);
  }

}
