/*
 * Result that carries only a Status. Account removal uses it, folding the removal outcome into the
 * status rather than a separate field.
 */
package unnamed;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

final class BooleanStatusResult implements Result {
    private final Status status;

    public BooleanStatusResult(Status status) {
        this.status = status;
    }

    @Override // com.google.android.gms.common.api.Result
    public final Status getStatus() {
        return this.status;
    }
}
