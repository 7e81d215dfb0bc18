/*
 * Pairs a width and height compared by value; equals and hashCode use the same two numbers, so
 * equal sizes hash alike and work as map keys.
 */
package app.util.pair;

import java.util.Arrays;

import base.Objects2;

/**
 * Width and height with value equality, like IntPair.
 */
public class IntSize {
    public int width;
    public int height;

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Exact class match, so a subclass instance never equals an IntSize.
        if (o == null || IntSize.class != o.getClass())
            return false;
        IntSize that = (IntSize) o;
        return Objects2.equal(Integer.valueOf(this.width), Integer.valueOf(that.width))
                && Objects2.equal(Integer.valueOf(this.height), Integer.valueOf(that.height));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.width), Integer.valueOf(this.height)});
    }

    @Override
    public String toString() {
        // Gives, for example, 1920x1080.
        return this.width + "x" + this.height;
    }
}
