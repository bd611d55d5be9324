package flags;

import android.os.IBinder;

import v0.a_2;

/**
 * Binder proxy for the flag provider interface.
 */
public final class FlagProviderProxy extends a_2 implements FlagProvider {

    FlagProviderProxy(IBinder impl) {
        // This descriptor must match the one declared by the provider's binder implementation.
        super(impl, "com.google.android.gms.flags.IFlagProvider");
    }

}
