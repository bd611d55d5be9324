// Stand-in for Google's Mobile Vision barcode: a barcode read from a camera frame; GameState reads
// a shared game from its text.
package com.google.android.gms.vision.barcode;

public class Barcode {
    // The format flag of QR codes.
    public static final int QR_CODE = 256;

    /**
     * Holds only rawValue, unlike Play services' Barcode.
     */
    public final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
