/*
 * Plain value that pairs a name with a map Point and has no native backing. Both fields are
 * required when it is built directly, and serialize reads or writes them field by field through
 * the archive.
 */
package com.yandex.mapkit.search;

import android.support.annotation.NonNull;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

public class House implements Serializable
{
    private String name;
    private Point position;

    public House(@NonNull String name, @NonNull Point position)
    {
        // Rejecting null here means a House built this way never returns null from its getters.
        if (name == null) {
            throw new IllegalArgumentException("Required field \"name\" cannot be null");
        }
        if (position == null) {
            throw new IllegalArgumentException("Required field \"position\" cannot be null");
        }
        this.name = name;
        this.position = position;
    }

    public House()
    {
    }

    @NonNull
    public String getName()
    {
        return this.name;
    }

    @NonNull
    public Point getPosition()
    {
        return this.position;
    }

    @Override
    public void serialize(Archive ar)
    {
        // Each result is assigned back to its field, so when the archive is reading, the fields
        // take the values it returns. The empty constructor depends on this.
        this.name = ar.add(this.name, false);
        this.position = ar.add(this.position, false, Point.class);
    }
}
