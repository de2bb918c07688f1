/*
 * Abstract base activity for voice-reply screens. It builds speech-recognizer intents, shows the
 * sender's contact photo or app icon, and drives voice recognition on a Bluetooth headset.
 * onCreate makes a headset state monitor unless the subclass skips Bluetooth, onResume starts that
 * monitor once and takes a screen wake lock, onPause releases the lock, and onStop stops the
 * monitor and the analytics session. Headset recognition needs openHeadsetProxy first: its proxy
 * callback fills headset, and startHeadsetVoice and stopHeadsetVoice do nothing until both proxy
 * and headset are set.
 */
package unnamed;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.view.View;

import de.hdodenhof.circleimageview.CircleImageView;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.SmsItem;

import java.util.HashMap;
import java.util.List;

public abstract class BaseVoiceActivity extends Activity
{
  /**
   * Maps a bare language code to one regional tag, for example "pt" to "pt-BR" and "zh" to
   * "cmn-Hans-HK"; a code that is not listed has no entry, so a lookup returns null.
   */
  public static final HashMap<String, String> LOCALE_MAP = new HashMap<String, String>();
  static
  {
    LOCALE_MAP.put("ar", "ar-AG");
    LOCALE_MAP.put("af", "af-ZA");
    LOCALE_MAP.put("zh", "cmn-Hans-HK");
    LOCALE_MAP.put("cs", "cs-CZ");
    LOCALE_MAP.put("nl", "nl-NL");
    LOCALE_MAP.put("en", "en-US");
    LOCALE_MAP.put("fr", "fr-FR");
    LOCALE_MAP.put("de", "de-DE");
    LOCALE_MAP.put("iw", "iw-IL");
    LOCALE_MAP.put("id", "id-ID");
    LOCALE_MAP.put("zu", "zu-ZA");
    LOCALE_MAP.put("it", "it-IT");
    LOCALE_MAP.put("ja", "ja-JP");
    LOCALE_MAP.put("ko", "ko-KR");
    LOCALE_MAP.put("ms", "ms-MY");
    LOCALE_MAP.put("pl", "pl-PL");
    LOCALE_MAP.put("pt", "pt-BR");
    LOCALE_MAP.put("ru", "ru-RU");
    LOCALE_MAP.put("es", "es-ES");
    LOCALE_MAP.put("tr", "tr-TR");
    LOCALE_MAP.put("ro", "ro-RO");
  }

  // intent extra keys
  public static final String EXTRA_REPLY_TO = buildExtraKey("REPLY_TO");
  public static final String EXTRA_REPLY_MESSAGE = buildExtraKey("REPLY_MESSAGE");
  public static final String EXTRA_REPLY_LOCALE = buildExtraKey("REPLY_LOCALE");
  public static final String EXTRA_REPLY_MSG_ID = buildExtraKey("REPLY_MSG_ID");
  public static final String EXTRA_REPLY_MY_ADDR = buildExtraKey("REPLY_MY_ADDR");
  public static final String EXTRA_REPLY_SUBJECT = buildExtraKey("REPLY_SUBJECT");
  public static final String EXTRA_REPLY_TYPE = buildExtraKey("REPLY_TYPE");
  public static final String EXTRA_IS_TEST = buildExtraKey("IS_TEST");

  /**
   * Every extra key shares one prefix, so "REPLY_TO" becomes
   * "belvevan.blogspot.com.activities.VoiceReplyActivity.REPLY_TO".
   */
  private static String buildExtraKey(String key)
  {
    return "belvevan.blogspot.com.activities.VoiceReplyActivity." + key;
  }

