/*
 * Groups two lists returned together: the re-wrapped content keys and the wrapped account keys,
 * each entry paired with its key info. Only the implicit default constructor exists, so both lists
 * stay null until their setters run. The setters store the given list references as passed.
 */
package com.torrotra.security.v2.view;

import com.torrotra.security.v2.model.AESWrappedAccountKeyAndKeyInfo;
import com.torrotra.security.v2.model.AESWrappedContentKeyAndKeyInfo;

import java.util.List;

public class ReWrappedKeyView {

    /**
     * List of Re-wrapped content keys
     */
    private List<AESWrappedContentKeyAndKeyInfo> reWrappedContentKeyAndKeyInfo;
    /**
     * List of wrapped NIST account keys
     */
    private List<AESWrappedAccountKeyAndKeyInfo> wrappedNistAccountKeyAndKeyInfo;

    public List<AESWrappedContentKeyAndKeyInfo> getReWrappedContentKeyAndKeyInfo() {
        return reWrappedContentKeyAndKeyInfo;
    }

    public List<AESWrappedAccountKeyAndKeyInfo> getWrappedNistAccountKeyAndKeyInfo() {
        return wrappedNistAccountKeyAndKeyInfo;
    }

    public void setReWrappedContentKeyAndKeyInfo(List<AESWrappedContentKeyAndKeyInfo> reWrappedContentKeyAndKeyInfo) {
        this.reWrappedContentKeyAndKeyInfo = reWrappedContentKeyAndKeyInfo;
    }

    public void setWrappedNistAccountKeyAndKeyInfo(List<AESWrappedAccountKeyAndKeyInfo> wrappedNistAccountKeyAndKeyInfo) {
        this.wrappedNistAccountKeyAndKeyInfo = wrappedNistAccountKeyAndKeyInfo;
    }
}
