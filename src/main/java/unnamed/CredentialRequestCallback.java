/*
 * Turns the service's replies into a zzan result on the owning CredentialRequestCall.
 */
package unnamed;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.auth.zzam;
import com.google.android.gms.internal.auth.zzan;

final class CredentialRequestCallback extends zzam {
    private final CredentialRequestCall receiver;

    CredentialRequestCallback(CredentialRequestCall credentialRequestCall) {
        this.receiver = credentialRequestCall;
    }

    /**
     * Reply that carries a credential: the result pairs the status with it.
     */
    @Override
    public final void zzd(Status status, Credential credential) {
        this.receiver.setResult(new zzan(status, credential));
    }

    /**
     * Status-only reply: built the same way as the call's failed result.
     */
    @Override
    public final void zze(Status status) {
        this.receiver.setResult(zzan.zzf(status));
    }
}
