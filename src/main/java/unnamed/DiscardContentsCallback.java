/*
 * Logs a formatted error through zzbi.zzw() when the status is not a success; a successful status
 * does nothing.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.drive.zzbi;

public final class DiscardContentsCallback implements ResultCallback
{
    @Override
    public final void onResult(Result result)
    {
        // The cast assumes that each result delivered here is a Status; any other Result type
        // throws a ClassCastException.
        Status status = (Status) result;
        if (!status.isSuccess())
        {
            zzbi.zzw().efmt("DriveContentsImpl", "Error discarding contents, status: %s", status);
        }
    }
}
