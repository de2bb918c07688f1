/*
 * Base for Task-based phone calls. doExecute keeps the TaskCompletionSource in taskSource, then
 * casts the client to zzi and hands its service to the subclass's callService.
 */
package unnamed;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.internal.auth_api_phone.zze;
import com.google.android.gms.internal.auth_api_phone.zzi;
import com.google.android.gms.tasks.TaskCompletionSource;

abstract class PhoneTaskApiCall extends TaskApiCall {
    TaskCompletionSource<Void> taskSource;

    private PhoneTaskApiCall() {
    }

    /**
     * The byte argument is unused; it only routes to the private constructor.
     */
    PhoneTaskApiCall(byte b) {
        this();
    }

    protected abstract void callService(zze service);

    @Override // com.google.android.gms.common.api.internal.TaskApiCall
    protected void doExecute(Api.AnyClient anyClient, TaskCompletionSource taskCompletionSource) {
        // Must be stored before callService runs, because the callback reads taskSource to finish
        // the task.
        this.taskSource = taskCompletionSource;
        callService((zze) ((zzi) anyClient).getService());
    }
}
