/*
 * Pairs a status with file upload preferences for the preferences read. On both failure paths in
 * this code, the callback's error case and UploadPreferencesTaskBase, the preferences are null.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DrivePreferencesApi;
import com.google.android.gms.drive.FileUploadPreferences;

final class UploadPreferencesResult implements DrivePreferencesApi.FileUploadPreferencesResult
{
    private final Status status;
    private final FileUploadPreferences preferences;

    private UploadPreferencesResult(Status status, FileUploadPreferences preferences)
    {
        this.status = status;
        this.preferences = preferences;
    }

    /**
     * The byte value is ignored; callers in this code pass (byte) 0 only to reach this
     * package-visible constructor.
     */
    UploadPreferencesResult(Status status, FileUploadPreferences preferences, byte marker)
    {
        this(status, preferences);
    }

    @Override
    public final FileUploadPreferences getFileUploadPreferences()
    {
        return preferences;
    }

    @Override
    public final Status getStatus()
    {
        return status;
    }
}
