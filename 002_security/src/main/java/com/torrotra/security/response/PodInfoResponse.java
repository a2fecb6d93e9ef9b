/*
 * Wraps a single pod info view under a data property; it carries no error status.
 */
package com.torrotra.security.response;

import com.torrotra.security.view.PodInfoView;

public class PodInfoResponse
{
    private PodInfoView data;

    public PodInfoView getData ()
    {
        return data;
    }

    public void setData (PodInfoView data)
    {
        this.data = data;
    }
}
