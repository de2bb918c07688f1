package belvevan.blogspot.com.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose value is kept as an int, for the settings read with getInt.
 */
public class IntListPreference extends ListPreference {

    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected String getPersistedString(String defaultReturnValue) {
        int fallback = defaultReturnValue == null ? 0 : Integer.parseInt(defaultReturnValue);
        return String.valueOf(getPersistedInt(fallback));
    }

    @Override
    protected boolean persistString(String value) {
        return persistInt(Integer.parseInt(value));
    }
}
