/*
 * Immutable page of results: the items, the total count across all pages, and this page's starting
 * offset. The no-argument constructor yields an empty list with total and offset both zero.
 */
package com.torrotra.security.clientsdk.client.actions;

import java.util.Collections;
import java.util.List;

public class OffsetResult<T> {
  private final List<T> data;
  private final long total;
  private final int offset;

  public OffsetResult() {
    this(Collections.emptyList(), 0, 0);
  }

  public List<T> getData() {
    return data;
  }

  public long getTotal() {
    return total;
  }

  public int getOffset() {
    return offset;
  }

  public OffsetResult(List<T> data, long total, int offset) {
    this.data = data;
    this.total = total;
    this.offset = offset;
  }
}
