/*
 * Runs a Drive Query. The query is wrapped in zzgk and sent with a MetadataBufferCallback bound to
 * this call, which sets the metadata-buffer result. Failures come from MetadataApiCall as a zzaq
 * with a null buffer.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgk;

public final class QueryDriveCall extends MetadataApiCall {
    private final Query query;

    public QueryDriveCall(GoogleApiClient googleApiClient, Query query) {
        super(googleApiClient);
        this.query = query;
    }

    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected final void doExecute(Api.AnyClient anyClient) {
        ((zzeo) ((zzaw) anyClient).getService()).zza(new zzgk(this.query), new MetadataBufferCallback(this));
    }
}
