/*
 * Wraps a prebuilt zzei in a zzgo request and sends it to the Drive service, with a zzgs callback
 * wrapping this task for the reply. TransferPreferencesTask sends the same request type but builds
 * its own zzei and completes a Task instead.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.drive.zzav;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzei;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgo;
import com.google.android.gms.internal.drive.zzgs;

public final class SetTransferPreferencesTask extends zzav
{
    private final zzei preferences;

    public SetTransferPreferencesTask(GoogleApiClient apiClient, zzei preferences)
    {
        super(apiClient);
        this.preferences = preferences;
    }

    @Override
    protected final void doExecute(Api.AnyClient client)
    {
        zzaw driveClient = (zzaw) client;
        zzeo service = (zzeo) driveClient.getService();
        zzgo request = new zzgo(preferences);
        zzgs callback = new zzgs(this);
        // The preferences object is passed as received; this class does not check it for null.
        service.zza(request, callback);
    }
}
