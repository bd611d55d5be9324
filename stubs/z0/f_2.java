// Stand-in for Google Play services' LocationServices: hands out the location and settings
// clients, which work through Android's own LocationManager.
package z0;

import android.app.Activity;
import android.content.Context;

public class f_2 {

    public static b_2 a(Context context) {
        return new b_2(context);
    }

    public static SettingsClient b(Activity activity) {
        return new SettingsClient(activity);
    }
}
