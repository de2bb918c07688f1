package unnamed;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.PreferenceObfuscator;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.services.EnchancedCallerIDService;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 
 * Preferences helper class
 * 
 */
public final class CallerPrefs {
  /**
   * Names of the secret, its expiry time and the fallback secret entries inside the diagnostic
   * preference file, built from byte values.
   */
  private static final String secretKey = new String(new byte[] { 69, 67, 73, 68, 45, 66, 69, 78 });
  private static final String secretExpiryKey = new String(new byte[] { 69, 67, 73, 68, 45, 69, 77, 77, 65 });
  private static final String fallbackSecretKey = new String(new byte[] { 83, 65, 76, 84 });

  /**
   * Returns the detected shaking sensitivity for the proposed notification type.
   * @param whatamI - type of notification iconId (SMS, Call, K9, GMail etc.)
   * @return (int) the sensitivity set (-1 means NO shake to stop is to execute!!)
   */
  public static int getShakeSensitivity(final Context context, final int whatamI) {
    // A null context gives -1, the same result as shake being turned off, before any preference is
    // read.
    if (context == null) return -1;
    
    // Stays -1 when the global disable flag is set, so the caller skips shake handling entirely.
    int skMoveThreshold = -1;
    
    // make sure global shake not disabled
    String logMessage = "Shake to mute disabled globally!";
    SharedPreferences settings = context.getSharedPreferences("Preferences-EnhancedCallerID", Context.MODE_PRIVATE);
    // whether a bluetooth device is connected
    boolean btconnected = HeadsetUtils.isBluetoothAudioConnected(context);
    // The global flag defaults to false, so shake is on unless the user has turned it off.
    if (!settings.getBoolean(context.getString(R.string.GLOBAL_DISABLE_SHAKE_TO_MUTE), false)) {
      boolean shakeWanted = true;
      // 6 is the default threshold. It is also the result for a type with no case below: type 7
      // skips the switch and returns 6.
      skMoveThreshold = 6;
      
      // then check for each type of notification
      switch (whatamI) {
        case 5:
          // A type keeps shake only if its enable flag (default true) is set and it is not the
          // case that a Bluetooth device is connected while that type's no-BT flag is set. For
          // example, type 5 with Bluetooth audio connected and the no-BT flag true returns -1.
          if (settings.getBoolean(context.getString(R.string.ENABLE_CALLER_SHAKE), true) &&
              !(btconnected && settings.getBoolean(context.getString(R.string.SHAKE_TO_STOP_CALLER_SENSITIVITY_NO_BT), false))) {
            skMoveThreshold = settings.getInt(context.getString(R.string.SHAKE_TO_STOP_CALLER_SENSITIVITY), 6);
          } else {
            logMessage = String.format("Shake2Stop not wanted for %s notifications!", "vm");
            skMoveThreshold = -1;
            shakeWanted = false;
          }
          break;
        // Type 11 reads the same caller keys as type 5; only the log text differs.
        case 11:
          if (settings.getBoolean(context.getString(R.string.ENABLE_CALLER_SHAKE), true) &&
              !(btconnected && settings.getBoolean(context.getString(R.string.SHAKE_TO_STOP_CALLER_SENSITIVITY_NO_BT), false))) {
            skMoveThreshold = settings.getInt(context.getString(R.string.SHAKE_TO_STOP_CALLER_SENSITIVITY), 6);
          } else {
            logMessage = String.format("Shake2Stop not wanted for %s notifications!", "call");
            skMoveThreshold = -1;
            shakeWanted = false;
          }
          break;
        case 2:
          if (settings.getBoolean(context.getString(R.string.ENABLE_K9_SHAKE), true) &&
              !(btconnected && settings.getBoolean(context.getString(R.string.SHAKE_TO_STOP_K9_SENSITIVITY_NO_BT), false))) {
            skMoveThreshold = settings.getInt(context.getString(R.string.SHAKE_TO_STOP_K9_SENSITIVITY), 6);
          } else {
            logMessage = String.format("Shake2Stop not wanted for %s notifications!", "k9/k10");
            skMoveThreshold = -1;
            shakeWanted = false;
          }
          break;
        case 1:
          if (settings.getBoolean(context.getString(R.string.ENABLE_SMS_SHAKE), true) &&
              !(btconnected && settings.getBoolean(context.getString(R.string.SHAKE_TO_STOP_SMS_SENSITIVITY_NO_BT), false))) {
            skMoveThreshold = settings.getInt(context.getString(R.string.SHAKE_TO_STOP_SMS_SENSITIVITY), 6);
          } else {
            logMessage = String.format("Shake2Stop not wanted for %s notifications!", "SMS");
            skMoveThreshold = -1;
            shakeWanted = false;
          }
          break;
        case 4:
          if (settings.getBoolean(context.getString(R.string.ENABLE_CALENDAR_SHAKE), true) &&
              !(btconnected && settings.getBoolean(context.getString(R.string.SHAKE_TO_STOP_CALENDAR_SENSITIVITY_NO_BT), false))) {
            skMoveThreshold = settings.getInt(context.getString(R.string.SHAKE_TO_STOP_CALENDAR_SENSITIVITY), 6);
          } else {
            logMessage = String.format("Shake2Stop not wanted for %s notifications!", "calendar");
            skMoveThreshold = -1;
            shakeWanted = false;
          }
          break;
        case 3:
          if (settings.getBoolean(context.getString(R.string.ENABLE_GMAIL_SHAKE), true) &&
              !(btconnected && settings.getBoolean(context.getString(R.string.SHAKE_TO_STOP_GMAIL_SENSITIVITY_NO_BT), false))) {
            skMoveThreshold = settings.getInt(context.getString(R.string.SHAKE_TO_STOP_GMAIL_SENSITIVITY), 6);
          } else {
            logMessage = String.format("Shake2Stop not wanted for %s notifications!", "gmail");
            skMoveThreshold = -1;
            shakeWanted = false;
          }
          break;
        case 8:
          if (settings.getBoolean(context.getString(R.string.ENABLE_AQ_SHAKE), true) &&
              !(btconnected && settings.getBoolean(context.getString(R.string.SHAKE_TO_STOP_AQ_SENSITIVITY_NO_BT), false))) {
            skMoveThreshold = settings.getInt(context.getString(R.string.SHAKE_TO_STOP_AQ_SENSITIVITY), 6);
          } else {
            logMessage = String.format("Shake2Stop not wanted for %s notifications!", "aquamail");
            skMoveThreshold = -1;
            shakeWanted = false;
          }
          break;
        case 6:
          if (settings.getBoolean(context.getString(R.string.ENABLE_GTALK_SHAKE), true) &&
              !(btconnected && settings.getBoolean(context.getString(R.string.SHAKE_TO_STOP_GTALK_SENSITIVITY_NO_BT), false))) {
            skMoveThreshold = settings.getInt(context.getString(R.string.SHAKE_TO_STOP_GTALK_SENSITIVITY), 6);
          } else {
            logMessage = String.format("Shake2Stop not wanted for %s notifications!", "gtalk");
            skMoveThreshold = -1;
            shakeWanted = false;
          }
          break;
        case 9:
          if (settings.getBoolean(context.getString(R.string.ENABLE_ACCESSIBILITY_SHAKE), true) &&
              !(btconnected && settings.getBoolean(context.getString(R.string.SHAKE_TO_STOP_ACCESSIBILITY_SENSITIVITY_NO_BT), false))) {
            skMoveThreshold = settings.getInt(context.getString(R.string.SHAKE_TO_STOP_ACCESSIBILITY_SENSITIVITY), 6);
          } else {
            logMessage = String.format("Shake2Stop not wanted for %s notifications!", "accessibility");
            skMoveThreshold = -1;
            shakeWanted = false;
          }
          break;
        case 10:
          if (settings.getBoolean(context.getString(R.string.ENABLE_KAT_SHAKE), true) &&
              !(btconnected && settings.getBoolean(context.getString(R.string.SHAKE_TO_STOP_KAT_SENSITIVITY_NO_BT), false))) {
            skMoveThreshold = settings.getInt(context.getString(R.string.SHAKE_TO_STOP_KAT_SENSITIVITY), 6);
          } else {
            logMessage = String.format("Shake2Stop not wanted for %s notifications!", "k-@");
            skMoveThreshold = -1;
            shakeWanted = false;
          }
          break;
      }
      
      // The log message names the threshold only when no per-type check turned shake off.
      if (shakeWanted) {
        logMessage = "Shake sensitivity: " + skMoveThreshold;
      }
    }
    
    // Logs either the global-disable text, the per-type refusal or the chosen threshold.
    Logger.debug(logMessage);
    return skMoveThreshold;
  }
  