  /**
   * Held only between onResume and onPause; null means no lock is held, which is how onResume
   * decides to acquire one.
   */
  private PowerManager.WakeLock wakeLock;
  /**
   * Stays null until the proxy's onHeadsetConnected callback stores the connected headset profile.
   */
  public BluetoothHeadset headset;
  HeadsetStateMonitor headsetMonitor;
  /**
   * Non-null only after openHeadsetProxy passed its Bluetooth checks; closeHeadsetProxy acts only
   * when it is set.
   */
  public BluetoothProxy headsetProxy;
  private boolean listening = false;

  /**
   * At Logger.apiLevel 16 or above it uses setBackground, which exists from API 16; below that the
   * older setBackgroundDrawable sets the same drawable.
   */
  public static void applyBackground(View view, Drawable drawable)
  {
    if (Logger.apiLevel >= 16)
    {
      view.setBackground(drawable);
    } else
    {
      view.setBackgroundDrawable(drawable);
    }
  }

  // Build an intent to start the speech recognition activity.
  public final Intent createRecognizerIntent(boolean isConfirming, String locale, boolean isPartialResultsResponse, String instructions)
  {
    // isPartialResultsResponse picks the numbers: true asks for up to five results with 4000 ms
    // for both silence extras, false asks for one result with 5000 ms for both.
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

    // Specify the calling package to identify your application
    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());

    // free-form language model
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

