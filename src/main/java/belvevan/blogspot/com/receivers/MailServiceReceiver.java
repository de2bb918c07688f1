/*
 * Receives a broadcast and, when it has extras, passes this receiver, the extras and the context
 * to a new MailWorker and starts it.
 */
package belvevan.blogspot.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import belvevan.blogspot.com.DebugLog;

import java.util.concurrent.BlockingQueue;

public class MailServiceReceiver extends BroadcastReceiver {

	BlockingQueue queue;

	public MailServiceReceiver(BlockingQueue blockingQueue) {
		queue = blockingQueue;
		DebugLog.log("Starting MailServiceReceiver");
	}

	/**
	 * Leaves queue null; only the other constructor sets it.
	 */
	public MailServiceReceiver() {

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.log("MailServiceReceiver onReceive()");
		
		Bundle bundle = intent.getExtras();
		
		if (bundle != null) {
		  MailWorker mailWorker = new MailWorker(this, bundle, context);
		  mailWorker.start();
		}
	}

}
