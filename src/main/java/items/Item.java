package items;

/**
 * A node of an item tree, walked by NodeVisitor and scored by a Scorer.
 */
public interface Item {
    boolean isVisible();

    boolean hasChildren();

    boolean isMatchable();

    Item[] getChildren();
}
