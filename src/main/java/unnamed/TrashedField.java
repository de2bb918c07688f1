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
        // Any stored value but 0 reads as trashed: 1 for a file trashed itself, 2 for one in a
        // trashed folder.
        return dataHolder.getInteger("trashed", row, column) != 0;
    }

}
