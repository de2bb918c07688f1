/*
 * Completes a metadata call such as a query or a metadata update. A failure status yields a
 * MetadataResultImpl with null metadata; a response yields success with a zzaa built from the
 * response's zzdl.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.internal.drive.zzaa;
import com.google.android.gms.internal.drive.zzfs;
import com.google.android.gms.internal.drive.zzl;

final class MetadataCallback extends zzl {
    private final BaseImplementation.ResultHolder<DriveResource.MetadataResult> resultHolder;

    public MetadataCallback(BaseImplementation.ResultHolder<DriveResource.MetadataResult> resultHolder) {
        this.resultHolder = resultHolder;
    }

    @Override
    public final void zza(Status status) {
        resultHolder.setResult(new MetadataResultImpl(status, null));
    }

    @Override
    public final void zza(zzfs response) {
        // Status is always RESULT_SUCCESS here; errors arrive only through the Status overload.
        resultHolder.setResult(new MetadataResultImpl(Status.RESULT_SUCCESS, new zzaa(response.zzdl)));
    }
}
