/*
 * View that builds a QR bitmap from its GameState on its first draw, caches it and scales it to
 * fill the view; setup must be called before the first draw.
 */
package net.galvotor.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.maze.GameState;
import app.maze.QrRenderer;

import com.google.zxing.WriterException;

public class QRCodeView extends View {

  private Bitmap qrBitmap = null;
  private final Rect drawBounds = new Rect(0,0,0,0);
  private GameState content;
  private boolean failed = false;

  /**
   * Sets the content shown as a QR code.
   */
  public void setup(final GameState content) {
    this.content = content;
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    if (!failed) {
      if (null == qrBitmap) {
        try {
          // The cached bitmap is kept, so a setup call after it exists does not change the
          // picture.
          qrBitmap = QrRenderer.toQrBitmap(content, this);
        } catch (WriterException ex) {
          Log.i("galvotor", ex.toString(), ex);
          // A WriterException is not retried on later draws, and the view stays blank.
          failed = true;
        }
      }
      if (null != qrBitmap) {
        getDrawingRect(drawBounds);
        // A null source rect takes the whole bitmap, scaled into the view's drawing rect.
        canvas.drawBitmap(qrBitmap, null, drawBounds, null);
      }
    }
  }

  public QRCodeView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }
}
