/*
 * Sends one batch request to the Drive service. doExecute packs request.zzk_2 and the item list
 * into a zzgq, and a zzgs built on this operation carries the reply back.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.drive.zzav;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzdp;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgq;
import com.google.android.gms.internal.drive.zzgs;

import java.util.List;

/**
 * An operation that wraps a call to
 * {@link zzeo#zza(zzgq, zzl)}.
 * The results are listed back in {@link zzgs}.
 */
public final class BatchOperation extends zzav {

    private final zzdp request;
    /**
     * Raw list handed to zzgq as given; this class never reads it.
     */
    private final List items;

    public BatchOperation(zzdp request, GoogleApiClient client, List items) {
        super(client);
        this.request = request;
        this.items = items;
    }

    /**
     * The client must be a zzaw whose service is a zzeo, or the casts throw ClassCastException.
     */
    @Override
    protected final void doExecute(Api.AnyClient client) {
        ((zzeo) ((zzaw) client).getService()).zza(new zzgq(request.zzk_2, items), new zzgs(this));
    }
}
