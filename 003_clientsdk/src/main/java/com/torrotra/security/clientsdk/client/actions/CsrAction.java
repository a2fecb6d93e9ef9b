/*
 * Sends a certificate signing request to the certificate authority endpoint as URL-encoded form
 * data with action "sign", and returns the "certificate" string taken from the JSON reply. Any
 * exception, including one from reading or parsing the reply, becomes a failed response that
 * carries it.
 */
package com.torrotra.security.clientsdk.client.actions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.torrotra.security.clientsdk.client.AuthProvider;
import com.torrotra.security.clientsdk.client.SymphonyClient;

import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;

public class CsrAction extends AbstractSymphonyAction {

  private String csr;

  public CsrAction(AuthProvider auth, SymphonyClient client, String csr) {
    super(auth, client);
    this.csr = csr;
  }

  @Override
  public InformationResponse<String> serverAction() {
    InformationResponse<String> ret = new InformationResponse<String>();
    // a url encoded form
    MultivaluedMap<String, String> formData =
      getClient().buildFormData("csr", csr, "action", "sign");
    // try-with-resources closes the response on both the success path and the exception path.
    try (Response response = getClient().doPost(getSymphonyAuth(),
      "/webcontroller/certificateauthority", formData)) {
      ret.setStatusCode(response.getStatus());
      String csrReturn = response.readEntity(String.class);
      ret.setInfo(getClient().getStringFromJsonObj(csrReturn, "certificate", new ObjectMapper()));
      // The HTTP status is not checked here; the status code recorded above is the only record of
      // it.
      ret.setFailed(false);
      return ret;
    } catch (Exception e) {
      LOGGER.error("Could not perform csr " + csr, e);
      ret.setFailedReason(e);
      ret.setFailed(true);
      return ret;
    }
  }

}
