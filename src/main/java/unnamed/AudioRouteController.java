/*
 * Picks the Android audio stream a spoken notification should play on, and applies and undoes the
 * temporary audio changes around it. selectVoiceStream reads preferences, headset, call mode and
 * API level to choose the stream. addSoloStream and muteRinger record what they changed in static
 * queues, so the remove methods can undo it later. syncStreamVolume, and the in-call sync inside
 * selectVoiceStream, save a volume and set a static flag so each is applied once until
 * unsyncIncallVolume or resetStreamVolume restores it. Queues and flags are static and shared by
 * every instance under one static lock, while the saved volumes are per instance; subclasses
 * supply the context, the call state and the speech itself.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the focus listener so that the instance itself can be passed to requestAudioFocus and
 * abandonAudioFocus.
 */
public abstract class AudioRouteController implements AudioManager.OnAudioFocusChangeListener{
	private Context context;
	
	/**
	 * A value of -1 marks that no volume has been saved; the restore methods check for it before
	 * acting.
	 */
	private int savedIncallVolume = -1;
	private int savedStreamVolume = -1;
	private int syncedStream = -1;
	
	/**
	 * Queues of streams changed by addSoloStream and muteRinger, kept so that the remove methods
	 * can reverse each change.
	 */
	private static final ConcurrentLinkedQueue<Integer> soloStreams = new ConcurrentLinkedQueue<Integer>();
	private static final ConcurrentLinkedQueue<Integer> muteStreams = new ConcurrentLinkedQueue<Integer>();
	/**
	 * Once set, these flags block a second sync until the matching restore method clears them.
	 */
	private static boolean incallSynced = false;
	private static boolean streamVolumeSynced = false;
	private final static Object lock = new Object();
	
	/**
	 * With a null context the field stays unset, and the methods that read the field directly
	 * rather than through getContext() need it to be set.
	 */
	public AudioRouteController(Context context) {
		if(context == null)
			return;
		this.context = context;
	}
	
	public static boolean isHeadsetEnabled(Context context) {
		return CallerPrefs.shouldMuteByProximity(context);
	}
	
	/**
	 * A test item (type 7) is spoken whatever the quiet time, widget mute or screen state.
	 */
	public static boolean ignoresQuietTime(int type){
		return type == 7;
	}
	
