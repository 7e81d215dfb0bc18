package app.solver;

/**
 * Told when a variable it depends on changes.
 */
public interface Listener {
    void updateFromVariable(SolverVariable variable, boolean removeFromDefinition);

    void updateFromListener(Listener listener, boolean removeFromDefinition);
}
