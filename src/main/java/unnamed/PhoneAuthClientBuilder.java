package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth_api_phone.zzi;

public final class PhoneAuthClientBuilder extends Api.AbstractClientBuilder
{
    /**
     * Builds a zzi client from context, looper, settings and both callbacks; the obj options
     * argument is never used.
     */
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object obj, GoogleApiClient.ConnectionCallbacks connectioncallbacks, GoogleApiClient.OnConnectionFailedListener onconnectionfailedlistener)
    {
        return new zzi(context, looper, settings, connectioncallbacks, onconnectionfailedlistener);
    }
}
