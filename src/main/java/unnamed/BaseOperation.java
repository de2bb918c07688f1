/*
 * Base for Drive calls whose outcome is a metadata result. When a call fails, createFailedResult
 * supplies a MetadataResultImpl holding the failure status and null metadata.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.drive.zzau;

/**
 * Base class for Drive API calls that produce a metadata result.
 */
abstract class BaseOperation extends zzau {

    private BaseOperation(GoogleApiClient client) {
        super(client);
    }

    /**
     * The byte argument is unused.
     */
    BaseOperation(GoogleApiClient client, byte marker) {
        this(client);
    }

    @Override
    public Result createFailedResult(Status status) {
        return new MetadataResultImpl(status, null);
    }
}
