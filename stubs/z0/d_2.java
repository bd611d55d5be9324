// Stand-in for Google Play services' location callback: Android's LocationManager delivers each
// fix to it, and b(LocationResult) receives it.
package z0;

import android.location.Location;
import android.location.LocationListener;

import com.google.android.gms.location.LocationResult;

import java.util.Collections;

public abstract class d_2 implements LocationListener {

    public abstract void b(LocationResult result);

    @Override
    public void onLocationChanged(Location location) {
        b(new LocationResult(Collections.singletonList(location)));
    }
}
