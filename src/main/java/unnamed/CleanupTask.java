/*
 * Background task that disconnects each XmppClient passed to execute, logging its account first. A
 * failure on one client is ignored, and the remaining clients are still disconnected.
 */
package unnamed;

import android.os.AsyncTask;

public final class CleanupTask extends AsyncTask {
    final GtalkConnector connector;

    public CleanupTask(GtalkConnector gtalkConnector) {
        this.connector = gtalkConnector;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        XmppClient[] xmppClientArr = (XmppClient[]) objArr;
        for (XmppClient xmppClient : xmppClientArr) {
            try {
                Logger.info("Cleaning up GtalkXmpClient for " + xmppClient.account);
                xmppClient.disconnect2();
            } catch (Exception e) {
            }
        }
        return null;
    }
}
