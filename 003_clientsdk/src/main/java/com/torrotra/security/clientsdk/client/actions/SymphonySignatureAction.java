/*
 * Asks the web controller's certificate authority endpoint to sign membership for a thread. It
 * posts form fields threadId and action=signmembership, and on a 200 reply returns the
 * "symphonySignature" string from the JSON body as info. A non-200 reply is logged with its body
 * and marked failed. Exceptions from the request or from parsing are logged and stored as the
 * failure reason.
 */
package com.torrotra.security.clientsdk.client.actions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClient;

import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;

public class SymphonySignatureAction extends AbstractSymphonyAction {
    private String threadId;

    public SymphonySignatureAction(AuthProvider auth, SymphonyClient client, byte[] threadId) {
        super(auth, client);
        // The raw thread id bytes are Base64-encoded once here. The same text is then sent in the
        // form and shown in the log messages.
        this.threadId = Base64.encodeBase64String(threadId);
    }

    @Override
    public InformationResponse<String> serverAction() {
        InformationResponse<String> ret = new InformationResponse<>();
        MultivaluedMap<String, String> formData = this.getClient().buildFormData("threadId", this.threadId, "action", "signmembership");

        // Try-with-resources closes the response whether the branch below succeeds or throws.
        try (Response response = this.getClient().doPost(getSymphonyAuth(), "/webcontroller/certificateauthority", formData)) {
            if (response.getStatus() != 200) {
                // The body is read only to put the server's reply into the warning log.
                LOGGER.warn("Request failed. StreamId: " + this.threadId + "; Response: " + response.readEntity(String.class));
                ret.setFailed(true);
                response.close();
            } else {
                ret.setStatusCode(response.getStatus());
                String symphonySignatureReturn = response.readEntity(String.class);
                // A fresh ObjectMapper is created on each call to pull the field out of the JSON
                // reply.
                ret.setInfo(this.getClient().getStringFromJsonObj(symphonySignatureReturn, "symphonySignature", new ObjectMapper()));
                ret.setFailed(false);
            }
        } catch (Exception e) {
            LOGGER.error("Could not signmembership for  threadId " + this.threadId, e);
            ret.setFailedReason(e);
            ret.setFailed(true);
        }

        return ret;
    }
}