    // Display an hint to the user about what he should say.
    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, instructions);

    // up to five matches for a partial results response, otherwise one
    intent.putExtra(
    RecognizerIntent.EXTRA_MAX_RESULTS, isPartialResultsResponse ? 5 : 1);

    // Specify if The partial Recognition Results are expected
    intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS,
    true);

    // the length of time for which input is considered possibly
    // complete when a pause occurs.
    intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS,
    SpeechRecognitionListener.getSilenceLength(isPartialResultsResponse));
   
    // the length of time for which input is considered complete when a
    // pause occurs.
    intent.putExtra(
    RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS,
    SpeechRecognitionListener.getSilenceLength(isPartialResultsResponse));

    // The language is forced only when confirming and a non-empty locale is given; otherwise the
    // recognizer keeps its own default language.
    if(isConfirming && !(StringUtils2.isEmpty(locale)))
    {
      intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,locale);
    }
    
    return intent;
  }

  /**
   * To show the contact Photo
   * @param request
   */
  public final void showContactPhoto(SmsItem request)
  {
    // Nothing happens when the layout has no contactPhoto view or request is null.
    CircleImageView contactPhoto = (CircleImageView) findViewById(R.id.contactPhoto);
    if (contactPhoto != null && request != null)
    {
      String contactId = null;
      String packageName = null;
      // Type 1 looks the contact up by the sender address with getContactId; types 2, 3, 6, 8 and
      // 10 look it up as an email; type 9 treats the sender address as a package name. Any other
      // type hides the view and leaves both values null, so nothing is loaded afterwards.
      switch (request.type)
      {
      case 1:
        contactId = ContactLookup.getContactId(getApplicationContext(), request.senderAddress);
        break;

      case 2:
      case 3:
      case 6:
      case 8:
      case 10:
        contactId = ContactLookup.lookupContactIdByEmail(getApplicationContext(), request.senderAddress);
        break;

      // from the app itself ...
      case 9:
        packageName = request.senderAddress;
        break;

      default:
        contactPhoto.setVisibility(View.GONE);
      }

      // Any failure while loading is caught and ignored, so the view keeps whatever image it had.
      try
      {
        // A contact id takes precedence over a package name, although the switch sets at most one
        // of them.
        if (!StringUtils2.isEmpty(contactId))
        {
          Bitmap imageBitMap = null;
          // fetch the photo
          Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
          if ((imageBitMap = ContactLookup.loadContactPhoto(this, contactUri)) != null)
          {
            contactPhoto.setImageBitmap(imageBitMap);
          }

        } else if (!StringUtils2.isEmpty(packageName))
        {

          // An unknown package name throws NameNotFoundException, which is ignored, so the current
          // image stays.
          try
          {
            PackageManager pm = getApplicationContext().getPackageManager();
            contactPhoto.setImageDrawable(pm.getApplicationIcon(packageName));
          } catch (PackageManager.NameNotFoundException ex2)
          {

          }

        }
      } catch (Exception ex)
      {

      }
    }

  }

  /**
   * Returning true keeps onCreate from making the headset monitor and keeps openHeadsetProxy from
   * opening a proxy.
   */
  public abstract boolean shouldSkipBluetooth();

  /**
   * Start voice recognition on the first connected bluetooth headset
   */
  public final void startHeadsetVoice()
  {
    Logger.info(String.format("proxy(%s) head(%s)", headsetProxy, headset));

    if (headsetProxy != null && headset != null)
    {
      // A NullPointerException from the headset calls is caught and ignored.
      try
      {
        List<BluetoothDevice> devices = headset.getConnectedDevices();
        // On API 19 or lower the headset is always used; above that it is skipped only when car
        // Bluetooth is enabled and SCO is on at the same time.
        boolean canUse = Logger.apiLevel <= 19 || (!HeadsetUtils.isCarBluetoothEnabled(getApplicationContext())) || (!HeadsetUtils.isBluetoothScoOn(getApplicationContext()));
        if (canUse)
        {
          // Only the first connected device is tried; the loop breaks after one
          // startVoiceRecognition call, and its result is only logged.
          if (devices != null && devices.size() > 0)
          {
            for (BluetoothDevice device : devices)
            {
              boolean started = headset.startVoiceRecognition(device);
              Logger.info("use bt headset? " + started + "; " + headset.getConnectionState(device));
              break; // take the 1st
            }
          }

        }

      } catch (NullPointerException ex2)
      {

      }
    }
  }

  /**
   * Stop voice recognition on the first connected bluetooth headset
   */
  public final void stopHeadsetVoice()
  {
    if (headsetProxy != null && headset != null)
    {
      try
      {
        List<BluetoothDevice> devices = headset.getConnectedDevices();
        // Same rule as startHeadsetVoice: skipped only above API 19 when car Bluetooth is enabled
        // and SCO is on together.
        boolean canUse = Logger.apiLevel <= 19 || (!HeadsetUtils.isCarBluetoothEnabled(getApplicationContext())) || (!HeadsetUtils.isBluetoothScoOn(getApplicationContext()));
        if (canUse)
        {
          if (devices != null && devices.size() > 0)
          {
            for (BluetoothDevice device : devices)
            {
              // Stopping is tried up to five times on the first device and returns at the first
              // success; after five failures the method simply ends.
              for (int i = 0; i < 5; ++i)
              {
                boolean stopped = headset.stopVoiceRecognition(device);
                Logger.info("stop bt headset? " + stopped);
                if (stopped)
                {
                  return;
                }
              }

              break;
            }
          }

        }
      } catch (NullPointerException ex2)
      {

      }

    }

  }

  // Open the headset proxy unless bluetooth is skipped or no bluetooth audio is active
  public final void openHeadsetProxy()
  {
    boolean shouldSkip = shouldSkipBluetooth();
    // A proxy is made only when A2DP audio is on or car Bluetooth is enabled; otherwise
    // headsetProxy keeps its previous value.
    if (!shouldSkip && ((HeadsetUtils.isBluetoothA2dpOn(getApplicationContext())) || HeadsetUtils.isCarBluetoothEnabled(getApplicationContext())))
    {
      // The callback is what sets headset, so start and stop stay no-ops until the connection
      // completes.
      this.headsetProxy = new BluetoothProxy()
       {
            @Override
            public final void onHeadsetConnected(BluetoothHeadset bluetoothHeadset)
            {
              headset = bluetoothHeadset;
            }
      };
      // Connecting is asynchronous from this method's view: headset is filled later by the
      // callback, not by this call.
      this.headsetProxy.connect(this);
    }
  }

  // Stop headset voice recognition and release the proxy
  public final void closeHeadsetProxy()
  {
    if(headsetProxy != null)
    {
      Logger.info("not null proxy");
      // Recognition is stopped first, while headset and proxy are still set, because
      // stopHeadsetVoice does nothing without them.
      stopHeadsetVoice();
      this.headsetProxy.releaseProxy(this.headset);
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    if (!shouldSkipBluetooth())
    {
      // The monitor callbacks only log. The monitor exists only when Bluetooth is not skipped, and
      // onResume and onStop check it for null.
      headsetMonitor = new HeadsetStateMonitor(this)
      {

        @Override
        public final void onScoAudioConnected()
        {
          Logger.info("utils: onScoAudioConnected");

        }

        @Override
        public final void onScoAudioDisconnected()
        {
          Logger.info("utils: onScoAudioDisconnected");
        }

        @Override
        public final void onHeadsetConnected()
        {
          Logger.info("utils: onHeadsetConnected");

        }

        @Override
        public final void onHeadsetDisconnected()
        {
          Logger.info("utils: onHeadsetDisconnected");
        }
      };

    }

  }

  @Override
  protected void onPause()
  {
    super.onPause();
    WakeLockUtil.releaseWakeLock(wakeLock);
    wakeLock = null;
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    if (headsetMonitor != null)
    {
      // start listening for headset and SCO audio events
      HeadsetStateMonitor monitor = headsetMonitor;
      // The started flag keeps a second resume from starting the monitor again. It is set to true
      // first and then to the real outcome, so a failed start leaves it false and the next
      // onResume tries again.
      if (!monitor.started)
      {
        monitor.started = true;
        boolean started = false;
        // Below API 11 the monitor registers for ACL connect, ACL disconnect and SCO audio state
        // broadcasts, switches audio to MODE_IN_CALL and starts its SCO timer, marking modeChanged
        // and scoTimerStarted.
        if (Build.VERSION.SDK_INT < 11)
        {
          Logger.info("startBluetooth");
          if (monitor.bluetoothAdapter != null && monitor.audioManager.isBluetoothScoAvailableOffCall())
          {
            monitor.context.registerReceiver(monitor.receiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
            monitor.context.registerReceiver(monitor.receiver,
                new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
            monitor.context.registerReceiver(monitor.receiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED));
            monitor.audioManager.setMode(AudioManager.MODE_IN_CALL);
            monitor.modeChanged = true;
            monitor.scoTimer.start();
            monitor.scoTimerStarted = true;
            started = true;
          }
        } else
        {
          Logger.info("startBluetooth11");
          // From API 11 a headset profile proxy is requested instead; started is true only if
          // getProfileProxy accepts the request.
          if (monitor.bluetoothAdapter != null && monitor.audioManager.isBluetoothScoAvailableOffCall()
              && monitor.bluetoothAdapter.getProfileProxy(monitor.context, monitor.profileListener, BluetoothProfile.HEADSET))
          {
            started = true;
          }
        }
        monitor.started = started;
      }
    }

    // The lock dims but keeps the screen on and wakes it on acquire; because onPause nulls the
    // field, each resume acquires a fresh lock.
    if (wakeLock == null)
    {
      wakeLock = WakeLockUtil.acquireWakeLock(this, "VoiceRecognition", PowerManager.SCREEN_DIM_WAKE_LOCK
          | PowerManager.ACQUIRE_CAUSES_WAKEUP, true);
    }
  }

  @Override
  public void onStart()
  {
    super.onStart();
    // The analytics session opened here is closed in onStop.
    Analytics.startSession(this);
  }

  @Override
  protected void onStop()
  {
    super.onStop();

    if (headsetMonitor != null)
    {
      // The monitor is stopped in onStop, not onPause, so it keeps running while the activity is
      // paused.
      headsetMonitor.stop();
    }

    Analytics.stopSession(this);
  }
}
