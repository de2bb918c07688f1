package belvevan.blogspot.com.fragments;

import belvevan.blogspot.com.R;

/** The settings pane of every group. */
public class AllPreferenceFragment extends BasePreferenceFragment {

    @Override
    protected int[] preferenceResources() {
        return new int[] {R.xml.preference_dependencies, R.xml.prefs_application, R.xml.prefs_callerid, R.xml.prefs_sms, R.xml.prefs_email, R.xml.prefs_calendar, R.xml.prefs_gtalk, R.xml.prefs_other_apps};
    }
}
