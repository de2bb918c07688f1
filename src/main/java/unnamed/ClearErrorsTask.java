package unnamed;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Moves the stored crash reports into the log, which the settings screen mails on request;
 * onPostExecute(true) tells the owner that the store may be cleared.
 */
public abstract class ClearErrorsTask extends AsyncTask<String, Void, Boolean> {

    protected final Context context;

    public ClearErrorsTask(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String... errors) {
        boolean moved = false;
        for (String report : errors) {
            if (!StringUtils2.isBlank(report)) {
                Logger.info(report);
                moved = true;
            }
        }
        return moved;
    }

    @Override
    protected final void onPostExecute(Boolean moved) {
        onPostExecute(moved != null && moved);
    }

    public abstract void onPostExecute(boolean success);
}
