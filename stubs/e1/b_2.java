// Stand-in for Google's Mobile Vision detector: it finds items in a camera frame and hands them
// to its processor.
package e1;

import java.util.List;

public abstract class b_2<T> {
    private Processor<T> processor;

    public void d(Processor<T> processor) {
        this.processor = processor;
    }

    // Finds the items in an NV21 frame.
    protected abstract List<T> detect(byte[] frame, int width, int height);

    void receiveFrame(byte[] frame, int width, int height) {
        List<T> items = detect(frame, width, height);
        if (processor != null && !items.isEmpty()) {
            processor.receive(new a_2<>(items));
        }
    }

    // The items found in one frame.
    public static class a_2<T> {
        final List<T> items;

        a_2(List<T> items) {
            this.items = items;
        }
    }
}
