// Stand-in for Google Play services' task: the outcome of a settings check, handed to a failure
// listener.
package d1;

import android.app.Activity;

public class Task {
    private final Exception failure;

    public Task(Exception failure) {
        this.failure = failure;
    }

    public void c(Activity activity, d_2 listener) {
        if (failure != null) {
            listener.m(failure);
        }
    }
}
