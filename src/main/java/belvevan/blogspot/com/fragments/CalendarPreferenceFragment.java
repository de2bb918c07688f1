package belvevan.blogspot.com.fragments;

import belvevan.blogspot.com.R;

/** The settings pane of the calendar. */
public class CalendarPreferenceFragment extends BasePreferenceFragment {

    @Override
    protected int[] preferenceResources() {
        return new int[] {R.xml.prefs_calendar};
    }
}
