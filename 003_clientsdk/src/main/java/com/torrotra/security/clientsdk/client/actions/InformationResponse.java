/*
 * Typed result holder for server actions: it adds a payload of type T to the status code, failure
 * flag, raw JSON body and failure reason that ActionResponse carries. It also offers a lenient
 * path walk over parsed JSON made of Lists and Maps.
 */
package com.torrotra.security.clientsdk.client.actions;

import java.util.List;
import java.util.Map;

public class InformationResponse<T> extends ActionResponse {
  private T info;

  /**
   * Copies the status, failed flag, JSON blob and failure reason from an existing response. The
   * info payload is left null for the caller to set.
   */
  public InformationResponse(ActionResponse response) {
    this.setStatusCode(response.getStatusCode());
    this.setFailed(response.isFailed());
    this.setJsonBlob(response.getJsonBlob());
    this.setFailedReason(response.getFailedReason());
  }

  public InformationResponse() {
  }

  /**
   * Walks the path one key at a time. A key that cannot be resolved (absent, null-valued, index
   * out of range, or wrong node type) is skipped, and the next key is applied to the same node.
   * For example, {"a":{"b":1}} with path "x","a","b" gives 1.
   */
  public Object fetchPath(Object json, String... path) {
    for (String key : path) {
      Object tmp = null;
      // The empty check is needed because isNumber("") is true. A digit key on a Map falls through
      // to a plain get.
      if (!key.isEmpty() && this.isNumber(key) && json instanceof List) {
        // Read as decimal, so "010" selects index 10.
        int n = Integer.parseInt(key);
        if (((List)json).size() > n) {
          tmp = ((List)json).get(n);
        }
      } else if (json instanceof Map) {
        tmp = ((Map)json).get(key);
      }

      if (tmp != null) {
        json = tmp;
      }
    }

    return json;
  }

  /**
   * Accepts any Unicode digit and returns true for the empty string, because the loop never runs.
   */
  private boolean isNumber(String s) {
    for (char c : s.toCharArray()) {
      if (!Character.isDigit(c)) {
        return false;
      }
    }

    return true;
  }

  public T getInfo() {
    return this.info;
  }

  public void setInfo(T info) {
    this.info = info;
  }
}
