/*
 * Fetches the entity key from the key manager's keys/entityKeyV2 endpoint for an account-key
 * rotation id. A 200 body is read into a map, and its "key" field is Base64-decoded into an
 * EntityKeyInfo that becomes the info. The result is marked failed, with an
 * IllegalArgumentException as reason, when the body is null or an empty map or has no "key" entry.
 * Non-200 replies are marked failed without a reason, and JSON parse errors are logged and stored.
 */
package com.torrotra.security.clientsdk.client.actions;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.EntityKeyInfo;
import com.torrotra.security.clientsdk.client.SymphonyClient;

import jakarta.ws.rs.core.Response;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

@Deprecated
public class WrappedEntityKeyFromRelay extends AbstractSymphonyAction {
    private static final String TARGET_URL = "keys/entityKeyV2";
    private long akRotationId;

    @Deprecated
    public WrappedEntityKeyFromRelay(AuthProvider auth, SymphonyClient client) {
        // Delegates with rotation 0, so requests from this constructor send rotationId=0.
        this(auth, client, 0L);
    }

    public WrappedEntityKeyFromRelay(AuthProvider auth, SymphonyClient client, long akRotationId) {
        super(auth, client);
        this.akRotationId = akRotationId;
    }

    @Override
    public InformationResponse<EntityKeyInfo> serverAction() {
        InformationResponse<EntityKeyInfo> informationResponse = new InformationResponse<>();
        EntityKeyInfo info = new EntityKeyInfo();
        // Issued before the try. An exception from the request itself reaches the caller rather
        // than a failed response.
        Response response = this.getClient().doKeyManagerGet(getKeyManagerAuth(), TARGET_URL, "rotationId", Long.toString(this.akRotationId));

        try {
            informationResponse.setStatusCode(response.getStatus());
            if (response.getStatus() == 200) {
                String responseStr = response.readEntity(String.class);
                // Uses the inherited MAPPER. A body of JSON null yields a null map, which the next
                // check treats like an empty one.
                Map m = MAPPER.readValue(responseStr, HashMap.class);
                // For example, a body of {} ends here as a failed result with the "No data"
                // reason.
                if (m != null && m.size() != 0) {
                    String entityKey = (String) m.get("key");
                    // A missing "key" returns early. The finally block still closes the response.
                    if (entityKey == null) {
                        informationResponse.setFailedReason(new IllegalArgumentException("Entity key value is missing in the response"));
                        informationResponse.setFailed(true);
                        return informationResponse;
                    }

                    info.entitKey = Base64.decodeBase64(entityKey);
                    informationResponse.setInfo(info);
                    informationResponse.setFailed(false);
                } else {
                    informationResponse.setFailedReason(new IllegalArgumentException("No data in the response from the pod"));
                    informationResponse.setFailed(true);
                }
            } else {
                informationResponse.setFailed(true);
            }
        } catch (JsonProcessingException e) {
            LOGGER.error("Could not parse returned json for entity key", e);
            informationResponse.setFailedReason(e);
            informationResponse.setFailed(true);
            return informationResponse;
        } finally {
            // Closes the response on every return path above, including the early return for a
            // missing key.
            response.close();
        }

        return informationResponse;
    }
}
