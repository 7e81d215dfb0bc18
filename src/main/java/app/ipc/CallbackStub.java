/*
 * Binder stub that receives sign-in callbacks from another process, checks the interface
 * descriptor and unpacks each call's parcelables. Only the sign-in response is handed on, to its
 * client's handler. The concrete subclass must also implement SignInCallbacks, and the response
 * path further needs it to be SignInClientCallbacks.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import apiclient.SignInClientCallbacks;
import apiclient.SignInResponseTask;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import playservices.ConnectionOutcome;

import signin.ConnectionDetails;
import signin.SignInCallbacks;
import signin.SignInReply;
import signin.SignInResponse;

public class CallbackStub extends Binder implements IInterface {

    /**
     * Registers this object as the local interface for the descriptor, so queryLocalInterface in
     * the same process returns it directly.
     */
    public CallbackStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above the user range go to Binder's own handling first. User codes must carry the
        // matching interface token, or enforceInterface throws.
        if (code > 0x00FFFFFF) {
            if (super.onTransact(code, data, reply, flags))
                return true;
        }
        else
            data.enforceInterface(getInterfaceDescriptor());
        SignInCallbacks stub = (SignInCallbacks) this;
        switch (code) {
            case 3: {
                ParcelUtils.readTyped(data, ConnectionOutcome.CREATOR);
                ParcelUtils.readTyped(data, ConnectionDetails.CREATOR);
                break;
            }
            case 4: {
                ParcelUtils.readTyped(data, Status.CREATOR);
                break;
            }
            case 6: {
                ParcelUtils.readTyped(data, Status.CREATOR);
                break;
            }
            case 7: {
                ParcelUtils.readTyped(data, Status.CREATOR);
                ParcelUtils.readTyped(data, GoogleSignInAccount.CREATOR);
                break;
            }
            case 8: {
                SignInResponse response = ParcelUtils.readTyped(data, SignInResponse.CREATOR);
                SignInClientCallbacks client = (SignInClientCallbacks) stub;
                // Posting moves the response handling onto the handler's thread instead of the
                // binder thread that delivered the call.
                client.handler.post(new SignInResponseTask(client, response));
                break;
            }
            case 9: {
                ParcelUtils.readTyped(data, SignInReply.CREATOR);
                break;
            }
            default:
                // Unknown codes return false without writing a reply, which tells the caller the
                // transaction was not handled.
                return false;
        }
        reply.writeNoException();
        return true;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
