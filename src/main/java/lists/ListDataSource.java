/*
 * Positions go straight to the accessor: row n is item n, the size is the item count and isAd is
 * false for every row. Nothing is shifted the way AdDataSources shifts rows.
 */
package lists;

import datasource.DataSource;
import datasource.ItemAccessor;

/**
 * The items alone, without ad rows.
 */
public class ListDataSource implements DataSource {
    public final ItemAccessor accessor;

    public ListDataSource(ItemAccessor accessor) {
        this.accessor = accessor;
    }

    @Override
    public int size() {
        return accessor.size();
    }

    @Override
    public boolean isAd(int position) {
        return false;
    }

    @Override
    public Object getItem(int position) {
        return accessor.get(position);
    }
}
