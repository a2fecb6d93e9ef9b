/*
 * Holds a shared secret as Base64 text and returns it unchanged or decoded into raw bytes.
 */
package com.torrotra.security.clientsdk.client;

import org.apache.commons.codec.binary.Base64;

public class SharedKey {

	private final String          sharedSecret;

	public SharedKey(final String sharedSecret) {
		this.sharedSecret   = sharedSecret;
	}

	public String getSharedSecret() {
		return sharedSecret;
	}

	public byte[] getSharedSecretBytes() {
		// Decodes again on every call, so each caller gets its own new byte array.
		return Base64.decodeBase64(sharedSecret);
	}

}
