package unnamed;

import android.util.Base64;

/**
 * Base64 without line breaks (NO_WRAP), so that an encoded value fits on one line of the
 * settings backup and in one preference string.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
