// Stand-in for Google's Mobile Vision tracker: it follows one detected item.
package com.google.android.gms.vision;

/**
 * An interface here, while Play services has an abstract class.
 */
public interface Tracker<T> {
    void onUpdate(Detector.Detections<T> detections, T item);
}
