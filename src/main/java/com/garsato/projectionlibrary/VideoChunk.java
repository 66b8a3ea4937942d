/*
 * Immutable holder set once by the constructor. getData returns the very array passed in, not a
 * copy, so changing that array changes the chunk too.
 */
package com.garsato.projectionlibrary;

/**
 * One encoded piece of the screen stream as the encoder handed it out: the bytes, the
 * MediaCodec.BufferInfo flags and the presentation time in microseconds.
 */
public class VideoChunk {
    private final byte[] data;
    private final int flags;
    private final long timeUs;

    public VideoChunk(byte[] data, int flags, long timeUs) {
        this.data = data;
        this.flags = flags;
        this.timeUs = timeUs;
    }

    public byte[] getData() {
        return data;
    }

    public int getFlags() {
        return flags;
    }

    public long getTimeUs() {
        return timeUs;
    }
}
