/*
 * Mutable pair of ints with value equality and hashing over the boxed values, matching only the
 * exact IntPair class. The hash is Arrays.hashCode of both values: for (1, 2) it is 31 * (31 * 1 +
 * 1) + 2 = 994. toString gives "1,2" with no brackets or space.
 */
package app.util.pair;

import java.util.Arrays;

import base.Objects2;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || IntPair.class != o.getClass())
            return false;
        IntPair that = (IntPair) o;
        return Objects2.equal(
                Integer.valueOf(this.first),
                Integer.valueOf(that.first)
        ) && Objects2.equal(
                Integer.valueOf(this.second),
                Integer.valueOf(that.second)
        );
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{
                Integer.valueOf(this.first),
                Integer.valueOf(this.second)
        });
    }

    @Override
    public String toString() {
        return this.first + "," + this.second;
    }
}
