package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.drive.zzav;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzdp;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgs;
import com.google.android.gms.internal.drive.zzgx;

/**
 * An operation that wraps a call to
 * {@link zzeo#zza(zzgx,
 * zzl)}. The results are listed back in {@link zzgs}
 */
public final class GetSharedOperation extends zzav {
    private final zzdp request;

    public GetSharedOperation(zzdp request, GoogleApiClient client) {
        super(client);
        this.request = request;
    }

    /**
     * Only request.zzk_2 is read from the request, wrapped in zzgx. The result comes back through
     * zzgs with this operation as its holder.
     */
    @Override
    protected final void doExecute(Api.AnyClient client) {
        ((zzeo) ((zzaw) client).getService()).zza(new zzgx(request.zzk_2), new zzgs(this));
    }
}
