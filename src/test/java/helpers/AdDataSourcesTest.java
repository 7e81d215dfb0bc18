package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import datasource.DataSource;
import datasource.ItemAccessor;

public class AdDataSourcesTest {

    /**
     * The accessor reads the live list, so items added after the source is built are seen through
     * it.
     */
    static DataSource rows(List<String> items) {
        return AdDataSources.create(2, 7, 9, 12, new ItemAccessor() {
            public Object get(int index) {
                return items.get(index);
            }

            public int size() {
                return items.size();
            }
        });
    }

    @Test
    public void placesAdsAmongTheItemsAsTheListGrows() {
        List<String> items = new ArrayList<>();
        // an empty list still shows the first ad
        DataSource source = rows(items);
        assertEquals(1, source.size());
        assertTrue(source.isAd(0));

        for (int i = 0; i < 6; i++) {
            items.add("f" + i);
        }
        // f0 f1 ad f2 f3 f4 f5 ad: the second ad needs six items before it
        assertEquals(8, source.size());
        assertTrue(source.isAd(2) && source.isAd(7));
        // Position 8 is past the end, so it is not reported as an ad.
        assertFalse(source.isAd(8));
        assertEquals("f1", source.getItem(1));
        assertEquals("f2", source.getItem(3));
        assertEquals("f5", source.getItem(6));
    }
}
