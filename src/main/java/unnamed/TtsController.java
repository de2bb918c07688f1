/*
 * Facade that hides the SDK-specific speech backends behind one set of calls. The constructor
 * records the SDK level once, and each method branches in the same order: API 21 backend, API 15
 * backend, then SpeechAlertService. Most methods build a missing backend lazily through init(null,
 * null). speak, stop, shutdown and speakNotification swallow RuntimeExceptions, and isSpeaking
 * returns false on any exception. shutdown tears the backend down and nulls it, so the next lazy
 * call creates a new one without the original listener.
 */
package unnamed;

import belvevan.blogspot.com.SmsItem;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Picks exactly one speaker by SDK level: API 21+ uses engine, 15+ uses smsSpeaker, otherwise nativeTts.
 * Only that field is ever set; the others stay null.
 */
public final class TtsController {
	/**
	 * Computed once in the constructor; every method relies on these flags to choose the same
	 * single backend.
	 */
	public boolean supportsApi15 = false;
	public boolean supportsApi21 = false;

	public Context context;
	public LollipopSmsSpeaker engine;
	public SmsSpeaker smsSpeaker;
	public SpeechAlertService nativeTts;

	/**
	 * Same as the three-argument form with no engine id.
	 */
	public TtsController(final Context context, final LoaderCallback listener) {
		this(context, listener, null);
	}

	public TtsController(final Context context,
			final LoaderCallback listener,
			final String engineId) {
		this.context = context;
		this.supportsApi15 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
		this.supportsApi21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

		init(listener, engineId);
	}

	/**
	 * Returns the active backend's engine map. It is empty when that backend is not yet built, and
	 * always empty on the SpeechAlertService path.
	 */
	public final Map<String, String> getEngines() {
	    Map<String, String> engines = new HashMap<String, String>();
	    
	    if (supportsApi21) {
	        if (engine != null) {
	            engines = engine.getEngineNames();
	        }
	        return engines;
	    }
	    
	    if (supportsApi15) {
	        if (smsSpeaker != null) {
	            engines = smsSpeaker.getEngines();
	        }
	    
	        return engines;
	    }
	    
	    return engines;
	}

	/**
	 * Removes solo and mute streams from the active backend. Unlike most other methods, it does
	 * not build a missing backend first.
	 */
	public final void release() {
		if (supportsApi21) {
			engine.removeAllSoloStreams();
			engine.removeAllMuteStreams();
			return;
		}

		if (supportsApi15) {
			smsSpeaker.removeAllSoloStreams();
			smsSpeaker.removeAllMuteStreams();
			return;
		}

		nativeTts.removeAllSoloStreams();
		nativeTts.removeAllMuteStreams();
	}

	/**
	 * A listener and engine id are passed only on construction; lazy re-inits from other
	 * methods pass null for both.
	 */
	public final void init(LoaderCallback listener,
			final String engineId) {

		// Each call builds a new backend and overwrites the field for the current SDK level.
		if (supportsApi21) {
			engine = new LollipopSmsSpeaker(
					context,
					listener,
					engineId
					);

			return;
		}

		if (supportsApi15) {
			smsSpeaker = new SmsSpeaker(
					context,
					listener,
					engineId);

			return;
		}

		nativeTts = new SpeechAlertService(
				context,
				listener);

		Logger.info("Using default android TTS engine");
	}

	/**
	 * Lazily builds the backend without a listener, then speaks; a RuntimeException from the
	 * backend is dropped silently.
	 */
	public final void speak(final String s) {
		Logger.info(String.format("speak(%s);", s));
		
		if (supportsApi21) {
			if (engine == null) {
				init(null, null);
			}

			try {
				engine.speak(s);
			} catch (final RuntimeException e) {}
			return;
		}

		if (supportsApi15) {
			if (smsSpeaker == null) {
				init(null, null);
			}

			try {
				smsSpeaker.speak(s);
			} catch (final RuntimeException e) {}
			return;
		}

		if (nativeTts == null) {
			init(null, null);
		}

		try {
			nativeTts.speak(s);
		} catch (final RuntimeException e2) {}
	}

