package unnamed;

import com.google.android.gms.auth.api.signin.internal.zzd;
import com.google.android.gms.common.api.Status;

final class RevokeAccessCallback extends zzd {
   private final RevokeAccessCall owner;

   RevokeAccessCallback(RevokeAccessCall owner) {
      this.owner = owner;
   }

   /**
    * Completes the owning RevokeAccessCall using the received Status as its result.
    */
   @Override
   public final void zzh(Status status) {
      this.owner.setResult(status);
   }
}
