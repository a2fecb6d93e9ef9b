/*
 * Fetches one wrapped content key from the key store by a KeyIdentifier. It sends a GET with the
 * stream id in Base64 plus the rotation id and user id as decimal text, repeating the request
 * while the server answers 503. On a 200 reply the "wrappedContentKey" field is Base64-decoded
 * into info. Exceptions are logged with the key id and returned as the failure reason.
 */
package com.torrotra.security.clientsdk.client.actions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClient;
import com.torrotra.security.v2.helper.KeyIdentifier;

import jakarta.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;

@Deprecated
public class WrappedContentKeyFromKeyStore extends AbstractSymphonyAction {
    private static final String WCK_KEYSTORE_URL = "/keystore/wrappedContentKeys/one";
    private KeyIdentifier keyId;

    public WrappedContentKeyFromKeyStore(AuthProvider auth, SymphonyClient client, KeyIdentifier keyId) {
        super(auth, client);
        this.keyId = keyId;
    }

    @Override
    public InformationResponse<byte[]> serverAction() {
        InformationResponse<byte[]> ret = new InformationResponse<>();
        // The stream id is encoded once before the loop, so every retry sends the same value. This
        // line runs outside the try, so an exception here reaches the caller.
        String threadIdBase64 = Base64.encodeBase64String(this.keyId.getStreamId());
        Response response = null;

        try {
            int i = 0;

            // At most RETRY_LIMIT requests. Each 503 sleeps RETRY_DELAY and is closed before the
            // next attempt.
            do {
                if (response != null) {
                    response.close();
                }
                response = this.getClient().doGet(getSymphonyAuth(), WCK_KEYSTORE_URL, "threadId", threadIdBase64, "rotationId", String.valueOf(this.keyId.getRotationId()), "userId", String.valueOf(this.keyId.getUserId()));
                ++i;
                if (response.getStatus() == 503) {
                    Thread.sleep(RETRY_DELAY);
                }
            } while (response.getStatus() == 503 && i < RETRY_LIMIT);

            ret.setStatusCode(response.getStatus());
            // Info is set only for a 200 reply and otherwise stays null. The recorded status tells
            // the cases apart.
            if (response.getStatus() == 200) {
                String responseStr = response.readEntity(String.class);
                ret.setInfo(Base64.decodeBase64(this.getClient().getStringFromJsonObj(responseStr, "wrappedContentKey", new ObjectMapper())));
            }

            ret.setFailed(false);
            return ret;
        } catch (Exception e) {
            LOGGER.error("Could not fetch wrapped content key from key store" + this.keyId, e);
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
