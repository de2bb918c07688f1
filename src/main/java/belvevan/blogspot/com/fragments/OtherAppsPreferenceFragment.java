package belvevan.blogspot.com.fragments;

import belvevan.blogspot.com.R;

/** The settings pane of other apps. */
public class OtherAppsPreferenceFragment extends BasePreferenceFragment {

    @Override
    protected int[] preferenceResources() {
        return new int[] {R.xml.prefs_other_apps};
    }
}
