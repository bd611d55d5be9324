/*
 * Custom view that draws a maze game either through a ray caster, as a map, or in a share mode
 * used while exporting an image. loadBoard must run before positions, cells or drawing are used:
 * it builds the grid, the visited array and both layers, and registers the layers with the
 * factory. Movement goes through moveTo, which collects items on the cell being left, marks the
 * new cell visited and moves the ray-caster cursor. An inner overlay draws a countdown driven by
 * getStartTimer, a game-over text after freezeOverlay, or the travelled distance. saveShareImage
 * renders the board in share mode into a scaled PNG and returns a content URI for it.
 */
package net.galvotor.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.FileProvider;

import app.maze.Cell;
import app.maze.GameScore;
import app.maze.GameState;
import app.maze.Grid;
import app.maze.Point;

import layer.LayerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.aircave.R;

public class PlayView extends View {
  private final int gridLineColor = getResources().getColor(R.color.gridLines);
  private final Paint paint = new Paint();
  private final Overlay overlay;
  private Point position;
  private boolean validPosition;
  private boolean signalLost;
  /**
   * Passed with position to the map layer; updated when a visit is collected or while the overlay
   * is not idle.
   */
  private Point lastPosition;
  private double distance;

  private MapView rayCaster;
  private RayCastOverlay mapLayer;

  private int columns;
  private int rows;

  private ViewMode mode;

  /**
   * Indexed [x][y], sized columns by rows in loadBoard.
   */
  private boolean[][] visited;
  private Grid board;

  /* Inner class for mode overlays. */
  private class Overlay {
    private final Paint textPaint;
    private final Rect textBounds;
    private boolean finished;
    /**
     * Set to 6 by reset; getStartTimer pre-decrements it, so the count shown runs 5, 4, 3, 2, 1
     * and then 0.
     */
    private int counter;

    void drawDistance(final Canvas canvas) {
      final String text = getResources().getString(R.string.distance, distance);
      textPaint.getTextBounds(text, 0, text.length(), textBounds);
      // Centres the text: in a 1080-pixel-wide view, a 300-pixel text starts at x = 390. The y
      // value is the text baseline.
      final int x = (getWidth() - (textBounds.right - textBounds.left)) / 2;
      final int y = (getHeight() - (textBounds.bottom - textBounds.top)) / 2;
      canvas.drawText(text, x, y, textPaint);
    }

    void drawOverlay(final Canvas canvas) {
      final String text;
      boolean showCircle;
      // Counter 6 shows the distance (or nothing when it is 0.0), counter 0 shows game over, and
      // any other value shows the number, with a circle in map mode.
      switch (counter) {
        case 0: {
          text = getResources().getString(R.string.play_game_over);
          showCircle = false;
          break;
        }
        case 6: {
          if (distance != 0.0) {
            text = getResources().getString(R.string.distance, distance);
          } else {
            text = "";
          }
          showCircle = false;
          break;
        }
        default: {
          text = String.valueOf(counter);
          showCircle = mode.isMap();
        }
      }
      if (text.length() > 0) {
        // In circle mode the bounds come from "1" rather than the digit, so the circle position
        // uses one fixed width.
        textPaint.getTextBounds(showCircle ? "1" : text, 0, text.length(), textBounds);
        final int textWidth = textBounds.right - textBounds.left;
        final int textHeight = textBounds.bottom - textBounds.top;
        final int x = (getWidth() - textWidth) / 2;
        final int y = (getHeight() - textHeight) / 2;
        if (showCircle) {
          final float centerY = getHeight() / 2.0f;
          final float radius = textHeight;
          textPaint.setColor(Color.BLUE);
          // The circle is centred on the text's right edge, one text height above the view's
          // vertical centre, with a radius of one text height.
          canvas.drawCircle(x + textWidth, centerY - radius, radius, textPaint);
          textPaint.setColor(Color.GREEN);
        } else {
          textPaint.setColor(mode.isMap() ? Color.YELLOW : gridLineColor);
        }
        canvas.drawText(text, x, y, textPaint);
      }
    }

    boolean isIdle() {
      return !finished && counter == 0;
    }

    void reset() {
      finished = false;
      counter = 6;
    }

    Overlay() {
      // 32dp converted to pixels; on a display with density 3 this gives 96.
      final int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
      textPaint = new Paint();
      textPaint.setColor(gridLineColor);
      textPaint.setFakeBoldText(true);
      textPaint.setTextSize(textSize);
      textBounds = new Rect(0,0,0,0);
      reset();
    }
  }

  /* sync layer state with the view mode */
  private void updateLayers() {
    if (rayCaster != null) {
      rayCaster.setRotationEnabled(mode.isRayCaster());
    }
    if (mapLayer != null) {
      mapLayer.setEnabled(mode.isMap());
    }
  }

  /* sync ray caster cursor with the position */
  private void updatePosition() {
    // Negative coordinates, as in the initial (-1, -1), mean no position yet, so the cursor is
    // left alone but the view still redraws.
    if (position.isNonNegative()) {
      rayCaster.setCursor(position.x, position.y);
    }
    invalidate();
  }

  /* load all the things into memory */
  public void loadBoard(GameState maze, LayerFactory factory) {
    mode = ViewMode.defaultMode();
    // At least 1, so the visited array and grid are never zero-sized.
    columns = Math.max(1, maze.getWidth());
    rows = Math.max(1, maze.getHeight());

    visited = new boolean[columns][rows];
    board = new Grid(maze, columns, rows);

    rayCaster = new MapView(this, maze, getResources());

    final List<Cell> objectLayer = board.listCells();

    rayCaster.setObjects(objectLayer);
    mapLayer = RayCastOverlay.obtain(mapLayer, this, maze, getResources(), objectLayer);

    factory.add(rayCaster);
    factory.add(mapLayer);

    invalidate();
    // Runs after both layers are created so they pick up the current mode.
    updateLayers();
  }

