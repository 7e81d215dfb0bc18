package base;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * A function from {@code F} to {@code T}.
 */
public interface Function<F, T> {
    /**
     * Returns the result of applying this function to {@code input}.
     */
    @CanIgnoreReturnValue
    @NullableDecl
    T apply(@NullableDecl F input);
}
