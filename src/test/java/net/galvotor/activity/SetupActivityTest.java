/*
 * Walks SetupActivity through corner calibration with simulated GPS fixes and presses on the
 * controls labelled setup_corner and setup_play, checking texts, image and speech. Each recorded
 * corner moves the image and prompt on by one. Play either speaks an error or starts PlayActivity
 * with the game under "gameData".
 */
package net.galvotor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.ImageView;

import app.maze.GameState;

import net.aircave.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {
	private Host host;
	private SetupActivity activity;
	private Resources res;
	private ShadowTextToSpeech tts;

	@Before
	public void start() {
		host = new Host();
		activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
		Host.idle();
		tts = host.speechOn();
		res = activity.getResources();
	}

	private void corner() {
		Host.click(activity.getWindow().getDecorView(), res.getString(R.string.setup_corner));
	}

	private void play() {
		Host.click(activity.getWindow().getDecorView(), res.getString(R.string.setup_play));
	}

	private int image() {
		return shadowOf(((ImageView) activity.findViewById(R.id.imageSetup)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void cornersWalkedStartPlayWithTheGame() {
		assertEquals(res.getString(R.string.setup_corner_0), tts.getLastSpokenText());

		// A first fix at accuracy 5 shows GPS as active, a tile size of 9.0 and the position 48.0,
		// 11.0 that Host.at(0, 0, 5) gives.
		host.fix(Host.at(0, 0, 5));
		assertEquals(res.getString(R.string.gps_active), Host.text(activity.getWindow().getDecorView(), R.id.setupStatus));
		assertEquals(res.getString(R.string.setup_tile_size, 9.0f), Host.text(activity.getWindow().getDecorView(), R.id.setupAccuracy));
		assertEquals(res.getString(R.string.gps_location, 48.0, 11.0), Host.text(activity.getWindow().getDecorView(), R.id.setupLocation));

		corner();
		assertEquals(R.drawable.ic_calibrate_b, image());
		assertTrue(tts.getSpokenTextList().contains(res.getString(R.string.setup_corner_1)));

		host.fix(Host.at(0, Host.EAST, 5));
		// Even before the second corner is pressed, the fix is measured against the first corner,
		// then shown and spoken as 4 by 0.
		assertEquals(res.getString(R.string.gps_dimensions, 4, 0), Host.text(activity.getWindow().getDecorView(), R.id.setupStatus));
		assertEquals(res.getString(R.string.gps_dimensions_text, 4, 0), tts.getLastSpokenText());

		play();
		// Play with only two corners speaks an error but keeps the progress, so the next press
		// still moves on to the third image.
		assertEquals(res.getString(R.string.setup_error_incomplete), tts.getLastSpokenText());

		corner();
		assertEquals(R.drawable.ic_calibrate_c, image());
		host.fix(Host.at(Host.SOUTH, Host.EAST, 5));
		assertEquals(res.getString(R.string.gps_dimensions, 4, 8), Host.text(activity.getWindow().getDecorView(), R.id.setupStatus));

		corner();
		assertEquals(R.drawable.ic_calibrate_d, image());
		assertTrue(tts.getSpokenTextList().contains(res.getString(R.string.setup_corner_3)));

		// Three recorded corners are enough: the fourth prompt is showing, and play starts
		// PlayActivity with a game whose geometry is valid.
		play();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
		GameState game = next.getParcelableExtra("gameData");
		assertTrue(game.isGeometryValid());
	}

	@Test
	public void tooSmallFieldSpeaksTheSizeError() {
		// Three corners close together, at (0, 0), (0, 20) and (20, 20), make play refuse with the
		// size error and start nothing.
		for (double[] corner : new double[][] {{0, 0}, {0, 20}, {20, 20}}) {
			host.fix(Host.at(corner[0], corner[1], 5));
			corner();
		}
		play();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(res.getString(R.string.setup_error_size), tts.getLastSpokenText());
	}
}
