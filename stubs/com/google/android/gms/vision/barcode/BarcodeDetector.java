// Stand-in for Google's Mobile Vision barcode detector: ZXing reads the QR codes in the frame's
// luminance.
package com.google.android.gms.vision.barcode;

import android.content.Context;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

public class BarcodeDetector extends Detector<Barcode> {
    private final int formats;

    BarcodeDetector(int formats) {
        this.formats = formats;
    }

    @Override
    protected List<Barcode> detect(byte[] frame, int width, int height) {
        List<Barcode> found = new ArrayList<>();
        // Only the QR flag is honoured, and formats of 0 find nothing, whereas Play services reads
        // 0 as all formats.
        if ((formats & Barcode.QR_CODE) != 0) {
            // NV21 starts with the full-size luminance plane.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
            try {
                // At most one code per frame, where Play services can return several.
                found.add(new Barcode(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
            } catch (ReaderException ex) {
                // no readable code in this frame
            }
        }
        return found;
    }

    public static class Builder {
        private int formats;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
