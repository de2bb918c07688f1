package unnamed;

import com.google.android.gms.auth.api.accounttransfer.AccountTransferClient;

/**
 * Passes received bytes to the owner; ByteArrayRequestOp passes itself as both owner and pending.
 */
final class ByteArrayCallback extends AccountTransferClient.a<byte[]> {
   private final ByteArrayRequestOp owner;

   ByteArrayCallback(ByteArrayRequestOp owner, AccountTransferClient.b<byte[]> pending) {
      super(pending);
      this.owner = owner;
   }

   @Override
   public final void zzd(byte[] bytes) {
      this.owner.a(bytes);
   }
}
