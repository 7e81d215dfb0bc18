/*
 * Null-tolerant equality and hashing helpers: equal treats two nulls as equal, and hash combines
 * its arguments with Arrays.hashCode.
 */
package base;

import java.util.Arrays;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class Objects2 extends ObjectsBase {
    public static boolean equal(@NullableDecl Object a, @NullableDecl Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int hash(@NullableDecl Object... values) {
        return Arrays.hashCode(values);
    }
}
