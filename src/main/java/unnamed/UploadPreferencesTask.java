/*
 * Reads upload preferences with an argument-free zzb call to the Drive service. An
 * UploadPreferencesCallback that uses this task as its result holder takes the reply. If the call
 * fails, the base class supplies a result with null preferences.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzcb;
import com.google.android.gms.internal.drive.zzeo;

public final class UploadPreferencesTask extends UploadPreferencesTaskBase
{
    private final zzcb preferencesOwner;

    public UploadPreferencesTask(zzcb preferencesOwner, GoogleApiClient apiClient)
    {
        super(preferencesOwner, apiClient);
        this.preferencesOwner = preferencesOwner;
    }

    @Override
    protected final void doExecute(Api.AnyClient client)
    {
        zzaw driveClient = (zzaw) client;
        zzeo service = (zzeo) driveClient.getService();
        // The trailing (byte) 0 only picks the package-visible constructor; its value is never
        // read.
        UploadPreferencesCallback callback = new UploadPreferencesCallback(preferencesOwner, this, (byte) 0);
        service.zzb(callback);
    }
}
