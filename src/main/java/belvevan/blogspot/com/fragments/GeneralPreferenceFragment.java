package belvevan.blogspot.com.fragments;

import belvevan.blogspot.com.R;

/** The settings pane of the application. */
public class GeneralPreferenceFragment extends BasePreferenceFragment {

    @Override
    protected int[] preferenceResources() {
        return new int[] {R.xml.preference_dependencies, R.xml.prefs_application};
    }
}
