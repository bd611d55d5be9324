package flags;

import android.os.IBinder;

import com.google.android.gms.internal.common.zza;

/**
 * Binder proxy for the flag provider interface.
 */
public final class FlagProviderProxy extends zza implements FlagProvider {

    FlagProviderProxy(IBinder impl) {
        // This descriptor must match the one declared by the provider's binder implementation.
        super(impl, "com.google.android.gms.flags.IFlagProvider");
    }

}
