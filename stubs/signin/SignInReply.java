package signin;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Play services, which no served package holds in this form: the sign-in service's reply.
 */
public class SignInReply {
    public static final Parcelable.Creator<SignInReply> CREATOR = new Parcelable.Creator<SignInReply>() {
        @Override
        public SignInReply createFromParcel(Parcel source) {
            return new SignInReply();
        }

        @Override
        public SignInReply[] newArray(int size) {
            return new SignInReply[size];
        }
    };
}
