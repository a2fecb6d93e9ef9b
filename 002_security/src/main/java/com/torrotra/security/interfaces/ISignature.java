package com.torrotra.security.interfaces;

import com.torrotra.security.exceptions.SymphonySignatureException;

/**
 * Interface to sign byte[] or string with private key and verify with
 * its pair public key.
 *
 */
public interface ISignature {
	
	/**
	 * sign returns raw bytes, while verify(String, String) takes the signature as text, so callers
	 * must convert between them consistently.
	 */
	public byte[] sign(String toSign) throws SymphonySignatureException;
	
	public byte[] sign(byte[] bytesToSign) throws SymphonySignatureException;
	
	public boolean verify(String toVerify, String signature) throws SymphonySignatureException;
	
	public boolean verify(byte[] bytesToVerify, byte[] signatureBytes) throws SymphonySignatureException;
	
}
