/*
 * Runs fetchEmail on each supplied GmailObserver in turn on a background thread. A
 * RuntimeException from one observer is logged and the loop continues with the next one, and the
 * task result is always Boolean true.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import belvevan.blogspot.com.gmail.GmailObserver;

/**
 * Task that fetches gmail messages asynchronously
 */
public abstract class GmailFetchTask extends AsyncTask {

    private Context context;
    private GmailObserver[] rssFeedFetchers;

    public GmailFetchTask(Context context, GmailObserver[] fetchers) {
        this.context = context;
        this.rssFeedFetchers = fetchers;
    }
    private Boolean fetchAllEmails() {
        // The fetchers array must be non-null; the loop itself is outside the try.
        for(GmailObserver fetcher : rssFeedFetchers) {
            try {
                fetcher.fetchEmail();
            }
            catch(RuntimeException e) {
                Logger.error("doInBackground failed ... ", e);
            }
        }
        return true;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchAllEmails();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}
