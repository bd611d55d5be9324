// Stand-in for Google's Mobile Vision multi-processor: each detected item goes to a tracker that
// its factory makes.
package com.google.android.gms.vision;

public class MultiProcessor<T> implements Detector.Processor<T> {
    private final Factory<T> factory;

    MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        for (T item : detections.items) {
            // Each frame makes fresh trackers and calls only onUpdate; Play services keeps
            // trackers across frames.
            factory.create(item).onUpdate(detections, item);
        }
    }

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }
}
