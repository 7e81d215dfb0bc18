/*
 * A binder interface with three remote calls: one fetches the advertising id and two return
 * boolean answers, and each one may throw RemoteException.
 */
package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface
{
    public String getAdvertisingId() throws RemoteException;

    public boolean readStatusFlag() throws RemoteException;

    public boolean isLimitAdTrackingEnabled(boolean flag) throws RemoteException;
}
