package playservices;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Play services, which no served package holds in this form: the result of a connection attempt.
 */
public class ConnectionOutcome {
    public static final Parcelable.Creator<ConnectionOutcome> CREATOR = new Parcelable.Creator<ConnectionOutcome>() {
        @Override
        public ConnectionOutcome createFromParcel(Parcel source) {
            return new ConnectionOutcome();
        }

        @Override
        public ConnectionOutcome[] newArray(int size) {
            return new ConnectionOutcome[size];
        }
    };
}
