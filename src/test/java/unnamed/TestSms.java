package unnamed;

import android.os.Binder;
import android.os.IBinder;

import com.android.internal.telephony.ISms;

import org.robolectric.shadows.ShadowServiceManager;

/** The phone's SMS service for tests, answering as a default one: enough for SmsManager to split and send. */
final class TestSms {

    private TestSms() {
    }

    static void install() {
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            private final Binder binder = new Binder();

            {
                binder.attachInterface(this, "com.android.internal.telephony.ISms");
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        });
    }
}
