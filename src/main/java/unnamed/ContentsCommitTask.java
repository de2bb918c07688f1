/*
 * Commits a contents object together with a metadata change set and options as one zzm request to
 * the Drive service. A zzgs callback that wraps this task receives the reply. The request carries
 * the contents' drive id, the change set's zzp() value, the contents' request id, the value of
 * zzbi.zza(driveContents).zza() and the options.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.zzn;
import com.google.android.gms.internal.drive.zzav;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzbi;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzgs;
import com.google.android.gms.internal.drive.zzm;

public final class ContentsCommitTask extends zzav
{
    private final zzn options;
    private final MetadataChangeSet changeSet;
    private final zzbi driveContents;

    public ContentsCommitTask(zzbi driveContents, GoogleApiClient apiClient, MetadataChangeSet changeSet, zzn options)
    {
        super(apiClient);
        this.driveContents = driveContents;
        this.changeSet = changeSet;
        this.options = options;
    }

    @Override
    protected final void doExecute(Api.AnyClient client)
    {
        zzaw driveClient = (zzaw) client;
        // The client's context must be applied to the zzp() value before the request is built,
        // because that same value goes into the request.
        changeSet.zzp().zza(driveClient.getContext());
        zzeo service = (zzeo) driveClient.getService();
        // Three of the request's arguments come from separate calls to zzbi.zza(driveContents) on
        // the same contents.
        zzm request = new zzm(zzbi.zza(driveContents).getDriveId(), changeSet.zzp(), zzbi.zza(driveContents).getRequestId(), zzbi.zza(driveContents).zza(), options);
        zzgs callback = new zzgs(this);
        service.zza(request, callback);
    }
}
