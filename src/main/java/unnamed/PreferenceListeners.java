/*
 * Static helpers that wire Android preference widgets to click listeners, intents and dialogs for
 * a settings screen. Each helper is called once while the screen is built, and the listeners it
 * installs run later on user clicks. The framework toggles and stores a checkbox before calling
 * its click listener, so reading the stored boolean or isChecked() inside a listener gives the new
 * state. A listener returning false lets the framework go on and start any intent set on the
 * preference, while returning true stops there. The checkbox and activity arguments are captured
 * by the listeners and touched again on each click.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.google.android.vending.licensing.PreferenceObfuscator;

import belvevan.blogspot.com.MainApp;
import belvevan.blogspot.com.R;
import belvevan.blogspot.com.activities.GmailVoiceRecognitionAccountChooser;
import belvevan.blogspot.com.activities.GtalkAccountChooser;
import belvevan.blogspot.com.activities.ImapGoogleAccountChooser;
import belvevan.blogspot.com.activities.LanguageProfileActivity;
import belvevan.blogspot.com.preferences.MultiSelectPreference;
import belvevan.blogspot.com.services.EnchancedCallerIDService;
import belvevan.blogspot.com.services.NotificationListener;

import java.io.File;
import java.util.List;
import java.util.Locale;

public final class PreferenceListeners {
	
	private static String EMPTY = "";
	
	/**
	 * Shows an explanatory dialog only when the app's event service is not yet enabled by the
	 * user; nothing is shown once the service is on.
	 */
	public static void showServiceHelpDialog(final Activity activity) {
		boolean enabled = false;
		// Below API 18 the app relies on an accessibility service, so its state is read from the
		// accessibility settings; from API 18 on, the notification listener settings are read
		// instead.
		if (Logger.apiLevel < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			final AccessibilityManager manager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
			final ComponentName cn = new ComponentName(activity, AccessibilityNotificationService.class);
			final String flat = Settings.Secure.getString(activity.getContentResolver(),	Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			// The secure setting holds a flattened list of enabled component names, so a substring
			// match on this app's flattened component name counts as enabled; a null list counts
			// as disabled.
			enabled = manager.isEnabled() && flat != null &&
					flat.contains(cn.flattenToString());
		} else {
			final ComponentName cn = new ComponentName(activity, NotificationListener.class);
			final String flat = Settings.Secure.getString(activity.getContentResolver(),
				"enabled_notification_listeners");
			// Same substring test against the enabled notification listener list; no global on/off
			// switch is checked here.
			enabled =  flat != null && flat.contains(cn.flattenToString());
		}
		if (!enabled) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(R.mipmap.ecid);
			builder.setTitle(android.R.string.dialog_alert_title);
			// Picks one of three help texts: accessibility help below API 18, the Android 5
			// notification text from API 21, and the plain notification text for API 18 to 20.
			builder.setMessage(activity.getString( (Logger.apiLevel < Build.VERSION_CODES.JELLY_BEAN_MR2) ? R.string.accessibility_help_text :
				(Logger.apiLevel >= Build.VERSION_CODES.LOLLIPOP ?     R.string.notification_help_text_android_5 : R.string.notification_help_text))) 
					.setCancelable(false)
					.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
			});
			// The shortcut to notification listener settings only makes sense from API 18, where
			// that settings screen is used.
			if (Logger.apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				builder.setNeutralButton(activity.getString(R.string.settings), new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int id) {
						try
				        {
				        	// If no activity handles this settings action, the catch below shows a
				        	// short error toast instead of crashing.
				        	Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
				        	activity.startActivity(intent);
				        }
				        catch ( ActivityNotFoundException e ) 
				        {
				        	Toast.makeText(activity, activity.getString(R.string.error_title), Toast.LENGTH_SHORT).show();
				        }
					}
				});			
			}

			final AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
	
	/**
	 * After the checkbox becomes checked, opens the permission request screen if any of the given
	 * permissions is missing; unchecking never asks.
	 */
	public static void setupLaunchOnClick(CheckBoxPreference preferenceCheckBox, 
		final Context context, final String[] permissions) {
		preferenceCheckBox.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(Preference preference) {
				if (preference instanceof CheckBoxPreference) { 
					CheckBoxPreference p = (CheckBoxPreference)preference;
					if ( p.isChecked() && PermissionUtils.lacksAnyPermission(context, permissions)) {
						context.startActivity(PermissionUtils.createPermissionIntent(context, permissions));
					}
				}
				// Returning false keeps the framework's normal click handling after this check.
				return false;
			}
		});
	}
	
	/**
	 * Syncs the checkbox's visible state with its stored value, treating a missing key as
	 * unchecked; a null preference is ignored.
	 */
	public static void restoreCheckedState(CheckBoxPreference preference, 
	   PreferenceManager preferenceManager) {
		if (preference != null) {
			final SharedPreferences prefs = preferenceManager.getSharedPreferences();
			preference.setChecked(prefs.getBoolean(preference.getKey(), false));
		}
	}
	
	/**
	 * Attaches an explicit intent so the framework itself opens the account chooser when the
	 * preference is clicked, with no listener needed.
	 */
	public static void setGmailChooserIntent(Preference preference,
		final Activity activity) {
		final Intent gmailIntent = new Intent();
		gmailIntent.setClass(activity.getApplicationContext(), GmailVoiceRecognitionAccountChooser.class);
		preference.setIntent(gmailIntent);
	}

	/**
	 * Puts a confirmation dialog with the given message in front of a preference click; for
	 * checkboxes the dialog buttons decide the final checked state, for other preferences OK
	 * starts the preference's intent.
	 */
	public static void setConfirmClickDialog(Preference preferenceItem, final Activity activity,
			final int messageResource) {
		preferenceItem.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(final Preference preference) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setIcon(R.mipmap.ecid);
				builder.setTitle(android.R.string.dialog_alert_title);
				builder.setMessage(activity.getString(messageResource))
						.setCancelable(false);
				// checkboxes only confirm when being checked; the buttons set the final state
				if (preference instanceof CheckBoxPreference) {
					final CheckBoxPreference cbprefs = (CheckBoxPreference) preference;
					// The checkbox has already been toggled, so an unchecked state here means the
					// user just cleared it and no confirmation is needed.
					if (!cbprefs.isChecked()) {
						return false;
					}
					// OK keeps the new checked state and No reverts it, since the value was stored
					// before the dialog appeared.
					builder.setPositiveButton(activity.getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog, int id) {
									cbprefs.setChecked(true);
									dialog.cancel();
								}
							})
							.setNegativeButton(activity.getString(android.R.string.no),
									new DialogInterface.OnClickListener() {
										public final void onClick(DialogInterface dialog, int id) {
											cbprefs.setChecked(false);
											dialog.cancel();
										}
							});

				} else {
					// Returning true below stops the framework from starting the intent itself, so
					// the intent only runs through this OK button.
					builder.setPositiveButton(activity.getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog, int id) {
									if (preference.getIntent() != null) {
										activity.startActivity(preference.getIntent());
									}
									dialog.cancel();
								}
							})
							.setNegativeButton(activity.getString(android.R.string.no),
									new DialogInterface.OnClickListener() {
										public final void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
							});
				}
				final AlertDialog alertDialog = builder.create();
				alertDialog.show();
				return true;
			}
		});
	}

	/**
	 * Sets checkboxes to be mutually exclusive.
	 */
	public static void linkMutualCheckboxes(final Preference preference1,
			final Preference preference2) {
		// When the first box ends up checked, the second is cleared; the second box's listener
		// does the reverse, so at most one of them stays checked after a click. Both preferences
		// must be CheckBoxPreference or the cast fails on click.
		preference1.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(Preference preference) {
				final SharedPreferences gvcheckbox = preference.getSharedPreferences();
				final boolean nativeChecked = gvcheckbox.getBoolean(
						preference.getKey(), false);
				if (nativeChecked) {
					final CheckBoxPreference gvPref = (CheckBoxPreference) preference2;
					gvPref.setChecked(false);
				}
				return false;
			}
		});
		preference2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(Preference preference) {
				final SharedPreferences gvcheckbox = preference.getSharedPreferences();
				final boolean nativeChecked = gvcheckbox.getBoolean(
						preference.getKey(), false);
				if (nativeChecked) {
					final CheckBoxPreference nativePref = (CheckBoxPreference) preference1;
					nativePref.setChecked(false);
				}
				return false;
			}
		});
	}

	/**
	 * Checking the first preference opens the account chooser directly, while the second gets an
	 * intent the framework starts on every click, checked or not.
	 */
	public static void setImapChooserAction(Preference preference1, Preference preference2,
			final Activity activity) {
		preference1.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(Preference preference) {
				final SharedPreferences gvcheckbox = preference.getSharedPreferences();
				final boolean nativeChecked = gvcheckbox.getBoolean(
						preference.getKey(), false);
				// The chooser only opens when the box has just been turned on, not when it is
				// turned off.
				if (nativeChecked) {
					final Intent intent = new Intent();
					intent.setClass(activity.getApplicationContext(), ImapGoogleAccountChooser.class);

					activity.startActivity(intent);
				}
				return false;
			}
		});
		// set the intent
		final Intent intent = new Intent();
		intent.setClass(activity.getApplicationContext(), ImapGoogleAccountChooser.class);
		preference2.setIntent(intent);
	}

	/**
	 * Helper to ensure preferences set are mutually exclusive
	 */
	public static void linkThreeCheckboxes(final Preference preference1,
			final Preference preference2, final Preference preference3) {
		// Checking the first or second box clears the third, and checking the third clears both
		// others; the first and second may stay checked together. For example, with the first and
		// second checked, checking the third leaves only the third checked.
		preference1.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(Preference preference) {
				final SharedPreferences gvcheckbox = preference.getSharedPreferences();
				final boolean checkboxState = gvcheckbox.getBoolean(
						preference.getKey(), false);
				if (checkboxState) {
					final CheckBoxPreference nativePref = (CheckBoxPreference) preference3;
					nativePref.setChecked(false);
				}
				return false;
			}
		});
		// This third preference is the one that excludes both others.
		preference3.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(Preference preference) {
				final SharedPreferences gvcheckbox = preference.getSharedPreferences();
				final boolean gvState = gvcheckbox.getBoolean(
						preference.getKey(), false);
				if (gvState) {
					final CheckBoxPreference voicePref = (CheckBoxPreference) preference1;
					voicePref.setChecked(false);
					final CheckBoxPreference nativePref = (CheckBoxPreference) preference2;
					nativePref.setChecked(false);

				}
				return false;
			}
		});
		preference2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(Preference preference) {
				final SharedPreferences gvcheckbox = preference.getSharedPreferences();
				final boolean nativeChecked = gvcheckbox.getBoolean(
						preference.getKey(), false);
				if (nativeChecked) {
					final CheckBoxPreference nativePref = (CheckBoxPreference) preference3;
					nativePref.setChecked(false);
				}
				return false;
			}
		});		
	}

	/**
	 * Warns when the first preference is turned on while the preference stored under the second
	 * key is already on; both values are read from the first preference's SharedPreferences.
	 */
	public static void showDualSpeakWarning(Preference preference1, final String preference2Key,
			final Activity activity) {
		preference1.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(final Preference preference) {
				final SharedPreferences prefs = preference.getSharedPreferences();
				final boolean shouldShow = prefs.getBoolean(preference.getKey(), false);
				final boolean prefs2Checked = prefs.getBoolean(preference2Key, false);
				if (shouldShow && prefs2Checked) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setIcon(R.mipmap.ecid);
					builder.setTitle(android.R.string.dialog_alert_title);
					// The warning text is a format string filled with three quoted setting titles
					// so the user sees which options interact.
					builder.setMessage(
							String.format(activity.getString(R.string.dual_speak_mute_ringer_warning),
									String.format("'%s'",activity.getString(R.string.call_mute_ringer_title)),
									String.format("'%s'",activity.getString(R.string.a2dp_dual_title)),
									String.format("'%s'",activity.getString(R.string.calls))))
							.setCancelable(false)
							.setPositiveButton(activity.getString(android.R.string.ok),
									new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
					});
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
				return false;
			}
		});
	}

	/**
	 * From API 18 the preference opens the notification listener settings on click; on older
	 * versions it is removed from its category, and a null argument makes the call do nothing.
	 */
	public static void setNotificationSettingsOrRemove(
			final PreferenceCategory targetPref, final Preference pref, final Activity activity) {
		if (pref == null || targetPref == null) {
			return;
		}

		if (Logger.apiLevel >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
			pref.setOnPreferenceClickListener( new OnPreferenceClickListener() {		        	
	            @Override
	            public boolean onPreferenceClick(Preference preference)
	            {
	            	try
			        {
	            		final Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
	            		activity.startActivity(intent);
	            	}
	            	catch ( ActivityNotFoundException e ) 
	            	{
	            		Toast.makeText(activity, activity.getString(R.string.error_title), Toast.LENGTH_SHORT).show();
	            	}
	            	return false;
	            }
	        });
		} else {
			// Below API 18 there is no notification listener settings screen to open, so the entry
			// is hidden.
			targetPref.removePreference(pref);
		}
	}

	/**
	 * Removes the category when the device is outside the wanted range. With isHigherThanVersion
	 * true and version 21, API 19 removes it; with it false and version 18, API 21 removes it; an
	 * API level equal to version never removes it.
	 */
	public static void removeCategoryForVersion(final PreferenceScreen screen, 
		final PreferenceCategory targetPref, final boolean isHigherThanVersion, int version) {
		if ( (isHigherThanVersion && Logger.apiLevel < version) ||
			 (!isHigherThanVersion && Logger.apiLevel > version) ) {
			if (targetPref != null && screen != null) {
				screen.removePreference(targetPref);
			}
		}
	}

	/**
	 * Opens the system text-to-speech settings; a failure is logged and the click is still
	 * reported as handled.
	 */
	public static void setTtsSettingsClick(final Preference preference, final Activity activity) {
		preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(final Preference preference) {
				try {
					final Intent ttsSettingsIntent = new Intent();
					ttsSettingsIntent.setAction("com.android.settings.TTS_SETTINGS");
					activity.startActivity(ttsSettingsIntent);
					return true;
				} catch (Exception e) {
					Logger.error("tts_settings", e);
				}
				return true;
			}
		});
	}

	/** ensure that the 2nd preference is disabled when the original is checked */
	public static void linkDisableWhenChecked(Preference originalPreference, 
		final Preference preferenceToDisable) {
		// The original preference must be a CheckBoxPreference, otherwise this cast throws while
		// the screen is set up.
		final CheckBoxPreference preference = (CheckBoxPreference)originalPreference;
		preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(Preference preference) {
				final SharedPreferences prefs = preference.getSharedPreferences();
				final boolean checkboxChecked = prefs.getBoolean(preference.getKey(), false);
				// Reads the just-stored state so the second preference is disabled exactly while
				// the first is checked.
				if (checkboxChecked) {
					preferenceToDisable.setEnabled(false);
				} else {
					preferenceToDisable.setEnabled(true);
				}
				return false;
			}
		});

		// disable it by default if the original is checked
		preferenceToDisable.setEnabled(!preference.isChecked());
	}

	/**
	 * Opens the language profile screen only when the box has just been checked; any error
	 * starting it is ignored.
	 */
	public static void setLanguageProfileClick(Preference preference, final Activity activity) {
		final CheckBoxPreference p = (CheckBoxPreference) preference;
		p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(final Preference preference) {
				if (((CheckBoxPreference) preference).isChecked()) {
					try {
						final Intent intent = new Intent(activity, LanguageProfileActivity.class);
						activity.startActivity(intent);
					} catch (Exception e) {}
				}
				return true;
			}
		});
	}

	public static void setA2dpCheckClick(Preference preference, final Activity activity) {
		preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(final Preference preference) {
				final boolean a2dpConnected = HeadsetUtils.isBluetoothA2dpOn(activity);
				// Builds the result text by inserting the positive or negative phrase into the
				// check result format, based on the current A2DP state from HeadsetUtils.
				final String message = String.format(activity.getString(R.string.a2dp_check_result),
						a2dpConnected ?
						activity.getString(R.string.a2dp_check_result_positive) :
						activity.getString(R.string.a2dp_check_result_negative) );				
				final AlertDialog.Builder builder =
				    new AlertDialog.Builder(activity)
				    .setTitle(R.string.a2dp_check_title)            	
				    .setPositiveButton(android.R.string.ok, new OnClickListener() {            	
				        public final void onClick(DialogInterface arg0, int arg1) {
				            // do nothing
				        }
				    })
				    .setMessage(message)
				    .setIcon(R.mipmap.ecid);
				builder.create().show();
				return true;
			}
		});
	}
	
	/**
	 * When the user unchecks the custom locale box, the app's resources are switched back to the
	 * JVM default locale and a toast is shown; checking it does nothing here.
	 */
	public static void setLocaleRevertClick(Preference localeOther, final Activity activity) {
		final CheckBoxPreference p = (CheckBoxPreference) localeOther;
		p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(Preference preference) {
				// Reads the captured checkbox, which is the same object the framework passes as
				// preference.
				final boolean enabled = p.isChecked();
				if (!enabled) {
					// revert back the locale back to default
					final Resources res = MainApp.getAppContext().getResources();
					// Display metrics are needed only because updateConfiguration takes them along
					// with the changed configuration.
					final DisplayMetrics dm = res.getDisplayMetrics();
					final Configuration conf = res.getConfiguration();
					LocaleUtils.setLocale(conf, Locale.getDefault());		
					res.updateConfiguration(conf, dm);
				    Logger.info(String.format("Locale reverted back to default %s",
				    	Locale.getDefault().getDisplayName()));
					
					Toast.makeText(activity, 
						MainApp.getAppContext().getString(R.string.localize_other_locale_change_toast), 
						Toast.LENGTH_LONG).show();
				}
				return false;
			}
		});
	}
	
	/**
	 * Sets up the click action for translate
	 */
	public static void setTranslateClick(Preference preference, final Activity activity) {
		// Opens the translation site in a browser; if starting it throws, the error is logged and
		// the click is reported as unhandled.
		preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(final Preference preference) {
				try {
					final Intent i = IntentFactory.createViewIntent("http://translate.app-site.example");
					activity.startActivity(i);
				} catch (Exception e) {
					Logger.error(EMPTY, e);
					return false;
				}
				return true;
			}
		});
		// disable translate on english translate profile
		final Resources res = MainApp.getAppContext().getResources();
		// The preference stays enabled unless the current resource locale can be read and its
		// language code matches "en".
		boolean isEnglish = false;
		if (res != null) {
			final Configuration config = res.getConfiguration();
			if (config != null) {
				final Locale currentLocale = LocaleUtils.getLocaleFromResources(res);
				if (currentLocale != null) {
					isEnglish = StringUtils2.isLanguage(currentLocale.getLanguage(), "en");
				}
			}
		}

		// disable translate for english locale
		if (isEnglish) {
			preference.setEnabled(false);
		}		
	}

	/**
	 * Sets up the click action for sending the log
	 */
	public static void setSendLogClick(Preference preference, final Activity activity) {
		// Builds an email intent with the app log attached and shows a chooser; any failure while
		// preparing is logged and the click is reported as unhandled.
		preference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(Preference preference) {
				try {
					final Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("message/rfc822");
					i.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@app-site.example"});
					i.putExtra(Intent.EXTRA_SUBJECT, "EnhancedCallerID Log");
					i.putExtra(Intent.EXTRA_TEXT, EMPTY);
					// write the device info and stored state to the log before sending it
					final PreferenceObfuscator appPrefs = CallerPrefs.getObfuscator(activity.getApplicationContext());
					
					// Missing values fall back to the empty string, so nothing here fails when the
					// app state was never stored.
					final String appStateError = appPrefs.getString(EnchancedCallerIDService.APP_STATE_ERROR_KEY, EMPTY);
					final String apNames = appPrefs.getString(EnchancedCallerIDService.AP_NAMES_KEY, EMPTY);
					// Device state, id, a not-tablet flag and a not-silent flag are logged, joined
					// by colons, followed by the stored state lines, before the log file is looked
					// up for attaching.
					Logger.info(StringUtils2.getDeviceState(activity, true) + ":" + StringUtils2.getDeviceId(activity) +
						":" + (!StringUtils2.isTablet()) + ":" +
						!StringUtils2.isSilentMode(activity, true));
				    
				    Logger.info(appStateError);
				    Logger.info(apNames);
									
					// The attachment is only offered when the log file exists and is readable;
					// otherwise the user is told to enable logging first.
					File fileIn = new File(Logger.logFilePath);
					if (fileIn.exists() && fileIn.canRead()) {
						// FileProvider turns the file into a content URI the email app can read;
						// the authority string must match the provider declared in the app
						// manifest or this call throws.
						final Uri u = FileProvider.getUriForFile(activity,
                                "belvevan.blogspot.com.fileprovider",
								fileIn);
						i.putExtra(Intent.EXTRA_STREAM, u);
						try {
							activity.startActivity(Intent.createChooser(i, activity.getString(R.string.log_send)));
						} catch (android.content.ActivityNotFoundException ex) {
						    Toast.makeText(activity, "There are no email clients installed.",
						    		Toast.LENGTH_SHORT).show();
						}
					} else {
						StringUtils2.showToast(activity.getApplicationContext(),
								 "File doesn't exist! Make sure to enable logging first!", Toast.LENGTH_LONG);
					}

				} catch (Exception e) {
					Logger.error(EMPTY, e);
					return false;
				}
				return true;
			}
		});

	}

	/**
	 * When the box becomes checked, shows the service help dialog and returns true; unchecking
	 * returns false and changes nothing else.
	 */
	public static void setNotificationShortcutClick(Preference pref1,
		final Activity activity) {
		pref1.setOnPreferenceClickListener( new OnPreferenceClickListener() 
		{		        	
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
            	// show the dialog, and instruct the user on what to do
            	if (preference instanceof CheckBoxPreference) {
            		CheckBoxPreference cbp = (CheckBoxPreference) preference;
            		if (cbp.isChecked()) {
            			showServiceHelpDialog(activity);
            			return true;
            		}
            	}
            	return false;
            }
        });

	}

	/**
	 * Attaches an explicit intent so the framework opens the chat account chooser on click.
	 */
	public static void setGtalkChooserIntent(final Preference pref, final Activity activity) {
		final Intent gtalkIntent = new Intent();
		gtalkIntent.setClass(activity, GtalkAccountChooser.class); 
		pref.setIntent(gtalkIntent);			
	}

	/**
	 * When voice reply is turned on, checks what it needs: SMS permissions for the SMS variant,
	 * then any installed speech recognizer.
	 */
	public static void setVoiceReplyClick(final Preference voiceReplyPreference, final Activity activity) {
		voiceReplyPreference.setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public final boolean onPreferenceClick(Preference preference) {
						boolean checked = preference.getSharedPreferences().getBoolean(preference.getKey(), false);
						if (checked) {
							// check if we allow voice reply for SMS
							if (voiceReplyPreference.getKey().equalsIgnoreCase(activity.getString(
									R.string.SMS_VOICE_REPLY))) {
								// Missing SMS permissions only trigger a notification asking for
								// them; the box stays checked.
								if (PermissionUtils.lacksAnyPermission(activity, new String[] {Manifest.permission.READ_SMS,Manifest.permission.SEND_SMS})) {
									Logger.info("SMS VR requires SMS permissions!");
									PermissionUtils.showPermissionNotification(activity, new String[] {Manifest.permission.READ_SMS,Manifest.permission.SEND_SMS});
								} 
							}
							// Queries for activities that handle speech recognition requests; an
							// empty result means voice input cannot work on this device.
							PackageManager pm = activity.getPackageManager();
							List<ResolveInfo> activities = pm.queryIntentActivities(
									new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), PackageManager.MATCH_DEFAULT_ONLY);
							if(activities.isEmpty() ){
								new AlertDialog.Builder(activity)
								.setTitle(android.R.string.dialog_alert_title)
								.setMessage(R.string.voice_reply_not_available)
								.setPositiveButton(android.R.string.ok, new OnClickListener() {
									// Closing the dialog unchecks the preference, so it must be a
									// CheckBoxPreference or this cast fails on click.
									public void onClick(DialogInterface dialog, int which) {
										((CheckBoxPreference) voiceReplyPreference).setChecked(false);
										dialog.dismiss();
									}
								})
								.setIcon(R.mipmap.ecid).create().show();
							}
						}
						return false;
					}
				}
		);
	}

	/**
	 * Shows a warning when lowering the call volume is enabled
	 */
	public static void setLowerVolumeWarning(Preference callLowerVolume,
	    final Activity activity) {
		// Shows the volume warning only when the box has just been checked; the stored value is
		// left as it is.
		callLowerVolume.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(Preference preference) {
				boolean isClicked = preference.getSharedPreferences().getBoolean(preference.getKey(), false);
				if (isClicked) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setIcon(R.mipmap.ecid);
					builder.setTitle(android.R.string.dialog_alert_title);
					builder.setMessage(activity.getString(R.string.call_lower_volume_warning))
					.setCancelable(false)
					.setPositiveButton(activity.getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
					});
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
				return false;
			}
		});
	}

	/**
	 * Shows warning about usage of gtalk
	 */
	public static void setGtalkUsageWarning(Preference gvPreference, final Activity activity) {
		// Same pattern as the volume warning: a one-button dialog appears only after the box is
		// turned on.
		gvPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public final boolean onPreferenceClick(Preference preference) {
				boolean isClicked = preference.getSharedPreferences().getBoolean(preference.getKey(), false);
				if (isClicked) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setIcon(R.mipmap.ecid);
					builder.setTitle(android.R.string.dialog_alert_title);
					builder.setMessage(activity.getString(R.string.gtalk_usage_summary))
					.setCancelable(false)
					.setPositiveButton(activity.getString(android.R.string.ok),
							new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
					});
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
				return false;
			}
		});	
	}

	/**
	 * Fills the list with account names from ContactLookup, using each name both as the visible
	 * label and as the stored value; non-list or null preferences are skipped.
	 */
	public static void populateEntries(final Preference pref, final Activity activity) {
		if (pref != null && pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;			
			listPref.setEntries(ContactLookup.getGoogleAccountNames(activity));
			listPref.setEntryValues(ContactLookup.getGoogleAccountNames(activity));
        }
	}

	public static void populateMultiSelectEntries(final Preference pref, final Activity activity) {
		// Bonded devices are fetched before the type check, so this runs even when the preference
		// is null or of another type.
		final String[] bondedDevices = CallerPrefs.getBondedDevices(activity);
		if (pref != null && pref instanceof MultiSelectPreference) {
			final MultiSelectPreference listPref = (MultiSelectPreference) pref;			
			// Device names serve as both labels and stored values, so a saved selection is the
			// device name itself.
			listPref.setEntries(bondedDevices);
			listPref.setEntryValues(bondedDevices);
        }		
	}

	/**
	 * Localizes the language list based on the current language profile
	 */
	public static void localizeLanguageEntries(final Preference langPrefs, final Activity activity) {
		// The cast fails for any non-null preference that is not a ListPreference.
		ListPreference p = (ListPreference) langPrefs;
		
		// nothing to localize for english
		boolean isEnglish = StringUtils2.isLanguage(LocaleUtils.getLocale(activity).getLanguage(), "english");
		
		// No work is done when the current profile language is judged English, leaving the labels
		// as defined in resources.
		if (isEnglish) {
			return;
		}
		
		// check if we even have a preference list
		if (p == null) {
			return;
		}
		
		// get the list of language codes and their fallback labels
		final Resources res = activity.getResources();		
		// The two arrays are read as parallel: the label at each index is the fallback for the
		// code at the same index.
		final String[] iso3Codes = res.getStringArray(R.array.localized_language);
		final String[] iso3Labels = res.getStringArray(R.array.localized_language_names);
				
		if (iso3Codes == null) {
			return;
		}
		
		// create the localized labels - only for the ones that can be localized
		final String[] localizedIso3Labels = new String[iso3Codes.length];
		final Locale currentLocale = LocaleUtils.getLocale(activity);
		for (int i = 0; i < iso3Codes.length; i++) {
			final String iso3 = iso3Codes[i];
			// Builds a locale from the code and asks Java for that language's name in the current
			// locale.
			final Locale checkLocale = new Locale(iso3);
			final String checkLang = checkLocale.getDisplayLanguage(currentLocale);
			// When Java knows no name for a code it returns the code itself, so equality means the
			// fallback label is used. For example, a code with no known name gives back the code
			// and takes the fallback label, while a known code gives its translated name. Only
			// entries change; entry values keep the codes.
			if (StringUtils2.equals(checkLang, iso3)) {
				// we could NOT localize the label, so use the fallback label
				localizedIso3Labels[i] = iso3Labels[i];
			} else {
				localizedIso3Labels[i] = checkLang;
			}
		}	
		// set the list in the pref
		p.setEntries(localizedIso3Labels);			
	}
}
