/*
 * Fixed pair of status and metadata returned by the Drive metadata calls. Metadata is null when
 * created from a failure, as in BaseOperation and MetadataCallback.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;

final class MetadataResultImpl implements DriveResource.MetadataResult {
    private final Status status;
    private final Metadata metadata;

    public MetadataResultImpl(Status status, Metadata metadata) {
        this.status = status;
        this.metadata = metadata;
    }

    @Override
    public final Metadata getMetadata() {
        return metadata;
    }

    @Override
    public final Status getStatus() {
        return status;
    }
}
