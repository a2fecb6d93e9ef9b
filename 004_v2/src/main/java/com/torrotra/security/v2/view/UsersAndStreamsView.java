/*
 * Maps each user id to the set of StreamInfo entries for that user, as a bean with one
 * userIdToStreams property. The constructor and setter store the map reference as passed.
 */
package com.torrotra.security.v2.view;

import com.torrotra.security.v2.data.StreamInfo;

import java.util.Map;
import java.util.Set;

public class UsersAndStreamsView {
    Map<Long, Set<StreamInfo>> userIdToStreams;

    public UsersAndStreamsView(Map<Long, Set<StreamInfo>> userIdToStreams) {
        this.userIdToStreams = userIdToStreams;
    }

    public UsersAndStreamsView() {
    }

    public Map<Long, Set<StreamInfo>> getUserIdToStreams() {
        return userIdToStreams;
    }

    public void setUserIdToStreams(Map<Long, Set<StreamInfo>> userIdToStreams) {
        this.userIdToStreams = userIdToStreams;
    }
}
