// Stand-in for Google Play services' binder proxy base class, which no registry serves: it holds
// the remote binder and the descriptor of the interface it speaks.
package v0;

import android.os.IBinder;
import android.os.IInterface;

public class a_2 implements IInterface {
    private final IBinder remote;
    protected final String descriptor;

    protected a_2(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
