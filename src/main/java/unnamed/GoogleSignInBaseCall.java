package unnamed;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.zzh;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;

/**
 * Base for the sign-in calls; each one is bound to Auth.GOOGLE_SIGN_IN_API and a zzh client.
 */
abstract class GoogleSignInBaseCall<R extends Result> extends BaseImplementation.ApiMethodImpl<R, zzh> {
   public GoogleSignInBaseCall(GoogleApiClient apiClient) {
      super(Auth.GOOGLE_SIGN_IN_API, apiClient);
   }
}
