/*
 * Mutable pair of two values of one type with value equality: two pairs are equal only when both
 * are exactly GenericPair, not subclasses, and their elements match under Objects2.equal. hashCode
 * combines both elements through Arrays.hashCode, so changing a field while the pair is a hash set
 * member or map key breaks lookups. toString gives "[a, b]".
 */
package app.util.pair;

import java.util.Arrays;

import base.Objects2;

public class GenericPair<Type> {

    public Type first;
    public Type second;

    public GenericPair(Type first, Type second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || GenericPair.class != o.getClass())
            return false;
        GenericPair<?> that = (GenericPair<?>) o;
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
        return "["
                + this.first
                + ", "
                + this.second
                + "]";
    }

}
