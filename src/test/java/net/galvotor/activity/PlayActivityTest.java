/*
 * Plays whole games through PlayActivity on the Host device. Each test opens the activity with a
 * calibrated 8 by 4 field as the gameData extra, then turns speech and headset on. The player is
 * moved with fixes at cell centres, and the main looper's clock is advanced to run the countdown
 * and the five-minute timer. Checks read the texts on screen, the phrases spoken, the board drawn
 * into bitmaps, the sensor turns and the share flow. The game object is the one the activity
 * plays, so tests read its maze and goal directly.
 */
package net.galvotor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ViewFlipper;

import app.maze.Cell;
import app.maze.GameState;
import app.maze.Grid;
import app.maze.Maze;
import app.maze.Point;

import com.google.android.gms.vision.barcode.Barcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;
import java.util.List;

import net.aircave.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowTextToSpeech;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
	private Host host;
	private GameState game;
	private ActivityController<PlayActivity> controller;
	private PlayActivity activity;
	private Resources res;
	private ShadowTextToSpeech tts;

	@Before
	public void start() {
		host = new Host();
		game = Host.field();
		// Must come before speechOn, which acts on the TextToSpeech the activity created.
		controller = open(game);
		activity = controller.get();
		tts = host.speechOn();
		res = activity.getResources();
		// The activity plays the game that it was handed.
		assertEquals(8, game.getWidth());
		assertEquals(4, game.getHeight());
	}

	private static ActivityController<PlayActivity> open(GameState game) {
		Context app = RuntimeEnvironment.getApplication();
		ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class,
				new Intent(app, PlayActivity.class).putExtra("gameData", game)).setup();
		Host.idle();
		return controller;
	}

	private void seconds(int seconds) {
		// Moves the main looper's clock forward and runs every task due in that time; this drives
		// the countdown and the timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private String text(int id) {
		return Host.text(activity.getWindow().getDecorView(), id);
	}

	private boolean spoke(int id) {
		// Only phrases without format arguments can be found this way, since the exact resource
		// string is compared.
		return tts.getSpokenTextList().contains(res.getString(id));
	}

	private void click(int label) {
		// Fails the test when no view shows the label.
		assertTrue(Host.click(activity.getWindow().getDecorView(), res.getString(label)));
	}

	private void fix(Point cell) {
		host.fix(Host.cell(cell.x, cell.y));
	}

	// The neighbour of a cell that the maze opens to, or walls off.
	private Point neighbour(Point cell, boolean open) {
		Maze walls = game.getWalls(true);
		// Tries +x, -x, +y and -y in that order, and returns the first neighbour on the board
		// whose passage matches open, or null.
		int[][] steps = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		for (int[] step : steps) {
			int x = cell.x + step[0], y = cell.y + step[1];
			if (x >= 0 && y >= 0 && x < game.getWidth() && y < game.getHeight()) {
				// A passage is stored at the lower of the two cells, with true for a step along x:
				// the step from (2, 1) to (1, 1) is checked at (1, 1).
				boolean passable = walls.isPassable(Math.min(x, cell.x), Math.min(y, cell.y), step[0] != 0);
				if (passable == open) {
					return new Point(x, y);
				}
			}
		}
		return null;
	}

	// A fix on the board, then the countdown, after which fixes move the player.
	private void begin(Point cell) {
		fix(cell);
		seconds(7);
		// Seven seconds take in the countdown and one second of play, so a five-minute timer shows
		// 4:59.
		assertEquals(res.getString(R.string.play_timer, 4, 59), text(R.id.play_timer));
		assertTrue(tts.getSpokenTextList().contains("1"));
	}

	private Cell item() {
		return new Grid(game, game.getWidth(), game.getHeight()).listCells().get(0);
	}

	private String status(int level, int coins) {
		return res.getString(R.string.play_status, host.location.getDistance() / 1000.0, level, coins);
	}

	@Test
	public void moveAlongAnOpenPathScoresTheItem() {
		Cell item = item();
		// The item cell's neighbour across an open passage is chosen as the start, so the next fix
		// is a legal move.
		begin(neighbour(item, true));
		fix(item);
		// Coins start at 10, and the item adds Grid.weightOf of its value.
		assertEquals(status(1, 10 + Grid.weightOf(item.getValue())), text(R.id.play_status));
	}

	@Test
	public void wallsAndLeavingTheMazeWarnAndCostCoinsUntilTheGameEnds() {
		Point start = new Point(0, 0);
		// Walks along row 0 until a cell has a walled-off neighbour, so the next fix crosses a
		// wall.
		while (neighbour(start, false) == null) {
			start = new Point(start.x + 1, 0);
		}
		begin(start);
		fix(neighbour(start, false));
		assertTrue(spoke(R.string.play_go_back));
		fix(start);
		assertTrue(spoke(R.string.play_go_back_okay));

		// 40 m north of the field is off the board.
		host.fix(Host.at(-40, 20, 3));
		assertTrue(spoke(R.string.play_go_back_to_game));
		seconds(7);
		// By now the player holds 9 of the starting 10 coins.
		assertEquals(status(1, 9), text(R.id.play_status));
		seconds(21);
		assertTrue(spoke(R.string.play_game_over));
		// After game over, the view button offers a restart.
		assertEquals(res.getString(R.string.play_restart), text(R.id.btn_view));
	}

	@Test
	public void goalStartsTheNextLevelOnANewMaze() {
		Maze first = game.getWalls(true);
		// bonus sums every item's weight, and the next level adds their mean rounded down: weights
		// summing to 7 over 2 items add 3.
		List<Cell> items = new Grid(game, game.getWidth(), game.getHeight()).listCells();
		int bonus = 0;
		for (Cell cell : items) {
			bonus += Grid.weightOf(cell.getValue());
		}
		begin(neighbour(game.getGoal(), true));
		fix(game.getGoal());
		assertTrue(tts.getSpokenTextList().contains(res.getString(R.string.play_next_level, 2)));
		assertEquals(status(2, 10 + bonus / items.size()), text(R.id.play_status));
		// The new level replaces the maze held by the same game object.
		assertNotSame(first, game.getWalls(true));
	}

	@Test
	public void clockEndsTheGameAndTheNextGameHasItsCoins() {
		Cell item = item();
		begin(neighbour(item, true));
		fix(item);
		// Five minutes of play run out after the 7 seconds already spent, so the timer shows 0:00.
		seconds(300);
		assertTrue(spoke(R.string.play_game_over));
		assertEquals(res.getString(R.string.play_timer, 0, 0), text(R.id.play_timer));

		// A new activity on a fresh field starts at level 1 and distance 0.0, yet with the coins
		// earned before.
		activity = open(Host.field()).get();
		assertEquals(res.getString(R.string.play_status, 0.0, 1, 10 + Grid.weightOf(item.getValue())), text(R.id.play_status));
	}

	@Test
	public void viewAfterGameOverRestartsFromThePlayersCell() {
		begin(new Point(0, 0));
		seconds(300);
		Maze over = game.getWalls(true);
		click(R.string.play_restart);
		// Restarting turns the button back into the view toggle and resets the timer to 5:00 on a
		// new maze; a fresh countdown then reaches 4:59.
		assertEquals(res.getString(R.string.play_view), text(R.id.btn_view));
		assertEquals(res.getString(R.string.play_timer, 5, 0), text(R.id.play_timer));
		assertNotSame(over, game.getWalls(true));
		seconds(7);
		assertEquals(res.getString(R.string.play_timer, 4, 59), text(R.id.play_timer));
	}

	private Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Each call draws the view as it is at that moment, so two calls in a row differ wherever
		// the drawing pulses.
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	// A drawing that the next but one differs from only by a turn: a pulsing marker alternates.
	private Bitmap turnable(View board) {
		Bitmap bitmap = draw(board);
		draw(board);
		return bitmap;
	}

	private void turn(float degrees) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// A rotation vector holds a quaternion's x, y, z and w. A turn of d degrees about z has z
		// = sin(d/2) and w = cos(d/2), about 0.707 each for 90 degrees.
		double half = Math.toRadians(degrees) / 2;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
				.setValues(new float[] {0, 0, (float) Math.sin(half), (float) Math.cos(half)}).build());
	}

	@Test
	public void viewSwitchesBetweenMapAndRayCasterThatTheSensorTurns() {
		View board = activity.findViewById(R.id.gridView);
		begin(new Point(1, 1));
		Bitmap map = turnable(board);
		// On the map, pixel (1, 1) keeps the background colour.
		assertEquals(res.getColor(R.color.gridBackground), map.getPixel(1, 1));
		turn(90);
		assertFalse(map.sameAs(draw(board)));

		// The first click switches to the ray view, and the second switches back to the map.
		click(R.string.play_view);
		Bitmap rays = draw(board);
		assertFalse(rays.sameAs(map));
		int middle = rays.getHeight() / 2;
		for (int x = 1; x < rays.getWidth(); x++) {
			assertNotEquals(0xff2280b2, rays.getPixel(x, middle - 1));
		}
		turn(90);
		assertFalse(rays.sameAs(draw(board)));

		click(R.string.play_view);
		assertEquals(res.getColor(R.color.gridBackground), draw(board).getPixel(1, 1));
	}

	@Test
	public void aGameLeftAndTakenUpAgainGoesOn() {
		View board = activity.findViewById(R.id.gridView);
		begin(new Point(1, 1));
		controller.pause().stop();
		seconds(5);
		controller.restart().resume();
		Host.idle();
		seconds(1);
		// The 5 seconds while stopped are not counted: one second after resuming, the timer shows
		// 4:58.
		assertEquals(res.getString(R.string.play_timer, 4, 58), text(R.id.play_timer));
		Bitmap map = turnable(board);
		turn(90);
		// The turn still changes the board, so sensor listening came back with the restart.
		assertFalse(map.sameAs(draw(board)));
	}

	@Test
	public void shareShowsTheGamesCodeWhilePlayingAndSendsTheScoreAfter() throws Exception {
		begin(new Point(0, 0));
		click(R.string.play_share);
		Host.idle();
		ViewFlipper flipper = activity.findViewById(R.id.viewFlipper);
		// Child 1 of the flipper is the page that shows the game's QR code.
		assertEquals(1, flipper.getDisplayedChild());
		Bitmap code = draw(activity.findViewById(R.id.qrCodeView));
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// The drawn code is read back with ZXing and parsed into a new GameState, whose goal must
		// match.
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals(game.getGoal(), new GameState(new Barcode(text)).getGoal());

		seconds(300);
		click(R.string.play_share);
		// After game over, share starts a chooser that wraps the score text for 10 coins and a PNG
		// image from the app's file provider.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(res.getString(R.string.play_score, res.getQuantityString(R.plurals.play_coins_status, 10, 10)),
				share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("image/png", share.getType());
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("net.galvotor.fileprovider", image.getAuthority());
		// The stream must open and yield at least one byte.
		assertTrue(activity.getContentResolver().openInputStream(image).read() >= 0);
	}
}
