package unnamed;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.locks.ReentrantLock;

public final class NotificationPolicyUtils {

    private static final ReentrantLock lock = new ReentrantLock();

    @TargetApi(Build.VERSION_CODES.M)
    public static void checkPolicyAccess(@Nullable Context context) {
        // Only runs above Marshmallow, so API 23 does nothing here.
        if (Logger.apiLevel > Build.VERSION_CODES.M) {
            if (context == null) {
                return;
            }

            NotificationManager mgr
                    = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            lock.lock();
            try {
                if (mgr != null) {
                    // The result is discarded. The call is made only for its side effect,
                    // serialized by the shared lock.
                    mgr.isNotificationPolicyAccessGranted();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void refreshPolicyAccess(@Nullable Context context) {
        if (Logger.apiLevel > Build.VERSION_CODES.M) {
            if (context == null) {
                return;
            }

            NotificationManager mgr
                    = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            lock.lock();
            try {
                if (mgr != null) {
                    mgr.isNotificationPolicyAccessGranted();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    public static boolean isPolicyAccessOk(@Nullable Context context) {
        boolean ok = false;
        if (context != null) {
            NotificationManager mgr
                    = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Below Nougat, access always counts as granted; from Nougat on the manager must
            // report it granted. A null context returns false.
            ok = Logger.apiLevel < Build.VERSION_CODES.N
                    || ((Logger.apiLevel >= Build.VERSION_CODES.N)
                    && (mgr != null) && mgr.isNotificationPolicyAccessGranted());
        }

        return ok;
    }

    public static boolean isInterruptionFilterNone(@NonNull Context context) {
        NotificationManager mgr
                = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // True only when policy access is granted and the current filter has the NONE bits set.
        return
                (Logger.apiLevel >= Build.VERSION_CODES.N) && (mgr != null)
                        && mgr.isNotificationPolicyAccessGranted()
                        && (mgr.getCurrentInterruptionFilter()
                        & NotificationManager.INTERRUPTION_FILTER_NONE)
                        == NotificationManager.INTERRUPTION_FILTER_NONE;
    }
}
