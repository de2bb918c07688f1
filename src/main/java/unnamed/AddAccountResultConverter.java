package unnamed;

import com.google.android.gms.auth.account.WorkAccountApi;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.PendingResultUtil;

public final class AddAccountResultConverter implements PendingResultUtil.ResultConverter
{

    /**
     * Unwraps the account from an AddAccountResult; any other Result type throws
     * ClassCastException.
     */
    @Override
    public final Object convert(Result result)
    {
        return ((WorkAccountApi.AddAccountResult)result).getAccount();
    }
}
