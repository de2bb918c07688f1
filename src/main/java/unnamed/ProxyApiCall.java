/*
 * Base for calls on zzf.API. doExecute casts the client to zzbh and its service to zzbk for the
 * subclass. Failures become a ProxyResultImpl that carries the status and no response.
 */
package unnamed;

import com.google.android.gms.auth.api.zzf;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.internal.auth.zzbh;
import com.google.android.gms.internal.auth.zzbk;

abstract class ProxyApiCall extends BaseImplementation.ApiMethodImpl {
    public ProxyApiCall(GoogleApiClient googleApiClient) {
        super(zzf.API, googleApiClient);
    }

    /**
     * Subclasses send their request here, with a callback that sets this call's result.
     */
    protected abstract void callProxyService(zzbk service);

    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected Result createFailedResult(Status status) {
        return new ProxyResultImpl(status);
    }

    @Override // com.google.android.gms.common.api.internal.BaseImplementation.ApiMethodImpl
    protected void doExecute(Api.AnyClient anyClient) {
        // The cast throws ClassCastException if the connected client is of another type.
        zzbh proxyClient = (zzbh) anyClient;
        proxyClient.getContext();
        callProxyService((zzbk) proxyClient.getService());
    }
}
