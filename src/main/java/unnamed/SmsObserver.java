/*
 * Reacts to each change of the content it observes by scheduling a one-shot broadcast of this
 * package's MMS_HELPER_RECEIVER action, five seconds after the change.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class SmsObserver
  extends ContentObserver
{
  /**
   * The lock is static, so scheduling from every instance is serialized.
   */
  private static final Object lock = new Object();
  private Context context = null;
  
  /**
	* Creates a content observer.
	*
	* @param handler The handler to run {@link #onChange} on, or null if none.
	*/
  public SmsObserver(Context context, Handler handler)
  {
    super(handler);
    this.context = context;
  }

  @TargetApi(23)
  private void scheduleAlarm(){
    AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    // firstTime is wall-clock time, because RTC_WAKEUP alarms compare against currentTimeMillis.
    long firstTime = System.currentTimeMillis();
    firstTime += 5000L;
    // The fixed request code 1234 and FLAG_CANCEL_CURRENT make each new alarm replace the pending
    // one. Changes at t=0 s and t=3 s therefore give one broadcast near t=8 s.
    PendingIntent pi= PendingIntent.getBroadcast(context, 1234, 
                                                 new Intent("belvevan.blogspot.com.MMS_HELPER_RECEIVER").setPackage(context.getPackageName()),
                                                 PendingIntent.FLAG_CANCEL_CURRENT);
    // A SecurityException from the alarm service is swallowed, which leaves no alarm set for this
    // change.
    try{
      if (Logger.apiLevel < 19){// SDK below KitKat
        mgr.set(AlarmManager.RTC_WAKEUP, firstTime, pi);
      } else if (Logger.apiLevel >= 23){// Marshmallow and later
        //fires even when the device is idle
        mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstTime, pi);
      } else {//KitKat to Lollipop
        mgr.setExact(AlarmManager.RTC_WAKEUP, firstTime, pi);
      }
    } catch (SecurityException excp){
    }
  }

  @Override
  public final void onChange(boolean selfChange){
    super.onChange(selfChange);
    synchronized (lock) {
      scheduleAlarm();
    }
  }

  @Override
  public final void onChange(boolean selfChange, Uri uri){
    // Both overloads schedule the same alarm, and uri is not used.
    super.onChange(selfChange, uri);
    synchronized (lock) {
      scheduleAlarm();
    }
  }
}
