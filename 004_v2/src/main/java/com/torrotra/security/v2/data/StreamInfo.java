/*
 * Holds one stream's id, its public, cross-pod and external flags and its current rotation as a
 * mutable bean that Jackson builds through the no-arg constructor and setters, leaving null or
 * empty values out of the JSON and skipping unknown properties on read. Equality and hashing use
 * the id and the three flags but not the rotation, while ordering uses the id alone.
 */
package com.torrotra.security.v2.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * objects used to send stream information back up to POD
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamInfo implements Comparable<StreamInfo> {

  private String streamId;
  private boolean isPublic;
  private boolean isCrossPod;
  /**
   * Stays 0 when the no-arg constructor is used and no rotation is set.
   */
  private long currentRotation = 0;
  private boolean isExternal;

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("StreamInfo{");
    sb.append("streamId='").append(streamId).append("'");
    sb.append(", isPublic=").append(isPublic);
    sb.append(", isCrossPod=").append(isCrossPod);
    sb.append(", currentRotation=").append(currentRotation);
    sb.append(", isExternal=").append(isExternal);
    sb.append("}");
    return sb.toString();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    final StreamInfo that = (StreamInfo) o;

    if (this.isPublic() != that.isPublic()) {
      return false;
    }
    if (this.isCrossPod() != that.isCrossPod()) {
      return false;
    }
    if (this.isExternal() != that.isExternal()) {
      return false;
    }
    // A null id equals only another null id; the rotation is never compared, so infos that differ
    // only in rotation are equal.
    return this.getStreamId() != null ? this.getStreamId().equals(that.getStreamId()) : that.getStreamId() == null;

  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, folded with the usual 31 multiplier so equal objects share a
    // hash; e.g. a null id with only isPublic true gives 0, then 1, then 31, then 961.
    int result = this.getStreamId() != null ? this.getStreamId().hashCode() : 0;
    result = (31 * result) + (this.isPublic() ? 1 : 0);
    result = (31 * result) + (this.isCrossPod() ? 1 : 0);
    result = (31 * result) + (this.isExternal() ? 1 : 0);
    return result;
  }

  @Override
  public int compareTo(final StreamInfo o) {
    // Sorts by stream id in natural String order only, so two infos with the same id but different
    // flags compare as 0 even though equals returns false.
    return this.streamId.compareTo(o.streamId);
  }

  /**
   * gets stream id
   *
   * @return string: stream id
   */
  public String getStreamId() {
    return this.streamId;
  }

  /**
   * gets isPublic
   *
   * @return boolean: is public or not
   */
  public boolean isPublic() {
    return this.isPublic;
  }

  /**
   * gets isCrossPod
   *
   * @return boolean: is cross pod or not
   */
  public boolean isCrossPod() {
    return this.isCrossPod;
  }

  /**
   * gets current rotation
   *
   * @return long: current rotation
   */
  public long getCurrentRotation() {
    return this.currentRotation;
  }

  /**
   * gets isExternal
   *
   * @return boolean: is external or not
   */
  public boolean isExternal() {
    return this.isExternal;
  }

  public void setStreamId(final String streamId) {
    this.streamId = streamId;
  }

  public void setPublic(final boolean aPublic) {
    this.isPublic = aPublic;
  }

  public void setCrossPod(final boolean crossPod) {
    this.isCrossPod = crossPod;
  }

  public void setCurrentRotation(final long currentRotation) {
    this.currentRotation = currentRotation;
  }

  public void setExternal(final boolean external) {
    this.isExternal = external;
  }

  /**
   * Jackson needs this constructor: it creates the empty object and then calls the setters.
   */
  public StreamInfo() {
  }

  public StreamInfo(final String streamId, final boolean isPublic, final boolean isCrossPod, final long currentRotation,
      final boolean isExternal) {
    this.streamId = streamId;
    this.isPublic = isPublic;
    this.isCrossPod = isCrossPod;
    this.currentRotation = currentRotation;
    this.isExternal = isExternal;
  }
}
