package settings;

/**
 * Shows that a long file operation runs, with its current step.
 */
public interface BusyListener<T> {
    void setBusy(boolean busy);

    void setText(T text);
}
