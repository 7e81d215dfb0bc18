package ranking;

import items.Item;

/**
 * Every item gets the same score.
 */
public abstract class ConstantScorer implements Scorer {
    @Override
    public int score(Item item) {
        // Ignores the item, so every item ties; rank and weight stay with subclasses.
        return 1;
    }
}
