/*
 * Base RecognitionListener that turns Android speech recognizer callbacks into onMatches,
 * onFailure, onStateChanged and restartListening for subclasses, and mutes the music and system
 * streams around restarts. Matches reach onMatches at most once per utterance. onResults delivers
 * them directly, while partial results schedule a delivery two seconds later that cancels the
 * recognizer; a lock and the resultDelivered flag let whichever runs first win, and
 * onBeginningOfSpeech clears the flag. State code 2 is passed when ready or when speech begins, 1
 * at end of speech or on partial delivery, and 3 on error.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(8)
public abstract class SpeechRecognitionListener implements RecognitionListener
{

  /**
   * true gives 4000 ms and false 5000 ms; createRecognizerIntent uses the value for both of its
   * silence-length extras.
   */
  public static final Long getSilenceLength(boolean delay)
  {
    return delay ? 4000L : 5000L;
  }

  /**
   * The volume state that AudioStreamVolume.toggleVolume restores (true: the saved ringer level).
   */
  public static final boolean DEFAULT_VOLUME_STATE = true;

  /**
   * These streams are muted before a restart and unmuted when the recognizer is ready, on results,
   * on other errors and on release.
   */
  public static final int[] MUTED_STREAMS = new int[]
  {AudioManager.STREAM_MUSIC, AudioManager.STREAM_SYSTEM};

  protected SpeechRecognizer speechRecognizer;
  private boolean continuous = false;
  public Intent recognizerIntent = null;
  private boolean enabled = false;
  /**
   * The no-argument Handler binds to the constructing thread's looper, so the delayed
   * partial-result delivery runs on that thread.
   */
  private Handler handler = new Handler();

  /**
   * The lock is static, so all listeners share it, while resultDelivered is per instance.
   */
  private static final ReentrantLock resultLock = new ReentrantLock();
  private Boolean resultDelivered = false;

  private Context context;

  /*
   * Name of a speech recognizer error code, for logging
   */
  public static final String describeError(int error)
  {
    // Any code not listed maps to "??".
    switch (error)
    {
        case SpeechRecognizer.ERROR_AUDIO:
            return "ERROR_AUDIO";

        case SpeechRecognizer.ERROR_CLIENT:
            return "ERROR_CLIENT";

        case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
            return "ERROR_INSUFFICIENT_PERMISSIONS";

        case SpeechRecognizer.ERROR_NETWORK:
            return "ERROR_NETWORK";

        case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            return "ERROR_NETWORK_TIMEOUT";

        case SpeechRecognizer.ERROR_NO_MATCH:
            return "ERROR_NO_MATCH";

        case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
            return "ERROR_RECOGNIZER_BUSY";

        case SpeechRecognizer.ERROR_SERVER:
            return "ERROR_SERVER";

        case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
            return "ERROR_SPEECH_TIMEOUT";

        default:
            return "??";
    }
  }

  public abstract void onFailure(int errorcode);

  public abstract void onMatches(ArrayList<String> matches);

  public abstract void onStateChanged(int state);

  public abstract void restartListening();

  public SpeechRecognitionListener(Context context, SpeechRecognizer speech, boolean continuous)
  {
    this.speechRecognizer = speech;
    this.continuous = continuous;
    this.context = context;
  }

  public void onBeginningOfSpeech()
  {
    onStateChanged(2);
    // A new utterance may deliver matches again.
    resultDelivered = false;
  }

  public void onBufferReceived(byte[] buffer)
  {
  }

  public void onEndOfSpeech()
  {
    onStateChanged(1);
  }

  public void onError(int error)
  {
    Logger.warn("rec:onError:" + describeError(error));
    onStateChanged(3);
    // Any pending delayed partial delivery is dropped, so an error is never followed by late
    // matches.
    handler.removeCallbacksAndMessages(null);

    // Only no-match and speech timeout, and only while an intent is set, lead to a restart with
    // the streams muted. Any other error, or no intent, unmutes the streams and reports onFailure.
    if((recognizerIntent != null)
        && ((error == SpeechRecognizer.ERROR_NO_MATCH) 
        || (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)))
    {
      // Restart the voice recognition service.
      AudioStreamVolume.muteStreams(context, MUTED_STREAMS);
      restartListening();
    }
    else
    {
      AudioStreamVolume.unmuteStreams(context, MUTED_STREAMS);
      onFailure(error);
    }
  }

  public void onEvent(int eventType, Bundle b)
  {
    Logger.info("rec:onEvent:" + eventType);
  }

  public void onPartialResults(Bundle results)
  {
    final ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer
        .RESULTS_RECOGNITION);

    // A null list is treated as empty, and so is a blank first match, so neither schedules a
    // delivery.
    final int size = matches != null ? matches.size() : 0;

    boolean hasPartials = false;
    if (size > 0)
    {
      final String maybe = matches.get(0);
      hasPartials = !StringUtils2.isEmpty(maybe);
    }

    if(hasPartials)
    {
      // Each new non-empty partial replaces the pending delivery, so matches go out 2000 ms after
      // the last partial. For example, partials at 0 and 1500 ms deliver at 3500 ms unless
      // onResults comes first.
      handler.removeCallbacksAndMessages(null);
      handler.postDelayed(new Runnable(){public void run()
      {
        resultLock.lock();
        try
        {
          if(resultDelivered)
          {
            return; // bail out
          }
          resultDelivered = true;

          if(speechRecognizer != null)
          {
            // The recognizer is cancelled because these partial matches are taken as the answer.
            speechRecognizer.cancel();
          }

          onStateChanged(1);
          Logger.info("pvr matches:" + String.valueOf(matches));
          onMatches(matches);
        } finally
        {
          resultLock.unlock();
        }
      }}, 2000);
    }
  }

  public void onReadyForSpeech(Bundle params)
  {
    AudioStreamVolume.unmuteStreams(context, MUTED_STREAMS);
    onStateChanged(2);
  }

  public void onResults(Bundle results)
  {
    // Without the recognition key nothing is delivered, but the continuous restart below still
    // runs.
    boolean goodResults = results != null && (results.containsKey(SpeechRecognizer.RESULTS_RECOGNITION));

    if(goodResults)
    {
      resultLock.lock();

      try
      {
        // This removes a pending partial delivery so that the full results take its place.
        handler.removeCallbacksAndMessages(null);

        if(resultDelivered)
        {
          // Returning here also skips the continuous restart below, since the partial delivery has
          // already won.
          return;
        }

        resultDelivered = true;
        AudioStreamVolume.unmuteStreams(context, MUTED_STREAMS);
        final ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        Logger.info("vr matches:" + matches);
        onMatches(matches);
      } finally
      {
        resultLock.unlock();
      }
    }

    // In continuous mode listening starts again with the same intent, and the streams are muted
    // first.
    if(continuous && recognizerIntent != null)
    {
      AudioStreamVolume.muteStreams(context, MUTED_STREAMS);
      speechRecognizer.startListening(recognizerIntent);
    }
  }

  public void onRmsChanged(float rmsdB)
  {
  }

  /**
   * Cancel and destroy the recognizer and unmute the muted streams
   */
  public final void release()
  {
    // After release the recognizer field is null, so a later release only unmutes the streams.
    if(speechRecognizer != null)
    {
      speechRecognizer.cancel();
      speechRecognizer.destroy();

      speechRecognizer = null;
    }

    AudioStreamVolume.unmuteStreams(context, MUTED_STREAMS);
  }
}
