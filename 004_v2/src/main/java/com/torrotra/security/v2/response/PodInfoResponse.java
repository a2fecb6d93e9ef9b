/*
 * Deprecated holder of one PodInfoView under data, with no status and no Jackson annotations.
 */
package com.torrotra.security.v2.response;

import com.torrotra.security.v2.view.PodInfoView;

@Deprecated
public class PodInfoResponse {
    private PodInfoView data;

    public PodInfoView getData() {
        return data;
    }

    public void setData(PodInfoView data) {
        this.data = data;
    }
}
