/*
 * Test helper for activity tests. The constructor readies the device, and each service bind
 * returns the binder of an instance made here, so a test and the activity share one service. Fixes
 * are built from metres south and east of the first corner, stamped from an advancing clock and
 * posted through the shadow location manager. The main looper is then run, so listeners react
 * before the test asserts. field builds the calibrated GameState that PlayActivityTest hands to
 * the activity.
 */
package net.galvotor.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import app.maze.GameState;
import app.maze.GeoPoint;

import net.galvotor.audio.AudioService;
import net.galvotor.location.FusedLocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * What the device gives the app in these tests: the location permission, a GPS provider, the two
 * services bound in this process, an orientation sensor, speech and a plugged headset, and fixes on a field that is
 * walked clockwise: 36 m east from (48, 11), then 72 m south.
 */
public class Host {
	static final double LAT = 48.0, LON = 11.0;
	static final double EAST = 36, SOUTH = 72;

	public final AudioService audio;
	public final FusedLocationService location;
	public final ShadowLocationManager gps;
	/**
	 * The fix clock in milliseconds; fix advances it before each report, so every fix is newer
	 * than the last.
	 */
	private long time = 1_000_000;

	public Host() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		audio = Robolectric.buildService(AudioService.class).create().get();
		location = Robolectric.buildService(FusedLocationService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioService.class),
				new ComponentName(app, AudioService.class), audio.onBind(null));
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, FusedLocationService.class),
				new ComponentName(app, FusedLocationService.class), location.onBind(null));
		gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
	}

	/** Text-to-speech is ready and a headset is plugged in, so sound and speech start. */
	public ShadowTextToSpeech speechOn() {
		// Reports successful initialisation to the last TextToSpeech created. Call it only after
		// the activity is set up, so that the instance exists.
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		headset(1);
		return tts;
	}

	public void headset(int state) {
		// In ACTION_HEADSET_PLUG, state 1 means plugged and 0 unplugged. The looper is run so
		// receivers see the broadcast before this returns.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		idle();
	}

	/** A fix south and east of the field's first corner, in metres. */
	public static Location at(double south, double east, float accuracy) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT - south / 111195.0);
		fix.setLongitude(LON + east / (111195.0 * Math.cos(Math.toRadians(LAT))));
		fix.setAccuracy(accuracy);
		return fix;
	}

	/** A fix in the middle of a cell of the 8 × 4 board of 9 m tiles that the field gives. */
	public static Location cell(int column, int row) {
		// Columns run south, and rows run west from the east edge at 36 m. Cell (0, 0) is 4.5 m
		// south and 31.5 m east of the first corner, reported with 3 m accuracy.
		return at(column * 9 + 4.5, EAST - row * 9 - 4.5, 3);
	}

	/** The GPS provider reports a fix, a second after the last. */
	public void fix(Location fix) {
		time += 2000;
		fix.setTime(time);
		// The elapsed-realtime stamp comes from the same clock in nanoseconds: the first fix is at
		// 1,002,000 ms, which is 1,002,000,000,000 ns.
		fix.setElapsedRealtimeNanos(time * 1_000_000L);
		gps.simulateLocation(fix);
		idle();
	}

	/** The field's three corners walked, with fixes 5 m accurate, so tiles are 9 m. */
	public static GameState field() {
		GameState game = new GameState();
		game.addSample(5);
		// Corners at (0, 0), 36 m east, and 36 m east with 72 m south. 72/9 and 36/9 give the 8 by
		// 4 board.
		for (Location corner : new Location[] {at(0, 0, 5), at(0, EAST, 5), at(SOUTH, EAST, 5)}) {
			game.setPendingPoint(new GeoPoint(corner));
			game.advancePhase();
		}
		return game;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks the button that shows the given text. */
	public static boolean click(View view, String label) {
		// A depth-first search. The first TextView whose whole text equals label is clicked, and
		// its performClick result ends the search.
		if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (click(((ViewGroup) view).getChildAt(i), label)) {
					return true;
				}
			}
		}
		return false;
	}
}
