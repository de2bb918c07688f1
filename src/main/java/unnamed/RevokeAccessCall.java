package unnamed;

import com.google.android.gms.auth.api.signin.internal.zzh;
import com.google.android.gms.auth.api.signin.internal.zzv;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class RevokeAccessCall extends GoogleSignInBaseCall {
   public RevokeAccessCall(GoogleApiClient apiClient) {
      super(apiClient);
   }

   /**
    * The Status itself is the failure result.
    */
   @Override
   protected final Result createFailedResult(Status status) {
      return status;
   }

   @Override
   protected final void doExecute(Api.AnyClient client) {
      // Calls zzf instead of zze, with zzn() from the same client; RevokeAccessCallback completes
      // the call.
      zzh signInClient = (zzh)client;
      ((zzv)signInClient.getService()).zzf(new RevokeAccessCallback(this), signInClient.zzn());
   }
}
