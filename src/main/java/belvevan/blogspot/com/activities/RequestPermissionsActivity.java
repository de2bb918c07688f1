package belvevan.blogspot.com.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

/**
 * Asks for the permissions in extra "permissions" and then takes away the notification (extra
 * "nId", tagged with the joined permissions) that sent the user here.
 */
public class RequestPermissionsActivity extends Activity {

    private static final int REQUEST_CODE = 121;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String[] asked = getIntent().getStringArrayExtra("permissions");
        NotificationManagerCompat.from(this).cancel(TextUtils.join(",", asked), getIntent().getIntExtra("nId", -1));
        finish();
    }
}
