package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import belvevan.blogspot.com.MainApp;
import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;
import belvevan.blogspot.com.activities.ErrorActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Speaks messages using the Android {@link TextToSpeech} engine.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public final class SmsSpeaker extends ContextTask implements
		TextToSpeech.OnInitListener
{
	private static boolean hasTelephony = true;

	public TextToSpeech tts;
	private boolean ttsReady = false;
	// track if we're currently speaking
	boolean isSpeaking = false;
	private ShakeDetector shakeDetector;
	private ProximitySensor motionDetector;
	private OrientationDetector faceDownDetector;
	private SensorManager sensorManager;

	public Context context;

	// a listener to track two events: init of the TTS engine and the ending of
	// the all speech utterances
	protected LoaderCallback listener;

	// for tracking the pending utterance count
	static final AtomicInteger pendingUtterances = new AtomicInteger(0);
	private static boolean ringerAdjusted = false;

	public static void logUtteranceStart(String utteranceId)
	{
		Logger.verbose(String.format("onStart(%s)", utteranceId));
	}

	/**
	 * Static flag shared by all speakers; synchronized on this instance only, so two speakers
	 * could both see it set.
	 */
	private synchronized void restoreRingerState()
	{
		// check if ringer volume was adjusted and undo back to previous
		// settings
		if (ringerAdjusted)
		{
			// The order matters: prepare, toggle the volume back, then finish.
			resetStreamVolume();
			AudioStreamVolume.toggleVolume(context, true);
			removeAllMuteStreams();
			// set the flag to false
			ringerAdjusted = false;
		}
	}

	// ***************************************
	/**
	 * SmsSpeaker constructor.
	 * 
	 * @param listener
	 *            - method invocation callbacks
	 * @throws IllegalArgumentException
	 *             if null context passed
	 */
	public SmsSpeaker(Context context, final LoaderCallback listener,
			String ttsEngine)
	{
		super(context);
		// super(context) has already run before this check, so the base class gets a null context
		// before the exception.
		if (context == null)
		{
			throw new IllegalArgumentException(
					"null Context passed to TextToSpeech");
		}
		this.context = context;
		this.listener = listener;

		if (StringUtils2.isEmpty(ttsEngine))
		{
			tts = new TextToSpeech(context, this);
		} else
		{
			tts = new TextToSpeech(context, this, ttsEngine);
		}
		// Also re-registered before every utterance in speakUtterance.
		setupUtteranceProgressListener();
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		try
		{
			// Any failure in the lookup counts as no telephony, which changes the stream chosen by
			// selectStream.
			hasTelephony = MainApp.getInstance().getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		} catch (Exception e)
		{
			hasTelephony = false;
		}

	}

	// ***************************************

	/**
	 * Finishes speaking and normalizes the streams, screen etc.
	 */
	public final void finishSpeaking()
	{

		// cleanup, release listeners etc
		removeSoloStream();

		// The count check, tts.stop() and listener teardown are done under the same lock speakSms
		// uses, so a new message cannot increment between the decrement and the unload.
		synchronized (pendingUtterances)
		{
			unsyncIncallVolume();

			// decrement the pending utterance count
			if (pendingUtterances.decrementAndGet() <= 0)
			{

				if (tts != null)
				{
					try
					{
						// since there are no more pending utterances, attempt
						// to
						// stop tts
						tts.stop();
					} catch (RuntimeException e)
					{
					}
				}

				unloadShakeListeners();
				// Forces the count back to exactly zero so that a finish arriving after an extra
				// decrement cannot leave it negative for the next message.
				pendingUtterances.set(0);
			}
		}

		// restore the ringer state if necessary
		restoreRingerState();

		if (listener != null)
		{
			listener.onFinished();
		}
	}

	// ************************************************************************
	// TTS Utterance Listener and utility methods
	// ************************************************************************
	private void setupUtteranceProgressListener()
	{
		if (tts != null)
		{
			tts.setOnUtteranceProgressListener(new UtteranceProgressListener()
			{

				@Override
				public final void onStart(String utteranceId)
				{
					logUtteranceStart(utteranceId);
				}

				@Override
				public final void onDone(String utteranceId)
				{
					onUtteranceDone(utteranceId);
				}

				@Override
				public final void onError(String utteranceId)
				{
					onUtteranceError(utteranceId);
				}
			});
		}
	}

	/**
	 * A notification that the specified {@code utteranceId} has finished
	 * being spoken. This may be called on any thread.
	 */
	public final void onUtteranceDone(final String utteranceId)
	{
		Logger.verbose(String.format("onDone(%s)", utteranceId));
		// Only the full-message id ends the session; a plain "speaking-complete-utterance" just
		// restores the ringer, and "sms-utterance" ends it early only when screen-off-only mode is
		// on and the screen is on.
		switch (utteranceId)
		{
			// SMS specific
		case "speaking-complete-utterance/sms-speaking-complete":
			finishSpeaking();
			break;

		case "sms-utterance":
			SharedPreferences prefs = CallerPrefs.getPreferences(context);
			boolean muteScreen = prefs.getBoolean(
					context.getString(R.string.ENABLE_SCREEN_OFF_ONLY), false);
			if (muteScreen && ScreenState.isScreenOnAndUnlocked(context)) // screen
																// is
																// on
			{
				finishSpeaking();
				// Returns early because finishSpeaking already ran releaseResources.
				return;
			}
			break;

		case "speaking-complete-utterance":
			// restore the ringer state - for the usual utterance
			restoreRingerState();
			break;

		}

		// cleanup
		removeSoloStream();
	}

	/**
	 * Error on speaking
	 * 
	 * @param utteranceId
	 *            - utterance just played
	 */
	public final void onUtteranceError(final String utteranceId)
	{
		Logger.error(String.format("onError(%s)!", utteranceId));
		// Errors are handled exactly like completion so the pending count and ringer state are
		// still restored.
		onUtteranceDone(utteranceId);
	}

	@Override
	public final Context getContext()
	{
		return context;
	}

	/**
	 * Always true, whatever the real phone state.
	 */
	@Override
	public final boolean isInCall()
	{
		// always reported as being in a call
		return true;
	}

	/**
	 * Returns the installed TTS engines, keyed by engine name.
	 */
	public final Map<String, String> getEngines()
	{
		Map<String, String> engines = new HashMap<>();

		// Throws if tts is null; entries with no name are skipped, and a duplicate name keeps the
		// last label.
		for (TextToSpeech.EngineInfo info : tts.getEngines())
		{
			if ((info != null) && !StringUtils2.isEmpty(info.name))
			{
				engines.put(info.name, info.label);
			}
		}

		return engines;
	}

	/**
	 * Finalizes initing the engine and sets the speaker behind the
	 * scenes.
	 */
	@Override
	public final void onInit(final int status)
	{
		Logger.verbose("onInit" + status);
		// check if we had a successful init
		if (status == TextToSpeech.SUCCESS)
		{
			// update the tts status member flag
			ttsReady = true;

			// signal the listener
			if (listener != null)
			{
				listener.onReady();
			}
		} else
		{
			ttsReady = false;
			// signal the listener
			if (listener != null)
			{
				listener.onError();
			}
			// A failed engine init opens the error screen; NEW_TASK is required because context
			// may not be an activity.
			Intent intent = new Intent(context, ErrorActivity.class);
			intent.putExtra("belvevan.blogspot.com.activities.EXTRA_ERROR_DESC",
					context.getString(R.string.tts_error_description));
			intent.putExtra("belvevan.blogspot.com.activities.EXTRA_ERROR_TITLE",
					context.getString(R.string.tts_error_title));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Speaks a single utterance given the utterance id.
	 */
	@Override
	public final synchronized void speakUtterance(final SmsItem sms,
			final String utteranceId)
	{
		// re-register the utterance progress listener
		setupUtteranceProgressListener();

		// check if tts is ready.
		if (!ttsReady)
		{
			// Only the two SMS utterance ids took part in the pending count, so only they
			// decrement it; other ids just return without touching it.
			if (utteranceId.equals("sms-utterance")
					|| utteranceId
							.equals("speaking-complete-utterance/sms-speaking-complete"))
			{
				pendingUtterances.decrementAndGet();
				unloadShakeListeners();
				if (listener != null)
				{
					listener.onFinished();
				}
			}
			return;
		}

		SharedPreferences prefs = CallerPrefs.getPreferences(context);

		// speak only when a headset is connected
		boolean headsetOnly = isBluetoothEnabledFor(sms.type);
		boolean lowerRinger = prefs.getBoolean(
				context.getString(R.string.CALLER_LOWER_RINGER_VOLUME), false);
		boolean enableQuietTime = prefs.getBoolean(
				context.getString(R.string.ENABLE_QUIET_TIME), false);

		// Quiet time mute
		if (!ignoresQuietTime(sms.type)
				&& enableQuietTime
				&& StringUtils2
						.isWithinQuietTime(prefs.getString(
								context.getString(R.string.QUIET_TIME_INTERVAL),
								"22:00;6:00")))
		{
			// Same balancing rule as the not-ready branch: the SMS ids give back their count and
			// release the motion listeners before bailing out.
			if (utteranceId.equals("sms-utterance")
					|| utteranceId
							.equals("speaking-complete-utterance/sms-speaking-complete"))
			{
				pendingUtterances.decrementAndGet();
				unloadShakeListeners();
				if (listener != null)
				{
					listener.onFinished();
				}
			}
			Logger.debug("[2] Quiet time! Not speaking.");
			return;
		}

		// mute widget
		boolean enableMute = prefs.getBoolean(
				context.getString(R.string.ENABLE_MUTE_FROM_WIDGET), false);

		if (enableMute)
		{
			// Same balancing rule again, for the widget mute.
			if (utteranceId.equals("sms-utterance")
					|| utteranceId
							.equals("speaking-complete-utterance/sms-speaking-complete"))
			{
				pendingUtterances.decrementAndGet();
				unloadShakeListeners();
				if (listener != null)
				{
					listener.onFinished();
				}
			}
			Logger.verbose("[2] Mute widget enabled! Not speaking.");
			return;
		}

		HashMap<String, String> params = new HashMap<>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

		// check if headset is actually on
		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		boolean isHeadsetOn = audio.isWiredHeadsetOn();
		boolean isA2DPOn = HeadsetUtils.isBluetoothA2dpOn(context)
				|| HeadsetUtils.isBluetoothScoOn(context);
		Logger.debug(String.format("A2DP headset connected and audio being routed: %s",
				isA2DPOn));

		if (headsetOnly && !isHeadsetOn && !isA2DPOn)
		{
			Logger.debug("headset only and not plugged in");

			// we finished speaking, adjust the count
			if (utteranceId.equals("sms-utterance")
					|| utteranceId
							.equals("speaking-complete-utterance/sms-speaking-complete"))
			{

				pendingUtterances.decrementAndGet();
				unloadShakeListeners();

				if (listener != null)
				{
					listener.onFinished();
				}

			}

			return;
		}

		int stream = selectVoiceStream(
				hasTelephony,
				utteranceId.equals("sms-utterance")
						|| utteranceId
								.equals("speaking-complete-utterance/sms-speaking-complete"),
				pendingUtterances);

		if (!isHeadsetOn && !isA2DPOn)
		{
			Logger.debug("no headset connected to phone");

			// Lowering the ringer is only done for type 11 outside a call; any other case just
			// raises the chosen stream.
			if (!lowerRinger
					|| audio.getMode() == AudioManager.MODE_IN_CALL
					|| sms.type != 11)
			{
				if (audio.getMode() != AudioManager.MODE_IN_CALL)
				{
					addSoloStream(stream);
				}
				params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String
						.valueOf(stream));
			} else
			{
				// A ringer volume of 0 or 1 is left alone and speech goes to the selected stream
				// instead of the music stream.
				if (audio.getStreamVolume(AudioManager.STREAM_RING) > 1)
				{
					// Set before the volume is changed so restoreRingerState undoes it after the
					// complete utterance finishes.
					ringerAdjusted = true;
					boolean useMediaStream = StringUtils2
							.isMediaStreamForced(context)
							|| prefs
									.getBoolean(
											context
													.getString(R.string.STREAM_FORCE_MEDIA_STREAM),
											false);
					if (!useMediaStream)
					{
						syncStreamVolume(AudioManager.STREAM_MUSIC);
					}

					AudioStreamVolume.toggleVolume(context, false);
					boolean smsMuteRinger = prefs
							.getBoolean(context
									.getString(R.string.CALLER_ID_MUTE_RINGER),
									false);
					if (smsMuteRinger)
					{
						muteRinger();
					}

					params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String
							.valueOf(AudioManager.STREAM_MUSIC));
				} else
				{
					params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String
							.valueOf(stream));
				}
			}

			// engine no longer initing or ready? => don't say anything
			if (tts == null)
			{
				// we finished speaking, adjust the count
				finishSpeaking();
				return;
			}
		} else
		{

			// not in a phone call
			if (audio.getMode() != AudioManager.MODE_IN_CALL)
			{
				// don't enable this if not configured in the settings
				if (isHeadsetOn
						&& lowerRinger
						&& sms.type == 11)
				{
					if (audio.getStreamVolume(AudioManager.STREAM_RING) > 1)
					{
						ringerAdjusted = true;
						stream = AudioManager.STREAM_NOTIFICATION;
						syncStreamVolume(stream);

						AudioStreamVolume.toggleVolume(context, false);
						boolean smsMuteRinger = prefs
								.getBoolean(context
										.getString(R.string.CALLER_ID_MUTE_RINGER),
										false);
						if (smsMuteRinger)
						{
							muteRinger();
						}
					}
				} else if (sms.type != 12)
				{
					addSoloStream(stream);
				}
			}

			if ((Logger.apiLevel >= 15)
					&& isA2DPOn
					&& StringUtils2
							.equals("speaking-complete-utterance", utteranceId)
					&& (audio.getMode() != AudioManager.MODE_IN_CALL))
			{
				RingtoneManager ringtoneManager = new RingtoneManager(
						context);
				ringtoneManager.setStopPreviousRingtone(true);
			}
			Logger.debug(String.format("%s:%d->%d",
					AudioStreamVolume.streamName(stream), stream,
					audio.getStreamVolume(stream)));
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String
					.valueOf(stream));
		}

		if (Logger.apiLevel >= 18)
		{
			Logger.debug(tts.getLanguage() + " " + tts.getDefaultEngine() + " "
					+ tts.isLanguageAvailable(tts.getLanguage()) + " "
					+ tts.getDefaultLanguage());
			// switch to the default language if the current one is not
			// available or only differs from it by country
			if (!isLocaleAvailable(tts.getLanguage())
					|| (tts.getLanguage() != null && tts.getDefaultLanguage() != null)
					&& (StringUtils2.equals(tts.getLanguage().getLanguage(),
							tts.getDefaultLanguage().getLanguage()) && !StringUtils2
							.equals(tts.getLanguage().getCountry(),
									tts.getDefaultLanguage().getCountry())))
			{
				Locale swap = tts.getDefaultLanguage();
				if (swap != null)
				{
					Logger.debug("swap: " + tts.setLanguage(swap));
				}
			}

		}
		// During a call, type 11 is spoken at 0.75 volume so it sits under the call audio.
		if (AudioManager.MODE_IN_CALL == audio.getMode()
				&& sms.type == 11)
		{
			params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "0.75");
		}

		// QUEUE_ADD appends to anything already queued rather than interrupting it.
		tts.speak(sms.sms, TextToSpeech.QUEUE_ADD, params);
	}

	// ************************************************************************
	// Language/Locale handling
	// ************************************************************************
	/**
	 * Checks if locale is supported by the TTS engine.
	 */
	public final boolean isLocaleAvailable(final Locale loc)
	{
		// Null locale or engine counts as not available.
		boolean available = false;

		if ((loc != null) && (tts != null))
		{
			int availability = tts.isLanguageAvailable(loc);
			available = !((TextToSpeech.LANG_MISSING_DATA == availability) || (TextToSpeech.LANG_NOT_SUPPORTED == availability));
		}
		return available;
	}

	/**
	 * removes any existing registered listeners
	 */
	final void unloadShakeListeners()
	{
		Logger.debug("unloadShakeListener");

		if (sensorManager == null)
		{
			sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
		}

		if (sensorManager != null)
		{
			if (shakeDetector != null)
			{
				shakeDetector.close();
			}
			if (motionDetector != null)
			{
				motionDetector.close();
			}
		}
		// Cleared even when no sensor manager was found, so loadShakeListener will build new ones
		// next time.
		shakeDetector = null;
		motionDetector = null;

		if (faceDownDetector != null)
		{
			faceDownDetector.close();
			faceDownDetector = null;
		}

		// Clearing this stops the motion callbacks from calling finishSpeaking again.
		isSpeaking = false;

	}

	/**
	 * Stops speaking when the phone is shaken.
	 */
	final class SmsShakeCallback implements ShakeDetector.ShakeListener
	{
		private SmsSpeaker owner;

		public SmsShakeCallback(SmsSpeaker owner)
		{
			this.owner = owner;
		}

		@Override
		public final void onShakeStart()
		{
			Logger.debug("SMSShaker - shaking started callback");
			// Only acts while speaking, which keeps a shake after teardown from decrementing the
			// count twice.
			if (owner != null && owner.isSpeaking)
			{
				owner.finishSpeaking();
			}
		}

		@Override
		public final void onShakeStop()
		{
			Logger.debug("SMSShaker - shaking stopped callback");
		}
	}

	/**
	 * Stops speaking when the flip detector reports motion.
	 */
	final class MotionStopCallback implements
			ProximitySensor.ProximityListener
	{
		private SmsSpeaker owner;

		public MotionStopCallback(SmsSpeaker owner)
		{
			this.owner = owner;
		}

		@Override
		public final void onNear()
		{
			if (owner != null && owner.isSpeaking)
			{
				owner.finishSpeaking();
			}
		}
	}

	/**
	 * Stops speaking when the phone is placed face down.
	 */
	final class FaceDownCallback implements
			OrientationDetector.OrientationCallback
	{
		private SmsSpeaker owner;

		public FaceDownCallback(SmsSpeaker owner)
		{
			this.owner = owner;
		}

		@Override
		public final void onSideReached()
		{
			Logger.debug("FaceDownListener");
			if (owner != null)
			{
				if (owner.isSpeaking)
				{
					owner.finishSpeaking();
				}
			}
		}

		@Override
		public final void onSideLeft()
		{
		}
	}

	public final void speakSms(SmsItem sms)
	{
		SharedPreferences settings = CallerPrefs.getPreferences(context);

		// Type 7 skips quiet time, widget mute and screen-off checks entirely.
		if (sms.type != 7)
		{
			// Quiet time mute
			if (settings.getBoolean(
					context.getString(R.string.ENABLE_QUIET_TIME), false)
					&& StringUtils2
							.isWithinQuietTime(settings.getString(
									context.getString(R.string.QUIET_TIME_INTERVAL),
									"22:00;6:00")))
			{
				Logger.debug("Quiet time! Not speaking.");
				if (listener != null)
				{
					listener.onFinished();
				}
				return;
			}

			// check widget enable toggle
			if (settings.getBoolean(
					context.getString(R.string.ENABLE_MUTE_FROM_WIDGET), false))
			{
				Logger.verbose("Mute widget enabled! Not speaking.");
				if (listener != null)
				{
					listener.onFinished();
				}
				return;
			}

			// check to see if the screen off feature is enabled
			boolean muteScreen = settings.getBoolean(
					context.getString(R.string.ENABLE_SCREEN_OFF_ONLY), false);
			if (muteScreen)
			{
				if (ScreenState.isScreenOnAndUnlocked(context))
				{
					Logger.debug("Screen is on and we are in screen off only mode! Not processing messages...");
					if (listener != null)
					{
						// Marks the message unprocessed so it can be handled later; this only
						// happens when a listener exists.
						sms.doVoiceReply = false;
						listener.onFinished();
					}
					return;
				}
			}

		}

		final int readCount = sms.count;
		Logger.debug(String.format("speakSMS('%s', %d)", sms.sms, readCount));
		synchronized (pendingUtterances)
		{
			if (ttsReady)
			{
				// A read count of zero or less means nothing is left to speak; the count is not
				// incremented.
				if (readCount <= 0)
				{
					// we're done, no more to read - just exit
					return;
				}

				// Repeats are scheduled before speaking, counting down one per reading; for
				// example readCount 3 speaks now and reschedules with 2 after the delay.
				if (readCount > 1)
				{
					// schedule the next reading after a delay
					int delaySeconds = 6;
					try
					{
						// A missing or non-numeric preference keeps the default of 6 seconds.
						delaySeconds = Integer.parseInt(settings
								.getString(context.getString(R.string.READ_SMS_DELAY),
										Integer.toString(delaySeconds)));
					} catch (Exception e)
					{
						// do nothing
					}

					// schedule it for later
					sms.setCount(readCount - 1);
					sms.repeated = true;

					SpeechScheduler.scheduleSms(context, sms, delaySeconds);
				}

				// The count can go below zero because early-return paths in speakUtterance
				// decrement without a matching increment; clamping here keeps one new utterance
				// from being cancelled out by past underflow.
				if (pendingUtterances.get() < 0)
				{
					pendingUtterances.set(0);
				}
				isSpeaking = true;
				// Every increment here must be matched by exactly one decrement, either in
				// finishSpeaking or in one of the early-return branches of speakUtterance, or the
				// shake listeners and tts.stop() will never run.
				pendingUtterances.incrementAndGet();

				// canSpeak is checked again after the increment; if it is now false, the increment
				// is left without a matching decrement.
				if (ttsReady)
				{
					// open the motion listeners right before speaking
					if (shakeDetector == null && faceDownDetector == null && motionDetector == null)
					{
						loadShakeListener(sms.type, context);
					}
					speakUtterance(sms,
							"speaking-complete-utterance/sms-speaking-complete");
				}
			}
		}
	}

	final void loadShakeListener(final int ringerType, final Context context)
	{
		Logger.debug("loadShakeListener");
		// check if we can open shaker listeners based on ringer type
		final int shakeLevel = getIntSetting(ringerType);

		boolean enableMute = CallerPrefs.shouldMuteByProximity(context);
		boolean mutePlacedOnTable = CallerPrefs.isFacedownMuteWanted(context,
				ringerType);

		// A shake level of -1 turns shake detection off; detectors are built only when at least
		// one feature is on.
		if ((shakeLevel != -1) || enableMute || mutePlacedOnTable)
		{
			if (sensorManager == null)
			{
				sensorManager = (SensorManager) context
						.getSystemService(Context.SENSOR_SERVICE);
			}
			if (sensorManager != null)
			{
				if (mutePlacedOnTable)
				{
					faceDownDetector = new OrientationDetector(sensorManager,
							OrientationDetector.Side.TOP, true, new FaceDownCallback(this));
				}
				if (shakeLevel != -1)
				{
					double threshold = 0.25;
					// Level 0 maps to 0.25; higher levels map to level minus 0.5, so level 2 gives
					// 1.5.
					if (shakeLevel == 0)
					{
						threshold = 0.25;
					} else
					{
						threshold = shakeLevel - 0.5;
					}

					shakeDetector = new ShakeDetector(sensorManager, threshold,
							new SmsShakeCallback(this));
				}
				if (enableMute)
				{
					motionDetector = new ProximitySensor(sensorManager,
							new MotionStopCallback(this));
				}
			}
		}
	}
}
