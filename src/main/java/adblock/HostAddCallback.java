package adblock;

/**
 * What the add-host dialog reports back through; it holds the screen's add listener.
 */
public interface HostAddCallback {
}
