/*
 * Loads text-to-speech locale availability on an AsyncTask background thread while a
 * non-cancelable progress dialog is shown, then delivers the list through onLocalesLoaded.
 * doInBackground creates a controller with this task as its callback and waits up to 20 seconds on
 * loadLatch. onReady fills one VoiceInfo and onError replaces the list with an empty one; both
 * release the latch. The controller is shut down from the callback, the background method, and the
 * completion and cancel paths. The dialog is dismissed on either completion or cancellation.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import belvevan.blogspot.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class LocaleLoadTask extends AsyncTask implements LoaderCallback
{
    List<VoiceInfo> locales = new ArrayList<VoiceInfo>();

    TtsController localeHelper = null;

    /**
     * Counts down once only, so the await in loadLocales blocks only on its first use.
     */
    final CountDownLatch loadLatch = new CountDownLatch(1);

    private ProgressDialog progressDialog;
    private Context context;

    public abstract void onLocalesLoaded(List<VoiceInfo> locales);




    public LocaleLoadTask(Context context)
    {
        this.context = context;
    }



    private List<VoiceInfo> loadLocales()
    {
        locales = new ArrayList<VoiceInfo>();

        // Passing this as the callback routes onReady and onError to this task, and both release
        // loadLatch.
        localeHelper = new TtsController(context, this);
        try
        {
            // After 20 seconds the list is returned as it stands, which may be empty.
            loadLatch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e)
        {
            // do nothing; timed out
        }

        releaseHelper();
        // Returns the field, which onError may have replaced with a new empty list.
        return locales;
    }

    private void dismissProgress()
    {
        try
        {
            // The isShowing check skips a dialog that was built but never shown, for example when
            // show threw in onPreExecute.
            if ( progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.cancel();
                progressDialog = null;
            }
        } catch ( RuntimeException rte )
        {
            // can safely ignore
        }
    }

    private void releaseHelper()
    {
        try
        {
            if ( localeHelper != null )
            {
                localeHelper.shutdown();
            }
        } catch(Exception ignore) {
            // ignore
        }
    }

    @Override
    public final void onFinished() {

    }

    @Override
    public final void onReady() {
        VoiceInfo item  = new VoiceInfo();

        Locale[] locales = Locale.getAvailableLocales();
        Map<String, Boolean> availableLanguages = new HashMap<String, Boolean>();

        for (Locale locale : locales) {

            String language = "";
            String country = "";
            try {
                language = locale.getLanguage();

                country = locale.getISO3Country();
                String variant = locale.getVariant();
                String value = String.format("%s-%s-%s", language, country, variant);

                // Duplicates are keyed without the country, so only the first locale met for each
                // language and variant is queried. For example, en-US and en-GB share the key
                // "en-", so only one of them reaches isLanguageAvailable. The stored value still
                // carries the ISO3 country.
                String valueNoCountry = String.format("%s-%s", language, variant);

                if ( !availableLanguages.containsKey(valueNoCountry) )
                {
                    availableLanguages.put(valueNoCountry, true);
                    if ( localeHelper != null ) // need to make sure we don't get a NPE here
                    {

                        boolean isLanguageAvailable = localeHelper.isLanguageAvailable(language, country, variant);

                        if (isLanguageAvailable) {

                            item.addLanguage(value);
                        }
                    }
                }
            } catch(MissingResourceException missing) { /* ignore it */ }
        }

        // Adds one VoiceInfo per ready callback, holding every language that passed the check.
        this.locales.add(item);

        // The controller is shut down before the latch is released; loadLocales then calls
        // releaseHelper again.
        releaseHelper();
        loadLatch.countDown();
    }

    @Override
    public final void onError() {
        // couldn't load the apps
        locales = new ArrayList<>();
        loadLatch.countDown();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadLocales();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        releaseHelper();
        dismissProgress();
    }

    @Override
    protected void onPostExecute(Object localeList) {
        // loaded holds what doInBackground returned; the null check covers a missing result.
        List<VoiceInfo> loaded = (List<VoiceInfo>) localeList;

        // A cancelled task still releases the controller and dismisses the dialog, but it does not
        // report.
        if (!isCancelled()) {

            if ( loaded == null )
            {
                loaded = new ArrayList<VoiceInfo>();
            }
            onLocalesLoaded(loaded);
        }
        releaseHelper();

        dismissProgress();

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A failure to build or show the dialog is swallowed so that loading still proceeds.
        try {

            progressDialog =new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.indeterminate_progress_bar_load_msg));
            // The user cannot cancel the dialog; it goes away only through dismissProgress.
            progressDialog.setCancelable(false);

            progressDialog.show();
        } catch ( RuntimeException rte)
        {
            // ignore
        }
    }
}
