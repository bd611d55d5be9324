// Stand-in for Google Play services' resolvable failure: resolving it opens the system screen
// that mends the failed setting, for a result.
package e0;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class j_2 extends Exception {
    private final Intent resolution;

    public j_2(Intent resolution) {
        super(resolution.getAction());
        this.resolution = resolution;
    }

    public void b(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
    }
}
