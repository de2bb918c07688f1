/*
 * Base activity for Google Drive access through a GoogleApiClient. The client is built on the
 * first resume, using the stored Drive account when one is set; it connects on each resume and
 * disconnects on each pause. When Play services can resolve a failed connection, the resolution
 * starts with request code 1, and onActivityResult reconnects when that request returns RESULT_OK.
 * Failures with no resolution show the Play services error dialog instead. The connection
 * callbacks only log, and subclasses reach the client through the public driveClient field.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

public abstract class DriveBaseActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public GoogleApiClient driveClient;

    public final void showToast(String text) {
        StringUtils2.showToast(getApplicationContext(), text, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; only a successful resolution started by onConnectionFailed
        // triggers a reconnect, while cancellations and other request codes are ignored.
        if (requestCode == 1 && resultCode == -1) {
            this.driveClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.debug("BaseDriveActivity: GoogleApiClient connected");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.debug("BaseDriveActivity: GoogleApiClient connection failed: " + result.toString());
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 1);
                return;
            } catch (IntentSender.SendIntentException e) {
                Logger.error("BaseDriveActivity: Exception while starting resolution activity", e);
                return;
            }
        }
        // No resolution exists, so Play services shows its own error dialog, with 0 as that
        // dialog's request code.
        GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 0).show();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.debug("BaseDriveActivity: GoogleApiClient connection suspended");
    }

    @Override
    protected void onPause() {
        if (this.driveClient != null) {
            this.driveClient.disconnect();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The client is built once and reused across pauses and resumes.
        if (this.driveClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this).addApi(Drive.API).addScope(Drive.SCOPE_FILE).addConnectionCallbacks(this).addOnConnectionFailedListener(this);
            // When no Drive account is stored, the builder is given no account name.
            if (!StringUtils2.isEmpty((CharSequence) CallerPrefs.getGoogleDriveAccount(this))) {
                builder.setAccountName(CallerPrefs.getGoogleDriveAccount(this));
            }
            this.driveClient = builder.build();
        }
        this.driveClient.connect();
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.startSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Analytics.stopSession(this);
    }
}
