package state;

/**
 * The application's running state, as the ad displayers see it; MyApplication is the one kind.
 */
public interface AppState {
}
