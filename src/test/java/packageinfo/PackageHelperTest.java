/*
 * Checks PackageHelper against Robolectric's package manager for the app itself. The camera
 * permission reads as denied until it is granted on the shadow application, and the app's info,
 * label and package info are found under net.aircave. An unknown package raises
 * NameNotFoundException.
 */
package packageinfo;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageHelperTest {

	@Test
	public void answersForTheAppAndRefusesAMissingPackage() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PackageHelper helper = new PackageHelper(context);
		assertEquals(PackageManager.PERMISSION_DENIED, helper.checkPermission(Manifest.permission.CAMERA));
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		assertEquals(PackageManager.PERMISSION_GRANTED, helper.checkPermission(Manifest.permission.CAMERA));

		assertEquals("net.aircave", helper.getApplicationInfo("net.aircave", 0).packageName);
		assertEquals("Galvotor", helper.getAppLabel("net.aircave").toString());
		assertEquals("net.aircave", helper.getPackageInfo("net.aircave", 0).packageName);
		try {
			helper.getPackageInfo("net.aircave.missing", 0);
			// The catch takes only NameNotFoundException, so this AssertionError fails the test if
			// the lookup returns.
			throw new AssertionError("a missing package was found");
		} catch (PackageManager.NameNotFoundException expected) {
			// as the package manager says
		}
	}
}
