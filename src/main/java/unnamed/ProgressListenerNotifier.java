/*
 * Turns download progress into ListenerHolder notifications. Each onProgress call wraps its two
 * byte counts in a new ProgressNotification and asks the holder to deliver it to the registered
 * listener.
 */
package unnamed;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.drive.DriveFile;

public final class ProgressListenerNotifier implements DriveFile.DownloadProgressListener
{
    private final ListenerHolder<DriveFile.DownloadProgressListener> holder;

    public ProgressListenerNotifier(ListenerHolder<DriveFile.DownloadProgressListener> holder)
    {
        this.holder = holder;
    }

    @Override
    public final void onProgress(long bytesDownloaded, long bytesExpected)
    {
        // A fresh notification per call means each update keeps its own pair of counts.
        ProgressNotification notification = new ProgressNotification(bytesDownloaded, bytesExpected);
        holder.notifyListener(notification);
    }
}
