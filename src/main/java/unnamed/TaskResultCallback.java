package unnamed;

import com.google.android.gms.auth.api.accounttransfer.AccountTransferClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.auth.zzv;

/**
 * Routes a failure Status to callback.a(Status) and success (zzi) to callback.a with a null Void.
 */
public final class TaskResultCallback extends zzv {
   private final AccountTransferClient.c callback;

   public TaskResultCallback(AccountTransferClient.c callback) {
      this.callback = callback;
   }

   @Override
   public final void onFailure(Status status) {
      this.callback.a(status);
   }

   @Override
   public final void zzi() {
      this.callback.a((Void) null);
   }
}
