/*
 * Closes a contents object by sending one request to the Drive service taken from the connected
 * client. The request is a zzo built from the contents' request id and a false flag. A zzgs
 * callback that wraps this task receives the reply.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.drive.zzav;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzbi;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgs;
import com.google.android.gms.internal.drive.zzo;

public final class ContentsCloseTask extends zzav
{
    private final zzbi contents;

    public ContentsCloseTask(zzbi contents, GoogleApiClient apiClient)
    {
        super(apiClient);
        this.contents = contents;
    }

    @Override
    protected final void doExecute(Api.AnyClient client)
    {
        zzaw driveClient = (zzaw) client;
        zzeo service = (zzeo) driveClient.getService();
        // zzbi.zza(contents) supplies only the request id, and the false flag is passed through
        // unchanged as the second argument.
        zzo request = new zzo(zzbi.zza(contents).getRequestId(), false);
        zzgs callback = new zzgs(this);
        service.zza(request, callback);
    }
}
