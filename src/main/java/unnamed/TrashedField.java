package unnamed;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.drive.metadata.internal.zzb;

import java.util.Collection;

/**
 * Metadata field telling whether a file is trashed.
 */
public final class TrashedField extends zzb {

    public TrashedField(String fieldName, Collection queryableTags, Collection writableTags) {
        super(fieldName, queryableTags, writableTags, 7000000);
    }

    @Override
    protected final Object zzc(DataHolder dataHolder, int row, int column) {
        // Delegates so both read paths use the same trashed rule.
        return zze(dataHolder, row, column);
    }

    @Override
    protected final Boolean zze(DataHolder dataHolder, int row, int column) {
        // Only the stored integer 2 reads as trashed. Any other value, including 1, gives false.
        return dataHolder.getInteger("trashed", row, column) == 2;
    }

}
