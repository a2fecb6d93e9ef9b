/*
 * Fetches the wrapped content key for a named entitlement key at one rotation. It sends a GET with
 * entitlementId and rotationId, repeating the request while the server answers 503. On a 200 reply
 * the "wrappedContentKey" field is Base64-decoded into info. Exceptions are logged with the
 * entitlement key name and returned as the failure reason.
 */
package com.torrotra.security.clientsdk.client.actions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClient;

import jakarta.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;

@Deprecated
public class WrappedEntitlementKeyAction extends AbstractSymphonyAction {
    /**
     * This private mapper hides the inherited MAPPER inside this class and is shared by every
     * instance. It is used only to pull the key field out of the reply.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    static final String PATH = "/keystore/v1/wrappedContentKeys/entitlementKey";
    final String entitlementKeyName;
    /**
     * Sent as decimal text, so a rotation of 7 becomes rotationId=7.
     */
    final long rotation;

    public WrappedEntitlementKeyAction(AuthProvider auth, SymphonyClient client, String entitlementKeyName, long rotation) {
        super(auth, client);
        this.entitlementKeyName = entitlementKeyName;
        this.rotation = rotation;
    }

    @Override
    public InformationResponse<byte[]> serverAction() {
        InformationResponse<byte[]> ret = new InformationResponse<>();
        Response response = null;

        try {
            int i = 0;

            // At most RETRY_LIMIT requests. Each 503 reply sleeps RETRY_DELAY before the loop
            // test, and the previous response is closed before a new one is requested.
            do {
                if (response != null) {
                    response.close();
                }
                response = this.getClient().doGet(getSymphonyAuth(), PATH, "entitlementId", this.entitlementKeyName, "rotationId", String.valueOf(this.rotation));
                ++i;
                if (response.getStatus() == 503) {
                    Thread.sleep(RETRY_DELAY);
                }
            } while (response.getStatus() == 503 && i < RETRY_LIMIT);

            ret.setStatusCode(response.getStatus());
            // Only a 200 reply fills info. For any other final status, info stays null and only
            // the status code shows the outcome.
            if (response.getStatus() == 200) {
                String responseStr = response.readEntity(String.class);
                String wrappedContentKey = this.getClient().getStringFromJsonObj(responseStr, "wrappedContentKey", MAPPER);
                ret.setInfo(Base64.decodeBase64(wrappedContentKey));
            }

            ret.setFailed(false);
            return ret;
        } catch (Exception e) {
            LOGGER.error("Could not fetch wrapped entitlement key from key store" + this.entitlementKeyName, e);
            ret.setFailedReason(e);
            ret.setFailed(true);
            return ret;
        } finally {
            if (response != null) {
                response.close();
            }

        }
    }
}
