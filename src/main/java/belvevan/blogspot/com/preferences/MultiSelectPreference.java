package belvevan.blogspot.com.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of which several entries may be chosen; the chosen values are stored as one String,
 * joined with "_|_" as the app keeps its device lists.
 */
public class MultiSelectPreference extends ListPreference {

    static final String SEPARATOR = "_|_";

    private boolean[] checked;

    public MultiSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private List<String> stored() {
        String value = getValue();
        return TextUtils.isEmpty(value) ? new ArrayList<String>()
                : new ArrayList<String>(Arrays.asList(TextUtils.split(value, "_\\|_")));
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] values = getEntryValues() == null ? new CharSequence[0] : getEntryValues();
        List<String> chosen = stored();
        checked = new boolean[values.length];
        for (int i = 0; i < values.length; i++) {
            checked[i] = chosen.contains(values[i].toString());
        }
        builder.setMultiChoiceItems(getEntries(), checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (!positiveResult || checked == null) {
            return;
        }
        List<String> chosen = new ArrayList<String>();
        CharSequence[] values = getEntryValues();
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                chosen.add(values[i].toString());
            }
        }
        String value = TextUtils.join(SEPARATOR, chosen);
        if (callChangeListener(value)) {
            setValue(value);
        }
    }
}
