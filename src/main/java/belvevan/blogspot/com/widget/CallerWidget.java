/*
 * Draws the home-screen widget and flips feature preferences from it. onUpdate builds the whole
 * layout: five preference flags choose disabled icons, every toggle in toggles paints its button
 * and gets a click broadcast naming its view id, and the rest of the widget opens the settings
 * activity. onReceive routes that click back to the matching toggle and redraws everything. It
 * also handles five older per-feature actions, each of which flips one stored flag and repaints
 * one icon. onSharedPreferenceChanged repaints the same five icons when their preference changes,
 * using the manager, package name and keys that the other two methods store in fields.
 */
package belvevan.blogspot.com.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.RemoteViews;

import unnamed.AccessibilityWidget;
import unnamed.AquaMailWidget;
import unnamed.BaseToggleWidget;
import unnamed.CalendarWidget;
import unnamed.CallerIdSettingsActivity;
import unnamed.CallsWidget;
import unnamed.CarModeWidget;
import unnamed.GlobalShakeWidget;
import unnamed.GmailWidget;
import unnamed.GtalkWidget;
import unnamed.K9Widget;
import unnamed.KatmailWidget;
import unnamed.QuietTimeWidget;
import unnamed.SmsWidget;
import unnamed.VoiceReplyMuteWidget;
import belvevan.blogspot.com.R;

