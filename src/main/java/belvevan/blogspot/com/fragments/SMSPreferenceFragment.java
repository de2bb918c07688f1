package belvevan.blogspot.com.fragments;

import belvevan.blogspot.com.R;

/** The settings pane of SMS. */
public class SMSPreferenceFragment extends BasePreferenceFragment {

    @Override
    protected int[] preferenceResources() {
        return new int[] {R.xml.prefs_sms};
    }
}
