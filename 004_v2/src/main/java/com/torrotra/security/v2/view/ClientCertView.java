/*
 * Presents a client certificate for JSON: user id, cert id, version, the PEM text under the JSON
 * name "clientCert", and an optional Base64 wrapped RSA key. The ClientCert constructor copies
 * each value through the setters. hasNullField lets callers spot a view that lacks its certificate
 * text.
 */
package com.torrotra.security.v2.view;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torrotra.security.v2.model.ClientCert;

import org.apache.commons.codec.binary.Base64;

@JsonInclude (value = JsonInclude.Include.NON_EMPTY)
@JsonIgnoreProperties (ignoreUnknown = true)
public class ClientCertView {
    // Boxed, so a missing user id stays null and is left out of the output.
    private Long userId; 
    private long certId; 
    private int version; 
    // Maps the JSON name "clientCert" to this field in both directions, and the setter carries the
    // same name.
    @JsonProperty("clientCert")
    private String clientCertString; 
    private String wrappedRSAKey; 
    // The ClientCert constructor never sets this; only setAlgorithm or deserialization fills it.
    private String algorithm;

    public ClientCertView(ClientCert clientCert) {
        this.setUserId(clientCert.getUserId());
        this.setVersion(clientCert.getVersion());
        this.setCertId(clientCert.getCertId());
        this.setClientCertString(clientCert.getClientCertPEM());

        byte[] wrappedRSAKey = clientCert.getWrappedRSAKey();
        // Encoding is skipped for a null key, so the field stays null and NON_EMPTY leaves it out
        // rather than writing a value.
        if (wrappedRSAKey != null) {
            this.setWrappedRSAKey(Base64.encodeBase64String(wrappedRSAKey));
        }
    }

    // Only the certificate text is checked, so a view with a null user id or no wrapped key still
    // returns false.
    public boolean hasNullField() {
        return (this.getClientCertString() == null);
    }

    public Long getUserId() {
        return userId;
    }

    public long getCertId() {
        return certId;
    }

    public int getVersion() {
        return version;
    }

    public String getClientCertString() {
        return clientCertString;
    }

    public String getWrappedRSAKey() {
        return wrappedRSAKey;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setCertId(long certId) {
        this.certId = certId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @JsonProperty ("clientCert")
    public void setClientCertString(String clientCertString) {
        this.clientCertString = clientCertString;
    }

    public void setWrappedRSAKey(String wrappedRSAKey) {
        this.wrappedRSAKey = wrappedRSAKey;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public ClientCertView() {
    }
}
