/*
 * Builds a second request blocker for miner blocking. It combines the shared MinerFilterStore
 * instance, a list storage whose items come from one static list, and a checker driven by the
 * miner-block preference.
 */
package adblock;

import java.util.ArrayList;
import java.util.List;

import adblock2.RequestBlocker;
import blockstate.StateChecker;
import config.BlockerConfig;
import filters.MinerFilterStore;
import storage.ListStorage;

public class WhitelistComponents {
    public MinerFilterStore manager = MinerFilterStore.getInstance();
    public StateChecker checker;
    public RequestBlocker filter;

    public WhitelistComponents() {
        checker = new WhitelistStateChecker();
        filter = new RequestBlocker("l", manager, new WhitelistStorage(), new BlockerConfig(5), checker);
    }

    public static class WhitelistStorage extends ListStorage {
        /**
         * Shared by every WhitelistStorage instance, and getItems returns this same list, so a
         * change to it is seen by all of them.
         */
        public static List<String> entries = new ArrayList<>();

        public WhitelistStorage() {
            super(2);
        }

        @Override
        public List<String> getItems() {
            return entries;
        }
    }

    public static class WhitelistStateChecker implements StateChecker {
        public WhitelistStateChecker() {
        }

        @Override
        public boolean isEnabled() {
            return MinerBlockPreferences.isMinerBlockEnabled();
        }

        @Override
        public boolean isDisabled() {
            return !MinerBlockPreferences.isMinerBlockEnabled();
        }
    }
}
