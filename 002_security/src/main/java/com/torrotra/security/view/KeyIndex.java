/*
 * Pairs a thread id with a rotation id as a JSON-mappable key, with value equality and hashing
 * over both fields so it can index maps and sets.
 */
package com.torrotra.security.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyIndex {

  private String threadId;
  private Long rotationId;

  public KeyIndex() {
  }

  public KeyIndex(String threadId, long rotationId) {
    this.threadId = threadId;
    this.rotationId = rotationId;
  }

  public String getThreadId() {
    return threadId;
  }

  public void setThreadId(String threadId) {
    this.threadId = threadId;
  }

  public Long getRotationId() {
    return rotationId;
  }

  public void setRotationId(Long rotationId) {
    this.rotationId = rotationId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    KeyIndex that = (KeyIndex) o;

    // Both fields must be non-null. The direct equals calls here and in hashCode throw
    // NullPointerException on an instance built with the no-argument constructor and never filled.
    // Using getClass rather than instanceof keeps subclasses unequal.
    return threadId.equals(that.threadId) && rotationId.equals(that.rotationId);
  }

  @Override
  public int hashCode() {
    int result = threadId.hashCode();
    result = 31 * result + rotationId.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "{" +
        "threadId: \"" + threadId + "\"" +
        ", rotationId: \"" + rotationId + "\"" +
        '}';
  }
}
