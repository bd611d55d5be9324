/*
 * Drives MapOverlay through a Screen that records every column and item drawn. The map is built
 * from TILES, where any digit but 0 is a wall and everything off the map is wall 1. frame places
 * the viewer in row 1 at angle 0, looking along +x, and renders 100 by 100, so column 50 is the
 * centre ray.
 */
package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MapOverlayTest {
	// A corridor from tile 1 to 4 along row 1, closed by a wall tile at 5, and a room behind it.
	private static final String[] TILES = {"111111111", "100002001", "111111111"};

	private static class Screen implements MapListener {
		final List<int[]> columns = new ArrayList<>();
		final List<int[]> items = new ArrayList<>();
		int[] color;

		@Override
		public void setTileColor(int x, int y, int side) {
			color = new int[] {x, y, side};
		}

		@Override
		public void drawTile(int x1, int y1, int x2, int y2, int type) {
			items.add(new int[] {x1, y1, x2, y2, type});
		}

		@Override
		public void drawGridLine(int x, int y1, int y2) {
			// Each column is stored with the tile last passed to setTileColor, which render calls
			// just before drawGridLine.
			columns.add(new int[] {x, y1, y2, color[0], color[1]});
		}

		@Override
		public int tileAt(int x, int y) {
			return x >= 0 && y >= 0 && y < TILES.length && x < TILES[y].length() ? TILES[y].charAt(x) - '0' : 1;
		}
	}

	private static Screen frame(int cursorX, MapItem... items) {
		Screen screen = new Screen();
		MapOverlay overlay = new MapOverlay(screen);
		overlay.setCursor(cursorX, 1);
		overlay.setItems(Arrays.asList(items));
		overlay.render(100, 100);
		return screen;
	}

	@Test
	public void wallsAheadAreTallerWhenNearer() {
		Screen far = frame(1);
		assertEquals(100, far.columns.size());
		int[] middle = far.columns.get(50);
		// The wall tile at 5 is 3.5 tiles from the middle of tile 1.
		assertEquals(5, middle[3]);
		assertEquals(1, middle[4]);
		// A depth of 3.5 gives a slice of about 28.6 pixels, so the rows run from (100 - 28.6)/2 →
		// 35 to (100 + 28.6)/2 → 64.
		assertEquals(35, middle[1]);
		assertEquals(64, middle[2]);

		int[] near = frame(3).columns.get(50);
		assertEquals(5, near[3]);
		assertTrue(near[2] - near[1] > middle[2] - middle[1]);
	}

	@Test
	public void itemsInSightAreSizedByDistanceAndWallsHideThem() {
		// Cell 1 is tile 3, two tiles ahead; cell 3 is tile 7, behind the wall.
		Screen screen = frame(1, new MapItem(1, 0, 4), new MapItem(3, 0, 7));
		assertEquals(1, screen.items.size());
		// The cell-1 item is 2 ahead at column 50, so its size is 100 × 0.5 / 2 = 25, spanning 38
		// to 62 across and 37 to 62 down. The cell-3 item is 6 ahead, beyond the wall depth of
		// 3.5.
		assertEquals(Arrays.toString(new int[] {38, 37, 62, 62, 4}), Arrays.toString(screen.items.get(0)));

		Screen nearer = frame(2, new MapItem(1, 0, 4));
		assertTrue(nearer.items.get(0)[2] - nearer.items.get(0)[0] > 24);
	}

	@Test
	public void aCollectedCellDropsItsItems() {
		Screen screen = new Screen();
		MapOverlay overlay = new MapOverlay(screen);
		overlay.setCursor(1, 1);
		// The exit stays where a coin is collected.
		overlay.setItems(Arrays.asList(new MapItem(1, 0, 4), new MapItem(1, 0, 0)));
		// Types 7 and 4 are removed at cell (1, 0); the exit's type 0 matches neither.
		overlay.removeItems(1, 0, 7, 4);
		overlay.render(100, 100);
		assertEquals(1, screen.items.size());
		assertEquals(0, screen.items.get(0)[4]);
	}
}
