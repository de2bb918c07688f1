/*
 * Metadata field that can be written but not read: zzc throws IllegalStateException for any row
 * and column. The constructor passes its name and tag sets to zzm along with 4400000.
 */
package unnamed;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.drive.metadata.internal.zzm;

import java.util.Collection;

/**
 * Special Metadata field for setting the thumbnail image of a file.
 */
public final class ThumbnailField extends zzm {

    public ThumbnailField(String fieldName, Collection queryableTags, Collection writableTags) {
        super(fieldName, queryableTags, writableTags, 4400000);
    }

    @Override
    protected final Object zzc(DataHolder dataHolder, int row, int column) {
        throw new IllegalStateException("Thumbnail field is write only");
    }

}
