package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.SparseBooleanArray;

import belvevan.blogspot.com.R;

import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Static helpers that change stream volume and mute state. A shared lock serialises the
 * lower/restore and mute/unmute sequences.
 */
public final class AudioStreamVolume {

	/**
	 * Guards savedVolume and mutedStreams across toggleVolume, muteStreams and unmuteStreams.
	 */
	private static final ReentrantLock lock = new ReentrantLock();

	/**
	 * Ringer level saved before lowering. -1 means nothing is saved, so a restore is skipped.
	 */
	private static int savedVolume = -1;

	/**
	 * Streams muted on API 23 and later. unmuteStreams only unmutes streams found here.
	 */
	private static SparseBooleanArray mutedStreams = new SparseBooleanArray();

	/**
	 * Syncs the volume between 2 streams
	 *
	 * @param context		current context
	 * @param streamSyncTo	ie: use this stream to sync the volume
	 * @param streamSyncFrom ie: update this stream to match streamSyncTo
	 * @return  old volume level, or 0 if streamSyncTo is silent
	 */
	public static int syncVolume(Context context, final int streamSyncTo,
										final int streamSyncFrom) {
		// Logs, then throws rather than returning a value.
		if (context == null) {
			Logger.warn("Null context passed to "
					+ "; nothing done!");
			throw new IllegalArgumentException("Null context passed to ");
		}

		AudioManager audioManager = (AudioManager)context.
			getSystemService(Context.AUDIO_SERVICE);
		final int oldVolume = audioManager.getStreamVolume(streamSyncFrom);

		float syncToVolume =
				audioManager.getStreamVolume(streamSyncTo);
		float syncToMaxVolume =
				audioManager.getStreamMaxVolume(streamSyncTo);
		float syncFromMaxVolume =
				audioManager.getStreamMaxVolume(streamSyncFrom);

		// A silent source stream returns 0 before any volume is set.
		if(syncToVolume <= 0)
			return 0;

		// Scales the current level of streamSyncTo onto the range of streamSyncFrom. For example,
		// level 5 of max 15 mapped to max 7 gives 7 * (5/15) = 2.33, which truncates to 2.
		int newVolume = (int) (syncFromMaxVolume * (syncToVolume / syncToMaxVolume));

		// let's set the new volume

		String msg = String.format(
			"syncing volume stream %s %d (%d=max:%f) to volume stream %s %d (%f=max:%f) -> %d",
			streamName(streamSyncFrom),
			streamSyncFrom,
			oldVolume,
			syncFromMaxVolume,
			streamName(streamSyncTo),
			streamSyncTo,
			syncToVolume,
			syncToMaxVolume,
			newVolume);
		Logger.info(msg);

		// The volume is changed only when notification policy access is granted. oldVolume is
		// returned either way.
		if (NotificationPolicyUtils.isPolicyAccessOk(context)) {
			audioManager.setStreamVolume(streamSyncFrom, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}

		return oldVolume;
	}
	/**
	 * Returns the correct stream name used in the SDK constant
	 *
	 * @param streamType ie: AudioManager.STREAM_SYSTEM...
	 * @return correct stream name
	 */
	public static String streamName(int streamType) {
		// Unknown stream types give "STREAM_??". Voice call is shortened to "VC".
		String retVal = "STREAM_";
		switch (streamType) {
			case AudioManager.STREAM_MUSIC:
				retVal += "MUSIC";
				break;
			case AudioManager.STREAM_RING:
				retVal += "RING";
				break;
			case AudioManager.STREAM_VOICE_CALL:
				retVal += "VC";
				break;
			case AudioManager.STREAM_ALARM:
				retVal += "ALARM";
				break;
			case AudioManager.STREAM_NOTIFICATION:
				retVal += "NOTIFICATION";
				break;
			case AudioManager.STREAM_DTMF:
				retVal += "DTMF";
				break;
			default:
				retVal += "??";
				break;

		}
		return retVal;
	}

	/**
	 * Lowers the ringer volume by the configured percentage, or restores
	 * the level saved before lowering
	 *
	 */
	public static void toggleVolume(Context context, boolean boost) {
		// The lock is released in the finally block below.
		lock.lock();
		AudioManager audioManager = (AudioManager)context.
			getSystemService(Context.AUDIO_SERVICE);
		int originalRingerVolume;
		int newVolume;
		try {
			if (!boost) {
				// lower the ringer
				int percentageLower = 30;
				try {
					percentageLower = CallerPrefs.getPreferences(context).
					getInt(context.getString(R.string.CALLER_LOWER_RINGER_VOLUME_LEVEL), 30);
				} catch (Exception ex) {
					// ignore
				}

				originalRingerVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
				// Keeps the level at 1 or above. For example, 30 percent with a ringer at 7 gives
				// round(30 * 6 / 100) + 1 = 3.
				newVolume = Math.round(percentageLower * (originalRingerVolume - 1) / 100f) + 1;
				// Stored so that a later call with boost = true can restore it.
				savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
				if (NotificationPolicyUtils.isPolicyAccessOk(context)) {
					Logger.info(String.format("Toggle down volume to level %d ...", newVolume));				
					NotificationPolicyUtils.checkPolicyAccess(context);
					audioManager.setStreamVolume(AudioManager.STREAM_RING, newVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				} else
					Logger.info(String.format("Cannot toggle down volume to level %d ... Notification policy ...", newVolume));
			} else if (boost && savedVolume == -1) {
				// Reached when there is nothing to restore, for example a second boost in a row.
				Logger.info("(Erc:0x1)Toggle up all ready preboosted volume!?!...");
			} else {
				// boost the ringer
				if (NotificationPolicyUtils.isPolicyAccessOk(context)) {
					Logger.info(String.format("Boost volume to %s ...", savedVolume));				
					NotificationPolicyUtils.refreshPolicyAccess(context);
					audioManager.setStreamVolume(AudioManager.STREAM_RING, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				} else {
					Logger.info(String.format("Cannot boost volume to %s ... Notification policy", savedVolume));
				}
				// Cleared even when policy access blocked the restore, so each saved level is used
				// at most once.
				savedVolume = -1;
				originalRingerVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
				Logger.info(String.format("Boosted volume now is %s ...", originalRingerVolume));
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Unmutes streams used by the code
	 *
	 * @param context Context used when doing most things
	 * @param streams To unmute (saved before, if mute at OS level enebled)
	 */
	public static void unmuteStreams(Context context, final int[] streams) {
		if (streams == null
				|| streams.length == 0
				|| context == null) {
			return;
		}

		lock.lock();
		try {
			String debugMessage = "UnmuteStreamsWeUse";
			Logger.info(debugMessage);
			AudioManager audioManager = (AudioManager)context.
				getSystemService(Context.AUDIO_SERVICE);
			// Before API 23, setStreamMute unmutes every given stream with no bookkeeping.
			if (Logger.apiLevel < Build.VERSION_CODES.M)
				for (int stream : streams)
					audioManager.setStreamMute(stream, false);
			else for (final int stream : streams) {
				// On API 23 and later, only streams recorded by muteStreams are unmuted, and each
				// is then removed from the record.
				if (mutedStreams.get(stream, false)
					&& NotificationPolicyUtils.isPolicyAccessOk(context)) {
					audioManager.adjustStreamVolume(stream,
						AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					mutedStreams.delete(stream);
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Sets the level with no lock, and only if policy access is granted.
	 */
	public static void resetStreamVolume(Context context, int streamType, int volume) {
		Logger.info(String.format(Locale.ENGLISH, "resetting the stream (%s) volume to (%d)",
			streamName(streamType), volume));
		AudioManager audioManager = (AudioManager)context.
			getSystemService(Context.AUDIO_SERVICE);
		if(NotificationPolicyUtils.isPolicyAccessOk(context))
			audioManager.setStreamVolume(streamType, volume,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	/**
	 * Mutes streams used by the code; on API 23+ records the muted streams
	 * for a later unmute
	 *
	 * @param context Context used when doing most things
	 * @param streams to mute
	 */
	public static void muteStreams(Context context, final int[] streams) {
		if (streams == null
				|| streams.length == 0
				|| context == null) {
			return;
		}

		lock.lock();
		try {
			String debugMessage = "MuteStreamsWeUse";
			Logger.info(debugMessage);
			AudioManager audioManager = (AudioManager)context.
				getSystemService(Context.AUDIO_SERVICE);
			// Before API 23, setStreamMute is used and nothing is recorded.
			if (Logger.apiLevel < Build.VERSION_CODES.M) {
				for (int streamType : streams) {
					audioManager.setStreamMute(streamType, true);
				}
			} else if (NotificationPolicyUtils.isPolicyAccessOk(context)) {
				for (final int stream : streams) {
					// Recorded before adjusting, so that unmuteStreams can find it.
					mutedStreams.append(stream, true);
					audioManager.adjustStreamVolume(stream,
						AudioManager.ADJUST_MUTE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}
			}
		} finally {
			lock.unlock();
		}

	}
}
