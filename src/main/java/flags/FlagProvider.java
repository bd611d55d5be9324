package flags;

import android.os.IInterface;

/**
 * Binder interface of the flag provider.
 */
public interface FlagProvider extends IInterface {
}
