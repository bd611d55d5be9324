// Stand-in for Google Play services' binder stub base class, which no registry serves: a local
// binder that answers for its descriptor.
package u0;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class b_2 extends Binder implements IInterface {

    protected b_2(String descriptor) {
        // queryLocalInterface(descriptor) now gives this object.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
