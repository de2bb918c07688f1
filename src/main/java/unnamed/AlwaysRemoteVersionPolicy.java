/*
 * Chooses between the local and remote copies of a dynamite module. It reads both versions through
 * IVersions and records them, plus a selection code, in a SelectionResult.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

/**
 * Always asks for the remote version and picks the remote module whenever it is at least as new as the local one.
 */
public final class AlwaysRemoteVersionPolicy implements DynamiteModule.VersionPolicy {
    @Override
    public final DynamiteModule.VersionPolicy.SelectionResult selectModule(Context context, String name, DynamiteModule.VersionPolicy.IVersions iversions) {
        DynamiteModule.VersionPolicy.SelectionResult selectionResult = new DynamiteModule.VersionPolicy.SelectionResult();
        int localVersion = iversions.getLocalVersion(context, name);
        selectionResult.localVersion = localVersion;
        // The remote lookup always passes true here, whatever the local version is.
        int remoteVersion = iversions.getRemoteVersion(context, name, true);
        selectionResult.remoteVersion = remoteVersion;
        // Default selection of -1; in DynamiteModule this means the local copy.
        int selection = -1;
        // Neither copy is present, so selection 0 means no module.
        if (localVersion == 0 && remoteVersion == 0) {
            selectionResult.selection = 0;
        } else {
            int remote = selectionResult.remoteVersion;
            int local = selectionResult.localVersion;
            // Ties go to the remote copy: local 3 and remote 3 gives 1. Local 5 and remote 2 keeps
            // the -1 default.
            if (remote >= local) {
                selection = 1;
            }
            selectionResult.selection = selection;
        }
        return selectionResult;
    }
}
