package belvevan.blogspot.com;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SmsItem's CREATOR: rebuilds an item from the bundle that SmsItem.writeToParcel wrote.
 */
public final class SmsItemCreator implements Parcelable.Creator<SmsItem> {

    @Override
    public SmsItem createFromParcel(Parcel in) {
        return new SmsItem(in, (byte) 0);
    }

    @Override
    public SmsItem[] newArray(int size) {
        return new SmsItem[size];
    }
}
