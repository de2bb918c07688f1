/*
 * Turns an incoming new-mail broadcast into a MAIL intent for MailWorker. onReceive first reads
 * the read setting. When headset-only mode is set, it returns unless a wired, A2DP or Bluetooth
 * headset device is present. It then picks one of three branches by which set of extras keys the
 * broadcast carries. The branches repeat the same filtering with their own keys and differ in the
 * flags and wake-lock tag they add, and in whether the account goes out as my_addr.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;

import belvevan.blogspot.com.R;
import belvevan.blogspot.com.activities.K9AccountChooser;

import java.util.Calendar;
import java.util.Date;

/**
 * Handles new-mail broadcasts from K-9 and from both Kaiten variants. Each goes through the same
 * gates: the read setting, the headset-only check, the whitelist and blacklist, an age under 24 h,
 * and an enabled account. It then forwards a MAIL intent to MailWorker.
 */
public final class K9Receiver extends BroadcastReceiver {
   
	/** Prefix for all K-9 message intent extras */
    private static String k9ExtraName(String extra) {
        // Builds a full extras key by appending the short name, so "FROM" becomes the prefix
        // followed by FROM.
        return "com.fsck.k9.intent.extra." + extra;
    }
    /** Prefix for all KAITEN message intent extras */
    private static String kaitenExtraName(String extra, boolean isAdSupported) {
    	// With isAdSupported true, "adsupported." is inserted between the package part and
    	// "intent.extra.". The same short name therefore yields two distinct keys, one for each
    	// variant.
    	return String.format("com.kaitenmail.%sintent.extra.",isAdSupported?"adsupported.":"")+extra;
    }
    
    /**
     * Each group of four keys has one key per field. A branch below needs the FROM, SUBJECT and
     * SENT_DATE keys of its group. ACCOUNT is only read, never required.
     */
    public static final String K9_FROM_EXTRA = k9ExtraName("FROM");
    public static final String K9_SUBJECT_EXTRA = k9ExtraName("SUBJECT");
    public static final String K9_SENT_DATE_EXTRA = k9ExtraName("SENT_DATE");
    public static final String K9_ACCOUNT_EXTRA = k9ExtraName("ACCOUNT");
    
    /**
     * The false flag gives the keys without the "adsupported." segment.
     */
    public static final String KAITEN_FROM_EXTRA = kaitenExtraName("FROM",false);
    public static final String KAITEN_SUBJECT_EXTRA = kaitenExtraName("SUBJECT",false);
    public static final String KAITEN_SENT_DATE_EXTRA = kaitenExtraName("SENT_DATE",false);
    public static final String KAITEN_ACCOUNT_EXTRA = kaitenExtraName("ACCOUNT",false);
    
    /**
     * The true flag gives the ad-supported keys; they never equal the two groups above.
     */
    public static final String KAITEN_ADS_FROM_EXTRA = kaitenExtraName("FROM",true);
    public static final String KAITEN_ADS_SUBJECT_EXTRA = kaitenExtraName("SUBJECT",true);
    public static final String KAITEN_ADS_SENT_DATE_EXTRA = kaitenExtraName("SENT_DATE",true);
    public static final String KAITEN_ADS_ACCOUNT_EXTRA = kaitenExtraName("ACCOUNT",true);
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        if ((intent == null) || (context == null)) {
            return;
        }
        
        SharedPreferences sharedPrefs = CallerPrefs.getPreferences(context);
        String objName = context.getResources().getString(R.string.READ_K9);
        // chkedMail is only tested in the branch conditions further down. The headset check and
        // the log below therefore run even when reading is switched off.
        boolean chkedMail = sharedPrefs.getBoolean(objName, false);
        
        // check if a headset is connected or not ...
        // - check for wired and bluetooth connections (for A2DP and headset profiles)
        AudioManager aManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // The wired state is read before the Bluetooth checks. Any one of the three being present
        // lets the broadcast through.
        boolean headsetIsConnected = aManager.isWiredHeadsetOn();
        objName = context.getString(R.string.BLUETOOTH_K9);
        boolean btK9Only = sharedPrefs.getBoolean(objName, false);
        if( btK9Only ){
        	// we want to check K9 only if a headset is plugged in
        	// - this can be either a wired headset or a bluetooth device that supports A2DP or headset profiles
        	if( !headsetIsConnected && !HeadsetUtils.isBluetoothA2dpOn(context) && 
                    !HeadsetUtils.isBluetoothHeadsetConnected(context)){
                Logger.debug("Headset only and no headset connected (K9/K10)");
        		return;
        	}
        }
        
