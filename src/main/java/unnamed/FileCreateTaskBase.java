/*
 * Base for file-creation tasks whose failure result is a FileResult with the given status and a
 * null file, the same shape FileCreateCallback builds for an error status.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.drive.zzau;

abstract class FileCreateTaskBase extends zzau
{
    FileCreateTaskBase(GoogleApiClient apiClient)
    {
        super(apiClient);
    }

    @Override
    public Result createFailedResult(Status status)
    {
        return new FileResult(status, null);
    }
}
