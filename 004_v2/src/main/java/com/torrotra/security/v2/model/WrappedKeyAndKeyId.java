package com.torrotra.security.v2.model;

import com.torrotra.security.v2.clientsdk.transport.CiphertextTransportV4;
import com.torrotra.security.v2.model.metadata.KDFVersion;

/*
* Contains a wrapped key together with its key ID and KDF version.
* <p>
* Does not expose any key related rotation information such as rotationId or
* version.
* */
public class WrappedKeyAndKeyId {

  /**
   * The key ID is held as text here, not as bytes.
   */
  private final String keyId;

  private final KDFVersion kdfVersion;

  private final CiphertextTransportV4 key;

  /**
   * @return The byte version of the KDFVersion
   */
  public byte getKdfVersionAsByte() {
    // Same as kdfVersion.getByte(). Throws NullPointerException if kdfVersion is null, because no
    // check is made.
    return (byte)kdfVersion.get();
  }

  public String getKeyId() {
    return keyId;
  }

  public KDFVersion getKdfVersion() {
    return kdfVersion;
  }

  public CiphertextTransportV4 getKey() {
    return key;
  }

  public WrappedKeyAndKeyId(final String keyId, final KDFVersion kdfVersion,
                            final CiphertextTransportV4 key) {
    this.keyId = keyId;
    this.kdfVersion = kdfVersion;
    this.key = key;
  }
}
