/*
 * Result that wraps just a Status. SetWorkAccountSyncCall uses it for both its success and failure
 * results.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class SimpleStatusResult implements Result {
    private final Status status;

    public SimpleStatusResult(Status status) {
        this.status = status;
    }

    @Override // com.google.android.gms.common.api.Result
    public final Status getStatus() {
        return this.status;
    }
}
