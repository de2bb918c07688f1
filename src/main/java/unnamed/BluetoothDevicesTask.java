/*
 * Collects the names of bonded Bluetooth devices on a background thread behind a progress dialog,
 * then saves them with CallerPrefs. onPreExecute shows the dialog. Only when the BLUETOOTH
 * permission is held does it fetch the default adapter into a field that doInBackground reads;
 * without it the result holds only the leading all-paired-devices label. Cancelling the dialog
 * cancels the task, and both onCancelled and onPostExecute dismiss the dialog.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import belvevan.blogspot.com.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Background task that looks up the names of the bonded Bluetooth devices,
 * preceded by the entry for all paired devices
 *
 */
public abstract class BluetoothDevicesTask extends AsyncTask<Void, Void, String[]> {

    Context context;
    private ProgressDialog progressDialog;
    /**
     * Written in onPreExecute on the UI thread and read in doInBackground; null without the
     * permission or on a device with no Bluetooth adapter.
     */
    private BluetoothAdapter adapter;

    public BluetoothDevicesTask(Activity context) {
        this.context = context;
    }

    /**
     * A RuntimeException from dismiss is ignored, so it cannot abort onCancelled or onPostExecute.
     */
    private void dismissDialog() {
        try {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        catch(RuntimeException e) {}
    }

    @Override
    protected String[] doInBackground(Void... params) {
        ArrayList<String> result = new ArrayList<String>();
        // The label always comes first, so with two named bonded devices the array has three
        // entries.
        result.add(context.getString(R.string.all_paired_devices));
        Logger.debug("Checking for bonded devices!");
        if (!PermissionUtils.lacksAnyPermission(context,
                new String[]{Manifest.permission.BLUETOOTH}) && adapter != null) {
            Set<BluetoothDevice> connectedDevices = adapter.getBondedDevices();
            if (connectedDevices.size() > 0) {
                for (BluetoothDevice device : connectedDevices) {
                    String name = device.getName();
                    // Unnamed devices are skipped and names are trimmed.
                    if (!StringUtils2.isEmpty(name)) {
                        result.add(name.trim());
                    }
                }
            }
        } else {
            Logger.warn("BT permissions are missing!!");
        }

        return result.toArray(new String[0]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissDialog();
    }

    @Override
    protected void onPostExecute(String[] result) {
        super.onPostExecute(result);
        dismissDialog();

        // doInBackground always returns at least the label, so a run that was not cancelled saves
        // the whole array, label included.
        if(! isCancelled() && result != null) {
            if(result.length == 0)
                CallerPrefs.getBondedDevices(context);
            else
                CallerPrefs.saveBondedDevices(context, result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog
                .setMessage(context
                        .getString(R.string.indeterminate_progress_bar_load_msg));
        progressDialog.show();
        // setup onCanceled listener to cancel this task, if the progress dialog
        // was cancelled.
        progressDialog
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // cancel(true) interrupts the background work and makes AsyncTask call
                        // onCancelled instead of onPostExecute.
                        cancel(true);
                    }
                });
        if (! PermissionUtils.lacksAnyPermission(context,
                new String[]{Manifest.permission.BLUETOOTH}))
            adapter = BluetoothAdapter.getDefaultAdapter();
    }
}
