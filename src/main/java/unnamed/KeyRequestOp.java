package unnamed;

import com.google.android.gms.auth.api.accounttransfer.AccountTransferClient;
import com.google.android.gms.internal.auth.zzac;
import com.google.android.gms.internal.auth.zzak;

public final class KeyRequestOp extends AccountTransferClient.c {
   private final zzak request;

   public KeyRequestOp(zzak request) {
      super((byte)0);
      this.request = request;
   }

   /**
    * Sends the zzak request through client.zzd together with the inherited field a.
    */
   @Override
   protected final void a(zzac client) {
      client.zzd(this.a, this.request);
   }
}
