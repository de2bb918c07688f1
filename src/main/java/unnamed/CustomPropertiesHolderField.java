/*
 * Metadata extra holder registered under the key "customPropertiesExtraHolder". zzb passes each
 * DataHolder it receives to zzia.zzd and adds nothing of its own.
 */
package unnamed;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.drive.metadata.internal.zzg;
import com.google.android.gms.internal.drive.zzia;

/**
 * Metadata extra holder for the custom properties of a file.
 */
public final class CustomPropertiesHolderField implements zzg {

    public CustomPropertiesHolderField() {}

    @Override
    public final String zzav() {
        return "customPropertiesExtraHolder";
    }

    @Override
    public final void zzb(DataHolder dataHolder) {
        zzia.zzd(dataHolder);
    }

}
