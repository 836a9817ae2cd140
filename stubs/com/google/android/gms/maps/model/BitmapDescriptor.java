// Stand-in for Google Play services (maps): a marker image, either a bitmap or the default marker in a hue.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final Float hue;

    BitmapDescriptor(Bitmap bitmap, Float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The image, or null for a default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The default marker's hue, or null for a bitmap. */
    public Float getHue() {
        return hue;
    }
}
