/*
 * Maps each user id to that user's set of StreamInfo entries inside a bean with one
 * userIdToStreams property. The map is stored by reference, and it stays null under the
 * no-argument constructor.
 */
package com.torrotra.security.view;

import com.torrotra.security.data.StreamInfo;

import java.util.Map;
import java.util.Set;

public class UsersAndStreamsView {
    Map<Long, Set<StreamInfo>> userIdToStreams;

    public UsersAndStreamsView(Map<Long, Set<StreamInfo>> userIdToStreams) {
        super();
        this.userIdToStreams = userIdToStreams;
    }

    public UsersAndStreamsView() {
        super();
    }

    public Map<Long, Set<StreamInfo>> getUserIdToStreams() {
        return userIdToStreams;
    }

    public void setUserIdToStreams(Map<Long, Set<StreamInfo>> userIdToStreams) {
        this.userIdToStreams = userIdToStreams;
    }
}
