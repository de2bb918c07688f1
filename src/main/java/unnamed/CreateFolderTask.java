/*
 * Creates a folder under a parent folder. The change set's zzp() value gets the client's context,
 * then a zzy request holding the parent's drive id and that value goes to the Drive service. A
 * FolderCreateCallback wrapping this task turns the reply into a FolderResult.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzbs;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzy;

public final class CreateFolderTask extends FolderCreateTaskBase {
    private final zzbs parentFolder;
    private final MetadataChangeSet changeSet;

    public CreateFolderTask(zzbs parentFolder, GoogleApiClient apiClient, MetadataChangeSet changeSet) {
        super(apiClient);
        this.parentFolder = parentFolder;
        this.changeSet = changeSet;
    }

    @Override
    protected final void doExecute(Api.AnyClient client) {
        zzaw driveClient = (zzaw) client;
        // This must come before the zzy is built, because the request holds the same zzp() value.
        changeSet.zzp().zza(driveClient.getContext());
        zzy request = new zzy(parentFolder.getDriveId(), changeSet.zzp());
        zzeo service = (zzeo) driveClient.getService();
        FolderCreateCallback callback = new FolderCreateCallback(this);
        service.zza(request, callback);
    }
}
