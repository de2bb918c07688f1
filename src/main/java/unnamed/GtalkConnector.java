/*
 * Holds the Android context and the current account client that AccountRefresher reads.
 */
package unnamed;

import android.content.Context;

public final class GtalkConnector {
    public GtalkAccountHandler client;
    public Context context;

    public GtalkConnector(Context context) {
        this.context = context;
    }
}
