// Stand-in for Google's Mobile Vision barcode detector: ZXing reads the QR codes in the frame's
// luminance.
package f1;

import android.content.Context;

import barcode.SaveData;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

public class d_2 extends e1.b_2<SaveData> {
    // The format flag of QR codes.
    static final int QR_CODE = 256;

    private final int formats;

    d_2(int formats) {
        this.formats = formats;
    }

    @Override
    protected List<SaveData> detect(byte[] frame, int width, int height) {
        List<SaveData> found = new ArrayList<>();
        if ((formats & QR_CODE) != 0) {
            // NV21 starts with the full-size luminance plane.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
            try {
                found.add(new SaveData(new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText()));
            } catch (ReaderException ex) {
                // no readable code in this frame
            }
        }
        return found;
    }

    public static class a_2 {
        private int formats;

        public a_2(Context context) {
        }

        public a_2 b(int formats) {
            this.formats = formats;
            return this;
        }

        public d_2 a() {
            return new d_2(formats);
        }
    }
}
