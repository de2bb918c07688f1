package belvevan.blogspot.com.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import unnamed.Logger;

import java.util.concurrent.BlockingQueue;

public class MailServiceReceiver extends BroadcastReceiver {

	BlockingQueue queue;

	public MailServiceReceiver(BlockingQueue blockingQueue) {
		queue = blockingQueue;
		Logger.debug("Starting MailServiceReceiver");
	}

	public MailServiceReceiver() {

	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("MailServiceReceiver onReceive()");
		
		Bundle bundle = intent.getExtras();
		
		if (bundle != null) {
		  MailWorker mailWorker = new MailWorker(this, bundle, context);
		  mailWorker.start();
		}
	}

}