        // The label is "k10" only when the plain KAITEN_SENT_DATE_EXTRA is present. Ad-supported
        // broadcasts are logged as "k9".
        Logger.info(String.format("%s message received ... %s %s", (intent.hasExtra(KAITEN_SENT_DATE_EXTRA)?"k10":"k9"), (chkedMail?"processing msg":"ignoring msg"), intent.getData()));
        
        // Branches are tried in order: K9 keys first, then plain, then ad-supported. A broadcast
        // carrying more than one set is handled only by the first that matches. If none matches,
        // or chkedMail is false, nothing happens.
        if( chkedMail && intent.hasExtra(K9_FROM_EXTRA) &&
                intent.hasExtra(K9_SUBJECT_EXTRA) &&
                intent.hasExtra(K9_SENT_DATE_EXTRA)){
            Bundle b = intent.getExtras();
            // Both times start as now, so with no extras bundle the age test below still passes.
            // nowDate is taken second and is never earlier than fromDate.
            Long fromDate = System.currentTimeMillis();
            Long nowDate = System.currentTimeMillis();
            if(b!=null){
                // The sent date must arrive as a java.util.Date. Calendar converts it to epoch
                // milliseconds for the age test.
                Date k9Date = (Date)(b.get(K9_SENT_DATE_EXTRA));
                Calendar tmpCal = Calendar.getInstance();
                tmpCal.setTime(k9Date);
                fromDate = tmpCal.getTimeInMillis();
            }
            
            // check for the user's white-list (if any)
        	if( sharedPrefs.getBoolean(context.getResources().getString(R.string.ENABLE_EMAIL_WHITELIST), false) ){
    			if( !ContactLookup.isWhitelistedEmail(context,
                    intent.getStringExtra(K9_FROM_EXTRA), 
                    intent.getStringExtra(K9_ACCOUNT_EXTRA)) ){
    				// we have a white-list and this email address is not on it!
                    // -- ignored
                    Logger.debug(String.format("User has a email whitelist; '%s' is not on that list", 
                            intent.getStringExtra(K9_FROM_EXTRA)));
        			return;
    			}
        	}
        	
            // check for the user's black-list (if any)
        	if( sharedPrefs.getBoolean(context.getResources().getString(R.string.ENABLE_EMAIL_BLACKLIST), false) ){
    			// The blacklist is consulted only when its own switch is on, independently of the
    			// whitelist switch.
    			if( ContactLookup.isBlacklistedEmail(context, 
                    intent.getStringExtra(K9_FROM_EXTRA), 
                    intent.getStringExtra(K9_ACCOUNT_EXTRA)) ){
    				// we have a black-list and this email address is on it!
                    // -- ignored
                    Logger.debug(String.format("User has a email blacklist; '%s' is blacklisted", 
                            intent.getStringExtra(K9_FROM_EXTRA)));
        			return;
    			}
        	}
            // 24*60*60*1000 is 86,400,000 ms and fits in an int. A message sent 23 hours ago
            // passes; one sent 25 hours ago is dropped without a log line.
            if(fromDate>(nowDate-24*60*60*1000)){
                // only deal with messages less than a day old
                String[] k9Accounts = K9AccountChooser.getAccounts(context);
                boolean chkedAcct = false;
                for( String k9Acct : k9Accounts ){
                    // Matching compares the stored name exactly, but the switch key uses the
                    // trimmed name. For example, "work " reads "enable-k9-act-work". The loop does
                    // not break, so any matching enabled entry sets chkedAcct.
                    if( StringUtils2.equals(k9Acct, intent.getStringExtra(K9_ACCOUNT_EXTRA)) ){
                        String persistString = "enable-k9-act-";
                        // The same "enable-k9-act-" prefix is used in all three branches. One
                        // account switch therefore covers every source.
                        if (sharedPrefs.getBoolean(persistString + k9Acct.trim(),false)) {
                            chkedAcct = true;
                        }
                    }
                }
                if( chkedAcct ){
                	// Every branch builds a new intent with the MAIL action rather than forwarding
                	// the original one.
                	Intent k9Intent = new Intent();
                	k9Intent.setAction("belvevan.blogspot.com.gmail.MAIL");
                	k9Intent.putExtra("belvevan.blogspot.com.gmail.my_addr", intent.getStringExtra(K9_ACCOUNT_EXTRA));
                	// The raw FROM value is split into a display name and a bare address, sent as
                	// two extras.
                	k9Intent.putExtra("belvevan.blogspot.com.gmail.from", ContactLookup.parseDisplayName(intent.getStringExtra(K9_FROM_EXTRA)));
                	k9Intent.putExtra("belvevan.blogspot.com.gmail.from_address", ContactLookup.extractEmailAddress(intent.getStringExtra(K9_FROM_EXTRA)));
                	k9Intent.putExtra("belvevan.blogspot.com.gmail.subject", intent.getStringExtra(K9_SUBJECT_EXTRA));
                	if(intent.getData()!=null){
                		// The source's data URI is forwarded as a string, and only when the
                		// broadcast has one.
                		k9Intent.putExtra("belvevan.blogspot.com.k9_uri", intent.getData().toString());
                	}
                	// The k9 flag is set in every branch. k10 and k10Ads are added by the later
                	// branches, so the receiver can tell the three sources apart.
                	k9Intent.putExtra("belvevan.blogspot.com.k9", true);
                	// Each branch uses its own wake-lock tag: K9MailTask, K10Task or K10AdsTask.
                	PowerManager.WakeLock wl = WakeLockUtil.acquireWakeLock(context, "K9MailTask", PowerManager.PARTIAL_WAKE_LOCK, false);
                    // The lock is passed to MailWorker along with the intent; onReceive returns
                    // right after start().
                    new MailWorker(k9Intent, context, wl).start();
                }
            }
        }else if( chkedMail && intent.hasExtra(KAITEN_FROM_EXTRA) &&
                intent.hasExtra(KAITEN_SUBJECT_EXTRA) &&
                intent.hasExtra(KAITEN_SENT_DATE_EXTRA)){
            // From here the branch mirrors the K9 one, with the plain KAITEN_* keys.
            Bundle b = intent.getExtras();
            Long fromDate = System.currentTimeMillis();
            Long nowDate = System.currentTimeMillis();
            if(b!=null){
                Date kaitenDate = (Date)(b.get(KAITEN_SENT_DATE_EXTRA));
                Calendar tmpCal = Calendar.getInstance();
                tmpCal.setTime(kaitenDate);
                fromDate = tmpCal.getTimeInMillis();
            }

            // check for the user's white-list (if any)
        	if( sharedPrefs.getBoolean(context.getResources().getString(R.string.ENABLE_EMAIL_WHITELIST), false) ){
    			if( !ContactLookup.isWhitelistedEmail(context,
                    intent.getStringExtra(KAITEN_FROM_EXTRA), 
                    intent.getStringExtra(KAITEN_ACCOUNT_EXTRA)) ){
    				// we have a white-list and this email address is not on it!
                    // -- ignored
                    Logger.debug(String.format("User has a email whitelist; '%s' is not on that list", 
                            intent.getStringExtra(KAITEN_FROM_EXTRA)));
        			return;
    			}
        	}

            // check for the user's black-list (if any)
        	if( sharedPrefs.getBoolean(context.getResources().getString(R.string.ENABLE_EMAIL_BLACKLIST), false) ){
    			if( ContactLookup.isBlacklistedEmail(context, 
                    intent.getStringExtra(KAITEN_FROM_EXTRA), 
                    intent.getStringExtra(KAITEN_ACCOUNT_EXTRA)) ){
    				// we have a black-list and this email address is on it!
                    // -- ignored
                    Logger.debug(String.format("User has a email blacklist; '%s' is blacklisted", 
                            intent.getStringExtra(KAITEN_FROM_EXTRA)));
        			return;
    			}
        	}

            if(fromDate>(nowDate-24*60*60*1000)){
                // only deal with messages less than a day old
                String[] kaitenAccounts = K9AccountChooser.getAccounts(context);
                boolean chkedAcct = false;
                for( String kAcct : kaitenAccounts ){
                    if( StringUtils2.equals(kAcct, intent.getStringExtra(KAITEN_ACCOUNT_EXTRA)) ){
                        String persistString = "enable-k9-act-";
                        if (sharedPrefs.getBoolean(persistString + kAcct.trim(), false)) {
                            chkedAcct = true;
                        }
                    }
                }
                if( chkedAcct ){
                    Intent kaitenIntent = new Intent();
                    kaitenIntent.setAction("belvevan.blogspot.com.gmail.MAIL");
                    // Unlike the K9 branch, no my_addr extra is put on this intent.
                    kaitenIntent.putExtra("belvevan.blogspot.com.gmail.from", ContactLookup.parseDisplayName(intent.getStringExtra(KAITEN_FROM_EXTRA)));
                    kaitenIntent.putExtra("belvevan.blogspot.com.gmail.from_address", ContactLookup.extractEmailAddress(intent.getStringExtra(KAITEN_FROM_EXTRA)));
                    kaitenIntent.putExtra("belvevan.blogspot.com.gmail.subject", intent.getStringExtra(KAITEN_SUBJECT_EXTRA));
                    if(intent.getData()!=null){
                        kaitenIntent.putExtra("belvevan.blogspot.com.k9_uri", intent.getData().toString());
                    }
                    kaitenIntent.putExtra("belvevan.blogspot.com.k9", true);
                    // k10 marks the plain variant; k10Ads is left unset.
                    kaitenIntent.putExtra("belvevan.blogspot.com.k10", true);
        			PowerManager.WakeLock wl = WakeLockUtil.acquireWakeLock(context, "K10Task", PowerManager.PARTIAL_WAKE_LOCK, false);
                    new MailWorker(kaitenIntent, context, wl).start();
                }
            }
        }else if( chkedMail && intent.hasExtra(KAITEN_ADS_FROM_EXTRA) &&
	            intent.hasExtra(KAITEN_ADS_SUBJECT_EXTRA) &&
	            intent.hasExtra(KAITEN_ADS_SENT_DATE_EXTRA)){
            // Same steps as above with the KAITEN_ADS_* keys.
            Bundle b = intent.getExtras();
            Long fromDate = System.currentTimeMillis();
            Long nowDate = System.currentTimeMillis();
            if(b!=null){
                Date kaitenDate = (Date)(b.get(KAITEN_ADS_SENT_DATE_EXTRA));
                Calendar tmpCal = Calendar.getInstance();
                tmpCal.setTime(kaitenDate);
                fromDate = tmpCal.getTimeInMillis();
            }

            // check for the user's white-list (if any)
        	if( sharedPrefs.getBoolean(context.getResources().getString(R.string.ENABLE_EMAIL_WHITELIST), false) ){
    			if( !ContactLookup.isWhitelistedEmail(context,
	                intent.getStringExtra(KAITEN_ADS_FROM_EXTRA), 
	                intent.getStringExtra(KAITEN_ADS_ACCOUNT_EXTRA)) ){
    				// we have a white-list and this email address is not on it!
                    // -- ignored
                    Logger.debug(String.format("User has a email whitelist; '%s' is not on that list", 
                            intent.getStringExtra(KAITEN_ADS_FROM_EXTRA)));
        			return;
    			}
        	}

            // check for the user's black-list (if any)
        	if( sharedPrefs.getBoolean(context.getResources().getString(R.string.ENABLE_EMAIL_BLACKLIST), false) ){
    			if( ContactLookup.isBlacklistedEmail(context, 
	                intent.getStringExtra(KAITEN_ADS_FROM_EXTRA), 
	                intent.getStringExtra(KAITEN_ADS_ACCOUNT_EXTRA)) ){
    				// we have a black-list and this email address is on it!
                    // -- ignored
                    Logger.debug(String.format("User has a email blacklist; '%s' is blacklisted", 
                            intent.getStringExtra(KAITEN_ADS_FROM_EXTRA)));
        			return;
    			}
        	}

            if(fromDate>(nowDate-24*60*60*1000)){
                // only deal with messages less than a day old
                String[] kaitenAccounts = K9AccountChooser.getAccounts(context);
                boolean chkedAcct = false;
                for( String kAcct : kaitenAccounts ){
                    // Account matching uses KAITEN_ADS_ACCOUNT_EXTRA but the shared
                    // "enable-k9-act-" switch.
                    if( StringUtils2.equals(kAcct, intent.getStringExtra(KAITEN_ADS_ACCOUNT_EXTRA)) ){
                        String persistString = "enable-k9-act-";
                        if (sharedPrefs.getBoolean(persistString + kAcct.trim(), false)) {
                            chkedAcct = true;
                        }
                    }
                }
                if( chkedAcct ){
                    Intent kaitenAdsIntent = new Intent();
                    kaitenAdsIntent.setAction("belvevan.blogspot.com.gmail.MAIL");
                    kaitenAdsIntent.putExtra("belvevan.blogspot.com.gmail.from", ContactLookup.parseDisplayName(intent.getStringExtra(KAITEN_ADS_FROM_EXTRA)));
                    kaitenAdsIntent.putExtra("belvevan.blogspot.com.gmail.from_address", ContactLookup.extractEmailAddress(intent.getStringExtra(KAITEN_ADS_FROM_EXTRA)));
                    kaitenAdsIntent.putExtra("belvevan.blogspot.com.gmail.subject", intent.getStringExtra(KAITEN_ADS_SUBJECT_EXTRA));
                    if(intent.getData()!=null){
                    	kaitenAdsIntent.putExtra("belvevan.blogspot.com.k9_uri", intent.getData().toString());
                    }
                    kaitenAdsIntent.putExtra("belvevan.blogspot.com.k9", true);
                    kaitenAdsIntent.putExtra("belvevan.blogspot.com.k10", true);
                    // All three flags are set here, and only this branch sets k10Ads.
                    kaitenAdsIntent.putExtra("belvevan.blogspot.com.k10Ads", true);
        			PowerManager.WakeLock wl = WakeLockUtil.acquireWakeLock(context, "K10AdsTask", PowerManager.PARTIAL_WAKE_LOCK, false);
                    new MailWorker(kaitenAdsIntent, context, wl).start();
                }
            }
        }
    }
}
