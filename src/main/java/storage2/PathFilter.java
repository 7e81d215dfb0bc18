/*
 * Contract for a labelled path test: accept decides whether a path passes, and getLabel gives the
 * filter's name.
 */
package storage2;

public interface PathFilter {
    boolean accept(String path);

    String getLabel();
}
