/*
 * Runnable that, while the connector has a client, asks that client to retry each Google account
 * on the device whose "enabled-gtalk-oauth-" preference for the trimmed name is true, passing 5 to
 * retryAccount. Any exception silently ends the pass.
 */
package unnamed;

import android.content.SharedPreferences;

public final class AccountRefresher implements Runnable {
    final GtalkConnector connector;

    public AccountRefresher(GtalkConnector gtalkConnector) {
        this.connector = gtalkConnector;
    }

    public final void run() {
        if (this.connector.client != null) {
            try {
                String[] googleAccountNames = ContactLookup.getGoogleAccountNames(this.connector.context);
                SharedPreferences preferences = CallerPrefs.getPreferences(this.connector.context);
                for (String str : googleAccountNames) {
                    // The client is read again for each account, so if it becomes null during the
                    // loop the remaining retries are skipped.
                    if (preferences.getBoolean("enabled-gtalk-oauth-" + str.trim(), false) && this.connector.client != null) {
                        this.connector.client.retryAccount(str, 5);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
