package belvevan.blogspot.com.fragments;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * One pane of the settings on extra-large screens: its preference files, kept in the app's main
 * preferences file like the single-pane screen's.
 */
@TargetApi(11)
public abstract class BasePreferenceFragment extends PreferenceFragment {

    /** The preference XMLs this pane shows. */
    protected abstract int[] preferenceResources();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("Preferences-EnhancedCallerID");
        for (int resource : preferenceResources()) {
            addPreferencesFromResource(resource);
        }
    }
}
