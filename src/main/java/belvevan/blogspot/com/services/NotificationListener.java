package belvevan.blogspot.com.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import belvevan.blogspot.com.R;
import unnamed.AccessibilityNotificationService;
import unnamed.CallerPrefs;

/**
 * Other apps' notifications from API 18 on: a notification of a chosen app goes through the same
 * checks as in AccessibilityNotificationService and is then spoken; one of the Gmail app starts
 * the IMAP mail check instead.
 */
@TargetApi(18)
public class NotificationListener extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!CallerPrefs.getPreferences(this).getBoolean(getString(R.string.ENABLE_ACCESSIBILITY), false)) {
            return;
        }
        String pkg = sbn.getPackageName();
        if ("com.google.android.gm".equals(pkg) || "com.google.android.apps.inbox".equals(pkg)) {
            Intent check = new Intent(this, ImapWakefulService.class);
            check.putExtra(ImapWakefulService.LISTENER_EXTRA, "true");
            ImapWakefulService.startWithWakeLock(this, check);
            return;
        }
        if (!Arrays.asList(AccessibilityNotificationService.getSelectedApps(this)).contains(pkg)) {
            return;
        }
        Notification notification = sbn.getNotification();
        List<CharSequence> texts = new ArrayList<CharSequence>();
        Bundle extras = notification.extras;
        if (extras != null) {
            texts.add(extras.getCharSequence(Notification.EXTRA_TEXT));
            texts.add(extras.getCharSequence(Notification.EXTRA_TITLE));
        }
        new AccessibilityNotificationService.NotificationProcessorThread(getApplicationContext(), pkg, texts,
                notification).start();
    }
}
