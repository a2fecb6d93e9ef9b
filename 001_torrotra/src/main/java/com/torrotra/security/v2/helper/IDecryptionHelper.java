package com.torrotra.security.v2.helper;

import com.torrotra.security.exceptions.SymphonyEncryptionException;
import com.torrotra.security.exceptions.SymphonyInputException;
import com.torrotra.security.v2.exceptions.CiphertextTransportIsEmptyException;
import com.torrotra.security.v2.exceptions.CiphertextTransportVersionException;
import com.torrotra.security.v2.exceptions.InvalidDataException;

/**
 * <p>
 * Defines an interface for decrypting encrypted data based on locally/remote hosted keys.
 * </p>
 */
public interface IDecryptionHelper {
  /**
   * <p>
   * Method signature used for encrypting data in pure <b>binary</b> format without transport.
   * </p>
   *
   * @param data The data to encrypt.
   * @return Returns binary data representing either cipher-text, or a serialized wrapper used to represent secured
   *         data.
   * @throws SymphonyEncryptionException 
   */
  byte[] encrypt(byte[] data, int podId, int size, long rotationId) throws SymphonyEncryptionException;
  
  /**
   * This binary encrypt overload adds an encryptionTypes byte. Its data, podId, size and
   * rotationId parameters match the overload above.
   */
  byte[] encrypt(byte[] data, int podId, int size, long rotationId, byte encryptionTypes)
      throws SymphonyEncryptionException;

  /**
   * <p>
   * Method signature used for decrypting binary data without transport.
   * </p>
   *
   * @param ciphertext The data to decrypt.
   * @throws SymphonyEncryptionException 
   * @throws SymphonyInputException 
   * @throws InvalidDataException 
   * @throws CiphertextTransportVersionException 
   * @throws CiphertextTransportIsEmptyException 
   */
  byte[] decrypt(byte[] ciphertext) throws SymphonyEncryptionException, SymphonyInputException, InvalidDataException,
      CiphertextTransportIsEmptyException, CiphertextTransportVersionException;

  /**
   * <p>
   * Method signature used for decrypting data in <b>string</b> format.
   * </p>
   *
   * @param ciphertext The encoded representation of the message.
   * @return Returns the string of decrypted data if decryption was involved.
   * @throws SymphonyEncryptionException 
   * @throws CiphertextTransportIsEmptyException 
   * @throws CiphertextTransportVersionException 
   * @throws InvalidDataException 
   * @throws SymphonyInputException 
   */
  String decrypt(String ciphertext) throws SymphonyEncryptionException, InvalidDataException,
      CiphertextTransportVersionException, CiphertextTransportIsEmptyException, SymphonyInputException;

  /**
   * <p>
   * Method signature used for encrypting data in pure <b>string</b> format without transport.
   * </p>
   *
   * @param data The data to encrypt.
   * @return Returns the string representing cipher-text.
   * @throws SymphonyEncryptionException
   */
  String encrypt(String data, int podId, int size, long rotationId) throws SymphonyEncryptionException;
}
