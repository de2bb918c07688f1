/*
 * Forwards a zzgm request built by the caller, together with its zzee options, to the Drive
 * service. The third argument is null, and a zzgs callback that wraps this task takes the reply.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.drive.zzav;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzee;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgm;
import com.google.android.gms.internal.drive.zzgs;

public final class DriveMetadataRequest extends zzav
{
    private final zzgm request;
    private final zzee options;

    public DriveMetadataRequest(GoogleApiClient client, zzgm request, zzee options)
    {
        super(client);
        this.request = request;
        this.options = options;
    }

    @Override
    protected final void doExecute(Api.AnyClient client)
    {
        zzaw driveClient = (zzaw) client;
        zzeo service = (zzeo) driveClient.getService();
        zzgs callback = new zzgs(this);
        // The request and options are sent exactly as received; nothing is validated or given a
        // context here.
        service.zza(request, options, null, callback);
    }
}
