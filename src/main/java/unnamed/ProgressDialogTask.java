package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import belvevan.blogspot.com.R;

/**
 * A background task that shows a progress dialog over its activity while it runs.
 */
public abstract class ProgressDialogTask extends AsyncTask<Object, Void, Object> {

    protected final Activity context;
    private ProgressDialog dialog;

    public ProgressDialogTask(Activity context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.indeterminate_progress_bar_load_msg));
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onPostExecute(Object result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
