/*
 * Delivers broadcast intents either at once or after a delay in seconds. scheduleSms wraps an
 * SmsItem into an intent whose action comes from the item's type, then passes it to schedule.
 * schedule fires a zero or negative delay immediately. Otherwise it uses a main-thread Handler on
 * KitKat and later, or an AlarmManager wake-up alarm on earlier versions. If scheduling throws,
 * the intent is sent at once.
 */
package unnamed;

import belvevan.blogspot.com.SmsItem;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.locks.ReentrantLock;

public final class SpeechScheduler {
    private static final ReentrantLock lock = new ReentrantLock();
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static int counter = 1;

    /**
     * Request codes cycle through 1 to 126: at 126 it returns 126, and the next call resets to 1.
     * Distinct codes keep pending broadcasts with equal intents from replacing each other under
     * FLAG_UPDATE_CURRENT.
     */
    private static int nextId() {
        lock.lock();
        try {
            if (counter >= 127) {
                counter = 1;
            }
            return counter++;
        } finally {
            lock.unlock();
        }
    }

    public static void schedule(Context context, int delay, Intent intent) {
        if (context == null) return;

        if (delay <= 0) {
            context.sendBroadcast(intent);
            return;
        }

        int id = nextId();
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pi = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Logger.apiLevel >= Build.VERSION_CODES.KITKAT) {
                // The delay is given in seconds, so 6 becomes 6000 ms.
                handler.postDelayed(new DelayedSend(pi), delay * 1000);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000, pi);
            }

            Logger.debug("Broadcast in " + delay + " seconds.");
        } catch (Exception e) {
            Logger.error("Error sending broadcast with delay.", e);

            context.sendBroadcast(intent);
        }
    }

    public static void scheduleSms(Context context, SmsItem item, int delay) {
        // A null item is ignored, and nothing is sent.
        if (item == null) return;

        Intent intent = new Intent();
        intent.setAction(SmsItem.getTypeClassName(item));
        intent.putExtra("sms_item_string", ObjectSerializer.serialize(item));
        schedule(context, delay, intent);
    }

}
