package com.torrotra.security.v2.helper;

import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.v2.exceptions.CiphertextTransportIsEmptyException;
import com.torrotra.security.v2.exceptions.CiphertextTransportVersionException;
import com.torrotra.security.v2.exceptions.InvalidDataException;

/**
 * Defines an endpoint for symmetric encryption and decryption.
 *
 */
public interface IClientCryptoHandler {
  /**
   * This method is deprecated. Unlike the encryptMsg overloads, it takes raw podCert bytes instead
   * of a KeyIdentifier. It declares only SymphonyEncryptionException and SymphonyInputException,
   * not CiphertextTransportVersionException.
   */
  @Deprecated
  byte[] encryptMsgWithRotationIdZero(byte[] content, byte[] podCert)
      throws SymphonyEncryptionException, SymphonyInputException;

  /**
   * Encrypts the specified content symmetrically.
   *
   * @param content The content to encrypt.
   * @param keyIdentifier A container for key material.
   * @param encryptionTypes Defines encryption types (FIPS/Traditional/RSA).
   * @return The cipher text of the specified content.
   * @throws SymphonyEncryptionException 
   * @throws SymphonyInputException 
   * @throws CiphertextTransportVersionException 
   */
  byte[] encryptMsg(byte[] content, KeyIdentifier keyIdentifier, byte[] encryptionTypes)
      throws SymphonyEncryptionException, SymphonyInputException, CiphertextTransportVersionException;

  /**
   * <p>
   * Encrypts the specified content based on the key identifier.
   * </p>
   *
   * @param content The content to encrypt.
   * @param keyIdentifier A container for key material.
   * @param encryptionTypes Defines encryption types (FIPS/Traditional/RSA).
   * @param symmetricAlgo The desired encryption mode.
   * @return The cipher text of the specified content.
   * @throws SymphonyEncryptionException 
   * @throws SymphonyInputException 
   * @throws CiphertextTransportVersionException 
   */
  byte[] encryptMsg(byte[] content, KeyIdentifier keyIdentifier, byte[] encryptionTypes, byte symmetricAlgo)
      throws SymphonyEncryptionException, SymphonyInputException, CiphertextTransportVersionException;

  /**
   * Decrypts the specified cipher text.
   *
   * @param encryptedMsg The cipher text to decrypt.
   * @param podCert A container for key material.
   * @return The decrypted message.
   * @throws SymphonyEncryptionException 
   * @throws SymphonyInputException 
   * @throws InvalidDataException 
   * @throws CiphertextTransportIsEmptyException 
   * @throws CiphertextTransportVersionException 
   */
  byte[] decryptMsg(byte[] encryptedMsg, byte[] podCert) throws SymphonyEncryptionException, SymphonyInputException,
      InvalidDataException, CiphertextTransportIsEmptyException, CiphertextTransportVersionException;

  /**
   * Decrypts the specified cipher text from the specified pod to a string.
   * 
   * @param encryptedMsg The cipher text to decrypt.
   * @param podId The pod identifier.
   * @return The decrypted message as a string.
   * @throws SymphonyEncryptionException 
   * @throws SymphonyInputException 
   * @throws InvalidDataException 
   * @throws CiphertextTransportIsEmptyException 
   * @throws CiphertextTransportVersionException 
   */
  String decryptMsg(byte[] encryptedMsg, String podId) throws SymphonyEncryptionException, SymphonyInputException,
      CiphertextTransportIsEmptyException, CiphertextTransportVersionException, InvalidDataException;
}
