/*
 * Carries a key as raw bytes with the rotation id, pod id, stream id and list of user ids it
 * applies to, all changeable through setters. toString reports only the key's length, not its
 * bytes.
 */
package com.torrotra.security.request;

import java.util.ArrayList;

public class ReWrapContentKeyFromForeignPodRequest {
    private byte[] key;
    private long rotationId;
    /**
     * podId is a boxed Integer and can be null, whereas rotationId is a primitive and defaults to
     * 0.
     */
    private Integer podId;
    private String streamId;
    private ArrayList<Long> userIds;

    public ReWrapContentKeyFromForeignPodRequest() {}

    public ReWrapContentKeyFromForeignPodRequest(byte[] key, long rotationId,
            Integer podId, String streamId,
            ArrayList<Long> userIds) {
        this.key = key;
        this.rotationId = rotationId;
        this.podId = podId;
        this.streamId = streamId;
        this.userIds = userIds;
    }

    public long getRotationId() {
        return rotationId;
    }

    public void setRotationId(long rotationId) {
        this.rotationId = rotationId;
    }

    public ArrayList<Long> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<Long> userIds) {
        this.userIds = userIds;
    }

    public byte[] getKey() {
        return key;
    }

    /**
     * Sets the same field that getKey returns; the two accessor names differ, so code that pairs
     * getters with setters by name will not treat them as one property.
     */
    public void setKeyString(byte[] key) {
        this.key = key;
    }

    public Integer getPodId() {
        return podId;
    }

    public void setPodId(Integer podId) {
        this.podId = podId;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    @Override
    public String toString() {
        return "ReWrapContentKeyFromForeignPodRequest{"
                + "wrappedKey data length=" + (key!=null?key.length:"null")
                + ", rotationId=" + rotationId
                + ", podId=" + podId
                + ", streamId=" + streamId
                + ", userIds=" + userIds
                + '}';
    }
}
