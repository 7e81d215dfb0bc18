/*
 * Pairs a range listener with a cancel token in two public, mutable fields.
 */
package media.transcode;

import app.export.RangeListener;
import common.CancelToken;

public class SinkSourcePair {

    public RangeListener sink;
    public CancelToken source;

    public SinkSourcePair(RangeListener sink, CancelToken source){
        this.sink = sink;
        this.source = source;
    }
}
