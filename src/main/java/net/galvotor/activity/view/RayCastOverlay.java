package net.galvotor.activity.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.maze.Cell;
import app.maze.GameState;
import app.maze.Maze;
import app.maze.Point;

import sensor.GridRenderer;

import net.aircave.R;

/**
 * Draws a sensor-tilted rectangle onto which the maze walls and markers are projected. Cell
 * counts, angle and spans are fixed at construction; a reused overlay only swaps level and
 * markers.
 */
public class RayCastOverlay implements GridRenderer {
	private GameState level;
	private final String omegaText, epsilonText, deltaText;
	private final int cellsAcross, cellsDown, gridColor, backgroundColor, scale;
	private final int invalidGridColor;
	private final double halfSpanX, halfSpanY, angle;
	private final Paint paint;
	private final View view;
	private final Rect textBounds;
	private float yaw, pitch, roll;
	private boolean enabled;
	private List<Marker> markers;
	
	/** 
	 * Reuse an overlay and rebuild only items or create and initialize a new overlay if there is none.
	 * @param overlay the previous overlay
	 * @param view the view for callback
	 * @param level the new level
	 * @param res the resources
	 * @param items the new set of objects valid for the current level
	 * @return the overlay to use (reused or new)
	 */
	static RayCastOverlay obtain(RayCastOverlay overlay, View view, GameState level,
			Resources res, List<Cell> items) {
		// The level is assigned before rebuildMarkers, which reads the goal from it.
		if (overlay != null) {
			overlay.level = level;
			overlay.rebuildMarkers(items);
		} else {
			overlay = new RayCastOverlay(view, level, res, items);
		}
		return overlay;
	}
	
