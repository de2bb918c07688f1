package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.drive.zzab;
import com.google.android.gms.internal.drive.zzav;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzdp;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgs;

/**
 * An operation that wraps a call to {@link zzeo#zza(zzab, zzl)}.
 * The results are listed back in {@link zzgs}.
 */
public final class TrashOperation extends zzav {
    private final zzdp request;

    public TrashOperation(zzdp request, GoogleApiClient client) {
        super(client);
        this.request = request;
    }

    /**
     * Sends only request.zzk_2. This operation is the holder that zzgs reports the outcome to.
     */
    @Override
    protected final void doExecute(Api.AnyClient client) {
        ((zzeo) ((zzaw) client).getService()).zza(new zzab(request.zzk_2), new zzgs(this));
    }
}
