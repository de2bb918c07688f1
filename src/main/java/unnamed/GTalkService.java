/*
 * Watches the Google Talk content provider and turns newly seen unread chat messages into spoken
 * announcements, using a shorthand list that it keeps in memory. onStartCommand must run first: it
 * starts a fresh HandlerThread, replaces both observers and primes the message observer.
 * UnreadMessageObserver.onChange checks headset and call state, then posts checkMessages to that
 * thread. checkMessages scans recent messages and chats, looks up each contact's last unread
 * message and hands it to processMessage. processMessage drops repeats through a timed cache,
 * builds the announcement from preferences and the shorthand rules, and schedules it as a
 * broadcast Intent.
 */
package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;

import belvevan.blogspot.com.MainApp;
import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;
import belvevan.blogspot.com.sms.provider.ShorthandProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class GTalkService {
	/**
	 * The chats and messages URIs are watched for changes, and contacts supplies the last unread
	 * message that is actually spoken.
	 */
	static final Uri TALK_URI = Uri.parse("content://com.google.android.providers.talk/");
	static final Uri CHATS_URI = Uri.withAppendedPath(TALK_URI, "chats");
	static final Uri MESSAGES_URI = Uri.withAppendedPath(TALK_URI, "messages");
	static final Uri CONTACTS_URI = Uri.withAppendedPath(TALK_URI, "contacts");

	/** Context */
    private Context context;

    /**
     * Shared by all observers; it guards writes to the sent cache, but the cache lookup before
     * each write does not take it.
     */
    private static final Object LOCK = new Object();
	/**
	 * Runs the message checks off the caller's thread; onStartCommand replaces it on every start.
	 */
	public Handler handler;

    /**
     * Both observers stay null until onStartCommand runs, and unregisterObservers sets them back
     * to null.
     */
    private UnreadMessageObserver messageObserver;

    private ShorthandCacheObserver shorthandObserver;

    public GTalkService(Context context) {
        this.context = context;

    }

    /**
     * Returns START_STICKY for an enclosing Service to pass back to the system; errors while
     * registering the message observer are logged and do not stop the start.
     */
    public final int onStartCommand()  {

		Logger.info("GTalkService onStartCommand ...");

		// Each start quits the previous handler thread and creates a new one, on which the message
		// observer checks; the shorthand observer keeps its own handler.
		if (handler != null) {
			handler.getLooper().quit();
		}
		HandlerThread thread = new HandlerThread("");
		thread.start();
		handler = new Handler(thread.getLooper());
		
        // Drops the old observers before new ones are created, so a repeated start leaves only one
        // registration of each.
        if (messageObserver != null || shorthandObserver != null) {
        	unregisterObservers();               
        }

        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, normally the main thread.
        shorthandObserver = new ShorthandCacheObserver(new Handler());
        context.getContentResolver().registerContentObserver(ShorthandContract.ShorthandTable.CONTENT_URI, true, shorthandObserver);        

        messageObserver = new UnreadMessageObserver(handler);
        try {                        
        	context.getContentResolver().registerContentObserver(CHATS_URI, true, messageObserver);
            context.getContentResolver().registerContentObserver(MESSAGES_URI, true, messageObserver);            
            // Primes the observer with a direct call, which only arms it (see ignoreNextChange),
            // so no messages are read at start.
            messageObserver.onChange(false);                
        }
        catch (Exception e) {
            Logger.error("Error constructing a GTalk observer", e);
        }  

        return Service.START_STICKY;
    }

    /**
     * Safe to call repeatedly; each observer is unregistered once and then nulled, and the
     * shorthand list is emptied first.
     */
    public final void unregisterObservers() {
    	if (messageObserver != null) {
    		context.getContentResolver().unregisterContentObserver(messageObserver);
    		messageObserver = null;    		
    	}    	
		if (shorthandObserver != null) {
			context.getContentResolver().unregisterContentObserver(shorthandObserver);
			shorthandObserver.shorthands.clear();
			shorthandObserver = null;
		}
    }

    

    /**
     * Column sets for the messages query; the full set is used only when debug logging dumps every
     * column.
     */
    public static final class Projections {
        public static final String[] MESSAGE_COLUMNS = new String[] {
            "_id",
            "thread_id",
            "nickname",
            "body",
            "date",
            "real_date",
            "type",
            "packet_id",
            "err_code",
            "err_msg",
            "is_muc",
            "show_ts",
            "consolidation_key"
        };

        /**
         * Both sets include thread_id and date, which checkMessages reads by name in either mode.
         */
        public static final String[] CHAT_COLUMNS = new String[] {
            "_id",
            "body",
            "type",
            "date",
            "packet_id",
            "thread_id"
        };
    }


    /**
     * Runs on the handler passed in, so checkMessages runs on the HandlerThread created in
     * onStartCommand.
     */
    final class UnreadMessageObserver extends ContentObserver {

    	private Handler handler;
		/**
    	 * enable or disable lots of debugging output
    	 */
        private boolean debugLogging = false;

        /**
         * username and nickname are read by position 0 and 1, so they must stay first and in this
         * order.
         */
        final String[] contactProjection = new String[] {
            "username",
            "nickname",
            "contact_id",
            "last_unread_message",
            "last_message_date"
        };

        /**
         * Starts false, so the first onChange call only sets it to true and returns; every later
         * call goes on to check messages.
         */
        private boolean ignoreNextChange = false;

        private long lastCheckTime = 0L;

		/**
		 * Keys already processed are kept here so that the same message found by both scans, or on
		 * repeated changes, is announced once.
		 */
		TimedCache sentCache = new TimedCache(10);        
		
        public UnreadMessageObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        /**
         * Callers pass the contact username as both providerId and number, and the nickname as
         * accountId.
         */
        private void processMessage (SharedPreferences prefs, String providerId, String accountId,
                String number, String messageBody, long dateCreated, boolean enableShorthand, List<FilterRule> shorthands)
        {
        	String entry = null;
        	try
        	{
        		// Key is creation date, address and body joined by slashes, e.g. 5000/user/hi; a
        		// non-null entry means it was handled already.
        		entry = sentCache.get(String.format("%s/%s/%s", dateCreated, number, messageBody));                		
        	}
        	catch (Exception ex)
        	{
        		Logger.error("error checking the cache!", ex);
        		// If the cache lookup fails, the message is dropped rather than risk announcing it
        		// twice.
        		return;
        	}

        	if (entry != null)
        	{
        		return;
        	}
        	
        	try
        	{
        		synchronized (LOCK)
        		{
        			sentCache.put(String.format("%s/%s/%s", dateCreated, number, messageBody),"");        			                			
        		}
        	}
        	catch (Exception ex)
        	{
        		// A failed insert is only logged, and the message is still announced.
        		Logger.error("Gtalk: couldn't add to cache!", ex);
        	}

        	String name = accountId;

        	boolean readFirstNameOnly = prefs.getBoolean(context.getResources().getString(R.string.GTALK_FIRST_NAME_ONLY), false);

        	// With the nickname option on, the nickname is used and contact lookup runs only when
        	// it is blank; otherwise a first name or full display name is looked up by address.
        	if (prefs.getBoolean(context.getResources().getString(R.string.GTALK_READ_NICKNAME), false))
        	{
        		if (name == null || name.trim().equals(""))
        			name = ContactLookup.getNicknameByEmail(context.getApplicationContext(), number);
        	}
        	else
        	{
        		if (readFirstNameOnly)
        			name = ContactLookup.getFirstNameByEmail(context.getApplicationContext(), number);
        		else
        		{
        			name = ContactLookup.getEmailDisplayName(context.getApplicationContext(), number);

        			// if the user name matches the number that means that we couldn't match a contact
        			if (number.trim().equals(name))
        			{
        				// Lookup returned the address itself, so there was no matching contact;
        				// the nickname is used, or the address when the nickname is blank.
        				name = (accountId == null || accountId.trim().equals("") ? number : accountId);        			
        			}        			
        		}        		
        	}

        	Locale locale = null;
        	// Locale stays null unless auto-detection is enabled, and is then detected from the
        	// raw, unfiltered body.
        	if (prefs.getBoolean(MainApp.getInstance().getResources().getString(R.string.ENABLE_AUTO_LANGUAGE_DETECTION), false))
        	{
        		locale = LanguageDetector.detect(MainApp.getInstance(), messageBody);
        	}

			String template = prefs.getString(context.getResources().getString(R.string.GTALK_MSG_PROCESSED), MainApp.getInstance().getResources().getString(R.string.gtalk_msg_default));

			Logger.info(String.format("GTALK template: %s", template));

			final StringBuilder messageText = new StringBuilder();

			// at this point we have a number and body for the SMS message
			String body = messageBody.trim();

			boolean enableUrlStripping = prefs.getBoolean(context.getString(R.string.ENABLE_URL_STRIPPING), false);
			String strippedText = prefs.getString(context.getString(R.string.MESSAGE_CHAR_STRIPPING), "");

			// apply shorthands and filters			
			body = StringUtils2.filterText(body, enableShorthand, shorthands, strippedText, enableUrlStripping);

			// The template gets the sender name as its first argument and the filtered body as its
			// second; a blank name becomes the localized unknown string.
			messageText.append(String.format(template, (name == null || name.trim().equals("") ? context.getString(R.string.unknown) : name), body));

			Logger.info(String.format("GTALK template filled in: %s", messageText.toString()));

			SmsItem qsms = new SmsItem(messageText.toString(), 1);
			qsms.type = 6;
			qsms.setSenderAddress(providerId);                
			qsms.ttsLocale = locale;                
			Intent intent = new Intent();                
			intent.setAction("belvevan.blogspot.com.receivers.GTALK");                 
			// The item travels as a serialized string extra under the GTALK receiver action.
			intent.putExtra("sms_item_string", ObjectSerializer.serialize(qsms));				                                            
			intent.setExtrasClassLoader(SmsItem.class.getClassLoader());                                                                        

			int delay = 0;
			// check for a speech delay
			try
			{                 
				// A delay setting that is not a whole number leaves the delay at 0.
				delay = Integer.parseInt(prefs.getString(context.getResources().getString(R.string.GTALK_SPEECH_DELAY), "0"));                 
			}
			catch (NumberFormatException ex)
			{                 
				// we do not want to delay!              
			}	                    

			SpeechScheduler.schedule(context, delay, intent);
        }
               

        /**
         * Query the GTalk content provider for unread messages.
         */
        public synchronized void checkMessages() {
            // Cutoff is ten minutes before this check, e.g. a check at 1,000,000 ms gives 400,000
            // ms; older messages and chats are skipped.
            lastCheckTime = System.currentTimeMillis();
            Cursor messageCursor = null, cursor = null;
            SharedPreferences prefs = CallerPrefs.getPreferences(context.getApplicationContext());
            // don't check any more than 10 minutes in the past
            long cutoff = lastCheckTime - (10*60*1000);
            boolean shorthandEnabled = prefs.getBoolean(context.getResources().getString(R.string.GTALK_ENABLE_SHORTHAND), false);

            try {                
                // Selects received messages without an error; newest first, which the break below
                // depends on.
                messageCursor = context.getContentResolver().query(MESSAGES_URI, (debugLogging ? Projections.MESSAGE_COLUMNS : Projections.CHAT_COLUMNS),
                        "err_code = 0 AND type = 1",
                        null, "date DESC");

                while (messageCursor.moveToNext()) {                            
                	
                	Long rowId = messageCursor.getLong(messageCursor.getColumnIndex("thread_id"));
                	Long messageDate = messageCursor.getLong(messageCursor.getColumnIndex("date"));
                    // Stops at the first message older than the cutoff, because the descending
                    // sort puts every older message after it.
                    if(messageDate < cutoff) break;
                    // Looks up the contact whose contact_id equals the message's thread_id.
                    cursor = context.getContentResolver().query(CONTACTS_URI, contactProjection,
                    		String.format("%s = %s", "presence.contact_id", rowId),
                            null, null);
                   
                    while (cursor.moveToNext()) {
                    	
                    	if (debugLogging) {                    		                            
                            for (String column : messageCursor.getColumnNames()) {
                            	Logger.debug(String.format("%s->%s", column, messageCursor.getString(messageCursor.getColumnIndex(column))));                   	
                            }   
                            for (String column : cursor.getColumnNames()) {
                            	try {
                            		Logger.info(String.format("%s->%s", column, cursor.getString(cursor.getColumnIndex(column))));
                            		
                            	}
                            	catch (Exception ex) {
                            		// absorb the exception and continue
                            	}
                            }
                    	}
                    	
                        String username = cursor.getString(0);
                        if (username == null)
                        	username = "";
                        String nickname = cursor.getString(1);
                        String lastMessage = cursor.getString(cursor.getColumnIndex("last_unread_message"));
                        long date = cursor.getLong(cursor.getColumnIndex("last_message_date"));

                        // Only a non-empty last unread message is passed on; the same text can be
                        // reached from several rows and the sent cache drops the repeats.
                        if (!StringUtils2.isEmpty(lastMessage))
                        {
                        	processMessage(prefs, username, nickname, username, lastMessage, date, shorthandEnabled, shorthandObserver.shorthands);
                        }
                        
                    }

                    // Each per-row contact cursor is closed here; one left open by an exception is
                    // closed in the finally below.
                    if (cursor != null) {
                    	// The cursor variable keeps pointing at this closed cursor, so the close
                    	// in finally is wrapped in try/catch as well.
                    	try { cursor.close(); } catch (Exception ex) { }
                    }

                }

            } catch (RuntimeException ex) {
            	// A query that returns null makes moveToNext throw a NullPointerException, which
            	// lands here and ends the first scan.
            	Logger.error("Gtalk service error:\n", ex);

            } finally {
                if (messageCursor != null) messageCursor.close();
                if (cursor != null) {
                	try { cursor.close(); } catch (Exception ex) { }
                }
            }
            try {
                // The second scan covers chats whose last message falls within the cutoff, newest
                // first, and runs even if the first scan failed.
                messageCursor = context.getContentResolver().query(CHATS_URI, null,
                        String.format("%s >= %s", "last_message_date", cutoff), null, "last_message_date DESC");

                while (messageCursor.moveToNext()) {
                    // Matches the contact by the chat's contact_id rather than a thread id.
                    cursor = context.getContentResolver().query(CONTACTS_URI, contactProjection,
                            String.format("%s = %s", "presence.contact_id", messageCursor.getLong(messageCursor.getColumnIndex("contact_id"))),
                            null, null);
                    try {
                        while (cursor.moveToNext()) {                                
                            String username = cursor.getString(0);
                            if (username == null)
                            	username = "";
                            String nickname = cursor.getString(1);
                            String lastMessage = cursor.getString(cursor.getColumnIndex("last_unread_message"));
                            long date = cursor.getLong(cursor.getColumnIndex("last_message_date"));                                
                            if (!StringUtils2.isEmpty(lastMessage))
                            	processMessage(prefs, username, nickname, username, lastMessage, date, shorthandEnabled, shorthandObserver.shorthands);                                
                        }
                    }
                    finally
                    {
                    	if (cursor != null)
                    	{
                    		try { cursor.close(); } catch (Exception ex) { }                     		
                    	}
                    }
                }
            } catch (RuntimeException e) {
            	Logger.error("2 Gtalk service error:\n", e);
            } finally {
                if (messageCursor != null) messageCursor.close();
                if (cursor != null) {
                	try { cursor.close(); } catch (Exception ex) {
                		
                	} 
                } 
            }
        }

        @Override
        public final void onChange(boolean selfChange) {
            // The first call only flips the flag; later calls go on to the headset and call
            // checks.
            if (!ignoreNextChange) {
                ignoreNextChange = !ignoreNextChange;
                return;
            }
            SharedPreferences prefs = CallerPrefs.getPreferences(context.getApplicationContext());
            boolean doQueueWhenOnCall = prefs.getBoolean(context.getResources().getString(R.string.GTALK_DO_QUEUE_WHILE_ON_CALL), true);
            boolean isHeadsetOn = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();

			// With the Bluetooth-only option on, nothing is checked unless a wired headset,
			// Bluetooth audio or a Bluetooth headset is connected.
			if (prefs.getBoolean(context.getString(R.string.BLUETOOTH_GTALK), false)
				&& !isHeadsetOn
				&& !HeadsetUtils.isBluetoothAudioConnected(context)
				&& !HeadsetUtils.isBluetoothHeadsetConnected(context))
			{
				Logger.info("Headset only and no headset connected (GTalk)");
				return;
			}
			else
			{

            	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

				// Queuing during calls defaults to on; when it is off, a check is posted only
				// while the phone is idle.
				if (doQueueWhenOnCall || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
				{
					// Posting keeps the provider queries off the notifying thread, and the
					// synchronized checkMessages runs one check at a time.
					handler.post(new Runnable() {

						@Override
						public void run() {
							checkMessages();
						}
					});					
				}
			}
        }


    }

    /**
     * keep the shorthand data cached in memory (so we don't have to hit the DB every time we get a text)
     */
    final class ShorthandCacheObserver extends ContentObserver {

        /**
         * Read by checkMessages from the handler thread, so the list is wrapped for synchronized
         * access.
         */
        List<FilterRule> shorthands = Collections.synchronizedList(new ArrayList<FilterRule>());

        public ShorthandCacheObserver(Handler handler) {
            super(handler);
            loadShorthands();
        }

		private void loadShorthands() {
			try
			{
				synchronized (this) {
					// Replaces the whole list reference instead of changing it in place; on any
					// error the previous list, empty at first, stays in use.
					this.shorthands = Collections.synchronizedList(ShorthandProvider.getShorthands(context));
				}
			}
			catch (Exception ex)
			{
				// consume this if there's a problem
			}
		}

        @Override
        public final boolean deliverSelfNotifications() {
            // Changes made by this process also reach onChange, so the cache reloads after its own
            // edits.
            return true;
        }

        @Override
        public final void onChange(boolean selfChange){
            // The one-argument form forwards to the two-argument form, so both notification paths
            // lead to one reload.
            onChange(selfChange, null);
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            // Every change reloads the full shorthand set, whatever URI changed.
            loadShorthands();
        }
    }
}
