/*
 * A client-side ObjectWrapper over a binder from another process; the constructor passes the
 * binder and the interface descriptor to its superclass.
 */
package dynamic;

import android.os.IBinder;

import com.google.android.gms.internal.common.zza;

/**
 * Binder proxy for a wrapped object in another process.
 */
public final class ObjectWrapperProxy extends zza implements ObjectWrapper {

    ObjectWrapperProxy(IBinder impl) {
        // The same descriptor as ObjectWrapper.Stub.
        super(impl, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
