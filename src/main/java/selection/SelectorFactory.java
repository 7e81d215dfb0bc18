package selection;

/**
 * Marks the object that picks which file of a folder gives its thumbnail (see MediaFilter).
 */
public interface SelectorFactory {
}
