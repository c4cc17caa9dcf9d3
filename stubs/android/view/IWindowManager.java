/*
 * Compile-only stand-in declaration of the phone's IWindowManager, for its hall-IC (flip cover)
 * call getHallICState(), which no SDK has. Robolectric takes android.view.IWindowManager from
 * android-all at run time, so this file only serves the compiler (see README).
 */
package android.view;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWindowManager extends IInterface {
    int getHallICState() throws RemoteException;

    abstract class Stub {
        /**
         * Throws on every call, unlike the generated Stub, which returns a proxy.
         */
        public static IWindowManager asInterface(IBinder obj) {
            throw new UnsupportedOperationException("compile-only stand-in");
        }
    }
}
