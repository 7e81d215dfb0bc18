/*
 * Contract that gives an item an integer score, rank and weight.
 */
package ranking;

import items.Item;

public interface Scorer {
    int score(Item item);
    int rank(Item item);
    int weight(Item item);
}
