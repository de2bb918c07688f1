package unnamed;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public final class ScreenState {

    /**
     * Returns true if the keyguard locked screen is disabled and the device is
     * in an on state.
     *
     */
    public static boolean isScreenOnAndUnlocked(final Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Both must hold: restricted input mode means the keyguard is showing, and isScreenOn
        // reports an interactive display.
        return !keyguardManager.inKeyguardRestrictedInputMode() && powerManager.isScreenOn();
    }
}
