/*
 * Extends the user-to-streams view with a flag that marks the last page of a paged result.
 */
package com.torrotra.security.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.torrotra.security.data.StreamInfo;

import java.util.Map;
import java.util.Set;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UsersAndStreamsViewV2 extends UsersAndStreamsView{
  private boolean isLastPage;

  public UsersAndStreamsViewV2() {
    super();
  }

  public UsersAndStreamsViewV2(Map<Long, Set<StreamInfo>> userIdToStreams) {
    super(userIdToStreams);
  }

  /**
   * Because the getter is named getIsLastPage, bean mapping exposes the property as isLastPage.
   * Its value defaults to false.
   */
  public boolean getIsLastPage() {
    return isLastPage;
  }

  public void setIsLastPage(boolean lastPage) {
    isLastPage = lastPage;
  }
}
