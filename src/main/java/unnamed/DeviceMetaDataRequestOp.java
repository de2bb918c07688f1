package unnamed;

import com.google.android.gms.auth.api.accounttransfer.AccountTransferClient;
import com.google.android.gms.auth.api.accounttransfer.DeviceMetaData;
import com.google.android.gms.internal.auth.zzac;
import com.google.android.gms.internal.auth.zzy;

public final class DeviceMetaDataRequestOp extends AccountTransferClient.b<DeviceMetaData> {
   private final zzy request;

   public DeviceMetaDataRequestOp(zzy request) {
      super((byte)0);
      this.request = request;
   }

   /**
    * Sends the zzy request; the callback gets this operation as both owner and pending and returns
    * DeviceMetaData to it.
    */
   @Override
   protected final void a(zzac client) {
      client.zzd(new DeviceMetaDataCallback(this, this), this.request);
   }
}
