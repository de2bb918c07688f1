/*
 * Forwards a zzj request built by the caller to the Drive service, with null for the options and
 * for the third argument. A zzgs callback that wraps this task receives the reply.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.drive.zzav;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgs;
import com.google.android.gms.internal.drive.zzj;

public final class DriveRequestOnly extends zzav
{
    private final zzj request;

    public DriveRequestOnly(GoogleApiClient client, zzj request)
    {
        super(client);
        this.request = request;
    }

    @Override
    protected final void doExecute(Api.AnyClient client)
    {
        zzaw driveClient = (zzaw) client;
        zzeo service = (zzeo) driveClient.getService();
        zzgs callback = new zzgs(this);
        // Same call shape as DriveRequestWithOptions, with no options passed.
        service.zza(request, null, null, callback);
    }
}
