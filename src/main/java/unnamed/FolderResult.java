/*
 * Pairs a status with a created folder. In this code the folder is null on both failure paths, in
 * FolderCreateCallback and in FolderCreateTaskBase.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveFolder;

final class FolderResult implements DriveFolder.DriveFolderResult
{
    private final Status status;
    private final DriveFolder driveFolder;

    public FolderResult(Status status, DriveFolder driveFolder)
    {
        this.status = status;
        this.driveFolder = driveFolder;
    }

    @Override
    public final DriveFolder getDriveFolder()
    {
        return driveFolder;
    }

    @Override
    public final Status getStatus()
    {
        return status;
    }
}
