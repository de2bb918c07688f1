package unnamed;

import com.google.android.gms.auth.api.accounttransfer.AccountTransferClient;
import com.google.android.gms.auth.api.accounttransfer.DeviceMetaData;

final class DeviceMetaDataCallback extends AccountTransferClient.a<DeviceMetaData> {
   private final DeviceMetaDataRequestOp owner;

   DeviceMetaDataCallback(DeviceMetaDataRequestOp owner, AccountTransferClient.b<DeviceMetaData> pending) {
      super(pending);
      this.owner = owner;
   }

   /**
    * Hands the received DeviceMetaData to the owning operation's a method, unchanged and with no
    * null check.
    */
   @Override
   public final void zzd(DeviceMetaData data) {
      this.owner.a(data);
   }
}
