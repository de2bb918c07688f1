package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzdp;
import com.google.android.gms.internal.drive.zzek;
import com.google.android.gms.internal.drive.zzeo;

/**
 * An operation that wraps a call to {@link zzeo#zza(zzek, zzl)}.
 * The results are listed back in {@link MetadataCallback}.
 */
public final class QueryOperation extends BaseOperation {
    private final zzdp request;
    private final boolean includeTrashed;

    public QueryOperation(zzdp request, GoogleApiClient client) {
        // The byte only selects the BaseOperation constructor and its value is ignored.
        super(client, (byte) 0);
        this.request = request;
        // Fixed to false, so this operation never asks the service for trashed items.
        includeTrashed = false;
    }

    @Override
    protected final void doExecute(Api.AnyClient client) {
        ((zzeo) ((zzaw) client).getService()).zza(new zzek(
                request.zzk_2, includeTrashed), new MetadataCallback(this));
    }
    
}
