/*
 * Sends a zzgm request built from a drive id and a fixed type to the Drive service. Both middle
 * arguments are null, and a zzgs callback that wraps this task takes the reply.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.internal.drive.zzav;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgm;
import com.google.android.gms.internal.drive.zzgs;

public final class DriveIdCreateRequest extends zzav
{
    private final DriveId driveId;
    private final int type;

    public DriveIdCreateRequest(GoogleApiClient apiClient, DriveId id)
    {
        super(apiClient);
        driveId = id;
        // Each instance gets type 1, because the constructor accepts no type.
        type = 1;
    }

    @Override
    protected final void doExecute(Api.AnyClient client)
    {
        zzaw driveClient = (zzaw) client;
        zzeo service = (zzeo) driveClient.getService();
        zzgm request = new zzgm(driveId, type);
        zzgs callback = new zzgs(this);
        // DriveMetadataRequest uses the same four-argument call shape but fills the second slot
        // with options.
        service.zza(request, null, null, callback);
    }
}
