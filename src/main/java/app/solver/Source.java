package app.solver;

/**
 * Where a resolved value comes from.
 */
public interface Source {
}
