/*
 * Sends the INSENSE broadcast when connectivity returns and the network is not restricted. A
 * static timestamp shared by all instances limits this to once a minute. The two static methods
 * start and stop NetworkJobScheduler only on API 21 and up.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import belvevan.blogspot.com.MainApp;

public final class NetworkReceiver extends BroadcastReceiver {
    /**
     * Static, so the limit holds across receiver instances. Its starting value of 0 lets the first
     * reconnect always fire.
     */
    private static Long lastReconnectTime = 0L;
    private boolean firstRun = true;

    @TargetApi(21)
	public static void scheduleWatch(Context context) {
		// network watch is only meant for devices running api 21+  
    	if (Build.VERSION.SDK_INT < 21)
    		return;

    	NetworkJobScheduler.register(context);
    }
    
	public static void cancelWatch(Context context) {
		// stop the network watch job
    	if (Build.VERSION.SDK_INT >= 21)
    		NetworkJobScheduler.unregister(context);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(firstRun){
            firstRun = false;
        }
        // A broadcast without extras is ignored, since the noConnectivity flag below is read from
        // them.
        if(context==null || intent==null || intent.getExtras()==null)
            return;
        if( StringUtils2.isNetworkAvailable(context, false) && 
                !intent.getBooleanExtra("noConnectivity", false) ){
            if( !StringUtils2.isNetworkRestricted(MainApp.getInstance()) ){
                Logger.info("Network reconnected ...");
                // broadcast at most once per minute
                Long fireTime = System.currentTimeMillis() - 60*1000;
                // The last send at 1,000,000 ms blocks a send at 1,050,000 ms (990,000 is not
                // greater). A send at 1,061,000 ms goes out (1,001,000 is greater).
                if( fireTime > lastReconnectTime ){
                    context.sendBroadcast(new Intent("belvevan.blogspot.com.receivers.action.INSENSE"));
                    lastReconnectTime = System.currentTimeMillis();
                }
            }
        }
    }
}
