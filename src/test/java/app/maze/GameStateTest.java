/*
 * Robolectric tests of field calibration, edge projection, maze carving, shared-code parsing and
 * parcelling. The helper at turns metres south and east of (48, 11) into degrees. field walks
 * three corners of a 40 by 80 m field.
 */
package app.maze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
	private static final double LAT = 48.0, LON = 11.0;

	private static GeoPoint at(double south, double east) {
		// A degree of latitude is taken as 111195 m, and a degree of longitude as that times cos
		// 48°, about 74400 m.
		return new GeoPoint(LAT - south / 111195.0, LON + east / (111195.0 * Math.cos(Math.toRadians(LAT))));
	}

	// Walked clockwise: 40 m east, then 80 m south, with tiles of 9 m.
	private static GameState field() {
		GameState game = new GameState();
		game.addSample(5);
		for (GeoPoint corner : new GeoPoint[] {at(0, 0), at(0, 40), at(80, 40)}) {
			game.setPendingPoint(corner);
			game.advancePhase();
		}
		return game;
	}

	@Test
	public void aClockwiseFieldPutsItsInsideOnTheBoard() {
		GameState game = field();
		game.start();
		// 80 m south across 9 m tiles gives 8 columns and 40 m east gives 4 rows, so the width
		// follows the southward edge.
		assertEquals(8, game.getWidth());
		assertEquals(4, game.getHeight());
		game.setPendingPoint(at(40, 20));
		// 40 m south gives column 4 (40/9 = 4.4), and 20 m from the east edge gives row 2 (20/9 =
		// 2.2).
		assertEquals(new Point(4, 2), game.getCurrentPosition());
		game.setPendingPoint(at(-20, 20));
		assertEquals(-1, game.getCurrentPosition().x);
	}

	@Test
	public void aPointAcrossNorthFromAnEdgeIsMeasuredAcrossIt() {
		// The edge runs due north, and the point lies 10 m north and 10 m west of its start.
		GeoPoint point = at(-10, -10);
		assertEquals(10, point.projectedDistance(at(0, 0), at(-100, 0)), 0.05);
	}

	@Test
	public void aMazeIsCarvedWithoutALoop() throws Exception {
		for (int i = 0; i < 20; i++) {
			Maze maze = new MazeGenerator(5, 7).generate();
			int passages = 0;
			for (int x = 0; x < 5; x++) {
				for (int y = 0; y < 7; y++) {
					// Each cell counts only its passage to the next cell on each axis, so every
					// passage is counted once.
					passages += (maze.isPassable(x, y, true) ? 1 : 0) + (maze.isPassable(x, y, false) ? 1 : 0);
				}
			}
			// A tree over 35 cells, with no loop.
			assertEquals(34, passages);
			// Each maze is seeded from the clock.
			Thread.sleep(2);
		}
	}

	@Test
	public void aSharedGameWhoseWallsHoldColonsLoads() throws Exception {
		// The first nine colon fields are six coordinates, 9.0 and the goal's x and y. Everything
		// after them, colons included, must come back unchanged as the walls.
		String text = "48.0:11.0:48.0:11.001:47.999:11.001:9.0:1:2:00040004::@::@";
		GameState game = new GameState(new Barcode(text));
		assertTrue(game.isGeometryValid());
		assertEquals(new Point(1, 2), game.getGoal());
		assertEquals("00040004::@::@", game.getWalls(true).toString());
	}

	@Test
	public void aCalibratedFieldCrossesAParcelWhole() {
		GameState game = field();
		Parcel parcel = Parcel.obtain();
		game.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// setDataPosition(0) rewinds the parcel, so CREATOR reads from the start of what
		// writeToParcel wrote.
		GameState copy = GameState.CREATOR.createFromParcel(parcel);
		assertTrue(copy.isGeometryValid());
		copy.start();
		assertEquals(8, copy.getWidth());
		assertEquals(4, copy.getHeight());
	}
}
