/*
 * Loads, on this handler's looper, the text-to-speech engines installed on the device and the
 * locales each one reports as available, then passes the collected list to the subclass through
 * onLocalesLoaded. Message 1 creates a controller. When that controller is ready, its callback
 * stores the engine map in engineNames and posts message 2. Message 2 walks that map and starts
 * one controller per engine. For each engine it blocks up to 20 seconds on a latch until the
 * callback has added a VoiceInfo. localeHelper is reused for every controller in turn and shut
 * down after each one.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class LocaleLoadHandler extends Handler
{
    /**
     * Maps each engine's package name to its display name. Message 1's callback fills it and
     * message 2 reads it, so sending message 2 first reports an empty list.
     */
    Map<String, String> engineNames = new HashMap<String, String>();
    /**
     * Grows by one VoiceInfo per engine whose controller reached onReady. Engines that error or
     * time out add nothing.
     */
    List<VoiceInfo> localeList = new ArrayList<VoiceInfo>();

    /**
     * Holds only the most recently created controller. closeHelper shuts down whichever controller
     * this field points to at that moment.
     */
    TtsController localeHelper = null;

    private Context context;

    public abstract void onLocalesLoaded(List<VoiceInfo> locales);




    public LocaleLoadHandler(Context context, Looper looper)
    {
        super(looper);
        this.context = context;

    }


    /**
     * Swallows any exception so that a failing shutdown cannot stop the loading sequence. The
     * field keeps its reference afterward.
     */
    private void closeHelper()
    {
        try
        {
            if ( localeHelper != null )
            {
                localeHelper.shutdown();
            }
        } catch(Exception ignore) {

        }
    }



    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        switch (msg.what) {

            // load the 'apps' that support text to speech
            case 1:
                // Captured so the anonymous callback can post message 2 back to this handler.
                final Handler handler = this;

                localeHelper = new TtsController(context, new LoaderCallback(){

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onReady() {
                        // The engine map is copied out before closeHelper shuts this controller
                        // down.
                        engineNames = localeHelper.getEngines();
                        closeHelper();

                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onError() {
                        // couldn't load the apps
                        localeList = new ArrayList<>();
                        closeHelper();
                        // onError reports an empty list right away; case 2 is never sent.
                        onLocalesLoaded(localeList);
                    }
                });
                break;

            case 2:

                // load the locales for each app that we found above
                for(final String apk : engineNames.keySet())
                {
                    // A fresh latch for each engine. onReady and onError each release it, and the
                    // await below gives up after 20 seconds so a silent engine cannot hold the
                    // loop indefinitely.
                    final CountDownLatch latch = new CountDownLatch(1);

                    final String displayName = engineNames.get(apk);

                    localeHelper = new TtsController(context, new LoaderCallback(){

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onReady() {

                            VoiceInfo item  = new VoiceInfo();

                            item.packageName = apk;
                            item.displayName = displayName;


                            Locale[] locales = Locale.getAvailableLocales();
                            // Deduplicates locales by a language-country-variant key so each key
                            // is queried once. For example, language en, ISO3 country USA and an
                            // empty variant give "en-USA-".
                            Map<String, Boolean> availableLanguages = new HashMap<String, Boolean>();

                            for (Locale locale : locales) {

                                String language = "";
                                String country = "";
                                try {
                                    language = locale.getLanguage();

                                    // getISO3Country throws MissingResourceException when no
                                    // three-letter code exists, and the catch below then skips
                                    // that locale.
                                    country = locale.getISO3Country();
                                    String variant = locale.getVariant();
                                    String value = String.format("%s-%s-%s", language, country, variant);

                                    if ( !availableLanguages.containsKey(value) )
                                    {
                                        availableLanguages.put(value, true);
                                        if ( localeHelper != null ) // need to make sure we don't get a NPE here
                                        {

                                            boolean isLanguageAvailable = localeHelper.isLocaleAvailable(locale);

                                            if (isLanguageAvailable) {

                                                item.addLanguage(value);
                                            }
                                        }
                                    }
                                } catch(MissingResourceException missing) { /* ignore it */ }
                            }

                            localeList.add(item);

                            latch.countDown();
                        }

                        @Override
                        public void onError() {
                            // no luck!

                            latch.countDown();
                        }
                    }, apk);

                    try {
                        // The boolean result is ignored, so a timeout and a normal release are
                        // handled alike. An interrupt also falls through to closeHelper.
                        latch.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // ignore interrupted exceptions
                    }

                    closeHelper();
                }

                // Called after every engine has been tried, including those that timed out.
                onLocalesLoaded(localeList);
                break;
        }
    }

}
