package helpers;

import java.util.ArrayList;
import java.util.List;

import datasource.DataSource;
import datasource.ItemAccessor;

/**
 * Places ad rows at fixed row positions among the items.
 */
public class AdDataSources {

    public static DataSource create(int first, int second, int third, int fourth, ItemAccessor accessor) {
        return new AdSlots(new int[]{first, second, third, fourth}, accessor);
    }

    public static class AdSlots implements DataSource {
        public final int[] slots;
        public final ItemAccessor accessor;

        public AdSlots(int[] slots, ItemAccessor accessor) {
            this.slots = slots;
            this.accessor = accessor;
        }

        /**
         * The first ad always shows, after the last item if the list is short; a later one only
         * once enough items come before it. Worked out on each call, as the items change.
         */
        public final List<Integer> adPositions() {
            int count = accessor.size();
            List<Integer> positions = new ArrayList<>(slots.length);
            for (int i = 0; i < slots.length; i++) {
                if (i == 0) {
                    positions.add(Math.min(slots[0], count));
                } else if (slots[i] - i <= count) {
                    positions.add(slots[i]);
                }
            }
            return positions;
        }

        @Override
        public int size() {
            return accessor.size() + adPositions().size();
        }

        @Override
        public boolean isAd(int position) {
            return adPositions().contains(position);
        }

        @Override
        public Object getItem(int position) {
            int before = 0;
            for (int ad : adPositions()) {
                if (ad < position) {
                    before++;
                }
            }
            return accessor.get(position - before);
        }
    }
}
