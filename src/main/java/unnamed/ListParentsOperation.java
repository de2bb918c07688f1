package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzdp;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzex;

/**
 * An operation that wraps a call to {@link zzeo#zza(zzex, zzl)}.
 * The results are listed back in {@link ListParentsCallback}.
 */
public final class ListParentsOperation extends MetadataApiCall {
    private final zzdp request;

    public ListParentsOperation(zzdp request, GoogleApiClient client) {
        super(client);
        this.request = request;
    }

    /**
     * Only request.zzk_2 reaches the service. The outcome arrives as a MetadataBufferResult
     * through ListParentsCallback built on this operation.
     */
    @Override
    protected final void doExecute(Api.AnyClient client) {
        ((zzeo) ((zzaw) client).getService()).zza(new zzex(request.zzk_2), new ListParentsCallback(this));
    }
}