  /* save image to file and return its uri */
  public Uri saveShareImage(final Context context) {
    Uri uri = null;
    FileOutputStream stream = null;
    try {
      final File dir = new File(context.getExternalFilesDir(null), "images");
      // mkdirs returns false when the folder already exists; creation is only logged.
      if (dir.mkdirs()) {
        Log.i("galvotor", "created folder: " + dir.toString());
      }
      final File file = new File(dir, "share.png");

      stream = new FileOutputStream(file);

      final Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
      final Canvas canvas = new Canvas(bitmap);

      // background
      final int color = getResources().getColor(R.color.mainBackground);
      paint.setColor(color);
      canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

      // map+board
      final ViewMode old = mode;
      // Share mode makes onDraw render the map layer and skip the countdown overlay; the previous
      // mode is restored right after drawing.
      mode = ViewMode.ViewShare;
      draw(canvas);
      mode = old;

      // share image is a fifth of the view size
      Bitmap.createScaledBitmap(
          bitmap,
          getWidth() / 5,
          getHeight() / 5,
          false)
          .compress(Bitmap.CompressFormat.PNG, 100, stream);

      // The authority string must match a FileProvider declared for the app.
      uri = FileProvider.getUriForFile(context, "net.galvotor.fileprovider", file);
      Log.i("galvotor", "image file = " + uri.toString());
    } catch (Exception ex) {
      Log.e("galvotor", "failed to create image", ex);
    } finally {
      if (null != stream) {
        try {
          stream.close();
        } catch (IOException ex) {
          Log.e("galvotor", "failed to close stream", ex);
        }
      }
    }
    return uri;
  }

  public int getCellValue(final Point position) {
    return board.valueAt(position);
  }

  public Point getPosition() {
    return position;
  }

  public int getStartTimer() {
    invalidate();
    // Pre-decrement: the first call after reset returns 5.
    return --overlay.counter;
  }

  public boolean isOverlayIdle() {
    return overlay.isIdle();
  }

  public boolean isSignalLost() {
    return signalLost;
  }

  public void restart(final GameState maze, final GameScore score, final LayerFactory factory) {
    // Coins are counted from the old board before loadBoard replaces it, so an earlier loadBoard
    // is required.
    score.addCoins(board.weightedAverage());
    validPosition = true;
    signalLost = false;

    loadBoard(maze, factory);
  }

  public void freezeOverlay() {
    overlay.finished = true;
    invalidate();
  }

  public void moveTo(final Point position, final boolean collectVisit) {
    if (collectVisit) {
      // try to collect the current cell first
      checkCell(this.position);
    }

    // The cursor moves and the view redraws only when the point actually changes.
    if (!position.equals(this.position)) {
      this.position = position;
      updatePosition();
    }

    if (collectVisit) {
      visitCell(position.x, position.y);
    }
    if (collectVisit || !overlay.isIdle()) {
      lastPosition = position;
    }
  }

  public void resetPosition() {
    lastPosition = position;
    visitCell(position.x, position.y);
    setValidPosition(true);
    setDistance(0);
  }

  public void visitCell(final int x, int y) {
    // Ignored before loadBoard, when visited is null, and for points outside the grid such as (-1,
    // -1).
    if (visited != null && x > -1 && x < columns && y > -1 && y < rows) {
      mapLayer.addMarker(x, y);
      visited[x][y] = true;
    }
  }

  /* manages the drawing mode */
  @Override
  protected void onDraw(Canvas canvas) {
    switch (mode) {
      case ViewRayCaster: {
        rayCaster.draw(canvas, validPosition);
        break;
      }
      case ViewMap:
      case ViewShare: {
        mapLayer.draw(canvas, validPosition, position, lastPosition);
        break;
      }
    }
    // Countdown and game-over text never appear in share mode; otherwise, when the overlay is
    // idle, a non-zero distance is drawn instead.
    if (!overlay.isIdle() && !mode.isShare()) {
      overlay.drawOverlay(canvas);
    } else if (distance != 0.0) {
      overlay.drawDistance(canvas);
    }
  }

  public void resetOverlay() {
    overlay.reset();
  }

  /* try to collect a cell item for the given point. */
  public boolean checkCell(final Point position) {
    boolean result = false;
    if (board != null && position.x < columns && position.y < rows) {
      // The result comes only from consumeAt; the map marker is removed and the ray caster marks
      // the cell either way.
      result = board.consumeAt(position);
      mapLayer.removeMarker(position);
      rayCaster.markCell(position);
    }
    return result;
  }

  /* switch to the next view mode */
  public void advanceMode() {
    mode = mode.toggle();
    invalidate();
    updateLayers();
  }

  public void setDistance(final double distance) {
    this.distance = distance;
  }

  public void setSignalLost(final boolean signalLost) {
    // Redraws only when the flag changes.
    if (signalLost != this.signalLost) {
      this.signalLost = signalLost;
      invalidate();
    }
  }

  public void setValidPosition(final boolean validPosition) {
    if (this.validPosition != validPosition) {
      this.validPosition = validPosition;
      updatePosition();
    }
  }

  public PlayView(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    paint.setStrokeWidth(5);
    overlay = new Overlay();
    position = new Point(-1, -1);
    validPosition = true;
    signalLost = false;
    lastPosition = null;
    distance = 0.0;
    rayCaster = null;
    mapLayer = null;
    columns = 5;
    rows = 5;
    mode = ViewMode.defaultMode();
    visited = null;
    board = null;
  }
}
