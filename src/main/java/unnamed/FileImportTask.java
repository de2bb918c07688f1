/*
 * Imports settings from the given files in the background: SettingsImporter.readSections parses
 * each file into sections, and importSettings then applies them. The returned Boolean comes from
 * the last file only, and it is false when no files are passed.
 */
package unnamed;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Background task responsible for importing settings from files
 */
public abstract class FileImportTask extends ProgressDialogTask {

    public FileImportTask(Activity context) {
        super(context);
    }

    @Override
    protected Object doInBackground(Object[] files) {
        // Arrays.copyOf with File[].class throws ArrayStoreException if any argument is not a
        // File.
        return importFiles(Arrays.copyOf(files, files.length, File[].class));
    }


    private Boolean importFiles(File... files) {

        ArrayList<ArrayList<String>> sections = null;
        Boolean allImported = false;
        
        for(File file : files) {

            try {
                String filePath = file.getAbsolutePath();
                InputStreamReader input = new InputStreamReader(new FileInputStream(new File(filePath)));
                sections = SettingsImporter.readSections(input);
                input.close();
            }
            catch (FileNotFoundException e) {
                // A missing file still reaches importSettings, with null sections.
                sections = null;
                e.printStackTrace();
            }
            catch (IOException e) {
                // Only closing failed: the sections were read.
                e.printStackTrace();
            }

            // Reassigned on every pass; for files A and B, only B's outcome is returned.
            allImported = SettingsImporter.importSettings(context, sections);
        }
        return allImported;
    }
}
