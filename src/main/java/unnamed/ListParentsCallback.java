/*
 * Completes a parents listing. The Drive service reports either a failure status or a response,
 * and each becomes a zzaq result on the holder with false as its last argument.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.internal.drive.zzaq;
import com.google.android.gms.internal.drive.zzfp;
import com.google.android.gms.internal.drive.zzl;

/**
 * Wrapper around an ResultHolder&lt;MetadataBufferResult&gt; that listens for
 * operation results and sets the result holder result.
 */
final class ListParentsCallback extends zzl {

    private final BaseImplementation.ResultHolder<DriveApi.MetadataBufferResult> resultHolder;

    public ListParentsCallback(
            BaseImplementation.ResultHolder<DriveApi.MetadataBufferResult> resultHolder) {
        this.resultHolder = resultHolder;
    }

    @Override
    public final void zza(Status status) {
        // Failure: the status and a null buffer.
        resultHolder.setResult(new zzaq(status, null, false));
    }

    @Override
    public final void zza(zzfp response) {
        // The response's zzht DataHolder is wrapped in a MetadataBuffer, which the caller receives
        // inside the result.
        MetadataBuffer moreResults = new MetadataBuffer(response.zzht);
        resultHolder.setResult(new zzaq(Status.RESULT_SUCCESS, moreResults, false));
    }
}
