/*
 * Posts a list of key indexes to the key store and returns the matching wrapped content keys. The
 * body sent is {"data": [...]}, and the request is repeated while the server answers 503. A 200
 * body is parsed as an OffsetResult, and only its data list becomes the info. Other statuses
 * return a failed result holding the raw body, and any exception yields a failed result with
 * status 500 and the exception as reason.
 */
package com.torrotra.security.clientsdk.client.actions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClient;
import com.torrotra.security.v2.view.KeyIndex;
import com.torrotra.security.v2.view.WrappedContentKeyView;

import jakarta.ws.rs.core.Response;

import java.util.List;

import javax.annotation.Nonnull;

@Deprecated
public class MyMultipleWrappedContentKeysFromKeyStoreFetcher extends AbstractSymphonyAction {
  @VisibleForTesting
  static final String WRAPPED_CONTENT_KEYS_MULTIPLE_KEYSTORE_PATH = "/keystore/wrappedContentKeys/multiple";
  private List<KeyIndex> keyIds;

  public MyMultipleWrappedContentKeysFromKeyStoreFetcher(AuthProvider auth, SymphonyClient client,
      @Nonnull List<KeyIndex> keyIds) {
    super(auth, client);
    // Turns off failing on unknown JSON properties on the inherited MAPPER itself, not on a copy,
    // so extra fields in the reply are ignored when it is parsed.
    MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    // Rejects a null list at construction with a NullPointerException carrying this message.
    Preconditions.checkNotNull(keyIds, "keyIds cannot be null");
    this.keyIds = keyIds;
  }

  @Override
  public InformationResponse<List<WrappedContentKeyView>> serverAction() {
    InformationResponse<List<WrappedContentKeyView>> ret = new InformationResponse<List<WrappedContentKeyView>>();
    Response response = null;
    try {
      int i = 0;
      // Up to 5 attempts, each 503 followed by a 500 ms pause, the fifth included, so at most 2.5
      // s of sleep. Any other status ends the loop at once. A 503 is closed before the next try.
      do {
        if (response != null) {
          response.close();
        }
        // The JSON body is rebuilt and re-serialised on every attempt. The non-null check on
        // keyIds keeps ImmutableMap from receiving a null value.
        response = this.getClient().doPost(getSymphonyAuth(),
            WRAPPED_CONTENT_KEYS_MULTIPLE_KEYSTORE_PATH, MAPPER.writeValueAsString(ImmutableMap.builder().put("data", this.keyIds).build()));
        i++;
        if (response.getStatus() == 503) {
          Thread.sleep(RETRY_DELAY);
        }
      } while (response.getStatus() == 503 && i < RETRY_LIMIT);

      // The final status is recorded before branching. A failed result therefore shows 503 if
      // every attempt got 503, or the first non-503 code otherwise.
      ret.setStatusCode(response.getStatus());
      if (response.getStatus() == 200) {
        String responseStr = response.readEntity(String.class);
        // The anonymous TypeReference keeps the generic element type, so the items become
        // WrappedContentKeyView objects instead of plain maps.
        OffsetResult<WrappedContentKeyView> offsetResult = MAPPER.readValue(responseStr, new TypeReference<OffsetResult<WrappedContentKeyView>>() { });
        List<WrappedContentKeyView> wrappedContentKeyViews = offsetResult.getData();
        ret.setInfo(wrappedContentKeyViews);
        return ret;
      } else {
        ret.setFailed(true);
        // The body is kept unparsed so the caller can inspect the server's error reply.
        ret.setJsonBlob(response.readEntity(String.class));
        return ret;
      }
    } catch (Exception e) {
      LOGGER.error("Could not fetch wrapped multiple wrapped content keys from key store: " + this.keyIds, e);
      // Overwrites any status already set. A 200 reply whose body fails to parse is therefore
      // reported as 500.
      ret.setStatusCode(500);
      ret.setFailedReason(e);
      ret.setFailed(true);
      return ret;
    } finally {
      // Closes the last response on every path, including the early returns above.
      if (response != null) {
        response.close();
      }
    }
  }
}
