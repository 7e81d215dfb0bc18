package signin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Play services, which no served package holds in this form: the details of a sign-in connection.
 */
public class ConnectionDetails {
    public static final Parcelable.Creator<ConnectionDetails> CREATOR = new Parcelable.Creator<ConnectionDetails>() {
        @Override
        public ConnectionDetails createFromParcel(Parcel source) {
            return new ConnectionDetails();
        }

        @Override
        public ConnectionDetails[] newArray(int size) {
            return new ConnectionDetails[size];
        }
    };
}
