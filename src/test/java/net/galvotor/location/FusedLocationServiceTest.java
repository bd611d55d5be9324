/*
 * Checks FusedLocationService as SetupActivity binds to it. Fixes reach the activity in front and
 * add up to a walked distance, and a newly opened activity gets the last fix at once. No binding
 * happens before the location permission is given. With GPS off, the settings check sends the user
 * to the location settings.
 */
package net.galvotor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.provider.Settings;

import net.aircave.R;
import net.galvotor.activity.Host;
import net.galvotor.activity.SetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FusedLocationServiceTest {
	private Host host;
	private Application app;

	@Before
	public void start() {
		host = new Host();
		app = RuntimeEnvironment.getApplication();
	}

	private ActivityController<SetupActivity> open() {
		ActivityController<SetupActivity> controller = Robolectric.buildActivity(SetupActivity.class).setup();
		Host.idle();
		return controller;
	}

	@Test
	public void fixesReachTheActivityInFrontAndAccurateStepsAddUp() {
		ActivityController<SetupActivity> first = open();
		// A step counts toward the distance only when the new fix is accurate: 0 to 100 at
		// accuracy 5 adds 100, while 100 to 200 at accuracy 30 adds nothing.
		host.fix(Host.at(0, 0, 5));
		host.fix(Host.at(100, 0, 5));
		host.fix(Host.at(200, 0, 30));
		assertEquals(100, host.location.getDistance(), 1);
		SetupActivity activity = first.get();
		String last = activity.getString(R.string.gps_location, Host.at(200, 0, 30).getLatitude(), 11.0);
		assertEquals(last, Host.text(activity.getWindow().getDecorView(), R.id.setupLocation));

		// A newly bound activity is given the last fix at once.
		first.pause().stop();
		SetupActivity next = open().get();
		assertEquals(last, Host.text(next.getWindow().getDecorView(), R.id.setupLocation));
		// The inaccurate fix still starts the next step, so 200 to 300 adds 100, for 200 in all.
		host.fix(Host.at(300, 0, 5));
		assertEquals(200, host.location.getDistance(), 1);
		// The stopped first activity no longer receives fixes and keeps showing the earlier one.
		assertEquals(last, Host.text(activity.getWindow().getDecorView(), R.id.setupLocation));
	}

	@Test
	public void noServiceIsBoundBeforeThePermissionIsGiven() {
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		SetupActivity activity = open().get();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		// A service that no activity listened to stops cleanly.
		Robolectric.buildService(FusedLocationService.class).create().bind().destroy();
	}

	@Test
	public void gpsOffOpensTheLocationSettings() {
		// SettingsClient fails while the GPS provider is off, and the activity must then start the
		// location settings for result with request code 1.
		host.gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		SetupActivity activity = open().get();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
		assertEquals(1, settings.requestCode);
	}
}
