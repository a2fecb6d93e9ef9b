/*
 * Fetches thread metadata for a stream id with a GET to the web controller's thread_info endpoint,
 * passing the id as parameter "id". A 200 body is bound straight into a ThreadInfo bean, which
 * becomes the info. The status code is never copied into the result. A non-200 reply and any
 * request or binding error both end as a failed result with the exception as reason.
 */
package com.torrotra.security.clientsdk.client.actions;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClient;

import jakarta.ws.rs.core.Response;

import java.io.IOException;

public class ThreadInfoAction extends AbstractSymphonyAction {
  private static final String END_POINT = "webcontroller/thread_info";
  private String streamId;

  public ThreadInfoAction(AuthProvider auth, SymphonyClient client, String streamId) {
    super(auth, client);
    this.streamId = streamId;
  }

  @Override
  public InformationResponse<ThreadInfoAction.ThreadInfo> serverAction() {
    InformationResponse<ThreadInfoAction.ThreadInfo> ret = new InformationResponse<>();

    try (Response response = this.getClient().doGet(getSymphonyAuth(), END_POINT, "id", this.streamId)) {
      if (response.getStatus() != 200) {
        // Throwing here routes a non-200 reply into the same catch block as transport and parsing
        // errors, so all failures are reported one way.
        throw new IOException("Failed to fetch from symphony endpoint " + END_POINT);
      }
      ThreadInfoAction.ThreadInfo threadInfo = response.readEntity(ThreadInfoAction.ThreadInfo.class);
      ret.setInfo(threadInfo);
    } catch (Exception e) {
      ret.setFailed(true);
      ret.setFailedReason(e);
    }

    return ret;
  }

  /**
   * Bean that the reply body is bound to, with thread id, thread type and a public flag. The
   * no-argument constructor and setters let the entity reader populate it.
   */
  public static class ThreadInfo {
    private String threadId;
    private String threadType;
    private boolean isPublic;

    public ThreadInfo() {
    }

    /**
     * Binds the JSON field "public", which cannot be a Java field name. Without this annotation
     * the setter name would map to a property called isPublic.
     */
    @JsonProperty("public")
    public void setIsPublic(boolean isPublic) {
      this.isPublic = isPublic;
    }

    public String getThreadId() {
      return this.threadId;
    }

    public String getThreadType() {
      return this.threadType;
    }

    public boolean isPublic() {
      return this.isPublic;
    }

    public void setThreadId(String threadId) {
      this.threadId = threadId;
    }

    public void setThreadType(String threadType) {
      this.threadType = threadType;
    }
  }
}
