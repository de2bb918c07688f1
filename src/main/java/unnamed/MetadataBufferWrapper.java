/*
 * Holds a MetadataBuffer as a zzn; EventHandler builds one for each non-null query result.
 */
package unnamed;

import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.events.zzn;

final class MetadataBufferWrapper implements zzn {
    private final MetadataBuffer buffer;

    MetadataBufferWrapper(MetadataBuffer buffer) {
        this.buffer = buffer;
    }
}
