// Stand-in for Google's Mobile Vision detection processor: it receives what a detector found.
package e1;

public interface Processor<T> {
    void receive(b_2.a_2<T> detections);
}
