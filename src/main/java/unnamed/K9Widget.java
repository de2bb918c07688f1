/*
 * Stores a home-screen toggle as one boolean preference under the READ_K9 string resource. A
 * missing key reads as STATE_OFF. BaseToggleWidget.toggle negates the current flag and saves it
 * through savePreference, and updateView renders the k9 icon or its disabled form.
 */
package unnamed;

import android.content.Context;

import belvevan.blogspot.com.R;

public final class K9Widget extends BaseToggleWidget {
  @Override
  public final int getViewId() {
    return R.id.widget_k9;
  }

  @Override
  public final int readPreference(Context context) {
    final android.content.SharedPreferences prefs = CallerPrefs.getPreferences(context);

    return prefs.getBoolean(context.getString(R.string.READ_K9), false)
        ? BaseToggleWidget.STATE_ON
        : BaseToggleWidget.STATE_OFF;
  }

  @Override
  public final int getIconResource(boolean isOn) {
    if (isOn) {
      return R.drawable.k9;
    }
    return R.drawable.k9_disabled;
  }

  @Override
  protected final void savePreference(Context context, final boolean value) {
    final android.content.SharedPreferences prefs = CallerPrefs.getPreferences(context);
    final String key = context.getResources().getString(R.string.READ_K9);
    android.content.SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    CallerPrefs.applyEditor(editor);
  }

  @Override
  public final void syncFromPreferences(Context context) {
    boolean value = CallerPrefs.getPreferences(context).getBoolean(
        context.getResources().getString(R.string.READ_K9), false);
    setState(value
        ? BaseToggleWidget.STATE_ON
        : BaseToggleWidget.STATE_OFF);
  }

}
