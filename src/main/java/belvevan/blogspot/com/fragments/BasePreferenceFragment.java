package belvevan.blogspot.com.fragments;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.util.ArrayList;
import java.util.List;

import belvevan.blogspot.com.R;
import unnamed.CallerIdSettingsActivity;

/**
 * One pane of the settings on extra-large screens: its preference files, kept in the app's main
 * preferences file like the single-pane screen's, with the same listeners.
 */
@TargetApi(11)
public abstract class BasePreferenceFragment extends PreferenceFragment {

    /** Every preference file, in the single-pane screen's order. */
    protected static final int[] ALL_RESOURCES = {R.xml.preference_dependencies, R.xml.prefs_application, R.xml.prefs_callerid, R.xml.prefs_sms, R.xml.prefs_email, R.xml.prefs_calendar, R.xml.prefs_gtalk, R.xml.prefs_other_apps};

    /** The preference XMLs this pane shows. */
    protected abstract int[] preferenceResources();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("Preferences-EnhancedCallerID");
        // Every file is loaded so that the listeners find the preferences they link, also those
        // another pane shows; the files this pane does not show are removed once it is wired.
        List<Preference> hidden = new ArrayList<Preference>();
        for (int resource : ALL_RESOURCES) {
            int start = getPreferenceScreen() == null ? 0 : getPreferenceScreen().getPreferenceCount();
            addPreferencesFromResource(resource);
            if (!shows(resource)) {
                for (int i = start; i < getPreferenceScreen().getPreferenceCount(); i++) {
                    hidden.add(getPreferenceScreen().getPreference(i));
                }
            }
        }
        ((CallerIdSettingsActivity) getActivity()).wirePane(this);
        for (Preference preference : hidden) {
            getPreferenceScreen().removePreference(preference);
        }
    }

    private boolean shows(int resource) {
        for (int shown : preferenceResources()) {
            if (shown == resource) {
                return true;
            }
        }
        return false;
    }
}
