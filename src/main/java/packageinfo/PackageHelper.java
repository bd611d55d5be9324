/*
 * Passes permission, application-info, label and package-info queries straight to the wrapped
 * Context and its PackageManager; the name-based lookups throw NameNotFoundException when the
 * package is not installed.
 */
package packageinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Wraps permission and package manager queries of a context.
 */

public class PackageHelper {
    protected final Context context;

    public PackageHelper(Context context) {
        this.context = context;
    }

    public int checkPermission(String perm) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED; during an incoming IPC
        // it checks the calling process, otherwise this one.
        return this.context.checkCallingOrSelfPermission(perm);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence getAppLabel(String packageName) throws PackageManager.NameNotFoundException {
        // The label lookup fetches ApplicationInfo with flags 0, as nothing beyond the label is
        // needed.
        return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return this.context.getPackageManager().getPackageInfo(packageName, flags);
    }
}
