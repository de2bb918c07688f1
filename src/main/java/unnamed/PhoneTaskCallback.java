/*
 * Completes the owning call's task from a Status. TaskUtil sets the result on success or fails the
 * task with an ApiException, using the taskSource stored in doExecute.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.auth_api_phone.zzh;

final class PhoneTaskCallback extends zzh {
    private final PhoneTaskCall receiver;

    PhoneTaskCallback(PhoneTaskCall phoneTaskCall) {
        this.receiver = phoneTaskCall;
    }

    @Override
    public final void zza(Status status) {
        TaskUtil.setResultOrApiException(status, this.receiver.taskSource);
    }
}
