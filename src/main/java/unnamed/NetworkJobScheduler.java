/*
 * Turns network availability changes into app-wide broadcasts on API 21 and later. register files
 * one shared static callback with the connectivity service for networks that match the request.
 * Each onAvailable or onLost sends the CONNECTIVITY_ACTION_LOLLIPOP intent, with a noConnectivity
 * extra of false or true. unregister removes that same callback instance, so it pairs with a
 * successful register.
 */
package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import belvevan.blogspot.com.MainApp;

@TargetApi(21)

public final class NetworkJobScheduler {
    /**
     * Kept as a single static instance so that unregister passes exactly the object that register
     * filed.
     */
    private static final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public final void onAvailable(final Network network) {
            Intent msg = new Intent("belvevan.blogspot.com.CONNECTIVITY_ACTION_LOLLIPOP");
            msg.putExtra("noConnectivity", false);

            // If the application context is not set yet, the event is dropped rather than sent.
            if (MainApp.getAppContext() != null)
                MainApp.getAppContext().sendBroadcast(msg);
        }

        @Override
        public final void onLost(final Network network) {
            Intent msg = new Intent("belvevan.blogspot.com.CONNECTIVITY_ACTION_LOLLIPOP");
            msg.putExtra("noConnectivity", true);

            if (MainApp.getAppContext() != null)
                MainApp.getAppContext().sendBroadcast(msg);
        }
    };

    public static void register(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        // Without ACCESS_NETWORK_STATE, nothing is registered and a permission notification is
        // shown instead.
        if (PermissionUtils.lacksAnyPermission(context,
                new String[]{Manifest.permission.ACCESS_NETWORK_STATE})) {
            Logger.info("Cannot check network connectivity ... running without permissions!");
            PermissionUtils.showPermissionNotification(context,
                    new String[]{Manifest.permission.ACCESS_NETWORK_STATE});
            return;
        }

        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A network matches only if it has all three capabilities, because capabilities added to a
        // request are all required.
        final NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_SUPL)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_MMS)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_FOTA)
                .build();
        // From here on, onAvailable and onLost are called for each matching network as it appears
        // or goes away.
        cm.registerNetworkCallback(request, callback);
    }

    public static void unregister(final Context context) {
        // Same permission check as register; when it fails, register returned before registering
        // anything, so there is nothing to remove.
        if (PermissionUtils.lacksAnyPermission(context,
                new String[]{Manifest.permission.ACCESS_NETWORK_STATE}))
            return;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.unregisterNetworkCallback(callback);
    }
}
