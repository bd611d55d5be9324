// Stand-in for Google's Mobile Vision camera source (its detectors run inside Google Play
// services, which these machines lack): it previews the device's camera into a surface and hands
// each preview frame to its detector.
package e1;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public class a_2 {
    private final b_2<?> detector;
    private final int facing;
    private Camera camera;

    a_2(b_2<?> detector, int facing) {
        this.detector = detector;
        this.facing = facing;
    }

    // Opens the first camera of the builder's facing; a started source stays as it is.
    public a_2 a(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == facing) {
                    camera = Camera.open(id);
                }
            }
            if (camera == null) {
                throw new IOException("no camera facing " + facing);
            }
            final Camera.Size size = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback((data, c) -> detector.receiveFrame(data, size.width, size.height));
            camera.startPreview();
        }
        return this;
    }

    public void b() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public static class a_3 {
        private final b_2<?> detector;
        private int facing;

        public a_3(Context context, b_2<?> detector) {
            this.detector = detector;
        }

        public a_3 b(int facing) {
            this.facing = facing;
            return this;
        }

        public a_2 a() {
            return new a_2(detector, facing);
        }
    }
}
