/*
 * Base preference activity that routes content, menu and title calls through an AppCompatDelegate,
 * giving a plain PreferenceActivity an AppCompat toolbar and, below API 21, AppCompat widget
 * classes. onCreate applies the theme stored in CallerPrefs before any view exists. A
 * shared-preferences listener, registered in onPostResume and removed in onPause, restarts the
 * activity when the theme or language setting changes. onPostCreate inserts a toolbar above the
 * preference list. onPreferenceTreeClick gives nested preference screens opened as dialogs the
 * activity's background and their own toolbar, whose navigation button closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import belvevan.blogspot.com.R;

public abstract class ThemedPreferenceActivity extends PreferenceActivity {
    /**
     * True when Logger.apiLevel is 14 or 15; at those levels nested screens get no toolbar.
     */
    private static final boolean isOlderApi = Logger.apiLevel == 14 || Logger.apiLevel == 15;
    private AppCompatDelegate delegate;
    /**
     * Protected so subclasses can see it. It is registered only between onPostResume and onPause,
     * so preference changes made while the activity is paused trigger no restart.
     */
    protected SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    /**
     * Created on first use; the lifecycle overrides below forward to it from onCreate on. The null
     * argument means no AppCompatCallback is supplied.
     */
    private AppCompatDelegate getDelegate() {
        if (this.delegate == null) {
            this.delegate = AppCompatDelegate.create(this, null);
        }
        return this.delegate;
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The delegate must also see configuration changes to keep its decor and action bar in
        // step.
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and before any inflation, or the stored
        // theme would not apply to this instance.
        setTheme(CallerPrefs.getThemeResId(getApplicationContext()));
        // Restart the activity so that a new theme or language takes effect.
        this.preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals(ThemedPreferenceActivity.this.getString(R.string.THEME)) || key.equals(ThemedPreferenceActivity.this.getString(R.string.LOCALIZED_LANGUAGE_TO_USE))) {
                    if (key.equals(ThemedPreferenceActivity.this.getString(R.string.THEME))) {
                        // A missing or non-numeric value leaves 0 and is logged as Default. A
                        // stored '3' logs Green, while an unmatched number such as 9 logs nothing
                        // but still restarts.
                        int selectedTheme = 0;
                        try {
                            selectedTheme = Integer.parseInt(sharedPreferences.getString(key, "0"));
                        } catch (Exception e) {
                        }
                        Context context = ThemedPreferenceActivity.this.getApplicationContext();
                        switch (selectedTheme) {
                            case 0:
                                Analytics.trackEvent(context, "Look & Feel", "Theme", "Default");
                                break;
                            case 1:
                                Analytics.trackEvent(context, "Look & Feel", "Theme", "Dark");
                                break;
                            case 2:
                                Analytics.trackEvent(context, "Look & Feel", "Theme", "BlueGrey");
                                break;
                            case 3:
                                Analytics.trackEvent(context, "Look & Feel", "Theme", "Green");
                                break;
                            case 4:
                                Analytics.trackEvent(context, "Look & Feel", "Theme", "Solarized");
                                break;
                            case 5:
                                Analytics.trackEvent(context, "Look & Feel", "Theme", "Dark Solarized");
                                break;
                            case 6:
                                Analytics.trackEvent(context, "Look & Feel", "Theme", "Sepia");
                                break;
                        }
                    }
                    // Finishing and then starting the same intent recreates the activity, so
                    // onCreate applies the new theme or language. NO_HISTORY drops the new
                    // instance once the user leaves it, and EXCLUDE_FROM_RECENTS keeps it out of
                    // the recents list.
                    ThemedPreferenceActivity.this.finish();
                    Intent intent = ThemedPreferenceActivity.this.getIntent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    ThemedPreferenceActivity.this.startActivity(intent);
                }
            }
        };
        // AppCompat needs its view factory installed and its onCreate run before super.onCreate,
        // so the first inflation already goes through the delegate.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // A view the framework already made is kept. From API 21 null is returned so the inflater
        // builds the default widget; older levels get AppCompat versions of the five listed
        // widgets, and any other tag returns null.
        View view = super.onCreateView(name, context, attrs);
        if (view != null) {
            return view;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            return view;
        }
        switch (name) {
            case "EditText":
                return new AppCompatEditText(this, attrs);
            case "Spinner":
                return new AppCompatSpinner(this, attrs);
            case "CheckBox":
                return new AppCompatCheckBox(this, attrs);
            case "RadioButton":
                return new AppCompatRadioButton(this, attrs);
            case "CheckedTextView":
                return new AppCompatCheckedTextView(this, attrs);
            default:
                return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        CallerPrefs.getPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        AppBarLayout mAppBarLayout;
        // The list's parent's parent's parent is taken to be the LinearLayout holding the activity
        // content. The toolbar is inserted at index 0 so it sits above the list.
        if (Build.VERSION.SDK_INT >= 14) {
            View listView = findViewById(android.R.id.list);
            ViewParent hc_preferenceFrameLayout = listView.getParent();
            LinearLayout mContentLayout = (LinearLayout) hc_preferenceFrameLayout.getParent().getParent();
            mAppBarLayout = (AppBarLayout) LayoutInflater.from(this).inflate(R.layout.toolbar, mContentLayout, false);
            mContentLayout.addView(mAppBarLayout, 0);
        } else {
            // Below API 14 the list is taken out of the content frame, padded down by the action
            // bar height, and re-added before the toolbar so the toolbar draws over that padded
            // strip.
            ViewGroup mContentLayout2 = (ViewGroup) findViewById(android.R.id.content);
            ListView lv = (ListView) mContentLayout2.getChildAt(0);
            mContentLayout2.removeAllViews();
            mAppBarLayout = (AppBarLayout) LayoutInflater.from(this).inflate(R.layout.toolbar, mContentLayout2, false);
            // getHeight is 0 before layout, so if actionBarSize cannot be resolved the list gets
            // no top padding.
            int mActionBarSize = mAppBarLayout.getHeight();
            TypedValue typedValue = new TypedValue();
            if (getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
                mActionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            }
            lv.setPadding(0, mActionBarSize, 0, 0);
            mContentLayout2.addView(lv);
            mContentLayout2.addView(mAppBarLayout);
        }
        // The toolbar layout's first child must be the Toolbar. It becomes the support action bar,
        // so titles and menus from the delegate go to it.
        Toolbar toolbar = (Toolbar) mAppBarLayout.getChildAt(0);
        toolbar.setNavigationIcon(R.mipmap.ecid);
        getDelegate().setSupportActionBar(toolbar);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
        // Each resume registers the same listener instance that onPause removes.
        CallerPrefs.getPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(this.preferenceListener);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        super.onPreferenceTreeClick(preferenceScreen, preference);
        // Only a nested PreferenceScreen that opened a dialog is reworked; every other click just
        // reaches super and returns false.
        if (preference != null && (preference instanceof PreferenceScreen)) {
            Toolbar mToolbar;
            PreferenceScreen targetScreen = (PreferenceScreen) preference;
            if (targetScreen.getDialog() != null) {
                // Every link in the chain is null-checked first. The dialog gets a new drawable
                // built from the activity background's constant state, so the two windows do not
                // share one Drawable object.
                if (!(targetScreen.getDialog().getWindow() == null || targetScreen.getDialog().getWindow().getDecorView() == null || getWindow() == null || getWindow().getDecorView() == null || getWindow().getDecorView().getBackground() == null || getWindow().getDecorView().getBackground().getConstantState() == null)) {
                    targetScreen.getDialog().getWindow().getDecorView().setBackgroundDrawable(getWindow().getDecorView().getBackground().getConstantState().newDrawable());
                }
                Dialog subDialog = targetScreen.getDialog();
                AppBarLayout mAppBarLayout = null;
                // At API 14 and 15 the dialog is left as shown and the method returns false.
                if (!isOlderApi) {
                    if (Build.VERSION.SDK_INT >= 14) {
                        ViewParent listView;
                        ViewParent hc_preferenceFrameLayout = subDialog.findViewById(android.R.id.list).getParent();
                        // A toolbar can only be inserted into a LinearLayout, so one level above a
                        // FrameLayout parent is tried. If no LinearLayout is found, mAppBarLayout
                        // stays null and the dialog gets no toolbar.
                        if (hc_preferenceFrameLayout instanceof FrameLayout) {
                            listView = hc_preferenceFrameLayout.getParent();
                            if (listView != null) {
                                hc_preferenceFrameLayout = listView;
                            }
                        }
                        if (hc_preferenceFrameLayout instanceof LinearLayout) {
                            LinearLayout mContentLayout = (LinearLayout) hc_preferenceFrameLayout;
                            mAppBarLayout = (AppBarLayout) LayoutInflater.from(this).inflate(R.layout.toolbar, mContentLayout, false);
                            mContentLayout.addView(mAppBarLayout, 0);
                        }
                    } else {
                        // The same padded-overlay layout as onPostCreate's pre-14 branch, applied
                        // to the dialog's content instead of the activity's.
                        ViewGroup mContentLayout2 = (ViewGroup) subDialog.findViewById(android.R.id.content);
                        ListView mListView = (ListView) mContentLayout2.getChildAt(0);
                        mContentLayout2.removeAllViews();
                        mAppBarLayout = (AppBarLayout) LayoutInflater.from(this).inflate(R.layout.toolbar, mContentLayout2, false);
                        int mActionBarSize = mAppBarLayout.getHeight();
                        TypedValue typedValue = new TypedValue();
                        if (getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
                            mActionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
                        }
                        mListView.setPadding(0, mActionBarSize, 0, 0);
                        mContentLayout2.addView(mListView);
                        mContentLayout2.addView(mAppBarLayout);
                    }
                    if (mAppBarLayout != null) {
                        mToolbar = (Toolbar) mAppBarLayout.getChildAt(0);
                        // The toolbar shows the nested screen's title, and its navigation button
                        // dismisses this dialog to return to the parent screen.
                        mToolbar.setTitle(targetScreen.getTitle());
                        mToolbar.setNavigationOnClickListener(new DialogDismissListener(this, subDialog));
                    }
                } else {
                    return false;
                }
            }
        }
        // Always false, so the click is never reported as consumed here.
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Mirrors the activity title onto the support action bar set in onPostCreate.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Content goes through the delegate so it is placed inside AppCompat's decor rather than
        // directly into the window.
        getDelegate().setContentView(layoutResId);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
}
