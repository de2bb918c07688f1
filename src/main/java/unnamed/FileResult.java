/*
 * Pairs a status with a created drive file. Both failure paths in this code, FileCreateCallback's
 * error case and FileCreateTaskBase, build it with a null file.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;

final class FileResult implements DriveFolder.DriveFileResult
{
    private final Status status;
    private final DriveFile driveFile;

    public FileResult(Status status, DriveFile driveFile)
    {
        this.status = status;
        this.driveFile = driveFile;
    }

    @Override
    public final DriveFile getDriveFile()
    {
        return driveFile;
    }

    @Override
    public final Status getStatus()
    {
        return status;
    }
}
