// Stand-in for Google Play services (maps): builds camera updates (move, zoom, fit bounds in Web Mercator pixels, 256 px world at zoom 0).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(current -> new CameraPosition(latLng, current.zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(current -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(current -> new CameraPosition(current.target, zoom));
    }

    /** Centres the bounds and takes the largest zoom at which they fit in width x height less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(current -> {
            int usableWidth = width - 2 * padding;
            int usableHeight = height - 2 * padding;
            if (usableWidth <= 0 || usableHeight <= 0) {
                throw new IllegalStateException("No room for the bounds in " + width + "x" + height
                        + " px with a padding of " + padding + " px");
            }
            double south = mercatorY(bounds.southwest.latitude);
            double north = mercatorY(bounds.northeast.latitude);
            double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360d;
            double latFraction = (north - south) / (2 * Math.PI);
            double zoom = Math.min(zoomToFit(usableWidth, lngFraction), zoomToFit(usableHeight, latFraction));
            LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh((south + north) / 2))),
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            return new CameraPosition(center, (float) zoom);
        });
    }

    /** The zoom at which a span of this fraction of the world fills this many pixels. */
    private static double zoomToFit(int pixels, double fraction) {
        if (fraction == 0) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.log(pixels / (256 * fraction)) / Math.log(2);
    }

    private static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
