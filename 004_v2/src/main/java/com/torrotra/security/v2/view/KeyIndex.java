/*
 * Pairs a thread id with a rotation id as a value key, with equality and hashing over both fields
 * and a JSON-like toString. Both fields must be non-null before equals or hashCode is called,
 * because each dereferences them directly.
 */
package com.torrotra.security.v2.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude (value = JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties (ignoreUnknown = true)
public class KeyIndex {
    private String threadId;
    private Long rotationId;

    // A primitive long argument selects this overload; a Long object selects the boxed one below,
    // which also accepts null.
    public KeyIndex(String threadId, long rotationId) {
        this.threadId = threadId;
        this.rotationId = rotationId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // Comparing getClass means a subclass instance never equals a KeyIndex, which keeps equals
        // symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        KeyIndex that = (KeyIndex) o;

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
                "threadId: \"" + threadId + '\"' +
                ", rotationId: \"" + rotationId + '\"' +
                '}';
    }

    public String getThreadId() {return threadId;}

    public Long getRotationId() {return rotationId;}

    public void setThreadId(String threadId) {this.threadId = threadId;}

    public void setRotationId(Long rotationId) {this.rotationId = rotationId;}

    public KeyIndex() {
    }

    public KeyIndex(String threadId, Long rotationId) {
        this.threadId = threadId;
        this.rotationId = rotationId;
    }
}
