/*
 * Holds one pair of progress counts and replays them to the listener object that the
 * ListenerHolder passes in.
 */
package unnamed;

import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.drive.DriveFile;

final class ProgressNotification implements ListenerHolder.Notifier
{
    private final long bytesDownloaded;
    private final long bytesExpected;

    ProgressNotification(long bytesDownloaded, long bytesExpected)
    {
        this.bytesDownloaded = bytesDownloaded;
        this.bytesExpected = bytesExpected;
    }

    /**
     * The cast requires the holder to hold a DownloadProgressListener, and the counts are passed
     * on unchanged.
     */
    @Override
    public final void notifyListener(Object o)
    {
        ((DriveFile.DownloadProgressListener) o).onProgress(bytesDownloaded, bytesExpected);
    }

    /**
     * A failed delivery is ignored, so that update is simply lost.
     */
    @Override
    public final void onNotifyListenerFailed()
    {
    }
}
