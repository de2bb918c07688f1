package unnamed;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.activities.RequestPermissionsActivity;

public final class PermissionUtils {

    /**
     * Base permissions, then per-API additions: notification policy from 23, phone numbers and
     * call log from 26. From 28, READ_CALL_LOG is added a second time, so the array can hold
     * duplicates. The API level is read once, when the class loads.
     */
    public static final String[] permissions = (ArrayHelper.concat(new String[]{
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.SEND_SMS,
            "android.permission.WRITE_SMS",
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.GET_ACCOUNTS,
            "android.permission.MANAGE_ACCOUNTS",
            "android.permission.USE_CREDENTIALS",
            Manifest.permission.PERSISTENT_ACTIVITY,
            Manifest.permission.VIBRATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BROADCAST_STICKY,
            Manifest.permission.RECORD_AUDIO,
            "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE",
            Manifest.permission.READ_EXTERNAL_STORAGE,
            "com.android.vending.CHECK_LICENSE",
            // Permissions to read the messages of mail apps
            "com.google.android.gm.permission.READ_CONTENT_PROVIDER",
            "com.google.android.providers.talk.permission.READ_ONLY",
            "com.fsck.k9.permission.READ_MESSAGES",
            "com.kaitenmail.permission.READ_MESSAGES",
            "com.kaitenmail.adsupported.permission.READ_MESSAGES",
            "org.kman.AquaMail.datax.GET_ACCOUNTS",
            "org.kman.AquaMail.datax.READ_MESSAGES",
            "com.onegravity.k10.permission.READ_MESSAGES"
                    },
            ArrayHelper.concat(
                    ((Logger.apiLevel >= 23) ?
                            new String[]{"android.permission.ACCESS_NOTIFICATION_POLICY"} :
                            new String[]{}),
                    ArrayHelper.concat(
                            ((Logger.apiLevel >= 26) ?
                                    new String[]{Manifest.permission.READ_PHONE_NUMBERS,
                                            Manifest.permission.READ_CALL_LOG
                                    } :
                                    new String[]{}),
                            ((Logger.apiLevel >= 28) ?
                                    new String[]{Manifest.permission.READ_CALL_LOG
                                    } :
                                    new String[]{})
                    ))));

    /**
     * Covers a fixed subset of the permissions array, not all of it. The checks short-circuit at
     * the first permission that is missing.
     */
    public static boolean hasMissingPermissions(@NonNull Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED ||

                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS)
                        != PackageManager.PERMISSION_GRANTED ||

                ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS)
                        != PackageManager.PERMISSION_GRANTED ||

                ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
                        != PackageManager.PERMISSION_GRANTED ||

                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH)
                        != PackageManager.PERMISSION_GRANTED ||

                ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS)
                        != PackageManager.PERMISSION_GRANTED ||

                (Logger.apiLevel >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(context,
                        "android.permission.ACCESS_NOTIFICATION_POLICY")
                        != PackageManager.PERMISSION_GRANTED) ||

                (Logger.apiLevel >= Build.VERSION_CODES.O
                        && ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_NUMBERS)
                        != PackageManager.PERMISSION_GRANTED) ||

                (Logger.apiLevel >= Build.VERSION_CODES.O
                        && ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_CALL_LOG)
                        != PackageManager.PERMISSION_GRANTED) ||

                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED ||

                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS)
                        != PackageManager.PERMISSION_GRANTED ||

                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_NETWORK_STATE)
                        != PackageManager.PERMISSION_GRANTED ||

                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||

                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED ||

                ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_CALENDAR)
                        != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * This checks the passed in list of permissions to see if the app has been granted all of them.
     * Even if one of the listed permissions has not been granted, the method wil return
     * {@code true}
     *
     * @param context     the current context
     * @param permissions an array of permissions to be checked
     * @return {@code true} if any one of the listed permissions has been denied; otherwise,
     * {@code false} if all have been granted
     */
    public static boolean lacksAnyPermission(@NonNull Context context, @NonNull String[] permissions) {
        // Stops at the first denial. An empty array returns false.
        boolean partialPermission = false;
        for (final String perm : permissions) {
            if (ContextCompat.checkSelfPermission(context, perm) !=
                    PackageManager.PERMISSION_GRANTED) {
                partialPermission = true;
                break;
            }
        }

        return partialPermission;
    }

    /**
     * Shows a notification to request access to the listed runtime permission(s)
     * @param context the current application context or activity
     * @param permissions the list of permissions to be requested for access
     */
    public static void showPermissionNotification(@Nullable Context context, @NonNull String[] permissions) {
        if (context == null) {
            return;
        }

        // user needs to grant permissions
        Analytics.trackEvent(context, "Runtime", "Permissions", "Request");

        final long when = System.currentTimeMillis();
        final String title = context.getString(R.string.permission_request_title);
        final String text = context.getString(R.string.permission_request_summary);
        Intent actionIntent = createPermissionIntent(context, permissions);
        // The request id comes from the intent's "nId" extra, always 121 as set in
        // createPermissionIntent, so every permission notification uses the same id.
        int requestId = actionIntent.getIntExtra("nId", -1);

        if (Logger.apiLevel >= 26) {
            final String id = "ecid-perm";
            NotificationManager mgr
                    = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is created only if it does not exist, because a channel's settings are
            // fixed once it is registered. The later setImportance call on the returned object
            // does not re-register it.
            NotificationChannel channel = mgr.getNotificationChannel(id);
            if (channel == null) {
                channel = new NotificationChannel(id, "Required permission check",
                        NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(
                        String.format("%s: permission request channel",
                                context.getString(R.string.app_name)));
                mgr.createNotificationChannel(channel);
            }
            channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        }

        final int flags =  PendingIntent.FLAG_UPDATE_CURRENT;

        // Request code 0 with FLAG_UPDATE_CURRENT means each new request overwrites the extras of
        // any pending intent for the same activity.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        actionIntent,
                        flags
                );

        // Below API 26 the channel id is ignored, so the builder works without a registered
        // channel.
        final NotificationCompat.Builder builder
                = new NotificationCompat.Builder(context,
                "ecid-perm");

        builder.setSmallIcon(R.mipmap.ecid)
                .setWhen(when)
                .setTicker(title)
                .setContentText(text)
                .setContentIntent(resultPendingIntent)
                .setCategory(NotificationCompat.CATEGORY_ERROR)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(
                        BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ecid))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentTitle(title);

        // The tag is the permission names joined with commas, so each distinct permission set gets
        // its own notification even though they share id 121.
        String tag = TextUtils.join(",", permissions);
        NotificationManagerCompat.from(context).notify(tag, requestId, builder.build());
    }

    @NonNull
    public static Intent createPermissionIntent(@NonNull Context context,
                                                @NonNull String[] permissions) {
        Intent actionIntent = new Intent(context, RequestPermissionsActivity.class);
        int requestId = 121;
        actionIntent.putExtra("nId", requestId);
        actionIntent.putExtra("permissions", permissions);
        return actionIntent;
    }
}