  /**
   * Same file name as the other readers here, so values written through this object are seen by
   * every method in the class.
   */
  public static SharedPreferences getPreferences(final Context context) {
    return context.getSharedPreferences("Preferences-EnhancedCallerID",
                                        Context.MODE_PRIVATE);
  }
  
  public static PreferenceObfuscator createObfuscator(final Context context, final byte[] secret) {
      SharedPreferences db = context.getSharedPreferences("Preferences-EnhancedCallerID", Context.MODE_PRIVATE);
      return new PreferenceObfuscator(db, new AESObfuscator(secret, context.getPackageName(), 
                                                            android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)));
  }
  
  public static void saveBondedDevices(final Context context, final String[] resultDevices) {
    SharedPreferences db = context.getSharedPreferences("Preferences-EnhancedCallerID", Context.MODE_PRIVATE);
    // Names are joined with "_|_"; getBondedDevices splits on the same separator, so the two must
    // stay in step.
    db.edit().putString("bonded-devices", TextUtils.join("_|_", resultDevices)).apply();
  }
  
  public static void applyEditor(final SharedPreferences.Editor editor) {
    // apply() queues the write in the background and returns before it reaches disk.
    editor.apply();
  }
  
  /**
   * Error data lives in its own file, apart from the user settings.
   */
  public static SharedPreferences getErrorPreferences(final Context context) {
    return context.getSharedPreferences("Preferences-EnhancedCallerID-ERRORS", Context.MODE_PRIVATE);
  }
  
  public static boolean isFacedownMuteWanted(final Context context, final int whatamI) {
    String logMessage = null;
    boolean facedownWanted = false;
    
    SharedPreferences sharedPref = context.getSharedPreferences("Preferences-EnhancedCallerID", Context.MODE_PRIVATE);
    // then check for each notification iconId
    switch (whatamI) {
      // There is no case for types 5 or 11 and no default, so those and any unknown type return
      // false.
      case 2:
        // Each face-down flag defaults to false, so face-down muting is opt-in for every type.
        if (sharedPref.getBoolean(context.getString(R.string.KX_ENABLE_FACEDOWN_2_MUTE), false)) {
          facedownWanted = true;
          logMessage = String.format("FacedownMute wanted for %s notifications!", "k9/k10");
        }
        break;
      case 1:
        if (sharedPref.getBoolean(context.getString(R.string.SMS_ENABLE_FACEDOWN_2_MUTE), false)) {
          facedownWanted = true;
          logMessage = String.format("FacedownMute wanted for %s notifications!", "SMS");
        }
        break;
      case 4:
        if (sharedPref.getBoolean(context.getString(R.string.CALENDAR_ENABLE_FACEDOWN_2_MUTE), false)) {
          facedownWanted = true;
          logMessage = String.format("FacedownMute wanted for %s notifications!", "calendar");
        }
        break;
      case 3:
        if (sharedPref.getBoolean(context.getString(R.string.GMAIL_ENABLE_FACEDOWN_2_MUTE), false)) {
          facedownWanted = true;
          logMessage = String.format("FacedownMute wanted for %s notifications!", "gmail");
        }
        break;
      case 8:
        if (sharedPref.getBoolean(context.getString(R.string.AQ_ENABLE_FACEDOWN_2_MUTE), false)) {
          facedownWanted = true;
          logMessage = String.format("FacedownMute wanted for %s notifications!", "aquamail");
        }
        break;
      case 6:
        if (sharedPref.getBoolean(context.getString(R.string.GTALK_ENABLE_FACEDOWN_2_MUTE), false)) {
          facedownWanted = true;
          logMessage = String.format("FacedownMute wanted for %s notifications!", "gtalk");
        }
        break;
      case 9:
        if (sharedPref.getBoolean(context.getString(R.string.ACCESSIBILITY_ENABLE_FACEDOWN_2_MUTE), false)) {
          facedownWanted = true;
          logMessage = String.format("FacedownMute wanted for %s notifications!", "accessibility");
        }
        break;
      case 10:
        if (sharedPref.getBoolean(context.getString(R.string.KAT_ENABLE_FACEDOWN_2_MUTE), false)) {
          facedownWanted = true;
          logMessage = String.format("FacedownMute wanted for %s notifications!", "k-@");
        }
        break;
    }
    
    // logMessage is set only when a flag is true, so nothing is logged for the false result.
    if (facedownWanted) {
      Logger.debug(logMessage);
    }
    return facedownWanted;
  }
  
  public static PreferenceObfuscator getObfuscator(final Context context) {
    return CallerPrefs.createObfuscator(context, CallerPrefs.getRotatingSecret(context));
  }
  
  public static byte[] getFallbackSecret(final Context context) {
    final SharedPreferences sharedPref = context.getSharedPreferences("Preferences-EnhancedCallerID-DIAGNOSTIC",
                                                                      Context.MODE_PRIVATE);
    String secretValue = sharedPref.getString(fallbackSecretKey, null);
    // A stored value is reused, so the fallback stays the same across calls once written.
    if (secretValue != null) {
      return secretValue.getBytes();
    }
    
    // The first call stores the default bytes so later calls read them back from the file.
    secretValue = new String(DefaultSecret.SECRET);
    sharedPref.edit().putString(fallbackSecretKey, secretValue).apply();
    
    return secretValue.getBytes();
  }
  
  public static byte[] getRotatingSecret(final Context context) {
    final SharedPreferences sharedPref = context.getSharedPreferences("Preferences-EnhancedCallerID-DIAGNOSTIC",
                                                                      Context.MODE_PRIVATE);
    String secretValue = sharedPref.getString(secretKey, null);
    // A missing expiry reads as 0, which counts as expired whenever rotation is wanted.
    long expiryValue = sharedPref.getLong(secretExpiryKey, 0);
    long now = System.currentTimeMillis();
    // if secretValue already exists and (we are not past the expiry time OR rotation is not enabled), return it
    if ((secretValue != null && (now <= expiryValue || !StringUtils2.shouldRotateSecret(context, false)))) {
      // Example: stored secret, expiry 1000, now 2000 and shouldRotateSecret false still returns
      // the stored bytes, because rotation is not wanted.
      return secretValue.getBytes();
    } else if (secretValue != null) {
      // we must be here because secretValue is not null, we exceeded the expiryValue time and 
      // rotation is wanted:
      // clear the old secret and the values stored under it
      StringUtils2.clearSecrets(context);
      
      // The old secret must be used here so the null values are written under the same key the
      // license entries were stored with.
      PreferenceObfuscator po = createObfuscator(context, secretValue.getBytes());
      po.putString(EnchancedCallerIDService.LICENSE_KEY, null);
      po.putString(EnchancedCallerIDService.LICENSE_STATUS_KEY, null);
      // commit() writes synchronously, so the cleared license values are saved before the new
      // secret is stored.
      po.commit();
    }
    // otherwise, store and return the default value
    secretValue = new String(DefaultSecret.SECRET);
    // The expiry is now plus 14 days, that is 1,209,600,000 ms. This branch is reached when no
    // secret was stored or right after the old one was cleared.
    sharedPref.edit().putString(secretKey, secretValue).putLong(secretExpiryKey, (System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(14, TimeUnit.DAYS))).apply();
    
    return secretValue.getBytes();
  }
  
  public static boolean shouldMuteByProximity(final Context context) {
    final SharedPreferences sharedPref = context.getSharedPreferences("Preferences-EnhancedCallerID", Context.MODE_PRIVATE);
    int userSetting = 0;
    try {
      // The setting is stored as a string; a non-numeric value throws, and userSetting keeps 0,
      // the automatic mode.
      userSetting = Integer.parseInt(sharedPref.getString(context.getString(R.string.PROXIMITY_PREF), "0"));
    } catch (Exception e) {
      // default is to mute by proximity
    }
    
    boolean docked = sharedPref.getBoolean(context.getString(R.string.CARDOCKED), false);
    boolean facedown = StringUtils2.isFaceDown(context);
    
    // Desk mode is folded into driving, so both car mode and desk mode count as docked-style use.
    final int mode = ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType();
    boolean driving =  (mode == Configuration.UI_MODE_TYPE_CAR);
    if (!driving) {
      if (mode == Configuration.UI_MODE_TYPE_DESK) {
        driving = true; 
      }
    }
    
    // 0 is automatic, 1 is car, desk or docked, 2 is face down only, 3 is never and 4 is always.
    // Any other number falls through to false.
    switch (userSetting) {
      case 0:
        // In automatic mode, car, desk or docked wins first; otherwise face-down decides. For
        // example, at home on a table face down, this returns true.
        if (driving || docked) { // auto means car mode, desk dock or docked
          return true;
        } else if (facedown) {      // not car mode or desk dock; mute by face down only
          return true;
        }
        
        return false;
      case 1: // car mode, desk dock or docked
        if (driving || docked) {
          return true;
        }
      
        return false;
      case 2: // face down
        return facedown;
      case 3: // never
        return false;
      case 4: // always
        return true;
    }
    
    return false;
  }

  public static int getThemeResId(final Context context) {
    final SharedPreferences sharedPref = context.getSharedPreferences("Preferences-EnhancedCallerID",
                                                                      Context.MODE_PRIVATE);
    int userSetting = 0;
    try {
      // A missing or unparsable theme value keeps 0 and gets the default style.
      userSetting = Integer.parseInt(sharedPref.getString(context.getString(R.string.THEME), "0"));
    } catch (Exception e) {
      // fall back to the default theme
    }
    
    final int theme;
    // 0 and any value above 6 map to R.style.AppTheme.
    switch (userSetting) {
      case 1:
        theme = R.style.AppTheme_Dark;
        break;
      case 2:
        theme = R.style.AppTheme_BlueGrey;
        break;
      case 3:
        theme = R.style.AppTheme_Green;
        break;
      case 4:
        theme = R.style.AppTheme_Solarized;
        break;
      case 5:
        theme = R.style.AppTheme_Dark_Solarized;
        break;
      case 6:
        theme = R.style.AppTheme_Sepia;
        break;
      default:
        theme = R.style.AppTheme;
        break;
    }
    
    return theme;
  }

  public static boolean isSilentWithoutHeadset(final Context context) {
    boolean isSilenced = false;
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Silenced means the ringer is silent or vibrate and no wired, Bluetooth SCO or A2DP audio
    // path is active. With a headset the ringer mode alone does not count.
    if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) && 
        !audioManager.isWiredHeadsetOn() && 
        !HeadsetUtils.isBluetoothScoOn(context) &&
        !HeadsetUtils.isBluetoothA2dpOn(context)) {
      
      isSilenced = true;
      Logger.info("Phone is on silent mode and a headset is not connected ...");
    }
    
    return isSilenced;
  }

  public static String getGoogleDriveAccount(final Context context) {
    // Returns an empty string, not null, when no account has been saved.
    return CallerPrefs.getPreferences(context)
                            .getString(context.getString(R.string.GOOGLE_DRIVE_ACCOUNT), 
                                       "");
  }

  public static String[] getBondedDevices(Context context) {
    SharedPreferences sharedPref = context.getSharedPreferences("Preferences-EnhancedCallerID", Context.MODE_PRIVATE);
    String data = sharedPref.getString("bonded-devices", "");
    // No saved list gives an empty array rather than one empty name.
    if (StringUtils2.isEmpty(data)) 
      return new String[0];

    // The separator is quoted because "|" is a regex metacharacter; unquoted, the pattern would
    // split on "_" alone.
    return TextUtils.split(data, Pattern.compile(Pattern.quote("_|_")));
  }
}
