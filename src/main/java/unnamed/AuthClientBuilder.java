package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth.zzu;

public final class AuthClientBuilder extends Api.AbstractClientBuilder
{

    /**
     * Builds a zzu client; the options object obj is ignored, only context, looper, settings and
     * both callbacks are passed through.
     */
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object obj, GoogleApiClient.ConnectionCallbacks connectioncallbacks, GoogleApiClient.OnConnectionFailedListener onconnectionfailedlistener)
    {
        return new zzu(context, looper, settings, connectioncallbacks, onconnectionfailedlistener);
    }
}
