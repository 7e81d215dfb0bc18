package adevents;

/**
 * Told when a displayer's ad has ended or failed, so that the next one can take its turn.
 */
public interface AdFinishListener {
    void onAdFinished();
}
