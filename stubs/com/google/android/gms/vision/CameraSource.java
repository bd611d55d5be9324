// Stand-in for Google's Mobile Vision camera source (its detectors run inside Google Play
// services, which these machines lack): it previews the device's camera into a surface and hands
// each preview frame to its detector.
package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraSource {
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

    private final Detector<?> detector;
    private final int facing;
    private Camera camera;

    CameraSource(Detector<?> detector, int facing) {
        this.detector = detector;
        this.facing = facing;
    }

    // Opens the first camera of the builder's facing; a started source stays as it is.
    public CameraSource start(SurfaceHolder holder) throws IOException {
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
            // The preview size is always the camera's default, while Play services' builder can
            // ask for one with setRequestedPreviewSize.
            final Camera.Size size = camera.getParameters().getPreviewSize();
            camera.setPreviewDisplay(holder);
            // Detection runs on the preview callback's thread as each frame arrives, whereas Play
            // services' CameraSource passes frames to its own processing thread.
            camera.setPreviewCallback((data, c) -> detector.receiveFrame(data, size.width, size.height));
            camera.startPreview();
        }
        return this;
    }

    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public static class Builder {
        private final Detector<?> detector;
        private int facing;

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, facing);
        }
    }
}
