/*
 * Wraps a set of StreamInfo entries in a bean with one streams property. The no-argument
 * constructor leaves the set null.
 */
package com.torrotra.security.view;

import com.torrotra.security.data.StreamInfo;

import java.util.Set;

public class StreamsView {
  Set<StreamInfo> streams;

  public StreamsView(Set<StreamInfo> streams) {
    super();
    this.streams = streams;
  }

  public StreamsView() {
    super();
  }

  public Set<StreamInfo> getStreams() {
    return streams;
  }

  public void setStreams(Set<StreamInfo> streams) {
    this.streams = streams;
  }
}
