/*
 * Assembles the ad-block request blocker. The constructor takes the shared AdBlockFilterStore
 * instance, builds a list storage and a blocker config, and passes them to a new RequestBlocker
 * together with a state checker. The checker reads the ad-block preference each time it is asked.
 */
package adblock;

import adblock2.RequestBlocker;
import blockstate.StateChecker;
import config.BlockerConfig;
import filters.AdBlockFilterStore;
import storage.ListStorage;

public class AdBlockComponents
{
    public static final int defaultMode;

    public AdBlockFilterStore store;
    public StateChecker checker;
    public RequestBlocker engine;

    static
    {
        defaultMode = 0;
    }

    public AdBlockComponents()
    {
        AdBlockFilterStore store = AdBlockFilterStore.getInstance();
        ListStorage storage = new ListStorage(2);
        BlockerConfig flagsBuilder = new BlockerConfig(5);
        AdBlockStateChecker checker = new AdBlockStateChecker();
        this.store = store;
        this.checker = checker;
        // The store and checker given to the engine are the same objects kept in the public
        // fields.
        this.engine = new RequestBlocker("a", store, storage, flagsBuilder, checker);
    }

    /**
     * Answers from the current preference on every call instead of caching it, and isDisabled is
     * always the negation of isEnabled.
     */
    public static class AdBlockStateChecker implements StateChecker
    {
        public AdBlockStateChecker()
        {
        }

        @Override
        public boolean isEnabled()
        {
            return AdBlockPreferences.isAdBlockEnabled();
        }

        @Override
        public boolean isDisabled()
        {
            return !AdBlockPreferences.isAdBlockEnabled();
        }
    }
}
