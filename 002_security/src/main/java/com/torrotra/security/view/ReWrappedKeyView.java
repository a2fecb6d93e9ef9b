/*
 * Bundles two lists for JSON transfer: AES-wrapped content keys with their key info, and
 * AES-wrapped account keys with their key info. It is a plain bean with no constructor, so both
 * lists stay null until set.
 */
package com.torrotra.security.view;

import com.torrotra.security.model.AESWrappedAccountKeyAndKeyInfo;
import com.torrotra.security.model.AESWrappedContentKeyAndKeyInfo;

import java.util.List;

public class ReWrappedKeyView {

  private List<AESWrappedContentKeyAndKeyInfo> reWrappedContentKeyAndKeyInfo;
  /**
   * The account-key list is set independently of the content-key list, and either may be left
   * null.
   */
  private List<AESWrappedAccountKeyAndKeyInfo> wrappedNistAccountKeyAndKeyInfo;

  public List<AESWrappedContentKeyAndKeyInfo> getReWrappedContentKeyAndKeyInfo() {
    return reWrappedContentKeyAndKeyInfo;
  }

  public void setReWrappedContentKeyAndKeyInfo(List<AESWrappedContentKeyAndKeyInfo> reWrappedContentKeyAndKeyInfo) {
    this.reWrappedContentKeyAndKeyInfo = reWrappedContentKeyAndKeyInfo;
  }

  public List<AESWrappedAccountKeyAndKeyInfo> getWrappedNistAccountKeyAndKeyInfo() {
    return wrappedNistAccountKeyAndKeyInfo;
  }

  public void setWrappedNistAccountKeyAndKeyInfo(List<AESWrappedAccountKeyAndKeyInfo> wrappedNistAccountKeyAndKeyInfo) {
    this.wrappedNistAccountKeyAndKeyInfo = wrappedNistAccountKeyAndKeyInfo;
  }
}
