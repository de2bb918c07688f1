package unnamed;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.zzd;
import com.google.android.gms.auth.api.signin.internal.zzq;
import com.google.android.gms.common.api.Status;

final class SignInResultCallback extends zzd {
   private final SignInWithOptionsCall owner;

   SignInResultCallback(SignInWithOptionsCall owner) {
      this.owner = owner;
   }

   @Override
   public final void zzd(GoogleSignInAccount account, Status status) {
      // Only a non-null account is stored via zzq with the options; the result is set either way,
      // and its account may be null.
      if(account != null) {
         zzq.zze(this.owner.context).zzd(this.owner.options, account);
      }

      this.owner.setResult(new GoogleSignInResult(account, status));
   }
}
