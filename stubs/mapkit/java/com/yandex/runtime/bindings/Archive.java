// Stand-in for the MapKit runtime, written for this project: an in-memory archive that keeps
// values in order instead of encoding them.
package com.yandex.runtime.bindings;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A writing archive (new Archive()) records each added value in order and returns it. The archive
 * from reader() hands the same values back in that order; each add there ignores its argument.
 */
public final class Archive
{
    private final List<Object> values;
    private final boolean reading;
    private int next;

    public Archive()
    {
        this(new ArrayList<>(), false);
    }

    private Archive(List<Object> values, boolean reading)
    {
        this.values = values;
        this.reading = reading;
    }

    /** A reading archive over a snapshot of the values written so far. */
    public Archive reader()
    {
        return new Archive(new ArrayList<>(values), true);
    }

    public boolean isReader()
    {
        return reading;
    }

    public String add(String value, boolean optional)
    {
        return reading ? read(String.class) : write(value, optional);
    }

    public <T extends Serializable> T add(T value, boolean optional, Class<T> cls)
    {
        return reading ? read(cls) : write(value, optional);
    }

    /** Required. Written as a copy of the bytes from position to limit; read back read-only. */
    public ByteBuffer add(ByteBuffer value)
    {
        if (reading) {
            byte[] bytes = read(byte[].class);
            return bytes == null ? null : ByteBuffer.wrap(bytes).asReadOnlyBuffer();
        }
        if (value == null) {
            throw new IllegalArgumentException("Required value cannot be null");
        }
        byte[] bytes = new byte[value.remaining()];
        value.duplicate().get(bytes);
        values.add(bytes);
        return value;
    }

    private <T> T write(T value, boolean optional)
    {
        if (value == null && !optional) {
            throw new IllegalArgumentException("Required value cannot be null");
        }
        values.add(value);
        return value;
    }

    private <T> T read(Class<T> cls)
    {
        if (next >= values.size()) {
            throw new IllegalStateException("No more values in the archive");
        }
        Object value = values.get(next++);
        if (value != null && !cls.isInstance(value)) {
            throw new IllegalStateException("Expected " + cls.getSimpleName() + " but found "
                    + value.getClass().getSimpleName());
        }
        return cls.cast(value);
    }
}
