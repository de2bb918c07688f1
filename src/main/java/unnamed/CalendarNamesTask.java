/*
 * Reads every calendar of a com.google account from the calendar provider and turns each into an
 * "account - calendar" label, off the UI thread behind a progress dialog. Without READ_CALENDAR it
 * posts a permission notification and returns an empty array. Subclasses get the labels through
 * onSuccess, or through onFailure for a null result; neither runs after cancellation. setContext
 * swaps the Context used by later dialogs and queries.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CalendarContract;

import belvevan.blogspot.com.R;

import java.util.ArrayList;

/**
 * Background task that loads the names of the Google calendars as
 * "account - calendar" entries.
 */
public abstract class CalendarNamesTask extends AsyncTask<Void, Void, String[]> {
    private ProgressDialog dialog;
    Context context;

    public CalendarNamesTask(Activity c) {
        this.context = c;
    }

    @Override
    protected String[] doInBackground(Void... params) {
        // check if we are in a bad status
        if (PermissionUtils.lacksAnyPermission(context,
                new String[]{Manifest.permission.READ_CALENDAR})) {
            Logger.info("Calendar names task running without permissions!");
            PermissionUtils.showPermissionNotification(context,
                    new String[]{Manifest.permission.READ_CALENDAR});
            // Empty rather than null, so onSuccess still runs, with no entries.
            return new String[0];
        }

        ArrayList<String> aliases = new ArrayList<String>();

        // get calendar account names
        String[] EVENT_PROJECTION = new String[]{
                CalendarContract.Calendars._ID, // 0
                CalendarContract.Calendars.ACCOUNT_NAME, // 1
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME // 2
        };

        // The bound argument limits rows to Google accounts; the projection order makes columns 1
        // and 2 the account name and the display name.
        String selection = "(account_type = ?)";
        String[] selectionArgs = new String[]{"com.google"};

        Cursor c = null;
        try {
            c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                    EVENT_PROJECTION, selection, selectionArgs, null);
            if (c != null) {
                while (c.moveToNext()) {
                    // For account X with a calendar named Work this adds "X - Work".
                    aliases.add(String
                            .format("%s - %s", c.getString(1), c.getString(2)));
                }
            }
        } catch (Exception e) {
            // ignore and return what ever we have gather already
        } finally {
            // The cursor is closed after both success and failure, and an error from close is
            // ignored.
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
            }
        }

        return aliases.toArray(new String[aliases.size()]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        removeDialog();
    }


    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);

        removeDialog();

        // Every return in doInBackground yields an array, so this branch reaches onSuccess.
        if(!isCancelled()) {
            if (result != null) {
                onSuccess(result);
            } else {
                onFailure();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog();
    }

    public void removeDialog() {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
        catch(RuntimeException e) {}
    }

    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * Overwrites the dialog field, so removeDialog acts only on the most recently created dialog.
     */
    public void showProgressDialog() {
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.indeterminate_progress_bar_load_msg));
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                // onCancelled runs instead of onPostExecute, so neither onSuccess nor onFailure is
                // called.
                cancel(true);
            }
        });
    }

    public abstract void onFailure();
    public abstract void onSuccess(String [] delaySettings);
}
