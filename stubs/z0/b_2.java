// Stand-in for Google Play services' fused location client: updates come from Android's own GPS
// provider through LocationManager.
package z0;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

public class b_2 {
    private final LocationManager locationManager;

    b_2(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // Starts updates at the request's intervals, delivered on the looper's thread.
    public void c(LocationRequest request, d_2 callback, Looper looper) {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.toAndroid(), new Handler(looper)::post, callback);
    }

    public void b(d_2 callback) {
        locationManager.removeUpdates(callback);
    }
}
