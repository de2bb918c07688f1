/*
 * Creates a file inside a parent folder through four steps. The change set's zzp() value gets the
 * client's context. A zzw request is built from the folder's drive id, that value, the two ints
 * and the execution options. A FileCreateCallback wrapping this task turns the reply into a
 * FileResult. On failure, FileCreateTaskBase supplies a FileResult with no file.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.ExecutionOptions;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.internal.drive.zzaw;
import com.google.android.gms.internal.drive.zzbs;
import com.google.android.gms.internal.drive.zzeo;
import com.google.android.gms.internal.drive.zzw;

public final class CreateFileInFolderTask extends FileCreateTaskBase
{
    private final MetadataChangeSet changeSet;
    private final ExecutionOptions executionOptions;
    /**
     * requestFlags and requestLimit go into the request unchanged and in that order, with no range
     * check here.
     */
    private final int requestFlags;
    private final int requestLimit;
    private final zzbs parentFolder;

    public CreateFileInFolderTask(zzbs parentFolder, GoogleApiClient apiClient, MetadataChangeSet changeSet, int requestFlags, int requestLimit, ExecutionOptions executionOptions)
    {
        super(apiClient);
        this.parentFolder = parentFolder;
        this.changeSet = changeSet;
        this.requestFlags = requestFlags;
        this.requestLimit = requestLimit;
        this.executionOptions = executionOptions;
    }

    @Override
    protected final void doExecute(Api.AnyClient client)
    {
        zzaw driveClient = (zzaw) client;
        // The context is applied before the request is built, since the request carries this same
        // zzp() value.
        changeSet.zzp().zza(driveClient.getContext());
        zzw request = new zzw(parentFolder.getDriveId(), changeSet.zzp(), requestFlags, requestLimit, executionOptions);
        zzeo service = (zzeo) driveClient.getService();
        FileCreateCallback callback = new FileCreateCallback(this);
        service.zza(request, callback);
    }
}
