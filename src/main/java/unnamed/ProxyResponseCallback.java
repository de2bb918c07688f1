/*
 * Hands the service's ProxyResponse to the owning ProxyRequestCall as a success result, without
 * inspecting the response.
 */
package unnamed;

import com.google.android.gms.auth.api.proxy.ProxyResponse;
import com.google.android.gms.internal.auth.zzbg;

final class ProxyResponseCallback extends zzbg {
    private final ProxyRequestCall receiver;

    ProxyResponseCallback(ProxyRequestCall proxyRequestCall) {
        this.receiver = proxyRequestCall;
    }

    @Override
    public final void zzd(ProxyResponse proxyResponse) {
        this.receiver.setResult(new ProxyResultImpl(proxyResponse));
    }
}
