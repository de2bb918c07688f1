package unnamed;

/**
 * Salt of the obfuscated preferences (CallerPrefs' fallback and first rotating secret).
 */
public final class DefaultSecret {

    public static final byte[] SECRET = {
            77, 52, 113, 90, 33, 104, 87, 49, 101, 68, 56, 107, 76, 115, 50, 82, 121, 84, 54, 106
    };

    private DefaultSecret() {
    }
}
