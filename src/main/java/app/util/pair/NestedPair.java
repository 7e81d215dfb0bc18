/*
 * Pairs an IntPair and an IntSize built from four ints, with equality and hashing delegated to
 * those two parts and matching only the exact NestedPair class. toString joins the two parts' own
 * strings with a comma.
 */
package app.util.pair;

import java.util.Arrays;

import base.Objects2;

public class NestedPair {

    static {
        // Runs the constructor once with -1 for every value when the class is initialized; the
        // instance is not kept.
        new NestedPair(-1, -1, -1, -1);
    }

    public IntPair first;
    public IntSize second;

    public NestedPair(int ax, int ay, int bx, int by) {
        IntPair firstPair = new IntPair(ax, ay);
        IntSize secondSize = new IntSize(bx, by);
        this.first = firstPair;
        this.second = secondSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || NestedPair.class != o.getClass())
            return false;
        NestedPair that = (NestedPair) o;
        return Objects2.equal(
                this.first,
                that.first
        ) && Objects2.equal(
                this.second,
                that.second
        );
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(
                new Object[]{this.first, this.second}
        );
    }

    @Override
    public String toString() {
        return this.first
                + "," + this.second;
    }
}
