package common;

/**
 * Cancellation flag shared by an export or transcode job and its owner.
 */
public class CancelToken {
	public volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}
}
