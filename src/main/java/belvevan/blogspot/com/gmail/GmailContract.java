package belvevan.blogspot.com.gmail;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;

/**
 * The Gmail app's label provider: its labels change when mail arrives.
 */
public final class GmailContract {

    public static final String AUTHORITY = "com.google.android.gm";

    private static final String PERMISSION = "com.google.android.gm.permission.READ_CONTENT_PROVIDER";

    private GmailContract() {
    }

    /** True when the Gmail app serves its labels and this app may read them. */
    public static boolean canReadLabels(Context context) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo provider = pm.resolveContentProvider(AUTHORITY, 0);
        return provider != null
                && pm.checkPermission(PERMISSION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static final class Labels {
        /** The labels of one account. */
        public static Uri getLabelsUri(String account) {
            return Uri.parse("content://" + AUTHORITY + "/" + account + "/labels");
        }
    }
}