	/** Internal constructor	*/
	RayCastOverlay(View view, GameState level, Resources res, List<Cell> items) {
		final DisplayMetrics metrics = res.getDisplayMetrics();
		// One millimetre in whole pixels; scale is 15 of these, e.g. 6 px/mm gives 90.
		final int pixelDent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, metrics);
		final int textPixelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, metrics);
		
		this.level = level;
		
		enabled = false;
		// rebuildMarkers reads the goal from level, so level must already be set.
		rebuildMarkers(items);
		
		this.view = view;
		gridColor = res.getColor(R.color.gridLines);
		invalidGridColor = res.getColor(R.color.gridLinesInvalid);
		backgroundColor = res.getColor(R.color.gridBackground);
		paint = new Paint();
		paint.setStrokeWidth(14);
		paint.setTextSize(textPixelSize);
		paint.setFakeBoldText(true);
		
		// Clamped to at least 1 because later code divides by these counts.
		cellsAcross = Math.max(1, level.getWidth());
		cellsDown = Math.max(1, level.getHeight());
		angle = Math.toRadians(level.getBearing() - 180);
		scale = 15 * pixelDent;
		halfSpanX = scale * level.getSecondSideDistance() / 2.0;
		halfSpanY = scale * level.getFirstSideDistance() / 2.0;
		textBounds = new Rect();
		
		omegaText = res.getString(R.string.char_omega);
		epsilonText = res.getString(R.string.char_epsilon);
		deltaText = res.getString(R.string.char_delta);
	}
	
	/** Rebuild marker set for current level. */
	private void rebuildMarkers(List<Cell> items) {
		// A new list is made each time, so markers added or removed earlier are dropped.
		markers = new ArrayList<>();
		for (Cell item : items) markers.add(new Marker(item));
		markers.add(new Marker(level.getGoal().x, level.getGoal().y, 0));
		// The -1 coordinates are never drawn; draw takes the live position for types 1 and 2.
		markers.add(new Marker(-1, -1, 1));	// follows the current position
		markers.add(new Marker(-1, -1, 2));	// follows the pending position
	}
	
	/** Draw text on a {@link Canvas} at the indicated location with the indicated colour */
	private void drawLabel(Canvas canvas, int color, String text, float x, float y) {
		// Only the first character is measured, so a longer label is centred on its first
		// character.
		paint.getTextBounds(text, 0, 1, textBounds);
		paint.setColor(color);
		canvas.drawText(text, x - textBounds.centerX(), y - textBounds.centerY(), paint);
	}
	
	/** 
	 * Draw frustum and objects on the provided {@link Canvas}.
	 * @param canvas the canvas to draw on
	 * @param validPosition selects the grid colour and the labels of the position markers
	 * @param current the current position
	 * @param pending the pending position
	 */
	void draw(Canvas canvas, boolean validPosition, Point current, Point pending) {
		double relativeAngle, spanX, spanY;
		double angleA, angleB, angleC, angleD;
		float x4, y4, x3, y3, x2, y2, x1, y1, r, h, cx, cy;
		float sx, sy, dx, dy, ox, oy, fx, fy, xt, yt, sz;
		int offset, radius;
		
		paint.setColor(backgroundColor);
		canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
		
		relativeAngle = angle - yaw;
		cx = canvas.getWidth() / 2f;
		cy = canvas.getHeight() / 2f;
		
		if (isFlipped()) {
			spanX = halfSpanX;
			spanY = halfSpanY;
			cx = (float) (spanX - level.getFirstSideDeviation() * scale + cx);
			cy = (float) (-spanY - level.getSecondSideDeviation() * scale + cy);
		} else {
			// The frame is half the canvas width wide. For a width of 1080, spanX is 270; with
			// side distances 2 and 3, spanY is 180.
			spanX = canvas.getWidth() * 0.5f / 2;
			spanY = level.getFirstSideDistance() * spanX / level.getSecondSideDistance();
		}
		// Every corner is h from the centre, at an angle r either side of a perpendicular. With
		// 270 and 180, h is about 324.5 and r about 0.588 rad.
		h = (float) Math.sqrt(spanX * spanX + spanY * spanY);
		r = (float) Math.atan(spanY / spanX);
		
		// At zero relative angle, corners 1 to 4 run top-left, top-right, bottom-right,
		// bottom-left, so consecutive corners share an edge.
		angleA = relativeAngle + Math.PI * 1.5 - r;
		xt = (float) (Math.cos(angleA) * h + cx);
		yt = (float) (Math.sin(angleA) * h + cy);
		// Pitch moves corners 1 and 2 against 3 and 4. Roll moves 1 and 4 against 2 and 3.
		y1 = yt + pitch + roll;
		x1 = xt;
		
		angleB = relativeAngle + Math.PI * 1.5 + r;
		xt = (float) (Math.cos(angleB) * h + cx);
		yt = (float) (Math.sin(angleB) * h + cy);
		y2 = yt + pitch - roll;
		x2 = xt;
		
		angleC = relativeAngle + Math.PI * 0.5 - r;
		xt = (float) (Math.cos(angleC) * h + cx);
		yt = (float) (Math.sin(angleC) * h + cy);
		y3 = yt - pitch - roll;
		x3 = xt;
		
		angleD = relativeAngle + Math.PI * 0.5 + r;
		xt = (float) (Math.cos(angleD) * h + cx);
		yt = (float) (Math.sin(angleD) * h + cy);
		y4 = yt - pitch + roll;
		x4 = xt;
		
		paint.setColor(validPosition ? gridColor : invalidGridColor);
		// The outer frame is drawn here, so the grid loops below skip boundaries 0 and the last
		// one.
		canvas.drawLine(x1, y1, x2, y2, paint);
		canvas.drawLine(x2, y2, x3, y3, paint);
		canvas.drawLine(x3, y3, x4, y4, paint);
		canvas.drawLine(x4, y4, x1, y1, paint);
		
		// draw grid
		Maze walls = level.getWalls(true);
		// Interior column boundaries: each runs from edge 1-2 to edge 4-3 in cellsDown steps, one
		// segment per cell.
		for (int i = 1; i < cellsAcross; ++i) {
			xt = i / (float) cellsAcross;
			sx = x1 + xt * (x2 - x1);
			sy = y1 + xt * (y2 - y1);
			dx = x4 + xt * (x3 - x4);
			dy = y4 + xt * (y3 - y4);
			ox = sx;
			oy = sy;
			
			for (int j = 1; j <= cellsDown; ++j) {
				yt = j / (float) cellsDown;
				fx = sx + yt * (dx - sx);
				fy = sy + yt * (dy - sy);
				
				// A segment is drawn only where that cell's wall on this side is not passable.
				if (!walls.isPassable(i - 1, j - 1, true))
					canvas.drawLine(ox, oy, fx, fy, paint);
				
				ox = fx;
				oy = fy;
			}
		}
		
		// Interior row boundaries, from edge 1-4 to edge 2-3 in cellsAcross steps.
		for (int j = 1; j < cellsDown; ++j) {
			xt = j / (float) cellsDown;
			sx = x1 + xt * (x4 - x1);
			sy = y1 + xt * (y4 - y1);
			dx = x2 + xt * (x3 - x2);
			dy = y2 + xt * (y3 - y2);
			ox = sx;
			oy = sy;

			for (int i = 1; i <= cellsAcross; ++i) {
				yt = i / (float) cellsAcross;
				fx = sx + yt * (dx - sx);
				fy = sy + yt * (dy - sy);
				
				if (!walls.isPassable(i - 1, j - 1, false))
					canvas.drawLine(ox, oy, fx, fy, paint);
				
				ox = fx;
				oy = fy;
			}
		}
		
		// The corner discs sit one digit width up and right of each corner, with a radius of twice
		// the digit's right edge.
		paint.getTextBounds("1", 0, 1, textBounds);
		offset = textBounds.right - textBounds.left;
		paint.setColor(Color.BLUE);
		radius = textBounds.right * 2;
		canvas.drawCircle(x1 + offset, y1 - offset, radius, paint);
		canvas.drawCircle(x2 + offset, y2 - offset, radius, paint);
		canvas.drawCircle(x3 + offset, y3 - offset, radius, paint);
		canvas.drawCircle(x4 + offset, y4 - offset, radius, paint);
		paint.setColor(Color.GREEN);
		// The corner numbering follows the level's swapped state.
		if (level.isSwapped()) {
			canvas.drawText("3", x1, y1, paint);
			canvas.drawText("2", x2, y2, paint);
			canvas.drawText("1", x3, y3, paint);
			canvas.drawText("4", x4, y4, paint);
		} else {
			canvas.drawText("2", x1, y1, paint);
			canvas.drawText("3", x2, y2, paint);
			canvas.drawText("4", x3, y3, paint);
			canvas.drawText("1", x4, y4, paint);
		}
		
		for (Marker item : markers) {
			final float ix, iy;
			switch (item.type) {
			// Each case either sets ix and iy and breaks, or continues, so no marker is drawn at
			// an unknown position.
			case 2:
				if (!validPosition && pending.isNonNegative()) {
					ix = pending.x;
					iy = pending.y;
					break;
				} else continue;
			case 1:
				if (current.isNonNegative()) {
					ix = current.x;
					iy = current.y;
					break;
				}
				continue;	// position unknown, don't draw
			default:
				// Objects lying on the current or pending position are hidden so the position
				// marker is not covered.
				if (item.equals(current) || item.equals(pending)) continue;
				ix = item.x;
				iy = item.y;
			}
			
			// Cell centre as a fraction of the grid. Column 0 of 4 gives 0.125.
			fx = (ix + 0.5f) / cellsAcross;		// indicates the markers position centre within viewport
			fy = (iy + 0.5f) / cellsDown;
			sx = (x2 - x1) * fx + x1;
			sy = y1 + (y2 - y1) * fx;
			// dx and dy span from the top-edge point to the bottom-edge point; they position the
			// marker and size its radius.
			dx = x4 + (x3 - x4) * fx - sx;
			sx = sx + fy * dx;
			dy = fx * (y3 - y4) + y4 - sy;
			sy = sy + fy * dy;
			
			// For size 0.3 with 5 rows and |dy| of 500, yt is 30 px. The larger of the two axes
			// becomes the radius.
			sz = item.getSize();
			yt = sz / cellsDown;
			xt = sz / cellsAcross;
			yt = Math.abs(dy) * yt;
			xt = Math.abs(dx) * xt;
			paint.setColor(item.getColor());
			canvas.drawCircle(sx, sy, Math.max(yt, xt), paint);
			switch (item.type) {
			case 0:
				drawLabel(canvas, Color.DKGRAY, omegaText, sx, sy);
				break;
			case 1:
				drawLabel(canvas, Color.WHITE, validPosition ? deltaText : epsilonText, sx, sy);
				break;
			case 2:
				drawLabel(canvas, Color.WHITE, deltaText, sx, sy);
			}
		}
	}
	
	/** Whether to use the rear view of the surface */
	private boolean isFlipped() {
		return false;
	}
	
	private class Marker extends Point {
		private final int type;
		private boolean toggled;
		
		Marker(int x, int y, int type) {
			super(x, y);
			this.type = type;
			toggled = false;
		}
		
		Marker(Cell item) {
			super(item);
			type = item.getValue();
		}
		
		int getColor() {
			switch (type) {
			case 0:
				return Color.WHITE;
			case 1:
			case 2:
				return Color.RED;
			case 3:
				return Color.BLACK;
			case 4:
				return Color.rgb(128, 128, 0);
			case 7:
				return Color.rgb(255, 255, 0);
			}
			return Color.GRAY;
		}
		
		/** Relative size of the marker; type 1 alternates between two sizes on each call */
		float getSize() {
			// getSize is called once per draw, so a type 1 marker pulses on each redraw.
			switch (type) {
			case 0:
			case 2:
				return 0.3f;
			case 3:
				return 0.1f;
			case 1:
				if (toggled) {
					toggled = false;
					return 0.4f;
				}
				toggled = true;
				return 0.2f;
			}
			return 0.15f;
		}
	}
	
	/** Update the view to follow sensor readings.
	 * @param ya yaw to rotate the grid by
	 * @param ro roll, shifts the corners vertically
	 * @param pi pitch, shifts the corners vertically
	 */
	@Override
	public void onSensorChanged(float ya, float ro, float pi) {
		if (enabled) {
			yaw = ya;
			// Thresholds 70 and 40 correspond to raw readings of 0.5 for both pitch and roll.
			pitch = pi * 140f;
			roll = ro * 80f;
			if (pitch > 70) roll = 0f;	// don't roll if pitch is too high
			else if (roll > 40) pitch = 0f;
			view.invalidate();
		}
	}
	
	/** Whether to listen to sensors */
	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/** Remove the first marker of type 7 or 4 at the position of the given item */
	void removeMarker(Point item) {
		// Other marker types at the same position are kept. At most one marker is removed.
		for (Iterator<Marker> i = markers.iterator(); i.hasNext();) {
			Marker compare = i.next();
			if (item.x == compare.x && item.y == compare.y)
				if (compare.type == 7 || compare.type == 4) {
					i.remove();
					break;
				}
		}
	}
	
	/** Add a marker of type 3 at the indicated coordinate unless there is one already */
	void addMarker(int x, int y) {
		boolean found = false;
		for (Marker item : markers) {
			if (x == item.x && y == item.y)
				if (item.type == 3) {
					found = true;
					break;
				}
		}
		// Prevents a second type 3 marker on the same cell.
		if (!found) markers.add(new Marker(x, y, 3));
	}
}
