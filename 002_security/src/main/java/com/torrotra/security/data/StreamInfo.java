/*
 * Carries a stream's id, its public, cross-pod and external flags, and its current rotation as a
 * Jackson-mapped bean. Null or empty values are left out on write, and unknown JSON properties are
 * ignored on read. Equality and hash code use the id and the three flags but not currentRotation,
 * so two records of one stream at different rotations are equal. Ordering uses streamId alone.
 */
package com.torrotra.security.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Represents stream's properties.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamInfo implements Comparable<StreamInfo>{

  private String streamId;
  private boolean isPublic;
  private boolean isCrossPod;
  /**
   * Stays 0 when the no-arg constructor is used and no setter is called.
   */
  private long currentRotation = 0;
  private boolean isExternal;

  /**
   * No-arg constructor lets Jackson create the bean before filling it through setters.
   */
  public StreamInfo(){ }

  public StreamInfo(String streamId, boolean isPublic, boolean isCrossPod, long currentRotation, boolean isExternal){
    this.isPublic = isPublic;
    this.streamId = streamId;
    this.isCrossPod = isCrossPod;
    this.currentRotation = currentRotation;
    this.isExternal = isExternal;
  }

  public void setStreamId(String streamId) {
    this.streamId = streamId;
  }

  public void setPublic(boolean aPublic) {
    isPublic = aPublic;
  }

  public void setCrossPod(boolean aCrossPod) {
    isCrossPod = aCrossPod;
  }

  public String getStreamId(){
    return streamId;
  }

  public boolean isPublic(){
    return isPublic;
  }

  public boolean isCrossPod(){
    return isCrossPod;
  }

  public long getCurrentRotation() {
    return currentRotation;
  }

  public void setCurrentRotation(long currentRotation) {
    this.currentRotation = currentRotation;
  }

  public boolean isExternal() {
    return isExternal;
  }

  public void setExternal(boolean external) {
    isExternal = external;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("StreamInfo{");
    sb.append("streamId='").append(streamId).append('\'');
    sb.append(", isPublic=").append(isPublic);
    sb.append(", isCrossPod=").append(isCrossPod);
    sb.append(", currentRotation=").append(currentRotation);
    sb.append(", isExternal=").append(isExternal);
    sb.append('}');
    return sb.toString();
  }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        StreamInfo that = (StreamInfo) o;

        if (isPublic() != that.isPublic()) {
            return false;
        }
        if (isCrossPod() != that.isCrossPod()) {
            return false;
        }
        if (isExternal() != that.isExternal()) {
            return false;
        }
        // Null-safe id check: two null ids count as equal.
        return getStreamId() != null ? getStreamId().equals(that.getStreamId()) : that.getStreamId() == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals so equal objects hash alike; a null id contributes 0.
        int result = getStreamId() != null ? getStreamId().hashCode() : 0;
        result = 31 * result + (isPublic() ? 1 : 0);
        result = 31 * result + (isCrossPod() ? 1 : 0);
        result = 31 * result + (isExternal() ?  1 : 0);
        return result;
    }

    @Override
    public int compareTo(StreamInfo o) {
        // Plain String ordering, so "s10" sorts before "s9"; a null streamId on either side throws
        // NullPointerException, unlike equals.
        return this.streamId.compareTo(o.streamId);
    }
}
