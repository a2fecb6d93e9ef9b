/*
 * Wraps a set of StreamInfo entries as a single streams property. The private no-argument
 * constructor serves reflective creation before setStreams fills it.
 */
package com.torrotra.security.v2.view;

import com.torrotra.security.v2.data.StreamInfo;

import java.util.Set;

public class StreamsView {
    Set<StreamInfo> streams;

    public Set<StreamInfo> getStreams() { return this.streams; }

    public void setStreams(Set<StreamInfo> streams) { this.streams=streams; }

    public StreamsView(Set<StreamInfo> streams)
    {
        this.streams=streams;
    }

    private StreamsView() {
    }
}
