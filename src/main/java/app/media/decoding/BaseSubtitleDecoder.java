/*
 * Pooled subtitle decoding on top of ExoPlayer's SubtitleDecoder contract: ten input buffers and
 * two output buffers are created up front and reused. Callers take one input buffer at a time,
 * fill it and queue it back, where it waits in a priority queue ordered by time and then by
 * arrival. dequeueOutputBuffer drains buffers whose time has been reached, hands each to the
 * subclass's decodeInputBuffer, and returns an output buffer once the subclass reports pending
 * cues or end of stream. Released output buffers go back to the pool through their owner callback.
 */
package app.media.decoding;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.decoder.OutputBuffer.Owner;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.text.SubtitleDecoder;
import com.google.android.exoplayer2.text.SubtitleDecoderException;
import com.google.android.exoplayer2.text.SubtitleInputBuffer;
import com.google.android.exoplayer2.text.SubtitleOutputBuffer;
import com.google.android.exoplayer2.util.Assertions;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

public abstract class BaseSubtitleDecoder implements SubtitleDecoder {
    /**
     * Free input buffers. A buffer leaves this pool through dequeueInputBuffer and returns through
     * recycleInputBuffer.
     */
    public final ArrayDeque<InputBuffer> availableInputBuffers;
    /**
     * The one buffer handed out by dequeueInputBuffer and not yet queued, or null.
     */
    public InputBuffer currentInput;
    /**
     * Increasing counter that breaks timestamp ties, so buffers with equal times decode in the
     * order they were queued.
     */
    public long nextSequence;
    public final ArrayDeque<SubtitleOutputBuffer> outputBuffers;
    /**
     * Playback position; only queued buffers with timeUs at or below it are decoded.
     */
    public long positionUs;
    public final PriorityQueue<InputBuffer> queuedInputBuffers;

    public abstract Subtitle createCues();

    public abstract void decodeInputBuffer(final SubtitleInputBuffer inputBuffer);

    public abstract boolean hasPendingCues();

    public BaseSubtitleDecoder() {
        this.availableInputBuffers = new ArrayDeque<InputBuffer>();
        for (int i = 0; i < 10; ++i) {
            this.availableInputBuffers.add(new InputBuffer());
        }
        this.outputBuffers = new ArrayDeque<SubtitleOutputBuffer>();
        for (int j = 0; j < 2; ++j) {
            // released output buffers go back into the pool
            this.outputBuffers.add(new OutputBuffer(outputBuffer -> {
                outputBuffer.clear();
                this.outputBuffers.add(outputBuffer);
            }));
        }
        this.queuedInputBuffers = new PriorityQueue<InputBuffer>();
    }

    @Override
    public void setPositionUs(final long positionUs) {
        this.positionUs = positionUs;
    }

    @Override
    public void queueInputBuffer(final SubtitleInputBuffer o) throws SubtitleDecoderException {
        final InputBuffer currentInput = (InputBuffer)o;
        // The queued buffer must be the one last handed out; any other makes checkArgument throw
        // IllegalArgumentException.
        Assertions.checkArgument(currentInput == this.currentInput);
        // Decode-only buffers go straight back to the pool without taking a sequence number.
        if (currentInput.isDecodeOnly()) {
            this.recycleInputBuffer(currentInput);
        }
        else {
            currentInput.sequenceNumber = this.nextSequence++;
            this.queuedInputBuffers.add(currentInput);
        }
        this.currentInput = null;
    }

    @Override
    public SubtitleInputBuffer dequeueInputBuffer() throws SubtitleDecoderException {
        // Only one input buffer may be out at a time; dequeuing twice without queueing makes
        // checkState throw IllegalStateException.
        Assertions.checkState(this.currentInput == null);
        // Null when all ten buffers are queued or out; the caller must drain output before more
        // input can be taken.
        if (this.availableInputBuffers.isEmpty()) {
            return null;
        }
        return this.currentInput = this.availableInputBuffers.pollFirst();
    }