	/**
	 * Each later rule below may overwrite the stream chosen by an earlier one, so their order
	 * decides the result; counter is read only for logging.
	 */
	public final int selectVoiceStream(boolean streamRingRandomly, boolean routeThroughWired, AtomicInteger counter){
		final Context context = getContext();
		SharedPreferences preferences = CallerPrefs.getPreferences(context);
		
		final boolean cardDocked = preferences.getBoolean(context.getString(R.string.CARDOCKED), false);
		final boolean noBluetoothOverDock = preferences.getBoolean(context.getString(R.string.NO_BLUETOOTH_OVER_CARDOCK), false);
		boolean routeA2dpToMediaStream = preferences.getBoolean(context.getString(R.string.ENABLE_A2DP_DUAL_SPEAK), false);
		final boolean routeWiredToMediaStream = preferences.getBoolean(context.getString(R.string.ENABLE_WIRED_DUAL_SPEAK), false);
		final boolean changeA2DPBehaviour = preferences.getBoolean(context.getString(R.string.ENABLE_A2DP_MUTE_RINGER), false);
		// The default "1" makes this true; a stored value that is not a number makes parseInt
		// throw.
		boolean freezeSpeakerVolume = Integer.parseInt(preferences.getString(context.getString(R.string.HEADSET_VOLUME_STREAM_TO_SYNC_TO), "1")) == 1;
		final boolean forceMediaStream = StringUtils2.isMediaStreamForced(context) || preferences.getBoolean(context.getString(R.string.STREAM_FORCE_MEDIA_STREAM), false);
		final boolean btCars = preferences.getBoolean(context.getString(R.string.BLUETOOTH_CARS), false);
		final boolean globalNoBluetooth = preferences.getBoolean(context.getString(R.string.ENABLE_GLOBAL_NO_BLUETOOTH), false);
		
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		final boolean wiredHeadsetOn = audioManager.isWiredHeadsetOn();
		// Bluetooth counts as connected only while the global no-Bluetooth preference is off.
		final boolean isBluetoothConnected = HeadsetUtils.isBluetoothAudioConnected(context) && !globalNoBluetooth;
		// MODE_RINGTONE is read as a call ringing; it stops forceMediaStream from forcing STREAM_MUSIC
		// below.
		final boolean isIncomingCallWhileInCall = audioManager.getMode() == AudioManager.MODE_RINGTONE;
		final int currentMode = audioManager.getMode();
		final int sdk = Logger.apiLevel;
		
		// STREAM_MUSIC is kept when no headset is connected and neither streamRingRandomly nor
		// forceMediaStream applies.
		int stream = AudioManager.STREAM_MUSIC;
		if(wiredHeadsetOn || isBluetoothConnected){
			// On Lollipop and later, Bluetooth gives STREAM_VOICE_CALL and a wired headset gives
			// STREAM_RING; earlier versions decide by whether the mode is MODE_IN_CALL.
			if(sdk >= Build.VERSION_CODES.LOLLIPOP)
				stream = isBluetoothConnected?AudioManager.STREAM_VOICE_CALL:AudioManager.STREAM_RING;
			else
				stream = currentMode==AudioManager.MODE_IN_CALL?AudioManager.STREAM_VOICE_CALL:AudioManager.STREAM_RING;
			
			// routeThroughWired replaces the choice above, picking by streamRingRandomly alone.
			if(routeThroughWired)
			{
				if(sdk >= Build.VERSION_CODES.LOLLIPOP)
					stream = streamRingRandomly?AudioManager.STREAM_VOICE_CALL:AudioManager.STREAM_RING;
				else
					stream = streamRingRandomly?AudioManager.STREAM_VOICE_CALL:AudioManager.STREAM_MUSIC;
	        	
	        	Logger.info(String.format("headset is plugged in and musicActive(%s), cM == IC ? %s, c(%d)", audioManager.isMusicActive(), currentMode==AudioManager.MODE_IN_CALL, counter.get()));
	        	
	        	// With the Bluetooth-cars preference on and Bluetooth connected, no volume syncing
	        	// is done.
	        	if(!btCars || !isBluetoothConnected)//btCars ON and if bt IS connected then do not sync volumes
	        		synchronized(lock){
	        			// When in a call the stream becomes STREAM_MUSIC; otherwise the in-call
	        			// volume is synced once, and the old value is saved in savedIncallVolume
	        			// for unsyncIncallVolume.
	        			if(freezeSpeakerVolume)
		        			if(isInCall())
		        				stream = AudioManager.STREAM_MUSIC;
		        			else if(getContext() != null)
	        					synchronized(lock)
	        					{
	        						if(!incallSynced){
	        							incallSynced = true;
	        							savedIncallVolume = AudioStreamVolume.syncVolume(getContext(), AudioManager.STREAM_MUSIC, 0);
		        						Logger.debug("syncIncallVolumeToMediaVolume");
	        						}
	        					}
	        		}
	        }
			
			// Within this branch globalNoBluetooth implies that only a wired headset is connected,
			// so for example a wired headset with the global preference on ends at STREAM_RING.
			final boolean speakThroughDock = (isBluetoothConnected && noBluetoothOverDock && cardDocked && currentMode != AudioManager.MODE_IN_CALL) || globalNoBluetooth;
			if(speakThroughDock){
				//do not speak on bt headsets
				Logger.info("Speaking through dock speaker!");
				stream = AudioManager.STREAM_RING;
				
				//also disable routing to media
				routeA2dpToMediaStream = false;
			}
			
			Logger.info(String.format("%s headset is plugged in! , s == VC ? %s", HeadsetUtils.isBluetoothAudioConnected(context)?"bt":"wired", stream == AudioManager.STREAM_VOICE_CALL));
        	// The Bluetooth rule is skipped when the A2DP mute-ringer preference is on, unless
        	// routeThroughWired is set.
        	if(routeA2dpToMediaStream && isBluetoothConnected && (routeThroughWired || !changeA2DPBehaviour))
    			stream = currentMode==AudioManager.MODE_IN_CALL?AudioManager.STREAM_VOICE_CALL:AudioManager.STREAM_RING;
        	
        	if(routeWiredToMediaStream && wiredHeadsetOn)
    			stream = currentMode==AudioManager.MODE_IN_CALL?AudioManager.STREAM_VOICE_CALL:AudioManager.STREAM_RING;
        	
        	// Example: with a wired headset, forceMediaStream set and a normal mode, the result is
        	// STREAM_MUSIC whatever was chosen above; in MODE_RINGTONE the earlier choice is kept.
        	if(!isIncomingCallWhileInCall && forceMediaStream && (!btCars || !isBluetoothConnected)){
        		Logger.debug("force media stream or arliberator running");
        		stream = AudioManager.STREAM_MUSIC;
        	}
		}else{
			// Example without a headset: on Marshmallow or later and not in a call this gives
			// STREAM_NOTIFICATION; in a call it gives STREAM_VOICE_CALL.
			if(streamRingRandomly){
				stream = currentMode==AudioManager.MODE_IN_CALL?AudioManager.STREAM_VOICE_CALL:AudioManager.STREAM_RING;
				
				if(sdk >= Build.VERSION_CODES.M && currentMode != AudioManager.MODE_IN_CALL)
					stream = AudioManager.STREAM_NOTIFICATION;
			}
        	
			if(forceMediaStream){
				Logger.debug("force media stream or arliberator running");
				stream = AudioManager.STREAM_MUSIC;
        	}
        }
		
		// A muted stream is only logged; it is still returned.
		if(audioManager.getStreamVolume(stream) == 0)
			Logger.info("Voice notification received, but volume is muted for stream " + stream);
		
		Logger.info(String.format("stream:%d - volume:(%d/%d)",
				stream, audioManager.getStreamVolume(stream), audioManager.getStreamMaxVolume(stream)));
		return stream;
	}
	
