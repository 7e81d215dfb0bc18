/*
 * A yes-or-no test on one value of type T.
 */
package filter;

public interface Filter<T> {
  boolean accepts(T value);
}
