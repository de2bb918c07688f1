package belvevan.blogspot.com.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Locale;

import unnamed.LanguageFilesTask;
import unnamed.StoragePaths;

/**
 * Picks the languages that automatic language detection tells apart: the chosen languages'
 * profiles are copied into the folder LanguageDetector loads, the others removed, when the
 * screen is left.
 */
public class LanguageProfileActivity extends ListActivity {

    static File profileFolder() {
        return new File(Environment.getExternalStorageDirectory(), StoragePaths.langProfilesDir);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] codes = LanguageFilesTask.LANGUAGE_CODES;
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            names[i] = Locale.forLanguageTag(codes[i]).getDisplayName();
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
        ListView list = getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        File folder = profileFolder();
        for (int i = 0; i < codes.length; i++) {
            list.setItemChecked(i, new File(folder, codes[i]).exists());
        }
    }

    @Override
    public void onBackPressed() {
        File folder = profileFolder();
        folder.mkdirs();
        boolean[] chosen = new boolean[LanguageFilesTask.LANGUAGE_CODES.length];
        for (int i = 0; i < chosen.length; i++) {
            chosen[i] = getListView().isItemChecked(i);
        }
        new LanguageFilesTask(this, folder) {
            @Override
            public void onSuccess() {
                finish();
            }
        }.execute(chosen);
    }
}
