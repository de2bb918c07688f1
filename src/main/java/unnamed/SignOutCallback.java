package unnamed;

import com.google.android.gms.auth.api.signin.internal.zzd;
import com.google.android.gms.common.api.Status;

final class SignOutCallback extends zzd {
   private final SignOutCall owner;

   SignOutCallback(SignOutCall owner) {
      this.owner = owner;
   }

   /**
    * Completes the owning SignOutCall with the Status as its result.
    */
   @Override
   public final void zzg(Status status) {
      this.owner.setResult(status);
   }
}
