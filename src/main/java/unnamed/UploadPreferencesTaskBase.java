/*
 * Base for upload-preference tasks whose failure result is an UploadPreferencesResult with the
 * given status and null preferences, the same shape the callback builds for an error status.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.drive.zzau;
import com.google.android.gms.internal.drive.zzcb;

abstract class UploadPreferencesTaskBase extends zzau
{
    /**
     * UploadPreferencesTask also stores its own copy of the same object, passed to both
     * constructors.
     */
    private final zzcb preferencesOwner;

    public UploadPreferencesTaskBase(zzcb preferencesOwner, GoogleApiClient apiClient)
    {
        super(apiClient);
        this.preferencesOwner = preferencesOwner;
    }

    @Override
    protected Result createFailedResult(Status status)
    {
        return new UploadPreferencesResult(status, null, (byte) 0);
    }
}
