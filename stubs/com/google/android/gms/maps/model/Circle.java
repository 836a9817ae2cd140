// Stand-in for Google Play services (maps): a circle on a GoogleMap (radius in metres); holds its options and leaves the map when removed.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {

    private final Collection<Circle> map;
    private LatLng center;
    private double radius;
    private final int strokeColor;
    private final float strokeWidth;
    private final int fillColor;

    /** Made by GoogleMap.addCircle; map is the map's collection of circles. */
    public Circle(CircleOptions options, Collection<Circle> map) {
        this.map = map;
        this.center = options.center;
        this.radius = options.radius;
        this.strokeColor = options.strokeColor;
        this.strokeWidth = options.strokeWidth;
        this.fillColor = options.fillColor;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }
}
