// Stand-in for Google Play services' task failure listener.
package d1;

public interface d_2 {
    void m(Exception ex);
}
