/*
 * Delivers opened file contents to an OpenFileCallback by wrapping the response's zzeq in a zzbi.
 * It then cancels the open-file registration through the owner's client and token.
 */
package unnamed;

import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.internal.drive.zzbi;
import com.google.android.gms.internal.drive.zzfb;

final class ContentsCallbackInvoker implements CallbackInvoker {
    private final OpenFileResultHandler owner;
    private final zzfb contents;

    ContentsCallbackInvoker(OpenFileResultHandler owner, zzfb contents) {
        this.owner = owner;
        this.contents = contents;
    }

    @Override
    public final void invoke(Object notifier) {
        OpenFileResultHandler owner = this.owner;
        zzfb contents = this.contents;
        ((OpenFileCallback) notifier).onContents(new zzbi(contents.zzeq));
        // Cancelling after delivery ends the registration once contents arrive.
        owner.client.cancelOpenFileCallback(owner.token);
    }
}
