/*
 * Watches the enabled Gmail accounts for conversation changes while running in the foreground.
 * onStartCommand reads a ';'-separated account list from preferences and stops the service if the
 * list is empty. Otherwise it builds a GmailObserver and caches a LabelMap for each non-blank
 * account, then registers every observer on that account's conversations URI and runs it once.
 * stopWatching undoes all of this, and runs before observers are replaced so old ones do not stay
 * registered. createSplitter and parseIds together turn a space-separated id string into a set of
 * Longs.
 */
package belvevan.blogspot.com.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import belvevan.blogspot.com.DebugLog;
import belvevan.blogspot.com.R;
import belvevan.blogspot.com.gmail.LabelMap;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MailService extends Service {

  private Notification notification;
  private GmailObserver[] observers;
    private Map labelMaps = new HashMap();
  
    /**
     * Builds a LabelMap from the content resolver the first time an account is asked for, and
     * returns the cached one after that; stopWatching drops the entry, so the next start builds it
     * again.
     */
    public final LabelMap getLabelMap(String account) {
        LabelMap labelMap = (LabelMap)labelMaps.get(account);
        if(labelMap == null) {
        	labelMap = new LabelMap(getContentResolver(), account);
            labelMaps.put(account, labelMap);
        }
        return labelMap;
    }
    
	static String[] messageColumns = { 
		"_id",
		"subject",
		"snippet",
		"fromAddress",
		"toAddresses",
		"ccAddresses",
		"bccAddresses",
		"replyToAddresses",
		"body",
		"messageId",
		"labelIds",
		"dateReceivedMs"
	};

	static String[] conversationColumns = { 
	    "_id",
	    "messageId",
	    "conversation_id",
	    "subject",
	    "snippet",
	    "fromAddress",
	    "date",
	    "body", 
	    "labelIds",
	};
	
	public static String[] labelColumns = {
	  "_id", 
		"canonicalName",
	  "name",
	  "numConversations",
	  "numUnreadConversations"
	};


	@Override
	public void onCreate() {
	}

	@Override
	public void onLowMemory() {
		DebugLog.log("onLowMemory(Mail) called ...");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		notification = new Notification();
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		startForeground(3, notification);

		// Unregisters observers left from an earlier start, so a repeated start command does not
		// register the same accounts twice.
		if (observers != null) {
			stopWatching();
		}

		DebugLog.log("Starting mail service");
		String enabledAccounts = this.getSharedPreferences(
				"Preferences-EnhancedCallerID", 0).getString(
				this.getResources().getString(R.string.ENABLED_GMAIL_ACCOUNTS), "").toLowerCase();
		if (enabledAccounts.equals("")) {
			// There are no gmail accounts enabled therefore stop
			this.stopSelf();
		} else {
			// Basic error checking, the accounts are expected to be delimited by ";"
			if(enabledAccounts.contains(";")) {
			  String[] accounts = enabledAccounts.split(";");
			  // Sized for every split piece, with i counting the slots actually filled: "a;;b"
			  // splits into three pieces, the blank one is skipped, and the copy below trims the
			  // array to two.
			  observers = new GmailObserver[accounts.length];
              
			  int i = 0;
			  for(String account : accounts) {
			  	if(!account.trim().equals("")) {
                  observers[i++] = new GmailObserver(this, new Handler(), 
                        account.trim());
                  // A failed LabelMap is only logged, so its account is still watched.
                  try {
                    getLabelMap(account.trim());
                  } catch (Exception e) {
          			DebugLog.log("getLabelMap failed\n", e);
                  }
			  	}
			  }
			  // blank entries were skipped: keep only the slots filled
			  observers = Arrays.copyOf(observers, i);
			}

			try {
				for (GmailObserver observer : observers) {
					getContentResolver().registerContentObserver(
							Uri.parse("content://gmail-ls/conversations/"
									+ Uri.encode(observer.account)), true,
							observer);

					// Runs the observer once by hand so current mail is handled without waiting
					// for the first change.
					observer.onChange(false);
				}
			} catch (Exception e) {
				DebugLog.log("Error constructing a gmail observer", e);
				// if we get here then we have failed to monitor the gmail
				// accounts
				this.stopSelf();
			}
		}

		// START_STICKY asks the system to restart the service if it is killed.
		return Service.START_STICKY;
	}

	final void stopWatching() {
		if (observers != null) {
			for (GmailObserver observer : observers) {
				getContentResolver().unregisterContentObserver(observer);
                labelMaps.remove(observer.account);
			}
		}

		stopForeground(true);
		notification = null;
		observers = null;
    }

	@Override
    public void onDestroy() {
	  DebugLog.log("Stopping MailService");
      stopWatching();
      super.onDestroy();
    }

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static TextUtils.StringSplitter createSplitter() {
		return new TextUtils.SimpleStringSplitter(' ');
	}

	/**
	 * The splitter must already hold its text through setString. Each token becomes a Long and
	 * duplicates collapse, so "5 9 5" gives {5, 9}; a non-numeric token throws
	 * NumberFormatException.
	 */
	public static Set parseIds(TextUtils.StringSplitter splitter) {
		Set set = new HashSet();
		for (String v : splitter) {
			set.add(Long.valueOf(v));
		}

		return set;
	}

}
