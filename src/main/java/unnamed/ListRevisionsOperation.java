package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.drive.zzav;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzdp;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgs;
import com.google.android.gms.internal.drive.zzgv;

/**
 * An operation that wraps a call to {@link zzeo#zza(zzgv, zzl)}.
 * The results are listed back in {@link zzgs}
 */
public final class ListRevisionsOperation extends zzav {
    private final zzdp request;

    public ListRevisionsOperation(zzdp request, GoogleApiClient client) {
        super(client);
        this.request = request;
    }

    /**
     * Like the other zzav operations, it passes just request.zzk_2, wrapped in zzgv, and reports
     * back through a zzgs bound to this operation.
     */
    @Override
    protected final void doExecute(Api.AnyClient client) {
        ((zzeo) ((zzaw) client).getService()).zza(new zzgv(request.zzk_2), new zzgs(this));
    }
}
