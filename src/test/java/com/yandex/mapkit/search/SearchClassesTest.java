/*
 * Checks that House, ObsoleteAdvert and BusinessRating2xObjectMetadata keep their fields when
 * serialized into an Archive and read back into an empty instance. It also checks that nulls in
 * required fields are refused with IllegalArgumentException. The native library is loaded once
 * before the tests, from the mapkit.lib system property or a default path under target.
 */
package com.yandex.mapkit.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Round trips through the stand-in MapKit runtime (stubs/mapkit). */
public class SearchClassesTest
{
    @BeforeClass
    public static void loadLibrary()
    {
        System.load(new File(System.getProperty("mapkit.lib", "target/native/libmapkit.so")).getAbsolutePath());
    }

    /**
     * The same serialize method both writes and reads: value writes into the archive, and fresh
     * reads from its reader and is returned filled. This works only if both sides visit the fields
     * in the same order.
     */
    private static <T extends Serializable> T roundTrip(T value, T fresh)
    {
        Archive archive = new Archive();
        value.serialize(archive);
        fresh.serialize(archive.reader());
        return fresh;
    }

    @Test
    public void houseRoundTrip()
    {
        House house = roundTrip(new House("Main", new Point(41.3, 69.2)), new House());
        assertEquals("Main", house.getName());
        // A delta of 0 requires the coordinates to come back exactly as written.
        assertEquals(41.3, house.getPosition().getLatitude(), 0);
        assertEquals(69.2, house.getPosition().getLongitude(), 0);
    }

    @Test
    public void advertRoundTrip()
    {
        // "Text ü" checks that a non-ASCII character survives, and the null url checks that an
        // optional field comes back as null.
        ObsoleteAdvert advert = roundTrip(new ObsoleteAdvert("Title", "Text ü", Arrays.asList("d1", "d2"),
                null, "+998", "style", "log", Collections.singletonList("tag")), new ObsoleteAdvert());
        assertEquals("Title", advert.getTitle());
        assertEquals("Text ü", advert.getText());
        assertEquals(Arrays.asList("d1", "d2"), advert.getDisclaimers());
        assertNull(advert.getUrl());
        assertEquals("+998", advert.getPhone());
        assertEquals("style", advert.getStyle());
        assertEquals("log", advert.getLogId());
        assertEquals(Collections.singletonList("tag"), advert.getTags());
    }

    @Test
    public void ratingRoundTrip()
    {
        BusinessRating2xObjectMetadata rating = roundTrip(new BusinessRating2xObjectMetadata(12, 5, 4.5f),
                new BusinessRating2xObjectMetadata());
        assertEquals(12, rating.getRatings());
        assertEquals(5, rating.getReviews());
        assertEquals(Float.valueOf(4.5f), rating.getScore());
        // A null score is optional and must come back as null, here with zero ratings and zero
        // reviews.
        assertNull(roundTrip(new BusinessRating2xObjectMetadata(0, 0, null),
                new BusinessRating2xObjectMetadata()).getScore());
    }

    @Test
    public void nullRequiredFieldsAreRefused()
    {
        List<String> none = Collections.emptyList();
        // A null name is refused at construction, before any serialization.
        assertThrows(IllegalArgumentException.class, () -> new House(null, new Point(0, 0)));
        // A default-made House can only be read into; writing it fails because its required fields
        // are still unset.
        assertThrows(IllegalArgumentException.class, () -> new House().serialize(new Archive()));
        // The three advert cases each set one of text, disclaimers and tags to null; title is null
        // in all three.
        assertThrows(IllegalArgumentException.class,
                () -> new ObsoleteAdvert(null, null, none, null, null, null, null, none));
        assertThrows(IllegalArgumentException.class,
                () -> new ObsoleteAdvert(null, "text", null, null, null, null, null, none));
        assertThrows(IllegalArgumentException.class,
                () -> new ObsoleteAdvert(null, "text", none, null, null, null, null, null));
    }
}
