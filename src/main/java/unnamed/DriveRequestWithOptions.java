/*
 * Forwards a zzj request built by the caller, together with its zzee options, to the Drive
 * service. The third argument is null, and a zzgs callback that wraps this task takes the reply.
 * It differs from DriveRequestOnly only in passing the options.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.drive.zzav;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzee;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgs;
import com.google.android.gms.internal.drive.zzj;

public final class DriveRequestWithOptions extends zzav
{
    private final zzj request;
    private final zzee options;

    public DriveRequestWithOptions(GoogleApiClient client, zzj request, zzee options)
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
        // The options are passed as received and may be null if the caller gave null.
        service.zza(request, options, null, callback);
    }
}
