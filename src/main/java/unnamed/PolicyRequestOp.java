package unnamed;

import com.google.android.gms.auth.api.accounttransfer.AccountTransferClient;
import com.google.android.gms.internal.auth.zzac;
import com.google.android.gms.internal.auth.zzae;

public final class PolicyRequestOp extends AccountTransferClient.c {
   private final zzae request;

   public PolicyRequestOp(zzae request) {
      super((byte)0);
      this.request = request;
   }

   /**
    * Same pattern as KeyRequestOp: the zzae request goes to client.zzd with field a.
    */
   @Override
   protected final void a(zzac client) {
      client.zzd(this.a, this.request);
   }
}
