package com.torrotra.security.v2.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.torrotra.security.v2.annotation.RLP;

import java.util.Arrays;

import javax.annotation.Nullable;

import lombok.Generated;

@RLP
@JsonIgnoreProperties(ignoreUnknown = true)
@Generated
public class WrapAccountKeyForLocalPodResponse extends KeyManagerResponse {
    private long userId;
    private long rotationId;
    private byte[] wrappedKey;
    @Nullable
    private Integer kdfVersion;
    @Nullable
    @Deprecated
    private byte[] relaySig;


    public WrapAccountKeyForLocalPodResponse(long userId, long rotationId, byte[] wrappedKey, int kdfVersion)
    {
        this.userId = userId;
        this.rotationId = rotationId;
        this.wrappedKey = wrappedKey;
        this.kdfVersion = kdfVersion;
    }

    public WrapAccountKeyForLocalPodResponse(String err, Exception e)
    {
        setError(err, e);
    }


    public String toString() {
        return  "WrapAccountKeyForLocalPodResponse{userId=" + userId + ", rotationId=" + rotationId + ", wrappedKey=" + Arrays.toString(wrappedKey) + ", kdfVersion=" + kdfVersion + '}';
    }

    private WrapAccountKeyForLocalPodResponse() {}

    public WrapAccountKeyForLocalPodResponse(long userId, long rotationId, byte[] wrappedKey, @Nullable Integer kdfVersion, @Nullable byte[] relaySig) {
        this.userId = userId;
        this.rotationId = rotationId;
        this.wrappedKey = wrappedKey;
        this.kdfVersion = kdfVersion;
        this.relaySig = relaySig;
    }
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setRotationId(long rotationId) {
        this.rotationId = rotationId;
    }

    public void setWrappedKey(byte[] wrappedKey) {
        this.wrappedKey = wrappedKey;
    }

    public void setKdfVersion(@Nullable Integer kdfVersion) {
        this.kdfVersion = kdfVersion;
    }

    @Deprecated
    public void setRelaySig(@Nullable byte[] relaySig) {
        this.relaySig = relaySig;
    }

    public long getUserId() {
        return userId;
    }

    public long getRotationId() {
        return rotationId;
    }

    public byte[] getWrappedKey() {
        return wrappedKey;
    }

    @Nullable
    public Integer getKdfVersion() {
        return kdfVersion;
    }

    @Deprecated
    @Nullable
    public byte[] getRelaySig() {
        return relaySig;
    }
}
