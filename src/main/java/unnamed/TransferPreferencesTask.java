/*
 * Converts public TransferPreferences into a zzei and wraps it in a zzgo request. The request goes
 * out with a zzhl callback over the completion source, so the task finishes through that callback,
 * not in doExecute.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.drive.TransferPreferences;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzei;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgo;
import com.google.android.gms.internal.drive.zzhl;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TransferPreferencesTask extends TaskApiCall
{
    private final TransferPreferences preferences;

    public TransferPreferencesTask(TransferPreferences preferences)
    {
        this.preferences = preferences;
    }

    @Override
    protected final void doExecute(Api.AnyClient client, TaskCompletionSource taskCompletionSource)
    {
        zzaw driveClient = (zzaw) client;
        zzeo service = (zzeo) driveClient.getService();
        // This is the same request shape that SetTransferPreferencesTask sends, except that here
        // the zzei is built from the given preferences.
        zzgo request = new zzgo(new zzei(preferences));
        service.zza(request, new zzhl(taskCompletionSource));
    }
}
