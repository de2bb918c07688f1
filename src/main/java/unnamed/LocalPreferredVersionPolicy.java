/*
 * Picks the local or remote copy of a dynamite module. It records both versions and a selection
 * code in a SelectionResult.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

/**
 * Only forces a remote version lookup when no local module is present.
 */
public final class LocalPreferredVersionPolicy implements DynamiteModule.VersionPolicy {
    @Override
    public final DynamiteModule.VersionPolicy.SelectionResult selectModule(Context context, String str, DynamiteModule.VersionPolicy.IVersions iVersions) {
        DynamiteModule.VersionPolicy.SelectionResult selectionResult = new DynamiteModule.VersionPolicy.SelectionResult();
        int localVersion = iVersions.getLocalVersion(context, str);
        selectionResult.localVersion = localVersion;
        // The third getRemoteVersion argument is false when a local version exists and true when
        // the local version is 0.
        if (localVersion != 0) {
            selectionResult.remoteVersion = iVersions.getRemoteVersion(context, str, false);
        } else {
            selectionResult.remoteVersion = iVersions.getRemoteVersion(context, str, true);
        }
        int local = selectionResult.localVersion;
        // Selection is 0 when both versions are 0. It is 1 when remote is at least local: local 4
        // and remote 4 gives 1, and local 0 with remote 2 gives 1. Otherwise it is -1, as with
        // local 4 and remote 2.
        if (local == 0 && selectionResult.remoteVersion == 0) {
            selectionResult.selection = 0;
        } else if (selectionResult.remoteVersion >= local) {
            selectionResult.selection = 1;
        } else {
            selectionResult.selection = -1;
        }
        return selectionResult;
    }
}