    public final boolean isLanguageAvailable(final String language,
            final String country, final String variant) {

        // For example, ("en", "US", "") builds the en_US locale.
        final Locale locale = new Locale(language, country, variant);
        return isLocaleAvailable(locale);
    }

    /**
     * The API 21 and API 15 backends answer for themselves, and an IllegalArgumentException counts
     * as unavailable.
     */
    public final boolean isLocaleAvailable(Locale locale) {
        if (supportsApi21) {
            if (engine == null) {
                init(null, null);
            }

            try {
                return engine.isLanguageAvailable(locale);
            } catch (final IllegalArgumentException e2) {}

            return false;
        }

        if (supportsApi15) {
            if (smsSpeaker == null) {
                init(null, null);
            }

            try {
                return smsSpeaker.isLocaleAvailable(locale);
            } catch (final IllegalArgumentException e2) {}

            return false;
        }

        if (nativeTts == null) {
            init(null, null);
        }

        if (locale == null || nativeTts.tts == null) {
            return false;
        }

        // Any result other than missing data or not supported counts as available, so a match on
        // language alone is enough.
        final int availability = nativeTts.tts.isLanguageAvailable(locale);
        return availability != TextToSpeech.LANG_MISSING_DATA
                && availability != TextToSpeech.LANG_NOT_SUPPORTED;

    }

    /**
     * Stops and shuts down the engine, clears solo and mute streams and resets the static pending
     * counter. The field is nulled even if cleanup threw, so a later call rebuilds the backend
     * from scratch.
     */
    public final void shutdown() {
        if (supportsApi21) {
            try {
                engine.unloadShakeListener();
                if (engine.tts != null) {
                    try {
                        engine.tts.stop();
                    } catch (final RuntimeException e1) {
                    }

                    try {
                        engine.tts.shutdown();
                    } catch (final RuntimeException e2) {
                    }

                    engine.tts = null;
                }

                engine.removeAllSoloStreams();
                engine.removeAllMuteStreams();
                LollipopSmsSpeaker.pendingUtterances
                        .set(0);
            } catch (final RuntimeException e) {
            }
            engine = null;

            return;
        }

        if (supportsApi15) {
            try {
                smsSpeaker.unloadShakeListeners();
                if (smsSpeaker.tts != null) {
                    try {
                        smsSpeaker.tts.stop();
                    } catch (final RuntimeException e1) {
                    }

                    try {
                        smsSpeaker.tts.shutdown();
                    } catch (final RuntimeException e2) {
                    }

                    smsSpeaker.tts = null;
                }

                smsSpeaker.removeAllSoloStreams();
                smsSpeaker.removeAllMuteStreams();
                SmsSpeaker.pendingUtterances
                        .set(0);
            } catch (final RuntimeException e) {
            }
            smsSpeaker = null;

            return;
        }

        try {
            nativeTts.unloadShakeListener();
            if (nativeTts.tts != null) {
                try {
                    nativeTts.tts.stop();
                } catch (final RuntimeException e1) {
                }

                try {
                    nativeTts.tts.shutdown();
                } catch (final RuntimeException e2) {
                }

                nativeTts.tts = null;
            }

            nativeTts.removeAllSoloStreams();
            nativeTts.removeAllMuteStreams();
            SpeechAlertService.pendingSmsCount
                    .set(0);
        } catch (final RuntimeException e3) {
        }
        nativeTts = null;

    }

