/*
 * Base for folder-creation tasks whose failure result is a FolderResult with the given status and
 * a null folder, matching FolderCreateCallback's error case.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.drive.zzau;

abstract class FolderCreateTaskBase extends zzau
{
    FolderCreateTaskBase(GoogleApiClient apiClient)
    {
        super(apiClient);
    }

    @Override
    public Result createFailedResult(Status status)
    {
        return new FolderResult(status, null);
    }
}
