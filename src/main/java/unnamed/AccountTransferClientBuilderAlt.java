package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.accounttransfer.zzq;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth.zzx;

/**
 * Builds the same zzx client as AccountTransferClientBuilder; obj must be a zzq or null, any other
 * type throws ClassCastException.
 */
public final class AccountTransferClientBuilderAlt extends Api.AbstractClientBuilder
{
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object obj, GoogleApiClient.ConnectionCallbacks connectioncallbacks, GoogleApiClient.OnConnectionFailedListener onconnectionfailedlistener)
    {
        zzq options = (zzq)obj;
        return new zzx(context, looper, settings, options, connectioncallbacks, onconnectionfailedlistener);
    }
}
