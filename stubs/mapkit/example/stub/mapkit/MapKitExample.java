// The README's example for the MapKit search classes. The stand-in runtime in stubs/mapkit does the
// part MapKit's own runtime would: it keeps the native values and turns them into bytes and back.
package stub.mapkit;

import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.search.BusinessRating2xObjectMetadata;
import com.yandex.mapkit.search.House;
import com.yandex.mapkit.search.ObsoleteAdvert;
import com.yandex.runtime.bindings.Archive;
import com.yandex.runtime.bindings.Serializable;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MapKitExample
{
    /** Loads target/native/libmapkit.so, or the file named by -Dmapkit.lib. */
    public static void loadLibrary()
    {
        System.load(new File(System.getProperty("mapkit.lib", "target/native/libmapkit.so")).getAbsolutePath());
    }

    /** Writes value into a new archive, then reads it into fresh from that archive's reader. */
    public static <T extends Serializable> T roundTrip(T value, T fresh)
    {
        Archive archive = new Archive();
        value.serialize(archive);
        fresh.serialize(archive.reader());
        return fresh;
    }

    private static void show(String getter, Object value)
    {
        System.out.printf("%-44s %s%n", getter + "():", value);
    }

    public static void main(String[] args)
    {
        loadLibrary();

        House house = roundTrip(new House("Sushi bar, 12 Garden Street", new Point(41.2856, 69.2034)), new House());
        show("House.getName", house.getName());
        show("House.getPosition", house.getPosition().getLatitude() + ", " + house.getPosition().getLongitude());

        List<String> disclaimers = Arrays.asList("Not a public offer", "Prices in UZS");
        List<String> tags = Arrays.asList("sushi", "delivery");
        ObsoleteAdvert advert = roundTrip(new ObsoleteAdvert("Sushi sets -20%", "Every day from 11:00 to 16:00",
                disclaimers, null, "+998 71 200 00 00", "promo", "log-42", tags), new ObsoleteAdvert());
        show("ObsoleteAdvert.getTitle", advert.getTitle());
        show("ObsoleteAdvert.getText", advert.getText());
        show("ObsoleteAdvert.getDisclaimers", advert.getDisclaimers());
        show("ObsoleteAdvert.getUrl", advert.getUrl());
        show("ObsoleteAdvert.getPhone", advert.getPhone());
        show("ObsoleteAdvert.getStyle", advert.getStyle());
        show("ObsoleteAdvert.getLogId", advert.getLogId());
        show("ObsoleteAdvert.getTags", advert.getTags());

        BusinessRating2xObjectMetadata rating = roundTrip(new BusinessRating2xObjectMetadata(1250, 318, 4.7f),
                new BusinessRating2xObjectMetadata());
        show("BusinessRating2xObjectMetadata.getRatings", rating.getRatings());
        show("BusinessRating2xObjectMetadata.getReviews", rating.getReviews());
        show("BusinessRating2xObjectMetadata.getScore", rating.getScore());
    }
}
