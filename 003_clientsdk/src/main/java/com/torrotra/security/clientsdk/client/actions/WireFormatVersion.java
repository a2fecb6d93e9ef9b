/*
 * Reads the key manager's wire format version. It sends a GET to /version with key-manager auth,
 * takes the "version" field from the JSON body and parses it as an int. A non-200 reply sets only
 * the failed flag; parse errors also store the exception.
 */
package com.torrotra.security.clientsdk.client.actions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClient;

import jakarta.ws.rs.core.Response;

public class WireFormatVersion extends AbstractSymphonyAction {
    public WireFormatVersion(AuthProvider auth, SymphonyClient client) {
        super(auth, client);
    }

    @Override
    public InformationResponse<Integer> serverAction() {
        InformationResponse<Integer> ret = new InformationResponse<>();
        // The request is made before the try block. An exception thrown by doKeyManagerGet reaches
        // the caller instead of a failed response.
        Response response = this.getClient().doKeyManagerGet(getKeyManagerAuth(), "/version");

        try {
            ret.setStatusCode(response.getStatus());
            if (response.getStatus() == 200) {
                String respStr = response.readEntity(String.class);
                // The extracted text must parse as a decimal int, so "3" gives 3. Anything else
                // throws NumberFormatException, which the catch turns into a failed result.
                ret.setInfo(Integer.parseInt(this.getClient().getStringFromJsonObj(respStr, "version", new ObjectMapper())));
                ret.setFailed(false);
            } else {
                ret.setFailed(true);
            }
        } catch (Exception e) {
            ret.setFailed(true);
            ret.setFailedReason(e);
            return ret;
        } finally {
            // Runs on every path after the request, including the return inside the catch.
            response.close();
        }

        return ret;
    }
}
