package unnamed;

import com.google.android.gms.auth.api.accounttransfer.AccountTransferClient;
import com.google.android.gms.internal.auth.zzac;
import com.google.android.gms.internal.auth.zzai;

/**
 * Sends the zzai request through client.zzd, passing the inherited field a along with it.
 */
public final class ServiceRequestOp extends AccountTransferClient.c {
   private final zzai request;

   public ServiceRequestOp(zzai request) {
      super((byte)0);
      this.request = request;
   }

   @Override
   protected final void a(zzac client) {
      client.zzd(this.a, this.request);
   }
}
