/*
 * Lets a component report whether it is ready, as NOT_READY or READY, and give a priority number.
 */
package app.readiness;

public interface ReadinessSource
{
    public static enum ReadyState
    {
        NOT_READY, READY;
    }

    ReadyState getState();

    int getPriority();
}
