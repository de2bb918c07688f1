/*
 * Completes a pending MetadataBufferResult from the Drive service's query replies.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.internal.drive.zzaq;
import com.google.android.gms.internal.drive.zzfn;
import com.google.android.gms.internal.drive.zzl;

final class MetadataBufferCallback extends zzl {
    private final BaseImplementation.ResultHolder<DriveApi.MetadataBufferResult> resultHolder;

    MetadataBufferCallback(BaseImplementation.ResultHolder<DriveApi.MetadataBufferResult> resultHolder) {
        this.resultHolder = resultHolder;
    }

    @Override
    public final void zza(Status status) {
        // Error reply: no buffer and a false flag.
        this.resultHolder.setResult(new zzaq(status, null, false));
    }

    @Override
    public final void zza(zzfn queryResponse) {
        // Success reply: the response's zzhs is wrapped in a MetadataBuffer, and its zzdy is
        // passed as zzaq's flag.
        this.resultHolder.setResult(new zzaq(Status.RESULT_SUCCESS, new MetadataBuffer(queryResponse.zzhs), queryResponse.zzdy));
    }
}
