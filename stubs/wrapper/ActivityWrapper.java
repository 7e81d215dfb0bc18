package wrapper;

/**
 * Stand-in for Google Play services, which no served package holds in this form: the wrapper that hands an object across a binder.
 */
public class ActivityWrapper<T> {

    public ActivityWrapper(T wrapped) {
    }
}
