package net.galvotor.activity.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.maze.Cell;
import app.maze.GameState;
import app.maze.Point;

import map.MapItem;
import map.MapListener;
import map.MapOverlay;

import sensor.GridRenderer;

import net.aircave.R;

/**
 * Renders the map through callbacks from MapOverlay, mirroring x unless mirrored is set.
 */
public class MapView implements MapListener, GridRenderer {
	private final View view;
	private final byte[][] tiles;
	private final double angleOffset;
	private final int rows, columns;
	private final boolean mirrored;
	private final Paint wallPaint, textPaint;
	private final MapOverlay mapOverlay;
	private final GameState level;
	/**
	 * drawTile, drawGridLine and drawIcon draw on this field. It stays null until the first draw.
	 */
	private Canvas canvas;
	private int cursorX, cursorY, lastAngle;
	private boolean rotationEnabled;
	
	MapView(View view, GameState level, Resources res) {		
		final int textPixelSize;
		
		textPixelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, res.getDisplayMetrics());
		
		this.view = view;
		this.level = level;
		tiles = level.getWalls(true).toPixelGrid();
		// Requires at least one row in the pixel grid.
		columns = tiles[0].length;
		rows = tiles.length;
		angleOffset = Math.toRadians(level.getBearing() + 90);
		rotationEnabled = false;
		
		wallPaint = new Paint();
		textPaint = new Paint();
		textPaint.setARGB(255, 25, 25, 25);
		textPaint.setTextSize(textPixelSize);
		textPaint.setFakeBoldText(true);
		
		mapOverlay = new MapOverlay(this);
		canvas = null;
		lastAngle = -1;
		
		mirrored = false;
	}
	
	/**
	 * Draws the drawable resource {@code icon} within the given bounds on the current canvas.
	 */
	private void drawIcon(int x1, int y1, int x2, int y2, int icon) {
		Drawable item = ContextCompat.getDrawable(view.getContext(), icon);
		if (item != null) {
			item.setBounds(x1, y1, x2, y2);
			item.draw(canvas);
		}
	}

	/**
	 * Callback from the grid to set the tile colour (near white for walls, shaded by position for paths, black otherwise) 
	 * @param x1 tile column
	 * @param y1 tile row
	 * @param state path state, 1 selects the brighter red component
	 */
	@Override
	public void setTileColor(int x1, int y1, int state) {
		switch (tileAt(x1, y1)) {
		case 1:
			wallPaint.setARGB(255, 240, 250, 245);
			break;
		case 2:
			int clr;
			if (state == 1) clr = 255;
			else clr = 120;
			// Shades run from 0 to just under 255 across the grid. With 20 rows, row 10 gives 127.
			int blueShade = (int) (y1 * (255f / rows));
			int greenShade = (int) (x1 * (255f / columns));
			wallPaint.setARGB(255, clr, greenShade, blueShade);
			break;
		default:
			wallPaint.setARGB(255, 0, 0, 0);
		}
	}

	@Override
	public void drawTile(int x1, int y1, int x2, int y2, int icon) {
		int swap;
		
		if (!mirrored) {
			// The x coordinates are mirrored across the canvas width, then swapped so x1 stays the
			// left bound. At width 100, 10 and 20 become 80 and 90.
			x1 = canvas.getWidth() - x1;
			x2 = canvas.getWidth() - x2;
			swap = x1;
			x1 = x2;
			x2 = swap;
		}
		
		switch (icon) {
		case 0:
			drawIcon(x1, y1, x2, y2, R.drawable.ic_exit);
			break;
		case 4:
			drawIcon(x1, y1, x2, y2, R.drawable.ic_goal);
			break;
		case 7:
			drawIcon(x1, y1, x2, y2, R.drawable.ic_bat);
		}
	}

	@Override
	public void drawGridLine(int x, int y1, int y2) {
		if (!mirrored)
			x = canvas.getWidth() - x;
		canvas.drawLine(x, y1, x, y2, wallPaint);
	}

	@Override
	public int tileAt(int x1, int y1) {
		if (x1 >= 0 && y1 >= 0 && y1 < rows && x1 < columns)
			return tiles[y1][x1];
		return 1;	// request for OOB tile value returns value as if it was a wall
	}
	
	@Override
	public void onSensorChanged(float yaw, float roll, float pitch) {
		if (rotationEnabled) {
			int degrees = (int) Math.toDegrees(yaw + Math.PI);
			// Redraws only after a change of more than 5 degrees. The difference is not wrapped,
			// so crossing between 0 and 360 counts as large.
			if (Math.abs(degrees - lastAngle) > 5) {
				mapOverlay.setRayAngle(yaw - angleOffset);
				lastAngle = degrees;
				view.invalidate();
			}
		}
	}
	
	/**
	 * Draw the grid which is the representation of the maze
	 * @param canvas the canvas to draw on
	 * @param validPosition selects the colour of the upper background half
	 */
	void draw(Canvas canvas, boolean validPosition) {
		this.canvas = canvas;
		//draw background
		int horizon = canvas.getHeight() / 2;
		// Only the upper half depends on validPosition; the lower half is always the same green.
		wallPaint.setARGB(255, validPosition ? 34 : 48, validPosition ? 128 : 72, validPosition ? 178 : 96);
		this.canvas.drawRect(0, 0, this.canvas.getWidth(), horizon, wallPaint);
		wallPaint.setARGB(255, 158, 204, 102);
		this.canvas.drawRect(0, horizon, this.canvas.getWidth(), this.canvas.getHeight(), wallPaint);
		//draw grid
		mapOverlay.render(this.canvas.getWidth(), this.canvas.getHeight());
		//draw cursor coordinates
		float textY = canvas.getHeight() - textPaint.getTextSize() / 4;
		String coord = cursorX + "," + cursorY;
		this.canvas.drawText(coord, 5, textY, textPaint);
	}
	
	void setRotationEnabled(boolean enabled) {
		rotationEnabled = enabled;
	}
	
	void markCell(Point cell) {
		mapOverlay.removeItems(cell.x, cell.y, 7, 4);
	}
	
	void setCursor(int x1, int y1) {
		// Shown 1-based. The overlay uses 2n+1, so cell (2,3) displays as "3,4" and maps to (5,7).
		cursorX = x1 + 1;
		cursorY = y1 + 1;
		mapOverlay.setCursor(x1 * 2 + 1, y1 * 2 + 1);
	}
	
	void setObjects(List<Cell> items) {
		List<MapItem> list = new ArrayList<>();
		for (Cell item : items) list.add(new MapItem(item));
		list.add(new MapItem(level.getGoal().x, level.getGoal().y, 0));
		mapOverlay.setItems(list);
	}
}
