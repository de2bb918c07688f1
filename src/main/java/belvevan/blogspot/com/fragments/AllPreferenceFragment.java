package belvevan.blogspot.com.fragments;

/** The settings pane of every group. */
public class AllPreferenceFragment extends BasePreferenceFragment {

    @Override
    protected int[] preferenceResources() {
        return ALL_RESOURCES;
    }
}
