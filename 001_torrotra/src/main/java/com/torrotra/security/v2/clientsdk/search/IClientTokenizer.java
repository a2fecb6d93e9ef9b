/*
 * Declares the operations for turning a message and its metadata into token strings. It covers
 * plain tokens taken from a payload, hashed tokens computed with wrapped account key bytes and a
 * key version, and a salt derived from wrapped content key bytes. Callers must handle the checked
 * JCA and encoding exceptions declared on each method.
 */
package com.torrotra.security.v2.clientsdk.search;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IClientTokenizer {

  List<String> tokenize(String message, Collection<String> messageMetadata, byte[] wrappedKeyAccount,
      byte[] existingSalt, long keyVersion)
      throws NoSuchAlgorithmException, UnsupportedEncodingException, InvalidKeyException;

  Set<String> getPlainTokens(String payload);

  Set<String> getHashedTokens(Collection<String> tokens, byte[] wrappedKeyAccount, long keyVersion)
      throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException;

  byte[] getSalt(byte[] wckData) throws NoSuchAlgorithmException;

}
