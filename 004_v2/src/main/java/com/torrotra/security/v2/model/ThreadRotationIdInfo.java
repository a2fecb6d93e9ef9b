package com.torrotra.security.v2.model;

/**
 * The rotation ids of one stream: the most recent accepted rotation, the range of accepted
 * rotations below it, and the highest retired rotation.
 */
public class ThreadRotationIdInfo {
    private final String streamId;
    private final long acceptedRotationId;
    private final long acceptedRotationRange;
    private final long retiredRotationId;

    public ThreadRotationIdInfo(String streamId, long acceptedRotationId, long acceptedRotationRange,
            long retiredRotationId) {
        this.streamId = streamId;
        this.acceptedRotationId = acceptedRotationId;
        this.acceptedRotationRange = acceptedRotationRange;
        this.retiredRotationId = retiredRotationId;
    }

    public String getStreamId() {
        return streamId;
    }

    public long getAcceptedRotationId() {
        return acceptedRotationId;
    }

    public long getAcceptedRotationRange() {
        return acceptedRotationRange;
    }

    public long getRetiredRotationId() {
        return retiredRotationId;
    }
}
