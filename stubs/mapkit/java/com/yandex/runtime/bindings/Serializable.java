// Stand-in for the MapKit runtime, written for this project.
package com.yandex.runtime.bindings;

/** A type that writes its fields to, or reads them from, an Archive with the same calls. */
public interface Serializable
{
    void serialize(Archive archive);
}
