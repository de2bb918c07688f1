package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * One part of an MMS message: its headers (CONTENT_TYPE, 145, as bytes) and its data.
 */
public final class PduPart {

    /** The header field of the part's content type. */
    public static final int CONTENT_TYPE = 145;

    public final Map<Integer, Object> headers = new HashMap<Integer, Object>();

    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