	/**
	 * The stream is queued on every API level, so removeAllSoloStreams clears it even where focus
	 * was used instead of solo.
	 */
	public final void addSoloStream(int stream){
		if(soloStreams != null)
			try{
				soloStreams.add(stream);
				
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				
				if(Logger.apiLevel < Build.VERSION_CODES.M)
					audioManager.setStreamSolo(stream, true);
				else{
					// Transient focus may duck other audio when the ducking preference is on (the
					// default); otherwise it is exclusive.
					audioManager.requestAudioFocus(
							this,
							stream,
							CallerPrefs.getPreferences(context).getBoolean(context.getString(R.string.PREFER_AUDIO_DUCKING), true)?AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
				}
						
				Logger.info(String.format(Locale.ENGLISH,"addSoloStream %s %d, size: %d", AudioStreamVolume.streamName(stream), stream, soloStreams.size()));
			}catch(ConcurrentModificationException cme){}
	}
	
	/**
	 * Type 11 is the type that isBluetoothEnabledFor maps to the calls preference; every call uses
	 * the same utterance id.
	 */
	public final void speak(String content){
		SmsItem utterance = new SmsItem(content, 1);
		utterance.type = 11;
	
		speakUtterance(utterance, "speaking-complete-utterance");
	}
	
	public abstract void speakUtterance(SmsItem utterance, String utteranceId);
	
	/**
	 * Applied once until resetStreamVolume runs; the return value of syncVolume is kept as the
	 * volume to restore on the given stream.
	 */
	public final void syncStreamVolume(int stream){
		if(getContext() == null)
			return;
		synchronized(lock)
		{
			if(!streamVolumeSynced){
				streamVolumeSynced = true;
				savedStreamVolume = AudioStreamVolume.syncVolume(getContext(), AudioManager.STREAM_RING, stream);
				
				syncedStream = stream;
				Logger.debug("syncStreamVolume:" + AudioStreamVolume.streamName(syncedStream));
			}
		}
	}
	
	/**
	 * Passes the resource id to CallerPrefs.getShakeSensitivity and returns its result.
	 */
	public final int getIntSetting(int resId){
		return CallerPrefs.getShakeSensitivity(getContext(), resId);
	}
	
	public abstract Context getContext();
	
	public abstract boolean isInCall();
	
	/**
	 * Each call queues another STREAM_RING entry, so repeated calls leave duplicates, and
	 * removeAllMuteStreams unmutes once per entry.
	 */
	public final void muteRinger(){
		if(muteStreams != null)
			try{
				muteStreams.add(AudioManager.STREAM_RING);
				
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				
				if(Logger.apiLevel < Build.VERSION_CODES.M)
					audioManager.setStreamMute(AudioManager.STREAM_RING, true);
				else{
					AudioStreamVolume.muteStreams(context, new int[]{AudioManager.STREAM_RING});
				}
				
				Logger.info(String.format(Locale.ENGLISH,"muting stream %s %d, size: %d", AudioStreamVolume.streamName(AudioManager.STREAM_RING), AudioManager.STREAM_RING, muteStreams.size()));
			}catch(ConcurrentModificationException cme){}
	}
	
	/**
	 * Message types go from 1 to 11; type 7 and any unknown type never allow Bluetooth.
	 */
	public final boolean isBluetoothEnabledFor(int type) {
		SharedPreferences preferences = CallerPrefs.getPreferences(getContext());
		// Each type reads its own preference, which defaults to false when unset.
		switch(type){
			case 1:
				return preferences.getBoolean(getContext().getString(R.string.BLUETOOTH_SMS), false);
			case 2:
				return preferences.getBoolean(getContext().getString(R.string.BLUETOOTH_K9), false);
			case 3:
				return preferences.getBoolean(getContext().getString(R.string.BLUETOOTH_GMAIL), false);
			case 4:
				return preferences.getBoolean(getContext().getString(R.string.BLUETOOTH_CALENDAR), false);
			case 5:
				return preferences.getBoolean(getContext().getString(R.string.BLUETOOTH_MWI), false);
			case 6:
				return preferences.getBoolean(getContext().getString(R.string.BLUETOOTH_GTALK), false);
			case 7:
				return false;
			case 8:
				return preferences.getBoolean(getContext().getString(R.string.BLUETOOTH_AQ), false);
			case 9:
				return preferences.getBoolean(getContext().getString(R.string.BLUETOOTH_ACCESSIBILITY), false);
			case 10:
				return preferences.getBoolean(getContext().getString(R.string.BLUETOOTH_KAT), false);
			case 11:
				return preferences.getBoolean(getContext().getString(R.string.BLUETOOTH_CALLS), false);
		}
		
		return false;
	}
	
	/**
	 * Below Marshmallow the oldest queued stream is taken off the queue and un-soloed, and an
	 * empty queue returns at once; later versions only abandon focus and leave the queue as it is.
	 */
	public final void removeSoloStream(){
		try{
			AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
			if(Logger.apiLevel < Build.VERSION_CODES.M){
				synchronized(lock){
					if(soloStreams.isEmpty())
						return;
					int stream = soloStreams.remove();
					audioManager.setStreamSolo(stream, false);
					
					Logger.info(String.format("removeSoloStream %d, left over: %d", stream, soloStreams.size()));
				}
			}else{
				audioManager.abandonAudioFocus(this);
				Logger.info("removeSoloStream - abandonAudioFocus");
			}
		}catch(ConcurrentModificationException | NoSuchElementException ce){}
	}
	
	/**
	 * Clears the queue on every API level after undoing solo or abandoning focus, all under the
	 * lock so no add slips in between.
	 */
	public final void removeAllSoloStreams(){
		AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
		
		synchronized(lock){
			if(Logger.apiLevel < Build.VERSION_CODES.M){
				Iterator<Integer> iterator = soloStreams.iterator();
				while(iterator.hasNext()){
					Integer stream = iterator.next();
					if(stream != null)
						audioManager.setStreamSolo(stream, false);
				}
			}else
				audioManager.abandonAudioFocus(this);
			soloStreams.clear();
		}
	}
	
	public final void removeAllMuteStreams(){
		AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
		
		// Below Marshmallow each entry is unmuted with setStreamMute, and on later versions
		// through AudioStreamVolume; the queue is then emptied.
		synchronized(lock){
			Iterator<Integer> iterator = muteStreams.iterator();
			while(iterator.hasNext()){
				Integer stream = iterator.next();
				if(stream != null)
					if(Logger.apiLevel < Build.VERSION_CODES.M)
						audioManager.setStreamMute(stream, false);
					else
						AudioStreamVolume.unmuteStreams(context, new int[]{stream});
			}
			muteStreams.clear();
		}
		
		// Read after the lock is released, so a concurrent muteRinger can make this nonzero.
		Logger.info(String.format("removeAllMuteStreams - left over: %d", muteStreams.size()));
	}
	
	public final void unsyncIncallVolume(){
		if(getContext() == null)
			return;
		synchronized(lock)
		{
			// Restores STREAM_VOICE_CALL only when a sync happened and a volume was saved, then
			// clears the flag so the next selectVoiceStream can sync again.
			if(incallSynced && savedIncallVolume != -1){
				AudioStreamVolume.resetStreamVolume(getContext(), AudioManager.STREAM_VOICE_CALL, savedIncallVolume);
				incallSynced = false;
				Logger.debug("unsyncIncallVolumeToMediaVolume");
			}
		}
	}
	
	public final void resetStreamVolume() {
		if(getContext() == null)
			return;
		synchronized(lock)
		{
			// All three values must be set; syncedStream goes back to -1 afterwards so the same
			// volume is not restored twice.
			if(streamVolumeSynced && savedStreamVolume != -1 && syncedStream != -1){
				AudioStreamVolume.resetStreamVolume(getContext(), syncedStream, savedStreamVolume);
				streamVolumeSynced = false;
				
				Logger.debug("resetStreamVolume:" + AudioStreamVolume.streamName(syncedStream));
				syncedStream = -1;
			}
		}
	}
	
	/**
	 * True only for CALL_STATE_IDLE, so both ringing and off-hook count as not idle.
	 */
	public final boolean isPhoneIdle(){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int state = tm.getCallState();
		return state == TelephonyManager.CALL_STATE_IDLE;
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) {
		
	}
}
