package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.ArrayList;

/**
 * Send an SMS message
 * 
 */
public final class SmsSender {
  /**
   * Send an sms message now
   */
  public static void sendSms(Context context, String address, String sms, boolean isResend) {
    SmsManager smsManager = SmsManager.getDefault();
    // A long message is split into parts, and each part is sent separately.
    ArrayList<String> parts = smsManager.divideMessage(sms);
    if (parts == null) {
      return;
    }

    for (String msgToSend : parts) {
      try {
          Intent sentIntent = new Intent("belvevan.blogspot.com.receivers.action.SMS_SENT").putExtra("MSG", msgToSend)
                                                           .putExtra("ADDR", address)
                                                           .putExtra("IS_RESEND", String.valueOf(isResend))
                                                           .setPackage(context.getPackageName());
          // Each part gets its own request code, so its PendingIntent carries its own MSG and ADDR.
          PendingIntent sent = PendingIntent.getBroadcast(context, StringUtils2.nextNotificationId(context), sentIntent, 0);
  
          Intent deliveredIntent = new Intent("belvevan.blogspot.com.receivers.action.SMS_DELIVERED")
                  .setPackage(context.getPackageName());
          PendingIntent delivered = PendingIntent.getBroadcast(context, StringUtils2.nextNotificationId(context), deliveredIntent, 0);
          
          smsManager.sendTextMessage(address, null, msgToSend, sent, delivered);
      } catch (RuntimeException e) {
        // a failed part is logged; the other parts are still sent
        Logger.error("SMS part not sent", e);
      }
    }
  }
}
