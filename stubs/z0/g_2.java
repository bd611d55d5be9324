// Stand-in for Google Play services' location settings request: the requests whose settings are
// checked.
package z0;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.List;

public class g_2 {
    final List<LocationRequest> requests;

    g_2(List<LocationRequest> requests) {
        this.requests = requests;
    }

    public static class a_2 {
        private final List<LocationRequest> requests = new ArrayList<>();

        public a_2 a(LocationRequest request) {
            requests.add(request);
            return this;
        }

        // The system's settings screen has no "never" choice to hide, so the flag changes nothing.
        public a_2 c(boolean alwaysShow) {
            return this;
        }

        public g_2 b() {
            return new g_2(requests);
        }
    }
}
