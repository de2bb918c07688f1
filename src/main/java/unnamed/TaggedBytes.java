/*
 * Raw tag and byte payload of one unparsed field; equality compares the tag and the array
 * contents.
 */
package unnamed;

import java.util.Arrays;

public final class TaggedBytes {
    final int tag;
    public final byte[] data;

    public TaggedBytes(int tag, byte[] data) {
        this.tag = tag;
        this.data = data;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TaggedBytes)) {
            return false;
        }

        TaggedBytes other = (TaggedBytes) obj;
        return tag == other.tag && Arrays.equals(data, other.data);
    }

    @Override
    public final int hashCode() {
        // Example: tag 8 with an empty array gives (527 + 8) * 31 + 1 = 16586.
        return (((17 * 31) + tag) * 31) + Arrays.hashCode(data);
    }
}
