/*
 * Proxy result in one of two shapes: a response with RESULT_SUCCESS, or a status alone.
 */
package unnamed;

import com.google.android.gms.auth.api.proxy.ProxyApi;
import com.google.android.gms.auth.api.proxy.ProxyResponse;
import com.google.android.gms.common.api.Status;

final class ProxyResultImpl implements ProxyApi.ProxyResult {
    private ProxyResponse response;
    private Status status;

    /**
     * The status is always success here, whatever the response contains.
     */
    public ProxyResultImpl(ProxyResponse proxyResponse) {
        this.response = proxyResponse;
        this.status = Status.RESULT_SUCCESS;
    }

    /**
     * Failure constructor: the response stays null, so check getStatus before getResponse.
     */
    public ProxyResultImpl(Status status) {
        this.status = status;
    }

    @Override // com.google.android.gms.auth.api.proxy.ProxyApi.ProxyResult
    public final ProxyResponse getResponse() {
        return this.response;
    }

    @Override // com.google.android.gms.common.api.Result
    public final Status getStatus() {
        return this.status;
    }
}
