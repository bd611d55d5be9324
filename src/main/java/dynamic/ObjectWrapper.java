/*
 * Declares a binder interface plus an abstract stub whose constructor passes the interface
 * descriptor to its superclass and whose asInterface turns a raw IBinder into an ObjectWrapper.
 */
package dynamic;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.common.zzb;

/**
 * Binder interface for a wrapped object, resolved locally or through a proxy.
 */
public interface ObjectWrapper extends IInterface {

    abstract class Stub extends zzb implements ObjectWrapper {

        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static ObjectWrapper asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder in this process answers the descriptor with its own object, which is
            // returned without a proxy; a remote or non-matching binder falls through to the
            // proxy.
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (localInterface instanceof ObjectWrapper) {
                return (ObjectWrapper) localInterface;
            }
            return new ObjectWrapperProxy(binder);
        }
    }
}