    @Override
    public void flush() {
        // Returns every queued and outstanding input buffer to the pool; output buffers already
        // given out stay with the caller until released.
        this.nextSequence = 0L;
        this.positionUs = 0L;
        while (!this.queuedInputBuffers.isEmpty()) {
            final InputBuffer inputBuffer = this.queuedInputBuffers.poll();
            this.recycleInputBuffer(inputBuffer);
        }
        final InputBuffer currentInput = this.currentInput;
        if (currentInput != null) {
            this.recycleInputBuffer(currentInput);
            this.currentInput = null;
        }
    }

    @Override
    public void release() {
    }

    @Override
    public SubtitleOutputBuffer dequeueOutputBuffer() throws SubtitleDecoderException {
        // With no free output buffer nothing is decoded, so queued input keeps waiting.
        if (this.outputBuffers.isEmpty()) {
            return null;
        }
        while (!this.queuedInputBuffers.isEmpty()) {
            final InputBuffer next = this.queuedInputBuffers.peek();
            // Example: with positionUs 5_000_000 and a head buffer at 5_200_000, the loop stops
            // and null is returned until the position advances.
            if (next.timeUs > this.positionUs) {
                break;
            }
            final InputBuffer inputBuffer = this.queuedInputBuffers.poll();
            if (inputBuffer.isEndOfStream()) {
                final SubtitleOutputBuffer outputBuffer = this.outputBuffers.pollFirst();
                outputBuffer.addFlag(C.BUFFER_FLAG_END_OF_STREAM);
                this.recycleInputBuffer(inputBuffer);
                return outputBuffer;
            }
            this.decodeInputBuffer(inputBuffer);
            // A buffer that yields no cues is recycled and the loop moves on to the next due
            // buffer.
            if (this.hasPendingCues()) {
                final Subtitle cues = this.createCues();
                final SubtitleOutputBuffer outputBuffer = this.outputBuffers.pollFirst();
                // The output carries the input's timestamp and the cues built from everything
                // decoded so far.
                outputBuffer.setContent(inputBuffer.timeUs, cues, Long.MAX_VALUE);
                this.recycleInputBuffer(inputBuffer);
                return outputBuffer;
            }
            this.recycleInputBuffer(inputBuffer);
        }
        return null;
    }

    /**
     * Cleared before pooling so stale data and flags do not carry over into the next use.
     */
    public final void recycleInputBuffer(final InputBuffer inputBuffer) {
        inputBuffer.clear();
        this.availableInputBuffers.add(inputBuffer);
    }

    public static final class InputBuffer extends SubtitleInputBuffer implements Comparable<InputBuffer> {
        public long sequenceNumber;

        public InputBuffer() {
        }

        @Override
        public int compareTo(final InputBuffer inputBuffer) {
            // End-of-stream buffers sort after all others whatever their time. Otherwise timeUs
            // ascends, then sequenceNumber, so at time 1_000_000 sequence 3 comes before sequence
            // 7.
            if (this.isEndOfStream() != inputBuffer.isEndOfStream()) {
                int order;
                if (this.isEndOfStream()) {
                    order = 1;
                }
                else {
                    order = -1;
                }
                return order;
            }
            final long timeDelta = this.timeUs - inputBuffer.timeUs;
            if (timeDelta == 0L) {
                final long sequenceDelta = this.sequenceNumber - inputBuffer.sequenceNumber;
                if (sequenceDelta == 0L) {
                    return 0;
                }
                int order;
                if (sequenceDelta > 0L) {
                    order = 1;
                }
                else {
                    order = -1;
                }
                return order;
            }
            else {
                int order;
                // The sign is tested instead of casting the long delta to int, which could flip
                // its sign by truncation.
                if (timeDelta > 0L) {
                    order = 1;
                }
                else {
                    order = -1;
                }
                return order;
            }
        }
    }

    public static final class OutputBuffer extends SubtitleOutputBuffer
    {
        public Owner<OutputBuffer> owner;

        public OutputBuffer(final Owner<OutputBuffer> owner) {
            this.owner = owner;
        }

        @Override
        public final void release() {
            // The owner set in the decoder's constructor clears this buffer and puts it back in
            // the output pool.
            this.owner.releaseOutputBuffer(this);
        }
    }
}
