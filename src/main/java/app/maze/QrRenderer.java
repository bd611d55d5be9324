package app.maze;

import android.graphics.Bitmap;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class QrRenderer {

    /**
     * The parent's size is the requested size, and before layout both dimensions are 0. The bitmap
     * takes the returned matrix's dimensions.
     */
    public static Bitmap toQrBitmap(GameState state, View parent) throws g1.c_2 {
        int scaleToWidth = parent.getWidth();
        int scaleToHeight = parent.getHeight();

        Map<g1.b_2, k1.a_2> hints = new HashMap<>();
        hints.put(g1.b_2.ERROR_CORRECTION, k1.a_2.L);
        h1.b_2 bits = new j1.a_2().a(state.serialize(), g1.a_2.QR_CODE, scaleToWidth, scaleToHeight, hints);

        int width = bits.k();
        int height = bits.h();

        int[] pixels = new int[width * height * 4];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Row-major ARGB: set modules are opaque black and unset ones opaque white.
                int idx = y * width + x;
                if (!bits.e(x, y)) {
                    pixels[idx] = 0xffffffff;
                } else {
                    pixels[idx] = 0xff000000;
                }
            }
        }

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
