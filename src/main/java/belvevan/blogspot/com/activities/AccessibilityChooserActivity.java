package belvevan.blogspot.com.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import belvevan.blogspot.com.R;
import unnamed.AccessibilityNotificationService;
import unnamed.CallerPrefs;
import unnamed.StringUtils2;

/**
 * The apps whose notifications are read: the chosen package names are stored, joined with ";",
 * under ACCESSIBILITY_SELECTED_APPS.
 */
public class AccessibilityChooserActivity extends ListActivity {

    private final List<String> packages = new ArrayList<String>();

    /** True when the ignore-when flags hold this flag and the text is empty. */
    public static boolean isEmptyAndIgnored(CharSequence text, int ignoreWhen, int flag) {
        return (ignoreWhen & flag) != 0 && StringUtils2.isBlank(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        TreeMap<String, String> apps = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            if (!pkg.equals(getPackageName())) {
                apps.put(info.loadLabel(pm) + "\u0000" + pkg, pkg);
            }
        }
        List<String> labels = new ArrayList<String>();
        for (String key : apps.keySet()) {
            labels.add(key.substring(0, key.indexOf('\u0000')));
            packages.add(apps.get(key));
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        ListView list = getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        List<String> chosen = Arrays.asList(AccessibilityNotificationService.getSelectedApps(this));
        for (int i = 0; i < packages.size(); i++) {
            list.setItemChecked(i, chosen.contains(packages.get(i)));
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        List<String> chosen = new ArrayList<String>();
        for (int i = 0; i < packages.size(); i++) {
            if (list.isItemChecked(i)) {
                chosen.add(packages.get(i));
            }
        }
        CallerPrefs.getPreferences(this).edit()
                .putString(getString(R.string.ACCESSIBILITY_SELECTED_APPS), TextUtils.join(";", chosen))
                .apply();
        AccessibilityNotificationService.needsInit = true;
    }
}
