/*
 * Lists installed text-to-speech engines and the languages each supports on a background thread,
 * then gives the list to onLocalesLoaded. loadLocales starts one TtsController to fetch the engine
 * map and waits up to 20 seconds. It then starts a controller per engine in turn, waiting up to 30
 * seconds for each to report its languages. Latches let the worker wait for the controllers'
 * callbacks, and each controller is shut down before the next is made. A non-cancelable progress
 * dialog shows meanwhile.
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

/**
 * AsyncTask to load voices
 */
public abstract class VoiceLoader extends AsyncTask {
	TtsController loader = null;
	Map<String, String> engineNames = new HashMap<String, String>();
	List<VoiceInfo> locales = new ArrayList<VoiceInfo>();
    /**
     * Released by the engine-listing controller's onReady or onError, whichever comes first.
     */
    final CountDownLatch loadLatch = new CountDownLatch(1);
    private ProgressDialog dialog;
    private Context context;

    public VoiceLoader(Context context) {
        super();

        this.context = context;
    }

    private List<VoiceInfo> loadLocales() {
		locales = new ArrayList<VoiceInfo>();

		loader = new TtsController(context, new LoaderCallback() {
			@Override
			public final void onFinished() {
			}

			@Override
			public final void onError() {
				loadLatch.countDown();
			}

			@Override
			public final void onReady() {
				// Keys are the engine package names and values their display names, as they are
				// stored below.
				engineNames = loader.getEngines();
                loadLatch.countDown();
			}
		});
        try {
            // A timeout or interrupt is not an error here: engineNames stays as it was, empty when
            // no engine answered, and the loop below then finds nothing to load.
            loadLatch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            ;  // no-op
        }

		cancelLoader();

		for (final String key : engineNames.keySet()) {
			final CountDownLatch latch = new CountDownLatch(1);
			final String localeName = engineNames.get(key);
			loader = new TtsController(context, new LoaderCallback() {
				@Override
				public final void onError() {
					latch.countDown();
				}

				@Override
				public final void onReady() {
					VoiceInfo voice = new VoiceInfo();
					voice.packageName = key;
					voice.displayName = localeName;
					Locale[] locales = Locale.getAvailableLocales();
					// Locales are tested once per language and variant; e.g. en-US and en-GB
					// without a variant lead to one check, for whichever comes first.
					Map<String, Boolean> processedTokens = new HashMap<String, Boolean>();
					for (Locale locale : locales) {
						try {
							final String language = locale.getLanguage();
							// getISO3Country can throw MissingResourceException, which skips just
							// that locale.
							final String country = locale.getISO3Country();
							final String variant = locale.getVariant();
							String id = String.format("%s-%s-%s", language, country, variant);
							String shortId = String.format("%s-%s", language, variant);

							if (!processedTokens.containsKey(shortId)) {
								processedTokens.put(shortId, true);

								// The check uses the two-letter country while the stored id holds
								// the three-letter one.
								if (loader != null && loader.isLanguageAvailable(language, locale.getCountry(), variant)) {
									voice.addLanguage(id);
								}
							}
						} catch (MissingResourceException e1) {
							;//no-op
						}
					}
					// Adds to the task's list, not the local array of the same name.
					VoiceLoader.this.locales.add(voice);
					latch.countDown();
				}

				@Override
				public final void onFinished() {
				}

			}, key);
			try {
				// An engine silent for 30 seconds is given up on; its controller is shut down and
				// the next engine tried.
				latch.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Kept, so the engines left are not waited on.
				Thread.currentThread().interrupt();
			}
			cancelLoader();
		}
		return this.locales;
	}

    private void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                // Nulled so a later call does nothing.
                dialog.cancel();
                dialog = null;
            }
        } catch (RuntimeException e) {
            ;
        }
    }

	/**
	 * Exceptions from shutdown are swallowed; this runs after every wait in loadLocales and again
	 * when the task ends.
	 */
	private void cancelLoader() {
		try {
			if (loader != null)
				loader.shutdown();
		} catch (Exception e) {
		}
	}

	/**
	 * callback that receives the list of loaded voices
	 * @param InfoList
	 */
	public abstract void onLocalesLoaded(List<VoiceInfo> InfoList);

    @Override
    protected Object doInBackground(Object[] params) {
        return loadLocales();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        cancelLoader();

        dismissDialog();
    }

    @Override
    protected void onPostExecute(Object o) {
        List<VoiceInfo> InfoList = (List<VoiceInfo>) o;

        if (!isCancelled()) {
            // A null result is replaced by an empty list, so the callback never receives null.
            onLocalesLoaded((InfoList != null)?InfoList:new ArrayList<VoiceInfo>());
        }

        cancelLoader();

        dismissDialog();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            dialog = new ProgressDialog(context);
            dialog.setMessage(context.getString(R.string.indeterminate_progress_bar_load_msg));
            dialog.setCancelable(false);
            dialog.show();
        } catch (RuntimeException e) {
            ;  // no-op
        }
    }
}
