/*
 * Receives the reply to an upload-preferences read and sets an UploadPreferencesResult on the
 * result holder. An error status gives null preferences. A zzfd response gives
 * Status.RESULT_SUCCESS with the response's zzhg. The result's byte argument is always 0 and only
 * picks the package-visible constructor.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.drive.DrivePreferencesApi;
import com.google.android.gms.drive.FileUploadPreferences;
import com.google.android.gms.internal.drive.zzcb;
import com.google.android.gms.internal.drive.zzfd;
import com.google.android.gms.internal.drive.zzl;

final class UploadPreferencesCallback extends zzl
{
    private final BaseImplementation.ResultHolder<DrivePreferencesApi.FileUploadPreferencesResult> resultHolder;
    private final zzcb preferencesOwner;

    /**
     * Reached only through the byte-taking constructor below, which forwards both arguments
     * unchanged.
     */
    private UploadPreferencesCallback(zzcb preferencesOwner, BaseImplementation.ResultHolder resultHolder)
    {
        this.preferencesOwner = preferencesOwner;
        this.resultHolder = resultHolder;
    }

    // The byte parameter only distinguishes this constructor from the private one.
    UploadPreferencesCallback(zzcb preferencesOwner, BaseImplementation.ResultHolder resultHolder, byte marker)
    {
        this(preferencesOwner, resultHolder);
    }

    @Override
    public final void zza(Status status)
    {
        BaseImplementation.ResultHolder<DrivePreferencesApi.FileUploadPreferencesResult> holder = resultHolder;
        // The preferences are null on this path, so a caller must check getStatus() before reading
        // them.
        UploadPreferencesResult result = new UploadPreferencesResult(status, null, (byte) 0);
        holder.setResult(result);
    }

    @Override
    public final void zza(zzfd response)
    {
        Status status = Status.RESULT_SUCCESS;
        // Success is inferred from the response arriving, and zzhg is passed through without any
        // check.
        FileUploadPreferences preferences = response.zzhg;
        BaseImplementation.ResultHolder<DrivePreferencesApi.FileUploadPreferencesResult> holder = resultHolder;
        UploadPreferencesResult result = new UploadPreferencesResult(status, preferences, (byte) 0);
        holder.setResult(result);
    }
}
