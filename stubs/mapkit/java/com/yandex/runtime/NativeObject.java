// Stand-in for the MapKit runtime, written for this project: what the native side keeps for one
// object. Only the JNI code in stubs/mapkit/native/mapkit_runtime.c creates and reads it.
package com.yandex.runtime;

public final class NativeObject
{
    private final Object[] values;

    private NativeObject(Object[] values)
    {
        this.values = values;
    }
}
