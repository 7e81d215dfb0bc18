package factory;

import fragment.FragmentLifecycle;

/**
 * Holds the one view container of a main-screen section, made on first use.
 */
public abstract class FragmentFactory {
    public Object instance;

    public abstract FragmentLifecycle create();

    public boolean hasInstance() {
        return instance != null;
    }

    public FragmentLifecycle getInstance() {
        if (instance == null) {
            instance = create();
        }
        return (FragmentLifecycle) instance;
    }
}
