// Stand-in for Google Play services' settings client: location requests are served by the GPS
// provider, so the check fails while it is off.
package z0;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import d1.Task;

import e0.j_2;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task a(g_2 request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!request.requests.isEmpty() && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return new Task(new j_2(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        }
        return new Task(null);
    }
}
