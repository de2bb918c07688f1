package unnamed;

import android.util.Log;

import com.google.android.gms.analytics.zzk;

import java.util.concurrent.FutureTask;

/**
 * Reports a failed job before recording it in the future.
 */
public final class MeasurementFutureTask extends FutureTask
{
    private final zzk.a executor;

    public MeasurementFutureTask(final zzk.a executor, final Runnable runnable, final Object o) {
        super(runnable, o);
        this.executor = executor;
    }

    @Override
    protected final void setException(final Throwable exception) {
        final Thread.UncaughtExceptionHandler handler = zzk.zzb(this.executor.this$0);
        // A handler from zzk.zzb wins; otherwise log at error level (6).
        if (handler != null) {
            handler.uncaughtException(Thread.currentThread(), exception);
        }
        else if (Log.isLoggable("GAv4", 6)) {
            final String value = String.valueOf(exception);
            // 37 is the length of the prefix appended next.
            final StringBuilder sb = new StringBuilder(value.length() + 37);
            sb.append("MeasurementExecutor: job failed with ");
            sb.append(value);
            Log.e("GAv4", sb.toString());
        }
        super.setException(exception);
    }
}
