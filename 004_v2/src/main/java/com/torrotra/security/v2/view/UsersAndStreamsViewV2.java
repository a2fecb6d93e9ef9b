/*
 * Adds an isLastPage flag to the user-to-streams map. It omits null and empty values when
 * serialized and ignores unknown properties on input.
 */
package com.torrotra.security.v2.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.torrotra.security.v2.data.StreamInfo;

import java.util.Map;
import java.util.Set;

@JsonInclude (value = JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties (ignoreUnknown = true)
public class UsersAndStreamsViewV2 extends UsersAndStreamsView {
    private boolean isLastPage;

    public UsersAndStreamsViewV2() {
    }

    public UsersAndStreamsViewV2(Map<Long, Set<StreamInfo>> userIdToStreams) {
        super(userIdToStreams);
    }

    // The get and set prefixes on IsLastPage make the bean property name isLastPage, which matches
    // the field.
    public boolean getIsLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }
}
