package belvevan.blogspot.com.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import belvevan.blogspot.com.R;
import unnamed.CallerIdSettingsActivity;
import unnamed.CallerPrefs;

@RunWith(RobolectricTestRunner.class)
public class CallerWidgetTest {

    private Application app;
    private ShadowAppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CallerPrefs.getPreferences(app).edit()
                .putBoolean(app.getString(R.string.READ_SMS), true)
                .putBoolean(app.getString(R.string.CALLER_ID), false)
                .commit();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgetId = widgets.createWidget(CallerWidget.class, R.layout.widget);
    }

    private int icon(int viewId) {
        ImageView button = widgets.getViewFor(widgetId).findViewById(viewId);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private void click(int viewId) {
        widgets.getViewFor(widgetId).findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theWidgetShowsEachTogglesState() {
        assertEquals(R.drawable.sms, icon(R.id.widget_sms));
        assertEquals(R.drawable.calls_disabled, icon(R.id.widget_calls));
        assertEquals(R.drawable.gtalk_disabled, icon(R.id.widget_gtalk));
        assertEquals(R.mipmap.car_mode_off, icon(R.id.widget_car_mode));
    }

    @Test
    public void aClickOnTheSmsToggleSwitchesReadSmsAndItsButtonShowsTheNewState() {
        click(R.id.widget_sms);

        assertFalse(CallerPrefs.getPreferences(app).getBoolean(app.getString(R.string.READ_SMS), true));
        assertEquals(R.drawable.sms_disabled, icon(R.id.widget_sms));
        assertEquals(R.drawable.calls_disabled, icon(R.id.widget_calls));

        click(R.id.widget_sms);
        assertTrue(CallerPrefs.getPreferences(app).getBoolean(app.getString(R.string.READ_SMS), false));
        assertEquals(R.drawable.sms, icon(R.id.widget_sms));
    }

    @Test
    public void theQuietTimeToggleMutesSpeakingAndShowsItsMuteText() {
        click(R.id.widget_quiet_time);

        assertTrue(CallerPrefs.getPreferences(app).getBoolean(app.getString(R.string.ENABLE_MUTE_FROM_WIDGET), false));
        TextView mute = widgets.getViewFor(widgetId).findViewById(R.id.tv_mute);
        assertEquals(app.getString(R.string.widget_mute_title), mute.getText().toString());
    }

    @Test
    public void theLaunchButtonOpensTheSettings() {
        View launch = widgets.getViewFor(widgetId).findViewById(R.id.widget_launch);
        launch.performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CallerIdSettingsActivity.class.getName(), opened.getComponent().getClassName());
    }
}
