package app.download2;

/**
 * What ProgressThrottle calls to save progress, and asks before it does.
 */
public interface RequeueCallback {
    void requeue();

    boolean isBacklogged();
}
