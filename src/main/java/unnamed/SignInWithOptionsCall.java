package unnamed;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.zzh;
import com.google.android.gms.auth.api.signin.internal.zzv;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class SignInWithOptionsCall extends GoogleSignInBaseCall {
   final Context context;
   final GoogleSignInOptions options;

   public SignInWithOptionsCall(GoogleApiClient apiClient, Context context, GoogleSignInOptions options) {
      super(apiClient);
      this.context = context;
      this.options = options;
   }

   /**
    * A failure yields a GoogleSignInResult with no account, carrying only the Status.
    */
   @Override
   protected final Result createFailedResult(Status status) {
      return new GoogleSignInResult(null, status);
   }

   /**
    * client must be a zzh whose service is a zzv; SignInResultCallback later completes this call
    * with the result.
    */
   @Override
   protected final void doExecute(Api.AnyClient client) {
      ((zzv)((zzh)client).getService()).zzd(new SignInResultCallback(this), this.options);
   }
}
