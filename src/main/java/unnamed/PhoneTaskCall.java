/*
 * Concrete phone call that calls the service's zza with a PhoneTaskCallback bound to itself.
 */
package unnamed;

import com.google.android.gms.internal.auth_api_phone.zze;

public final class PhoneTaskCall extends PhoneTaskApiCall {
    public PhoneTaskCall() {
        super((byte) 0);
    }

    @Override
    protected final void callService(zze service) {
        service.zza(new PhoneTaskCallback(this));
    }
}
