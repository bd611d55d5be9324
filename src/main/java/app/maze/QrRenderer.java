/*
 * Turns the serialized game state into a QR code bitmap sized to a view's current width and
 * height. ZXing builds the module matrix at low error correction, and each module becomes an
 * opaque black or white ARGB pixel.
 */
package app.maze;

import android.graphics.Bitmap;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrRenderer {

    public static Bitmap toQrBitmap(GameState state, View parent) throws WriterException {
        int scaleToWidth = parent.getWidth();
        int scaleToHeight = parent.getHeight();

        Map<EncodeHintType, ErrorCorrectionLevel> hints = new HashMap<>();
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        // Level L gives up recovery for capacity, which leaves the most room for the serialized
        // state. Encoding failures surface as a WriterException to the caller.
        BitMatrix bits = new QRCodeWriter().encode(state.serialize(), BarcodeFormat.QR_CODE, scaleToWidth, scaleToHeight, hints);

        int width = bits.getWidth();
        int height = bits.getHeight();

        int[] pixels = new int[width * height * 4];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Row-major index with stride width, the layout that createBitmap reads. Only the
                // first width*height entries are filled.
                int idx = y * width + x;
                if (!bits.get(x, y)) {
                    pixels[idx] = 0xffffffff;
                } else {
                    pixels[idx] = 0xff000000;
                }
            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
