package datasource;

/**
 * A live view of a list of items.
 */
public interface ItemAccessor {
    Object get(int index);

    int size();
}
