/*
 * Sends one ProxyRequest to the proxy service. ProxyResponseCallback turns the reply into this
 * call's result.
 */
package unnamed;

import com.google.android.gms.auth.api.proxy.ProxyRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.internal.auth.zzbk;

public final class ProxyRequestCall extends ProxyApiCall {
    private final ProxyRequest request;

    public ProxyRequestCall(GoogleApiClient googleApiClient, ProxyRequest proxyRequest) {
        super(googleApiClient);
        this.request = proxyRequest;
    }

    @Override
    protected final void callProxyService(zzbk service) {
        // The callback is bound to this call so that the reply can complete it.
        service.zzd(new ProxyResponseCallback(this), this.request);
    }
}
