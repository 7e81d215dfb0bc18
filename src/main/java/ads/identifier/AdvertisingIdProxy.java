/*
 * A client-side proxy that turns each interface call into a binder transaction. Each call writes
 * the service interface token into a fresh parcel and sends it with a fixed transaction code
 * through transactAndReadException. It then reads a single int or string from the reply and
 * recycles the reply.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy implements AdvertisingIdInterface {
    public final IBinder binder;

    public AdvertisingIdProxy(IBinder paramIBinder) {
        this.binder = paramIBinder;
    }

    public final Parcel obtainParcelWithToken() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
        return parcel;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    // Sends the request and returns the reply; the request parcel is always recycled.
    public final Parcel transactAndReadException(int paramInt, Parcel paramParcel) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            this.binder.transact(paramInt, paramParcel, parcel, 0);
            // readException rethrows any exception the remote side wrote into the reply before a
            // result is read.
            parcel.readException();
        } catch (RuntimeException exception) {
            // The reply is recycled here only on failure; on success the caller reads from it and
            // must recycle it.
            parcel.recycle();
            throw exception;
        } finally {
            paramParcel.recycle();
        }
        return parcel;
    }

    @Override
    public final boolean readStatusFlag() throws RemoteException {
        Parcel parcel = obtainParcelWithToken();
        parcel = transactAndReadException(6, parcel);
        // Any non-zero int in the reply counts as true.
        boolean bool = parcel.readInt() != 0;
        parcel.recycle();
        return bool;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled(boolean flag) throws RemoteException {
        Parcel parcel = obtainParcelWithToken();
        // The request always carries 1, whatever the argument.
        parcel.writeInt(1);
        parcel = transactAndReadException(2, parcel);
        boolean bool = parcel.readInt() != 0;
        parcel.recycle();
        return bool;
    }

    @Override
    public final String getAdvertisingId() throws RemoteException {
        Parcel parcel = transactAndReadException(1, obtainParcelWithToken());
        String str = parcel.readString();
        parcel.recycle();
        return str;
    }
}
