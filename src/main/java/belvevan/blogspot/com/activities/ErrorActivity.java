package belvevan.blogspot.com.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells the user what went wrong (the text-to-speech engine failed to start): a dialog with the
 * title and description extras; closing it ends the screen.
 */
public class ErrorActivity extends Activity {

    public static final String EXTRA_ERROR_TITLE = "belvevan.blogspot.com.activities.EXTRA_ERROR_TITLE";
    public static final String EXTRA_ERROR_DESC = "belvevan.blogspot.com.activities.EXTRA_ERROR_DESC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getStringExtra(EXTRA_ERROR_TITLE))
                .setMessage(getIntent().getStringExtra(EXTRA_ERROR_DESC))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
