package sorting;

/**
 * File list orders; index is the position in the sort dialog. Stored by name.
 */
public enum SortOrder {
    DEFAULT(0),
    NAME_ASC(1),
    NAME_DESC(2),
    DATE_ASC(3),
    DATE_DESC(4),
    SIZE_ASC(5),
    SIZE_DESC(6);

    public final int index;

    SortOrder(int index) {
        this.index = index;
    }
}
