// Stand-in for Google's Mobile Vision detector: it finds items in a camera frame and hands them
// to its processor.
package com.google.android.gms.vision;

import java.util.List;

public abstract class Detector<T> {
    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    // Finds the items in an NV21 frame.
    protected abstract List<T> detect(byte[] frame, int width, int height);

    void receiveFrame(byte[] frame, int width, int height) {
        List<T> items = detect(frame, width, height);
        // Play services throws when no processor is set and also passes on empty results; this
        // stub drops both.
        if (processor != null && !items.isEmpty()) {
            processor.receiveDetections(new Detections<>(items));
        }
    }

    // The items found in one frame.
    public static class Detections<T> {
        final List<T> items;

        Detections(List<T> items) {
            this.items = items;
        }
    }

    // Receives what a detector found.
    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);
    }
}
