package unnamed;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents the settings screen opens.
 */
public final class IntentFactory {

    private IntentFactory() {
    }

    /** Opens the address in the browser. */
    public static Intent createViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
