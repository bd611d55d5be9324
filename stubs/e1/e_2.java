// Stand-in for Google's Mobile Vision multi-processor: each detected item goes to a tracker that
// its factory makes.
package e1;

public class e_2<T> implements Processor<T> {
    private final b_2<T> factory;

    e_2(b_2<T> factory) {
        this.factory = factory;
    }

    @Override
    public void receive(e1.b_2.a_2<T> detections) {
        for (T item : detections.items) {
            factory.j(item).d(detections, item);
        }
    }

    public interface b_2<T> {
        f_2<T> j(T item);
    }

    public static class a_2<T> {
        private final b_2<T> factory;

        public a_2(b_2<T> factory) {
            this.factory = factory;
        }

        public e_2<T> a() {
            return new e_2<>(factory);
        }
    }
}
