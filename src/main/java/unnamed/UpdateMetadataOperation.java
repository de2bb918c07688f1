/*
 * Applies a MetadataChangeSet to a Drive resource. doExecute sends request.zzk_2 and the change
 * set's zzp() in a zzgz, and the result comes back as a MetadataResult through MetadataCallback.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzdp;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgz;

/**
 * An operation that wraps a call to {@link zzeo#zza(zzgz, zzl)}. The results are
 * listed back in {@link MetadataCallback}.
 */
public final class UpdateMetadataOperation extends BaseOperation{
    private final zzdp request;
    private final MetadataChangeSet metadata;

    public UpdateMetadataOperation(zzdp request, GoogleApiClient client, MetadataChangeSet metadata) {
        super(client, (byte) 0);
        this.request = request;
        this.metadata = metadata;
    }

    @Override
    protected final void doExecute(Api.AnyClient client) {
        zzaw driveClient = (zzaw) client;
        // Runs zza with the client's Context before zzp() is read again for the zzgz, so the
        // request is built after that step.
        metadata.zzp().zza(driveClient.getContext());
        ((zzeo) driveClient.getService()).zza(new zzgz(request.zzk_2, metadata.zzp()), new MetadataCallback(this));
    }
}
