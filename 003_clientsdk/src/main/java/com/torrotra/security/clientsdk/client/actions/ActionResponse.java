/*
 * Mutable result of a server action: the HTTP status, a failure flag with an optional cause, and
 * the raw response body as text.
 */
package com.torrotra.security.clientsdk.client.actions;

public class ActionResponse {
  private int statusCode;
  private boolean failed;
  private Throwable failedReason;
  /**
   * Raw response body; the base action's infoResponse stores it before parsing, so it stays
   * available for failed statuses and 204 replies.
   */
  private String jsonBlob;

  public int getStatusCode() {
    return statusCode;
  }

  public boolean isFailed() {
    return failed;
  }

  public Throwable getFailedReason() {
    return failedReason;
  }

  public String getJsonBlob() {
    return jsonBlob;
  }

  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  public void setFailed(boolean failed) {
    this.failed = failed;
  }

  public void setFailedReason(Throwable failedReason) {
    this.failedReason = failedReason;
  }

  public void setJsonBlob(String jsonBlob) {
    this.jsonBlob = jsonBlob;
  }
}
