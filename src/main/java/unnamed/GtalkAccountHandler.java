/*
 * Runs Gtalk XMPP connections for the device's Google accounts on a handler thread, keeping one
 * XmppClient per trimmed account name in a shared synchronized map. AccountActionReceiver turns
 * add, remove and retry broadcasts into ENABLE_ACCT or DISABLE_ACCT messages, or into a token
 * refresh, and handleMessage acts on them one at a time on the looper. ConnectivityReceiver sends
 * NETWORK_RESTORED twenty seconds after the network returns; that message reconnects the clients
 * and schedules retries for any that fail. CLEANUP drops pending messages, disconnects all
 * clients, nulls the map and unregisters both receivers, after which enable and disable requests
 * are ignored.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.vending.licensing.PreferenceObfuscator;

import belvevan.blogspot.com.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.parsing.ParsingExceptionCallback;
import org.jivesoftware.smack.parsing.UnparsablePacket;
import org.jivesoftware.smack.roster.Roster;

public final class GtalkAccountHandler extends Handler{
	/**
	 * Senders must use these exact strings, because AccountActionReceiver matches the intent
	 * action by equality.
	 */
	public static final String addAccountAction = prefixAction("ADD_ACCOUNT");
	public static final String removeAccountAction = prefixAction("REMOVE_ACCOUNT");
	public static final String retryAccountAction = prefixAction("RETRY_ACCOUNT");

	public static final String accountExtra = prefixAction("ACCOUNT");
	public static final String retryIntervalExtra = prefixAction("RETRY_INTERVAL");

	/**
	 * Static, so it is shared by every instance; it makes the containsKey-then-put and
	 * containsKey-then-remove sequences atomic, which the synchronized map alone does not.
	 */
	private static final Object syncLock = new Object();

	/**
	 * Set only by CLEANUP and never reset, so once true, ENABLE_ACCT and DISABLE_ACCT return at
	 * once.
	 */
	private boolean cleanedUp = false;
	private Context context;
	/**
	 * Keyed by trimmed account name; releaseClients sets it to null, so any later reader must
	 * check for null, as NETWORK_RESTORED does.
	 */
	public Map<String,XmppClient> gtalkClients;

	private static final int ENABLE_ACCT = 1;
	private static final int DISABLE_ACCT = 2;
	private static final int CLEANUP = 7;
	private static final int NETWORK_RESTORED = 5;

	private ConnectivityReceiver connectivityReceiver;

	/**
	 * Binds to the given thread's looper, so handleMessage runs there. The Smack settings are
	 * process-wide defaults (roster loaded at login, 20000 ms reply timeout, a parse callback that
	 * only logs). Both receivers stay registered until unregisterReceivers runs.
	 */
	public GtalkAccountHandler(HandlerThread looper, Context ctx) {
		super(looper.getLooper());
		this.context = ctx;
		this.gtalkClients = Collections.synchronizedMap(new HashMap<String,XmppClient>());

		Roster.setRosterLoadedAtLoginDefault(true);
		SmackConfiguration.setDefaultPacketReplyTimeout(20000);
		SmackConfiguration.setDefaultParsingExceptionCallback(new ParsingExceptionCallback(){
			public final void handleUnparsablePacket(UnparsablePacket packet) {
				Logger.error("Handling unparsable Packet. Reconnecting", packet.getParsingException());
			}});
		connectivityReceiver = new ConnectivityReceiver();
		ctx.registerReceiver(connectivityReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));

		accountReceiver = new AccountActionReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(addAccountAction);
		filter.addAction(removeAccountAction);
		filter.addAction(retryAccountAction);
		ctx.registerReceiver(accountReceiver, filter);
	}

	private static String prefixAction(String action){
		return "belvevan.blogspot.com.services." + action;
	}

	private AccountActionReceiver accountReceiver;

	final class AccountToken{
		String account = "";
		String token = "";
	}

	/**
	 * Equality and hash use only the account name, so requests that differ only in enabled compare
	 * equal.
	 */
	final class AccountRequest {
		protected boolean enabled = false;
		protected String account = "";

		@Override
		public final boolean equals(Object other){
			if(other instanceof AccountRequest){
				return StringUtils2.equals(((AccountRequest)other).account, this.account);
			}
			return false;
		}

		@Override
		public final int hashCode(){
			return account.hashCode();
		}
	}

	/**
	 * Invalidates the stored token, asks AccountManager for a fresh one and saves it under
	 * "gtalk-oauth-" plus the account name. future.getResult blocks, so this runs from
	 * retryAccount's background task rather than on the looper. Returns false on any exception or
	 * when no token comes back.
	 */
	private boolean refreshAuthToken(String account) {
		PreferenceObfuscator obs = CallerPrefs.createObfuscator(context, CallerPrefs.getFallbackSecret(context));

		Account acc = ContactLookup.findGoogleAccount(context, account);
		AccountManager accountManager = AccountManager.get(context);

		// invalidate the auth_token for this oauth2 credential
		if (obs.getString("gtalk-oauth-" + acc.name, null) != null){
			accountManager.invalidateAuthToken(acc.type,
					obs.getString("gtalk-oauth-" + acc.name, null));
		}

		String authTokenType = "oauth2:https://www.googleapis.com/auth/googletalk";
		// notifyAuthFailure is false, so when user consent is needed the bundle holds no token and
		// the method returns false.
		final AccountManagerFuture<Bundle> future =
			accountManager.getAuthToken(acc, authTokenType, null, false, null, null);

		try {
			Bundle bnd = future.getResult();
			final String authtoken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
			if (authtoken != null) {
				obs.putString("gtalk-oauth-" + acc.name, authtoken);
				obs.commit();

				Logger.debug("Refreshed XMP-Gtalk oauth token " + acc.name);
				return true;
			}
		} catch (Exception e) {
			Logger.error("", e);
		}
		return false;
	}

	/**
	 * Each disconnect error is swallowed so that one failing client does not stop the rest from
	 * being released.
	 */
	private void releaseClients(){
		for(XmppClient client : gtalkClients.values()){
			try{
				Logger.debug("Cleaning:GtalkXmpClient:" + client.account);
				client.disconnect2();
			}catch(Exception ex){
			}
		}
		gtalkClients.clear();
		gtalkClients = null;
		unregisterReceivers();
	}

	/**
	 * Each unregister has its own try, so a failure on the first (for example, when it is already
	 * unregistered) does not skip the second.
	 */
	public final void unregisterReceivers() {
		try{
			if(connectivityReceiver != null){
				context.unregisterReceiver(connectivityReceiver);
			}	
		}
		catch(Exception ex){
		}

		try{
			if(accountReceiver != null){
				context.unregisterReceiver(accountReceiver);
			}
		}catch(Exception ex){
		}
	}

	final class ConnectivityReceiver extends BroadcastReceiver {
		private boolean firstChange = true;

		public final void onReceive(Context context, Intent intent) {
			if(firstChange) firstChange = false;
			Logger.info("Network changed ...");

			SharedPreferences preferences = CallerPrefs.getPreferences(context);
			boolean gtalk = preferences.getBoolean(context.getString(R.string.ENABLE_GTALK), false);
			boolean gtalkCompat = preferences.getBoolean(context.getString(R.string.ENABLE_GTALK_COMPAT), false);

			// Acts only when both the Gtalk and the compatibility preferences are on, and only for
			// an intent with extras while the network is available.
			if(!gtalk || !gtalkCompat) return;
			if(intent != null && intent.getExtras() != null &&
					StringUtils2.isNetworkAvailable(context, false)){
				if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
						Boolean.FALSE) != true){
					Logger.info("Network reconnected ...");
					// The thread only posts a runnable delayed by 20 * 1000 = 20000 ms onto this
					// handler. That runnable is not a NETWORK_RESTORED message, so CLEANUP's
					// removeMessages does not cancel it. Every qualifying broadcast queues one
					// more.
					new Thread(new Runnable(){
						public final void run(){
							final Message enable = obtainMessage(NETWORK_RESTORED);
							postDelayed(new Runnable(){
								public final void run(){
									sendMessage(enable);
								}
							}, 20 * 1000);
						}
					}).start();
				}

			}
		}
	}
	/**
	 * The refresh runs on AsyncTask's executor, keeping the blocking token call off the looper.
	 * Only a successful refresh schedules ENABLE_ACCT, after retryInSeconds * 1000 ms (for
	 * example, 15 becomes 15000 ms). A failed refresh schedules nothing further.
	 */
	public final void retryAccount(final String accountId, final int retryInSeconds) {
		final Handler me = this;
		AsyncTask.execute(new Runnable() {
			public void run() {
				if (refreshAuthToken(accountId)) {
					Message enable = me.obtainMessage(ENABLE_ACCT);
					// let's build the bundle we need to send this information
					final Bundle accountData = new Bundle();
					accountData.putString("acct", accountId.trim());
					enable.setData(accountData);
					Logger.debug(String
							.format("Retrying Acct %s in %d seconds",
									accountId, retryInSeconds));
					me.sendMessageDelayed(enable, retryInSeconds * 1000);
				}
			}
		});
	}
	final class AccountActionReceiver extends BroadcastReceiver {
		/**
		 * Stores the account under "acct", the key handleMessage reads.
		 */
		private Message buildMessage(int what, String acct) {
			Message enable = obtainMessage(what);
			// let's build the bundle we need to send this information
			final Bundle accountData = new Bundle();
			accountData.putString("acct", acct);
			enable.setData(accountData);
			return enable;
		}

		public final void onReceive(Context context, Intent intent) {
			if (context == null)
				return;
			if (intent == null)
				return;
			Message msg = null;

			String account = intent.getStringExtra(accountExtra);
			// Trims only a non-empty value, so a missing extra stays null.
			account = StringUtils2.isEmpty(account) ? account : account.trim();

			// Defaults to 20 seconds when the extra is absent.
			int retryIntervalSeconds = intent.getIntExtra(retryIntervalExtra, 20);

			if (StringUtils2.equals(intent.getAction(), addAccountAction)) {
				msg = buildMessage(ENABLE_ACCT, account);
			} else if (StringUtils2.equals(intent.getAction(),
					removeAccountAction)) {
				msg = buildMessage(DISABLE_ACCT, account);
			} else if (StringUtils2.equals(intent.getAction(),
					retryAccountAction)) {
				// This branch sends no message itself; retryAccount queues ENABLE_ACCT after a
				// successful refresh.
				retryAccount(account, retryIntervalSeconds);
			}
			if (msg != null) {
				final Message enable = msg;
				// The message is enqueued from a posted runnable, so it reaches handleMessage only
				// after messages already in the queue.
				post(new Runnable() {
					public final void run() {
						sendMessage(enable);
					}
				});
			}
		}
	}
	public final void handleMessage(Message msg){
		super.handleMessage(msg);
		switch(msg.what){
		case CLEANUP:
			Logger.debug("CLEANUP");
			cleanedUp = true;
			// Pending enable, disable and restore messages are dropped, so none of them runs
			// against the nulled map.
			removeMessages(ENABLE_ACCT);
			removeMessages(DISABLE_ACCT);
			removeMessages(NETWORK_RESTORED);
			releaseClients();
			break;
		case ENABLE_ACCT:
			Logger.debug("ENABLE_ACCT");
			if(cleanedUp) break;
			Bundle data = msg.getData();
			if(data == null) break;
			String acct = data.getString("acct");
			// A missing, empty or blank account ends up empty and is ignored.
			acct = StringUtils2.isEmpty(acct) ? "" : acct.trim();
			if(StringUtils2.isEmpty(acct)) break;
			AccountRequest accountRequest =  new AccountRequest();
			accountRequest.enabled = true;
			accountRequest.account = acct;

			SharedPreferences prefs = CallerPrefs.getPreferences(context);
			byte[] secret = CallerPrefs.getFallbackSecret(context);
			PreferenceObfuscator obfuscator = CallerPrefs.createObfuscator(context, secret);

			AccountToken acctToken = null;
			String requestedAccount = accountRequest.account;
			String[] accounts = ContactLookup.getGoogleAccountNames(context);

			// A token is used only for an account that is on the device and flagged
			// "enabled-gtalk-oauth-" plus its name; otherwise acctToken stays null and nothing
			// happens. The stored token defaults to "".
			for(String account : accounts){
				if(StringUtils2.equals(account, requestedAccount)){
					if (prefs.getBoolean("enabled-gtalk-oauth-" + account.trim(), false)) {
						String token = obfuscator.getString("gtalk-oauth-" + account.trim(), "");
						acctToken = new AccountToken();
						acctToken.account = account.trim();
						acctToken.token = token;
						break;
					}
				}
			}
			if(acctToken == null) break;

			Logger.debug("Add account: " + accountRequest.account);
			XmppClient gtalkXmppClient = null;
			String userName = acctToken.account.trim();
			// An existing client is kept, so a repeated ENABLE_ACCT reuses it and only updates its
			// password below.
			synchronized(syncLock){
				if(!gtalkClients.containsKey(userName)){
					gtalkXmppClient = new XmppClient(context,userName,acctToken.token.trim());
					gtalkClients.put(userName, gtalkXmppClient);
				}
			}
			// Without network, the client stays in the map unconnected until a NETWORK_RESTORED
			// message tries it.
			if (StringUtils2.isNetworkAvailable(context, true)) {
				prefs = CallerPrefs.getPreferences(context);
				boolean enableGtalkXmpp = prefs.getBoolean(context.getString(R.string.ENABLE_GTALK), false);
				boolean enableGtalkXmppToAccount = prefs.getBoolean("enabled-gtalk-oauth-" + userName.trim(), false);

				if (enableGtalkXmpp && enableGtalkXmppToAccount) {
					Logger.debug("Gtalker can be enabled for " + userName);
					XmppClient client = gtalkClients.get(userName);
					if(client != null){
						client.password = acctToken.token;
						// A failed connect triggers a token refresh and, if that succeeds, another
						// ENABLE_ACCT 15 seconds later.
						if(!client.connect2()){
							retryAccount(acctToken.account, 15);
						}
					}					
				} else{
					Logger.debug("User doesn't want GTalker for " + userName);
					// With Gtalk turned off globally, the client is dropped from the map here.
					gtalkClients.remove(userName);
				}
			}
			break;
		case DISABLE_ACCT:
			Logger.debug("DISABLE_ACCT");
			if(cleanedUp) break;
			data = msg.getData();
			if(data == null) break;
			acct = data.getString("acct");
			acct = StringUtils2.isEmpty(acct) ? "" : acct.trim();

			if(StringUtils2.isEmpty(acct)) break;
			accountRequest = new AccountRequest();
			accountRequest.enabled = false;
			accountRequest.account = acct;

			Logger.debug("Remove account: " + accountRequest.account);
			// Removal happens only while the network is available; otherwise the client stays in
			// the map.
			if (StringUtils2.isNetworkAvailable(context, false) ) {
				synchronized (syncLock) {
					String mustBeRemovedAccount = accountRequest.account;
					if (gtalkClients.containsKey(mustBeRemovedAccount)) {
						XmppClient removeGmailClient = gtalkClients.remove(mustBeRemovedAccount);
						if (removeGmailClient != null) {
							try {
								Logger.debug("Disabling GTalker for " + mustBeRemovedAccount);
								removeGmailClient.disconnect2();
								Logger.debug("GTalker disabled for " + mustBeRemovedAccount.trim());
							} catch (Exception ex) {}
						}
					}
				}
			}
			break;
		case NETWORK_RESTORED:
			Logger.debug("NetworkRestored");
			// Null after CLEANUP, which the delayed runnables from ConnectivityReceiver can still
			// reach.
			if(gtalkClients == null) break;
			for (XmppClient client : gtalkClients.values()) {
				// A client that fails to connect is disconnected and then retried through a token
				// refresh 15 seconds later.
				if (!client.connect2()) {
					client.disconnect2();
					retryAccount(client.account, 15);
				}
			}
			break;
		}
	}
}
