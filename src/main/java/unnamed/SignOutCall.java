package unnamed;

import com.google.android.gms.auth.api.signin.internal.zzh;
import com.google.android.gms.auth.api.signin.internal.zzv;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class SignOutCall extends GoogleSignInBaseCall {
   public SignOutCall(GoogleApiClient apiClient) {
      super(apiClient);
   }

   /**
    * The failure Status itself serves as the result.
    */
   @Override
   protected final Result createFailedResult(Status status) {
      return status;
   }

   @Override
   protected final void doExecute(Api.AnyClient client) {
      // Passes zzn() from the same client; SignOutCallback completes this call.
      zzh signInClient = (zzh)client;
      ((zzv)signInClient.getService()).zze(new SignOutCallback(this), signInClient.zzn());
   }
}
