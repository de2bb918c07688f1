/*
 * Passes a progress report's zzhi and zzhj to onProgress. Unlike the error and contents invokers,
 * it does not cancel the registration.
 */
package unnamed;

import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.internal.drive.zzff;

final class ProgressCallbackInvoker implements CallbackInvoker {
    private final zzff progress;

    ProgressCallbackInvoker(zzff progress) {
        this.progress = progress;
    }

    @Override
    public final void invoke(Object notifier) {
        zzff progress = this.progress;
        ((OpenFileCallback) notifier).onProgress(progress.zzhi, progress.zzhj);
    }
}