    /**
     * Never builds a backend; with none present there is nothing to stop and it returns.
     */
    public final void stop() {

        if (supportsApi21) {
            if (engine == null) {
                return;
            }

            try {
                engine.finishSpeaking();
            } catch (final RuntimeException e) {
            }
            return;
        }

        if (supportsApi15) {
            if (smsSpeaker == null) {
                return;
            }

            try {
                smsSpeaker.finishSpeaking();
            } catch (final RuntimeException e) {
            }
            return;
        }

        if (nativeTts == null) {
            return;
        }

        try {
            nativeTts.stopSpeaking();
        } catch (final RuntimeException e3) {
        }

    }

    public final void speakNotification(
            final String notification) {

        // Uses the SMS completion id so completion runs finishSpeaking; type 12 keeps the audio
        // stream unchanged.
        final SmsItem notif = new SmsItem(
                notification, 1);

        // Type 12 makes speakUtterance leave the headset stream alone, and the SMS completion id
        // routes the end of speech through the usual finish cleanup.
        notif.type = 12;

        if (supportsApi21) {
            if (engine == null) {
                init(null, null);
            }

            try {
                engine.speakUtterance(
                        notif,
                        "speaking-complete-utterance/sms-speaking-complete");
            } catch (final RuntimeException e) {
            }
            return;
        }

        if (supportsApi15) {
            if (smsSpeaker == null) {
                init(null, null);
            }

            try {
                smsSpeaker.speakUtterance(
                        notif,
                        "speaking-complete-utterance/sms-speaking-complete");
            } catch (final RuntimeException e2) {
            }
            return;
        }

        if (nativeTts == null) {
            init(null, null);
        }

        try {
            nativeTts.speakUtterance(
                    notif,
                    "speaking-complete-utterance/sms-speaking-complete");
        } catch (final RuntimeException e3) {
        }
    }

    /**
     * False when the backend or its engine is missing, or when the engine query throws.
     */
    public final boolean isSpeaking() {
        if (supportsApi21) {
            try {
                return engine != null && engine.tts != null
                        && engine.tts.isSpeaking();
            } catch (final Exception e) {
                return false;
            }
        }

        if (supportsApi15) {
            try {
                return smsSpeaker != null && smsSpeaker.tts != null
                        && smsSpeaker.tts.isSpeaking();
            } catch (final Exception e) {
                return false;
            }
        }

        try {
            return nativeTts != null && nativeTts.tts != null
                    && nativeTts.tts.isSpeaking();
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Builds the backend first if needed, then does nothing for a null locale or a missing engine;
     * a NullPointerException from the engine is only logged.
     */
    public final void setLanguage(final Locale locale) {

        final String errorMessage = "Problem setting language!";

        if (supportsApi21) {
            if (engine == null) {
                init(null, null);
            }

            if (locale == null) return;
            if (engine.tts == null) return;

            try {
                engine.tts.setLanguage(locale);
            } catch (final NullPointerException e2) {
                Logger.error(errorMessage, e2);
            }

            return;
        }

        if (supportsApi15) {
            if (smsSpeaker == null) {
                init(null, null);
            }

            if (locale == null) return;
            if (smsSpeaker.tts == null) return;

            try {
                smsSpeaker.tts.setLanguage(locale);
            } catch (final NullPointerException e2) {
                Logger.error(errorMessage, e2);
            }

            return;
        }

        if (nativeTts == null) {
            init(null, null);
        }

        if (locale == null) return;
        if (nativeTts.tts == null) return;

        try {
            nativeTts.tts.setLanguage(locale);
        } catch (final NullPointerException en) {
            Logger.error(errorMessage, en);
        }
    }

    /**
     * Logs a fixed value of 2, then calls muteRinger on the active backend, building it if needed.
     */
    public final void addSilence() {
        Logger.info(String.format("addMS(%d)", 2));

        if (supportsApi21) {
            if (engine == null) {
                init(null, null);
            }

            engine.muteRinger();
            return;
        }

        if (supportsApi15) {
            if (smsSpeaker == null) {
                init(null, null);
            }

            smsSpeaker.muteRinger();
            return;
        }

        if (nativeTts == null) {
            init(null, null);
        }

        nativeTts.muteRinger();

    }

}
