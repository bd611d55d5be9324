// Stand-in for Google's Mobile Vision tracker: it follows one detected item.
package e1;

public interface f_2<T> {
    void d(b_2.a_2<T> detections, T item);
}
