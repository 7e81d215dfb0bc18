package app.ipc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Play services, which no served package holds in this form: its parcel helpers.
 */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    /** A parcelable written after a presence flag: null when the flag is 0. */
    public static <T> T readTyped(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}
