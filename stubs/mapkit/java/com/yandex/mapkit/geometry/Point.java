// Stand-in for the MapKit runtime, written for this project: a point on the map.
package com.yandex.mapkit.geometry;

import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

/** Immutable latitude/longitude pair, in degrees. */
public final class Point implements Serializable
{
    private final double latitude;
    private final double longitude;

    public Point(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    /** The stand-in Archive keeps a Point whole, so it has no fields to write one by one. */
    @Override
    public void serialize(Archive archive)
    {
    }

    @Override
    public String toString()
    {
        return "Point(" + latitude + ", " + longitude + ")";
    }
}
