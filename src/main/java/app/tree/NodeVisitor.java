package app.tree;

import items.Item;
import ranking.Scorer;

public class NodeVisitor {
    public Item node;
    public Scorer evaluator;

    public NodeVisitor(Item node, Scorer evaluator) {
        this.node = node;
        this.evaluator = evaluator;
    }

    /**
     * Visits the tree starting at {@link #node}, but only if that node is visible.
     */
    public void start() {
        if (!node.isVisible()) {
            return;
        }
        visitNode(node);
    }

    /**
     * Visit the tree with the support of the {@link Scorer}. A result other than 1
     * stops the visit and is returned as it is; a node with children gets its final
     * score only when its own score and the scores of all its children are 1.
     *
     * @param node the node to visit
     */
    public final int visitNode(Item node) {
        int result;
        boolean hasChildren = node.hasChildren();

        // Only nodes with children are scored first; a leaf starts at 1 and can only change
        // through rank.
        result = hasChildren
                ? evaluator.score(node)
                : 1;

        if (result == 1 && node.isMatchable()) {
            result = evaluator.rank(node);
        }

        // Visit the children in order while the result stays 1
        if (result == 1 && hasChildren) {
            Item[] items = node.getChildren();
            // Stops at the first child whose result is not 1, so later siblings are not visited.
            for (int i = 0; i < items.length && result == 1; i++) {
                result = visitNode(items[i]);
            }
        }

        // Leaves return here, so weight only ever runs for nodes with children.
        if (result != 1 || !hasChildren) {
            return result;
        }
        return evaluator.weight(node);
    }
}
