package unnamed;

import com.google.android.gms.auth.api.accounttransfer.AccountTransferClient;
import com.google.android.gms.internal.auth.zzac;
import com.google.android.gms.internal.auth.zzag;

public final class ByteArrayRequestOp extends AccountTransferClient.b<byte[]> {
   private final zzag request;

   public ByteArrayRequestOp(zzag request) {
      super((byte)0);
      this.request = request;
   }

   /**
    * Sends the zzag request with a callback that hands the returned bytes back to this operation.
    */
   @Override
   protected final void a(zzac client) {
      client.zzd(new ByteArrayCallback(this, this), this.request);
   }
}
