package com.torrotra.security.v2.model;

import java.util.List;

/**
 * The rotation ids of several streams, in the order the server returned them.
 */
public class RotationIdInfoList {
    private final List<ThreadRotationIdInfo> list;

    public RotationIdInfoList(List<ThreadRotationIdInfo> list) {
        this.list = list;
    }

    public List<ThreadRotationIdInfo> getList() {
        return list;
    }
}