public class CallerWidget extends AppWidgetProvider implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static String smsAction = "belvevan.blogspot.com.widget.sms";
	public static String gmailAction = "belvevan.blogspot.com.widget.gmail";
	public static String k9Action = "belvevan.blogspot.com.widget.k9";
	public static String callerAction = "belvevan.blogspot.com.widget.caller";
	public static String calendarAction = "belvevan.blogspot.com.widget.calendar";
	/**
	 * Boolean extra read by the five older actions: false repaints the icon to match the stored
	 * flag without changing it.
	 */
	public static String commitPreferenceAction = "belvevan.blogspot.com.widget.commit_preference";
	/** A click on a toggle's button; the extra names the button's view id. */
	public static String toggleAction = "belvevan.blogspot.com.widget.toggle";
	/** The widget's buttons, each the view of one toggle. */
	static final BaseToggleWidget[] toggles = {new CallsWidget(), new SmsWidget(), new GmailWidget(), new K9Widget(),
			new AquaMailWidget(), new KatmailWidget(), new GtalkWidget(), new CalendarWidget(), new AccessibilityWidget(),
			new CarModeWidget(), new GlobalShakeWidget(), new VoiceReplyMuteWidget(), new QuietTimeWidget()};
	/**
	 * Cached by onUpdate or the older actions; onSharedPreferenceChanged uses it without ever
	 * setting it.
	 */
	private AppWidgetManager appWidgetManager;
	/**
	 * Set on the first onUpdate or onReceive; until then onSharedPreferenceChanged returns at
	 * once.
	 */
	private String packageName;
	/**
	 * Preference keys read from string resources and refreshed on every onUpdate and onReceive, so
	 * onSharedPreferenceChanged can match the changed key against them.
	 */
	private String callerIdKey;
	private String smsKey;
	private String gmailKey;
	private String k9Key;
	private String calendarKey;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appwidgetManager, int[] appWidgetIds) {
		// Only the first manager is kept; later calls still draw with the one passed in.
		if (this.appWidgetManager == null) {
			this.appWidgetManager = appwidgetManager;
		}
		if (this.packageName == null) {
			this.packageName = context.getPackageName();
		}

		// A fresh RemoteViews starts from the layout's own images, so a flag that is on keeps the
		// layout's icon and only flags that are off need a call below.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

		Resources res = context.getResources();

		boolean callerEnabled;
		boolean smsEnabled;
		boolean gmailEnabled;
		boolean k9Enabled;
		boolean calendarEnabled;

		// MODE_PRIVATE equals the 0 the receivers pass, so all of them open the same preference
		// file.
		SharedPreferences preferences = context.getSharedPreferences("Preferences-EnhancedCallerID", Context.MODE_PRIVATE);

		// first lets retrieve the current settings
		callerIdKey = res.getString(R.string.CALLER_ID);
		smsKey = res.getString(R.string.READ_SMS);
		gmailKey = res.getString(R.string.READ_GMAIL);
		k9Key = res.getString(R.string.READ_K9);
		calendarKey = res.getString(R.string.ENABLE_CALENDAR_NOTIFICATIONS);

		// A missing preference reads as off, so before anything is stored all five icons show
		// disabled.
		callerEnabled = preferences.getBoolean(callerIdKey, false);
		smsEnabled = preferences.getBoolean(smsKey, false);
		gmailEnabled = preferences.getBoolean(gmailKey, false);
		k9Enabled = preferences.getBoolean(k9Key, false);
		calendarEnabled = preferences.getBoolean(calendarKey, false);

		if (!callerEnabled) {
			views.setImageViewResource(R.id.widget_calls, R.drawable.calls_disabled);
		}
		if (!smsEnabled) {
			views.setImageViewResource(R.id.widget_sms, R.drawable.sms_disabled);
		}
		if (!gmailEnabled) {
			views.setImageViewResource(R.id.widget_gmail, R.drawable.gmail_disabled);
		}
		if (!k9Enabled) {
			views.setImageViewResource(R.id.widget_k9, R.drawable.k9_disabled);
		}
		if (!calendarEnabled) {
			views.setImageViewResource(R.id.widget_calendar, R.drawable.calendar_disabled);
		}

		// each button shows its toggle's state and a click toggles it
		for (BaseToggleWidget toggle : toggles) {
			// Runs after the five checks above, and RemoteViews applies its actions in order, so
			// if a toggle paints one of those same views, the toggle's image is the one shown.
			toggle.updateView(context, views);
			// The view id doubles as the request code. PendingIntents that differ only in extras
			// count as one, and FLAG_UPDATE_CURRENT would then overwrite the extra, so every
			// button would send the last toggle's id; separate request codes keep one intent per
			// button.
			views.setOnClickPendingIntent(toggle.getViewId(), PendingIntent.getBroadcast(context, toggle.getViewId(),
					new Intent(toggleAction, null, context, CallerWidget.class).putExtra(toggleAction, toggle.getViewId()),
					PendingIntent.FLAG_UPDATE_CURRENT));
		}

		// tapping the widget anywhere but the buttons launches the main application activity

		Intent launchActivity = new Intent(context, CallerIdSettingsActivity.class);
		// SINGLE_TOP reuses the settings activity when it is already on top instead of stacking a
		// second copy.
		launchActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		views.setOnClickPendingIntent(R.id.widget_launch, PendingIntent.getActivity(context,
				0 /* no requestCode */, launchActivity, PendingIntent.FLAG_UPDATE_CURRENT));

		// With no ids given, every instance of this provider is updated through its component
		// name; the toggle path in onReceive passes ids it looked up itself.
		if (appWidgetIds != null) {
			appwidgetManager.updateAppWidget(appWidgetIds, views);
		}
		else {
			ComponentName thisWidget = new ComponentName(context, getClass());
			appwidgetManager.updateAppWidget(thisWidget, views);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Storing the package name here lets onSharedPreferenceChanged act even when onUpdate has
		// not run in this instance.
		if (this.packageName == null) {
			this.packageName = context.getPackageName();
		}

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);

		// Get the SharedPreferences so we can see what state we should switch to
		SharedPreferences settings = context.getSharedPreferences("Preferences-EnhancedCallerID", Context.MODE_PRIVATE);

		// save our keys for easy reference
		Resources res = context.getResources();
		callerIdKey = res.getString(R.string.CALLER_ID);
		smsKey = res.getString(R.string.READ_SMS);
		gmailKey = res.getString(R.string.READ_GMAIL);
		calendarKey = res.getString(R.string.ENABLE_CALENDAR_NOTIFICATIONS);
		k9Key = res.getString(R.string.READ_K9);
		
		String action = intent.getAction();
		// A missing extra counts as true. For example, a stored true with the extra true writes
		// false and shows the disabled icon; with the extra false nothing is written and the
		// enabled icon is shown.
		boolean commitPreference = intent.getBooleanExtra(commitPreferenceAction, true);
		if (toggleAction.equals(action)) {
			for (BaseToggleWidget toggle : toggles) {
				// A missing extra reads as 0. The loop does not stop at a match, so every toggle
				// sharing the id is flipped.
				if (toggle.getViewId() == intent.getIntExtra(toggleAction, 0)) {
					toggle.toggle(context);
				}
			}
			// the whole widget is drawn again, so every button keeps its state and its click
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, CallerWidget.class)));
		}
		else if (callerAction.equals(action)) {
			// The icon follows the value after the optional flip, not the value first read.
			boolean callerEnabled = settings.getBoolean(callerIdKey, false);

			if (commitPreference) {
				// update our preference
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(callerIdKey, !callerEnabled);
				editor.commit();

				callerEnabled = !callerEnabled;
			}

			if (!callerEnabled) {
				views.setImageViewResource(R.id.widget_calls, R.drawable.calls_disabled);
			}
			else {
				views.setImageViewResource(R.id.widget_calls, R.drawable.calls);
			}

			// Set lazily because this branch can run before any onUpdate in this instance.
			if (this.appWidgetManager == null) {
				this.appWidgetManager = AppWidgetManager.getInstance(context);
			}

			ComponentName callerComponent = new ComponentName(context, CallerWidget.class);

			// A partial update changes only this icon, leaving the other buttons' images and click
			// intents as the last full update set them.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(callerComponent), views);
		}
		else if (gmailAction.equals(action)) {
			// Same steps as the caller branch, for the Gmail flag and icon.
			boolean gmailEnabled = settings.getBoolean(gmailKey, false);

			if (commitPreference) {
				// update our preference
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(gmailKey, !gmailEnabled);
				editor.commit();

				gmailEnabled = !gmailEnabled;
			}

			if (!gmailEnabled) {
				views.setImageViewResource(R.id.widget_gmail, R.drawable.gmail_disabled);
			}
			else {
				views.setImageViewResource(R.id.widget_gmail, R.drawable.gmail);
			}

			if (this.appWidgetManager == null) {
				this.appWidgetManager = AppWidgetManager.getInstance(context);
			}

			ComponentName gmailComponent = new ComponentName(context, CallerWidget.class);

			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(gmailComponent), views);
		}
		else if (k9Action.equals(action)) {
			// Same steps as the caller branch, for the K-9 flag and icon.
			boolean k9Enabled = settings.getBoolean(k9Key, false);

			if (commitPreference) {
				// update our preference
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(k9Key, !k9Enabled);
				editor.commit();

				k9Enabled = !k9Enabled;
			}

			if (!k9Enabled) {
				views.setImageViewResource(R.id.widget_k9, R.drawable.k9_disabled);
			}
			else {
				views.setImageViewResource(R.id.widget_k9, R.drawable.k9);
			}

			if (this.appWidgetManager == null) {
				this.appWidgetManager = AppWidgetManager.getInstance(context);
			}

			ComponentName k9Component = new ComponentName(context, CallerWidget.class);

			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(k9Component), views);
		}
		else if (smsAction.equals(action)) {
			// Same steps as the caller branch, for the SMS flag and icon.
			boolean smsEnabled = settings.getBoolean(smsKey, false);

			if (commitPreference) {
				// update our preference
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(smsKey, !smsEnabled);
				editor.commit();

				smsEnabled = !smsEnabled;
			}

			if (!smsEnabled) {
				views.setImageViewResource(R.id.widget_sms, R.drawable.sms_disabled);
			}
			else {
				views.setImageViewResource(R.id.widget_sms, R.drawable.sms);
			}

			if (this.appWidgetManager == null) {
				this.appWidgetManager = AppWidgetManager.getInstance(context);
			}

			ComponentName smsComponent = new ComponentName(context, CallerWidget.class);

			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(smsComponent), views);
		}
		else if (calendarAction.equals(action)) {
			// Same steps as the caller branch, for the calendar flag and icon.
			boolean calendarEnabled = settings.getBoolean(calendarKey, false);

			if (commitPreference) {
				// update our preference
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(calendarKey, !calendarEnabled);
				editor.commit();

				calendarEnabled = !calendarEnabled;
			}

			if (!calendarEnabled) {
				views.setImageViewResource(R.id.widget_calendar, R.drawable.calendar_disabled);
			}
			else {
				views.setImageViewResource(R.id.widget_calendar, R.drawable.calendar);
			}

			if (this.appWidgetManager == null) {
				this.appWidgetManager = AppWidgetManager.getInstance(context);
			}

			ComponentName calendarComponent = new ComponentName(context, CallerWidget.class);

			appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(calendarComponent), views);
		}

		// Passes the intent on so AppWidgetProvider can dispatch its standard widget broadcasts,
		// such as the system's update request, to onUpdate; the custom actions above are not among
		// them and are ignored there.
		super.onReceive(context, intent);
	}

	/**
	 * Callback triggered anytime a SharedPreference gets changed
	 * 
	 * @param sharedPreferences - the SharedPreferences object that triggered the event
	 * @param key - the preference that was changed
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// The views cannot be built without the package name, which stays null until onUpdate or
		// onReceive has run.
		if (this.packageName == null) {
			// nothing to do
			return;
		}

		try {
			// Only the five keys stored in fields are handled, and a change to any other
			// preference does nothing. Each branch reads the new value, with a missing value
			// counting as off, and partially updates just that icon.
			if (key.equals(this.callerIdKey)) {
				RemoteViews views = new RemoteViews(this.packageName, R.layout.widget);

				if (!sharedPreferences.getBoolean(key, false)) {
					views.setImageViewResource(R.id.widget_calls, R.drawable.calls_disabled);
				}
				else {
					views.setImageViewResource(R.id.widget_calls, R.drawable.calls);
				}

				ComponentName callerComponent = new ComponentName(this.packageName,
						CallerWidget.class.getName());
				// Relies on the manager stored earlier by onUpdate or onReceive in this same
				// instance.
				appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(callerComponent), views);
			}
			else if (key.equals(this.gmailKey)) {
				RemoteViews views = new RemoteViews(this.packageName, R.layout.widget);

				if (!sharedPreferences.getBoolean(key, false)) {
					views.setImageViewResource(R.id.widget_gmail, R.drawable.gmail_disabled);
				}
				else {
					views.setImageViewResource(R.id.widget_gmail, R.drawable.gmail);
				}

				ComponentName gmailComponent = new ComponentName(this.packageName,
						CallerWidget.class.getName());
				appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(gmailComponent), views);
			}
			else if (key.equals(this.k9Key)) {
				RemoteViews views = new RemoteViews(this.packageName, R.layout.widget);

				if (!sharedPreferences.getBoolean(key, false)) {
					views.setImageViewResource(R.id.widget_k9, R.drawable.k9_disabled);
				}
				else {
					views.setImageViewResource(R.id.widget_k9, R.drawable.k9);
				}

				ComponentName k9Component = new ComponentName(this.packageName,
						CallerWidget.class.getName());
				appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(k9Component), views);
			}
			else if (key.equals(this.smsKey)) {
				RemoteViews views = new RemoteViews(this.packageName, R.layout.widget);

				if (!sharedPreferences.getBoolean(key, false)) {
					views.setImageViewResource(R.id.widget_sms, R.drawable.sms_disabled);
				}
				else {
					views.setImageViewResource(R.id.widget_sms, R.drawable.sms);
				}

				ComponentName smsComponent = new ComponentName(this.packageName,
						CallerWidget.class.getName());
				appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(smsComponent), views);
			}
			else if(key.equals(this.calendarKey)) {
				RemoteViews views = new RemoteViews(this.packageName, R.layout.widget);

				if (!sharedPreferences.getBoolean(key, false)) {
					views.setImageViewResource(R.id.widget_calendar, R.drawable.calendar_disabled);
				}
				else {
					views.setImageViewResource(R.id.widget_calendar, R.drawable.calendar);
				}

				ComponentName calendarComponent = new ComponentName(this.packageName,
						CallerWidget.class.getName());
				appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(calendarComponent), views);
			}
		}
		// catch all exceptions
		catch (Exception e) {
		}
	}
}
