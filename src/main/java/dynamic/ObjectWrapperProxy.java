package dynamic;

import android.os.IBinder;

import v0.a_2;

/**
 * Binder proxy for a wrapped object in another process.
 */
public final class ObjectWrapperProxy extends a_2 implements ObjectWrapper {

    ObjectWrapperProxy(IBinder impl) {
        // The same descriptor as ObjectWrapper.Stub.
        super(impl, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
