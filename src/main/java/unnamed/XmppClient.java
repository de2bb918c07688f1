/*
 * Keeps one chat account connected over XMPP and turns incoming chat messages into scheduled
 * speech items. connect2 builds a TCP connection with security mode required, rewrites its SASL
 * auth element into an X-OAUTH2 form, registers this object as stanza and connection listener, and
 * connects. The connected callback then logs in, sends presence, starts ping monitoring and
 * creates the roster. processPacket gates every packet on headset and call-state preferences,
 * drops duplicates through a content-provider cache, resolves a sender name and hands a serialized
 * SmsItem to SpeechScheduler. Closures, failed reconnects and throttled ping failures tear the
 * connection down through disconnect2 and ask for a later login by broadcasting a retry intent.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import belvevan.blogspot.com.MainApp;
import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;
import belvevan.blogspot.com.db.SimpleCacheProvider;
import belvevan.blogspot.com.sms.provider.ShorthandProvider;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PlainStreamElement;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.sasl.core.SASLXOauth2Mechanism;
import org.jivesoftware.smack.sasl.packet.SaslStreamElements;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.jxmpp.util.XmppStringUtils;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

public final class XmppClient implements ConnectionListener, StanzaListener, RosterListener {
	/**
	 * Created lazily by initRoster after login and nulled by disconnect2, so every reader checks
	 * it for null first.
	 */
	private org.jivesoftware.smack.roster.Roster roster;
	private XMPPTCPConnectionConfiguration connectionConfig;
	/**
	 * Assigned by connect2, replaced by the connection passed to connected, and nulled by
	 * disconnect2; senders check it for null because a teardown can happen between calls.
	 */
	private XMPPConnection connection;
	private PingManager pingManager;
	/**
	 * Epoch milliseconds of the last ping failure that triggered a retry; starting at 0 lets the
	 * first failure always pass the five-minute throttle.
	 */
	private  long lastPingFailure = 0;

	public String account;
	String password;
	private Context context;
	/**
	 * Set by disconnect2 before teardown so connectionClosed does not treat a requested shutdown
	 * as a lost link and schedule a retry; connect2 and connected reset it.
	 */
	private boolean disconnecting = false; 
	
	/**
	 * Only stores credentials and context; nothing connects until connect2 is called, and the
	 * password is what the rewritten auth element sends.
	 */
	public XmppClient(Context context, String userName, String pwd) {
		this.account = userName;
		this.password = pwd;
		this.context = context;
		this.disconnecting = false;

		Logger.info("GtalkXmpClient" + 
				String.format("%s u(%s)",	"GtalkXmpClient", userName));
	}

	/**
	 * Sends a retry broadcast
	 * @param timeInSec seconds after which to retry
	 */
	private void sendRetryBroadcast (final int timeInSec) {
		// With a null context or no network, this method sends nothing, so no retry is scheduled
		// from that call.
		if (context != null && StringUtils2.isNetworkAvailable(context, true)) {
			Logger.debug("GtalkXmpClient:Retry: "+account);
			//send a broadcast for us to relogin then
			Intent i = new Intent();
			i.setAction(GtalkAccountHandler.retryAccountAction);
			i.putExtra(GtalkAccountHandler.accountExtra, account); 
			i.putExtra(GtalkAccountHandler.retryIntervalExtra, timeInSec);
			context.sendBroadcast(i);
		}
	}

	/**
	 * Checks for a duplicate message based on the context, account and key
	 * @return true if this message is a known duplicate, false otherwise
	 */
	private static synchronized boolean isDuplicateMessage (final Context ctx, final String acct,	final String key) {
		boolean isDup = true;

		// A null key or account counts as a duplicate, so the caller drops the packet without
		// caching anything.
		if (key == null || acct == null) {return isDup;}

		ContentValues cv = new ContentValues();
		cv.put("_acct", acct);
		cv.put("_type", 6);
		cv.put("_key", key.trim());
		SimpleCacheProvider.Cache.prepare(cv);
		// The timestamp is now minus 24 hours plus 2 minutes: at 12:00 it is 12:02 of the previous
		// day, 23 hours 58 minutes back.
		final Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR, -24);
		cal.add(Calendar.MINUTE, 2);
		cv.put("_timestamp", cal.getTimeInMillis());
		// On a miss the entry is inserted so the same key is reported as a duplicate next time;
		// static synchronized keeps two listener threads from both missing and inserting the same
		// key.
		if (!(isDup = SimpleCacheProvider.Cache.exists(ctx, cv))) {
			ctx.getContentResolver().insert(SimpleCacheProvider.Cache.CONTENT_URI, cv);
		}
		return isDup;
	}
	
	/**
	 * connect to the xmpp connection
	 * @return true if a connection was made, false otherwise
	 */
	private boolean connectToXmpp() {
		boolean rv = false;
		try {
			Logger.debug("GtalkXmpClient:adding listeners ... " + account);
			// Accepts group chat, normal, chat and headline messages plus any presence or message
			// stanza; processPacket sorts them by class.
			OrFilter filter = new OrFilter();
			filter.addFilter(MessageTypeFilter.GROUPCHAT);
			filter.addFilter(MessageTypeFilter.NORMAL_OR_CHAT_OR_HEADLINE);
			filter.addFilter(StanzaTypeFilter.PRESENCE);
			filter.addFilter(StanzaTypeFilter.MESSAGE);
			// Removing before adding keeps repeated connect calls from registering this object
			// twice on the same connection.
			connection.removeSyncStanzaListener(this);
			connection.removeConnectionListener(this);			
			connection.addSyncStanzaListener(this, filter);
			connection.addConnectionListener(this);

			((XMPPTCPConnection) connection).connect();
			rv = true;
		} catch (Exception e) {
			Logger.error("connectToXmpConnection", e);
		}
		return rv;
	}

	/**
	 * send an initial presence
	 */
	private void sendInitialPresence () throws SmackException.NotConnectedException {
		// Subscribe goes out before available; connect2 turns off Smack's automatic presence, so
		// presence for this client is sent from here.
		Presence p = new Presence(Presence.Type.subscribe); //subscribe
		p.setMode(Presence.Mode.chat);
		p.setPriority(24);
		if (connection != null)	{
			connection.sendStanza(p);
		}

		p = new Presence(Presence.Type.available);// available
		p.setMode(Presence.Mode.chat);
		p.setPriority(24);
		if (connection != null)	{
			connection.sendStanza(p);
		}
	}
	
	/**
	 * Returns true only when this call itself logged in; an already authenticated connection or
	 * any login exception gives false, and connected then broadcasts a retry.
	 */
	private boolean login2 () {
		boolean isSuccess= false;
		if (connection != null && connection.isConnected()) {
			Logger.debug("GtalkXmpClient:Logging in:" + account);

			try {
				if (connection.isAuthenticated() == false) {
					((XMPPTCPConnection) connection).login(account, password, context.getString(R.string.short_app_name));
					isSuccess = true;
				}
			} catch (XMPPException e) {
				Logger.error("GtalkXmpClient:invalid credentials " + account + "...", e);
			} catch (IOException e){
				Logger.error("GtalkXmpClient:invalid credentials " + account + "...", e);
			} catch (SmackException e) {
				Logger.error("GtalkXmpClient:invalid credentials " + account + "...", e);
			}
		}
		return isSuccess;
	}

    public boolean connect2() {

		disconnecting = false;
		// The mechanism is registered with Smack's SASL registry on each connect2 call, before the
		// connection is built.
		SASLAuthentication.registerSASLMechanism(new SASLXOauth2Mechanism());

		XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
		
		builder.allowEmptyOrNullUsernames();
		builder.setUsernameAndPassword(account, password);
		builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		builder.setResource(context.getString(R.string.short_app_name));
		builder.setServiceName("gmail.com");
		builder.setPort(5222);
		builder.setHost("talk.google.com");
		builder.setDebuggerEnabled(false);
		// Automatic presence is off because connected sends its own through sendInitialPresence
		// after login.
		builder.setSendPresence(false);
		builder.setCompressionEnabled(true);
		
		connectionConfig = builder.build();

		// The anonymous subclass intercepts send so the library's auth element never goes out as
		// built.
		connection = new XMPPTCPConnection(builder.build()) {

			// replaces the SASL auth element with the X-OAUTH2 form carrying account and token
			@Override
			public void send(final PlainStreamElement element) throws SmackException.NotConnectedException {
				if (element instanceof SaslStreamElements.AuthMechanism) {
					final XmlStringBuilder xml = new XmlStringBuilder();
					xml.halfOpenElement("auth")
						.xmlnsAttribute("urn:ietf:params:xml:ns:xmpp-sasl")
						.attribute("mechanism", "X-OAUTH2")
						.attribute("auth:service", "oauth2")
						.attribute("xmlns:auth", "http://www.google.com/talk/protocol/auth")
						.rightAngleBracket()
						.optAppend(Base64.encodeToString(StringUtils.toBytes(
								new StringBuilder()
									.append((char) 0).append(account).append((char) 0)
									.append(password)
									.toString()
								)))
						.closeElement("auth");
					super.send(new PlainStreamElement() {
						@Override
						public CharSequence toXML() {
							return xml.toString();
						}
					});
				} else {
					// Every other element goes out unchanged.
					super.send(element);
				}
			}};
		// Create a connection
		if (connection == null || !connection.isConnected()) {
			if (!connectToXmpp()) {
				return false;
			}
		}

		// True means the socket is connected; login success is reported later through connected,
		// not through this return value.
		if (connection != null && connection.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Creates the roster once per connection; later calls do nothing until disconnect2 clears it,
	 * and a NullPointerException is swallowed, leaving roster null.
	 */
	private void initRoster () {
		try {
			if (roster == null) {
				roster = Roster.getInstanceFor(connection);
				roster.addRosterListener(this);
			} 
		} catch (NullPointerException npe) {}
	}

	/**
	 * Each listener removal and the disconnect sit in their own try so one failure does not stop
	 * the remaining steps.
	 */
	public synchronized void disconnect2 () {
		Exception e;
		// Set first so any closure callback raised during teardown sees it and skips the retry.
		this.disconnecting = true;	
		if (connection != null) {
			try {
				connection.removeSyncStanzaListener(XmppClient.this);
			} catch (Exception ee) {
			    e = ee;
				Logger.error("GtalkXmpClientProblem removing XMPP listener ... ", e);
			}
			try {
				connection.removeConnectionListener(XmppClient.this);
			} catch (Exception ee) {
			    e = ee;
				Logger.error("GtalkXmpClientProblem removing XMPP listener ... ", e);
			}
			if (roster != null) {
				try {
					roster.removeRosterListener(this);
				} catch (Exception ee) {
				    e = ee;
					Logger.error("GtalkXmpClientProblem removing XMPP listener ... ", e);
				}
			}
			// Disconnect is attempted only while still connected.
			if (connection.isConnected()) {
				try {
					((XMPPTCPConnection) connection).disconnect();
				} catch (Exception ee) {
				    e = ee;
					Logger.error("GtalkXmpClientError disconnecting XMPP connection ... ", e);
				}
			}
		}
		// The references are cleared even when a listener removal or the disconnect failed, so a
		// later connect2 starts from a fresh connection and roster.
		connection = null;
		pingManager = null;
		roster = null;
	}

	// ConnectionListener 
	@Override
	public void authenticated(final XMPPConnection connection, final boolean resumed) {
		Logger.debug(connection.getStreamId() + ":authenticated:" + this.account);
		if (resumed == false) {
			Logger.debug("GtalkXmpClient:resuming:" + this.account);
		}
	}

	@Override
	public void connected(final XMPPConnection connection) {
		if (connection == null) {return;}

		Logger.debug("GtalkXmpClient:connected " + connection.getStreamId());
		// The connection handed to the callback becomes the one used for all later sends.
		this.connection = connection;

		if (login2()) {

			try {
				sendInitialPresence();

				pingManager = PingManager.getInstanceFor(connection);				
				// Ping failures are throttled to one retry broadcast per 300000 ms (five minutes):
				// failures at 0, 2 and 6 minutes send retries at 0 and 6 only.
				pingManager.registerPingFailedListener(new PingFailedListener() {
					@Override
					public void pingFailed() {
						long now = new Date().getTime();
						if ((now - lastPingFailure) > 1000 * 60 * 5) {
							Logger.warn("PingManager reported failed ping, calling sendBroadcastToRetry(10)");
							sendRetryBroadcast(10);
							lastPingFailure = now;
						} else {
							Logger.info("Ping failure reported too early. Skipping this occurrence.");
						}
					}
				});
				initRoster();

				Logger.info("connection established with parameters: " +
						"con=" + connection.isConnected() + " auth=" + connection.isAuthenticated() + 
						" enc=" + connection.isSecureConnection() + " comp=" + connection.isUsingCompression());



				// Cleared so that a later unrequested closure is handled by connectionClosed as a
				// loss.
				disconnecting = false;
				sendInitialPresence();
			} catch (NullPointerException npe) {
				Logger.error("GtalkXmpClient:Problem w/ "+account+ "...", npe);
				sendRetryBroadcast(10);
			} catch (SmackException.NotConnectedException nce) {
				Logger.error("GtalkXmpClient:NotConnectedException w/ "+account+ "...", nce);
				sendRetryBroadcast(10);
			} 
			initRoster();
		} else {
			//request a retry
			sendRetryBroadcast(10);
		}
	}

	@Override
	public void connectionClosed() {
		Logger.debug("GtalkXmpClient:connClosed:" + this.account);
		// A closure requested by disconnect2 is ignored; any other is torn down and, with network
		// present, followed by a 10-second retry request.
		if (disconnecting == false) {
			disconnect2();
			if (StringUtils2.isNetworkAvailable(context, true)) {
				sendRetryBroadcast(10);
			}
		} 
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Logger.error("GtalkXmpClient:connClosedOnError:" + this.account, e);
		// An error closure always tears down and asks for a 60-second retry, still subject to the
		// network check inside sendRetryBroadcast.
		disconnect2();
		sendRetryBroadcast(60);
	}

	// Rosterlistener
	@Override
	public void entriesAdded(Collection<String> addresses) {
		// The roster already exists while connected, so these roster events only recreate it after
		// disconnect2 has cleared it.
		initRoster();
	}

	@Override
	public void entriesDeleted(Collection<String> addresses) {
		initRoster();
	}

	@Override
	public void entriesUpdated(Collection<String> addresses) {
		initRoster();
	}

	@Override
	public void presenceChanged(Presence presence) {}

	// Packet Listener 
	@Override
	public void processPacket(Stanza packet) {
		boolean ok = true;
		String template = null;
		
		// A null context drops every packet, because ok stays false.
		if (packet == null) {return;}
		if (context != null) {
			SharedPreferences prefs = CallerPrefs.getPreferences(context.getApplicationContext());
			final boolean isIncomingAllowedWhileOffHook = 
				prefs.getBoolean(
						context.getResources().getString(R.string.GTALK_DO_QUEUE_WHILE_ON_CALL),
						true);
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			final boolean isHeadsetPluggedIn = am.isWiredHeadsetOn();
			// True only when the headset-only preference is on and no wired, Bluetooth or A2DP
			// headset is present; in that case the call-state check is skipped.
			boolean eventOccurredWhileHeadsetWasOnWhenOnlyAllowedSpeechWithExternalHeadset = false;
			if (prefs.getBoolean(context.getString(R.string.BLUETOOTH_GTALK), false)) {
				if (isHeadsetPluggedIn || HeadsetUtils.isBluetoothHeadsetConnected(context)
						|| HeadsetUtils.isBluetoothA2dpOn(context)) {
					//all is well
				} else {
					//headset not connected
					Logger.debug("GtalkXmpClient:Headset only and no headset connected (GTalk)");					
					eventOccurredWhileHeadsetWasOnWhenOnlyAllowedSpeechWithExternalHeadset=true;
					ok = false;
				}
			}
			if (eventOccurredWhileHeadsetWasOnWhenOnlyAllowedSpeechWithExternalHeadset == false) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);				
				// With queuing during calls turned off, any ringing or off-hook state drops the
				// packet.
				if (isIncomingAllowedWhileOffHook == false && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
					ok = false;
				}
			}
		} else {
			ok = false;
		}
		// Holds the roster name of the sender, used as the last fallback for the spoken name.
		String s = "";
		if (ok) {
			if (packet instanceof Message) {
				Message msg = (Message) packet;
				final String sMsg = msg.getBody();
				final String sFrom = msg.getFrom();
				
				String phone = "";
				if (StringUtils2.isEmpty(sFrom)) {
					phone = "";
				} else {
					// The resource is stripped, so "a@b/res" becomes "a@b", the form used for
					// roster and contact lookups.
					phone = XmppStringUtils.parseBareAddress(sFrom);
				}
				String key = msg.getStanzaId();
				final String type = msg.getType().name();

				if (StringUtils2.isEmpty(sMsg) || 
						StringUtils2.isEmpty(phone))	{
					Logger.debug(sMsg +" or "+phone+" was empty!" + packet);
				} else {
					//now check to see if this user is on our contact list
					Presence p = new Presence(Presence.Type.subscribe);
					p.setMode(Presence.Mode.chat);
					p.setPriority(24);

					try {
						if (connection != null && connection.isConnected()) {
							connection.sendStanza(p);
						}
					} catch (SmackException.NotConnectedException e) {}
					
					RosterEntry entry = null;
					if (roster != null) {
						entry = roster.getEntry(phone);
						if (entry != null) {
							s = entry.getName();
						}
					}
					// The cache key combines full sender and stanza id, e.g. "a@b/res::m7", so the
					// same id from another resource is not a duplicate.
					String cacheKey = String.format("%s::%s", sFrom, key);
					if (isDuplicateMessage(context, account, cacheKey)) {
						//bail if for some strange reason we received a duplicate packet
						return;
					}										

					Logger.debug("GtalkXmpClient" + String.format("%s:->%s - %s", key, s, phone));

					SharedPreferences sp = CallerPrefs.getPreferences(context);
					final boolean doAbbr = sp.getBoolean(context.getResources().getString(R.string.GTALK_ENABLE_SHORTHAND), false);
					final boolean textOnly = sp.getBoolean(context.getResources().getString(R.string.GTALK_FIRST_NAME_ONLY), false);
					final boolean readNickname = sp.getBoolean(context.getResources().getString(R.string.GTALK_READ_NICKNAME), false);

					final boolean enableLangDetection = sp.getBoolean(MainApp.getInstance().getResources().getString(R.string.ENABLE_AUTO_LANGUAGE_DETECTION), false);
					final boolean stripUrls = sp.getBoolean(context.getString(R.string.ENABLE_URL_STRIPPING), false);

					String finalName = "";

					// Names fall back step by step: nickname if enabled, then first name if
					// enabled and still empty or equal to the address, then display name, then
					// roster name; e.g. with only first name on and a lookup returning "a@b", the
					// display name is tried next.
					if (readNickname) {
						finalName = ContactLookup.getNicknameByEmail(context,phone);
					}

					// The first-name lookup is tried when no nickname was looked up or the lookup
					// gave back the address itself; if no readable name is found, the roster name
					// is used.
					if (textOnly && (StringUtils2.isEmpty(finalName)
							|| StringUtils2.equals(finalName, phone))) {
						finalName = ContactLookup.getFirstNameByEmail(context.getApplicationContext(), phone);
					}

					if (StringUtils2.equals(finalName, phone) ||
							StringUtils2.isEmpty(finalName)) {
						//get the name and then fallback to the phone
						finalName = ContactLookup.getDisplayNameByEmail(context, phone);
					}

					// A name that still equals the address, ignoring case, is replaced by the
					// roster name, which may be empty.
					if (StringUtils2.equalsIgnoreCase(phone, finalName)) {
						finalName = s;
					}

					// Stays null when detection is off, leaving the locale choice to whatever
					// reads the SmsItem.
					Locale lang = null;
					if (enableLangDetection == true) {
						lang = LanguageDetector.detect(MainApp.getInstance(), sMsg);
					}

					// String.format receives the resolved name, or the "unknown" string for a null
					// or blank name, and then the body as its two arguments.
					template=sp.getString(context.getResources().getString(R.string.GTALK_MSG_PROCESSED), MainApp.getInstance().getResources().getString(R.string.gtalk_msg_default));
					StringBuilder sb = new StringBuilder();
					String body = sMsg.trim();
					Logger.debug("GtalkXmpClient" + String.format(":GTALK template: %s, %s", template, body));
					// The trimmed body is filtered with the shorthand list, the
					// character-stripping preference and the URL flag; an empty result means
					// nothing is scheduled.
					body = StringUtils2.filterText(body, doAbbr, 
							Collections.synchronizedList(ShorthandProvider.getShorthands(context)), 
							sp.getString(context.getString(R.string.MESSAGE_CHAR_STRIPPING), ""),
							stripUrls);

					if (StringUtils2.isEmpty(body) == false) {						
						sb.append(String.format(template, 
								(finalName == null || finalName.trim().equals("")) ?	context.getString(R.string.unknown) : finalName, body));

						int delayInSeconds = 0;
						try { 
							// A non-numeric delay preference leaves the delay at 0 seconds.
							delayInSeconds = Integer.parseInt(sp.getString(context.getResources().getString(R.string.GTALK_SPEECH_DELAY), "0"));
						} catch (NumberFormatException nfe) {}

						SmsItem tda = new SmsItem(sb.toString(), 1);
						tda.type = 6;
						tda.setSenderAddress(phone);
						tda.ttsLocale = lang;
						Intent i = new Intent();
						i.setAction("belvevan.blogspot.com.receivers.GTALK");
						// The item travels as a serialized string extra, and the SmsItem class
						// loader is set for reading extras back.
						i.putExtra("sms_item_string", 
								ObjectSerializer.serialize(tda));
						i.setExtrasClassLoader(SmsItem.class.getClassLoader());
						SpeechScheduler.schedule(context, delayInSeconds, i);
					}
				}
			} else if (packet instanceof Presence) {
				Presence presence = (Presence) packet;
				// Only available presences are handled; unavailable and other types are ignored.
				if (presence.isAvailable()) {
					String from = presence.getFrom();
					// Bare JID comparison lets the own-account check match whatever resource the
					// presence came from.
					from = XmppStringUtils.parseBareJid(from);
					if (from == null ) {
						return;
					} else {
						if (StringUtils2.equalsIgnoreCase(account, from)) {
							//we don't care to process our own presence change					
							return;
						}
						//check for duplicates
						String hash = String.format("presence_%s", from);
						// Each contact gets one subscribe per cache entry, keyed "presence_" plus
						// the bare JID.
						if (isDuplicateMessage(context, account, hash)){
							return;
						}
						Presence p = new Presence(Presence.Type.subscribe);
						p.setMode(Presence.Mode.chat);
						p.setPriority(24);

						try {
							if (connection != null) {
								connection.sendStanza(p);
							}
						} catch (SmackException.NotConnectedException nce) {}
					}
				}
			}
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
		Logger.debug("GtalkXmpClient:"+this.account+":reconnectingIn:"+seconds);
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Logger.debug("GtalkXmpClient:reconFailed:" + this.account);
		// A failed reconnect is handled like an error closure: full teardown and a 60-second retry
		// request.
		disconnect2();
		sendRetryBroadcast(60);
	}

	@Override
	public void reconnectionSuccessful() {
		Logger.debug("GtalkXmpClient:reconSuccess:" + this.account);
		// Reuses authenticated for logging with resumed true, then makes sure a roster exists for
		// the connection.
		authenticated(connection, true);
		initRoster();
	}
}
