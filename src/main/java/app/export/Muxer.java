/*
 * Holds a cancel token and a RangeListener that forwards each range report, tagged with the owning
 * item's index, to that item's task as progress.
 */
package app.export;

import common.CancelToken;
import tasks2.AudioConvertTask;

public class Muxer {
    public RangeListener listener;
    public CancelToken config;
    public Muxer(Owner owner, CancelToken config) {
        listener = new Forwarder(owner);
        this.config = config;
    }

    public static class Forwarder implements RangeListener {
        public Owner target;

        public Forwarder(Owner target) {
            this.target = target;
        }

        @Override
        public void onRange(int index, int count) {
            // The owner must be an AudioConvertTask.ItemCallback, or this cast throws
            // ClassCastException on the first report.
            AudioConvertTask.ItemCallback listener = ((AudioConvertTask.ItemCallback) target);
            listener.task.publishItemProgress(listener.index, index, count);
        }
    }

    public interface Owner {}
}
