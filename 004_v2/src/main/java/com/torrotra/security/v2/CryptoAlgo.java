package com.torrotra.security.v2;

import lombok.Builder;
import lombok.Data;

/**
 * The CryptoAlgo class has three attributes: Cipher, Mode, and Padding , that aim to specify all
 * possible cryptographic algoritm combinations available in the Java Cryptography Extension (JCE).
 *
 * <p>Today only a subset of algorithm combinations are supported: AES-CBC, AES-GCM, RSA-PKCS1,
 * RSA-OAEP.
 */
@Data
@Builder
public class CryptoAlgo {
  private Ciphers cipher;

  private Modes mode;

  private Paddings padding;

  private CryptoAlgo(Ciphers cipher, Modes mode, Paddings padding) {
    this.cipher = cipher;
    this.mode = mode;
    this.padding = padding;
  }

  /**
   * Accepts only the four names that toString returns for these combinations, so those names
   * round-trip. Anything else, including null, throws. The AES types leave padding null.
   */
  public CryptoAlgo(String type) {
    if ("AES-CBC".equals(type)) {
      cipher = Ciphers.AES;
      mode = Modes.CBC;
    } else if ("AES-GCM".equals(type)) {
      cipher = Ciphers.AES;
      mode = Modes.GCM;
    } else if ("RSA".equals(type)) {
      cipher = Ciphers.RSA;
      mode = Modes.ECB;
      padding = Paddings.PKCS1;
    } else if ("RSA-OAEP".equals(type)) {
      cipher = Ciphers.RSA;
      mode = Modes.ECB;
      padding = Paddings.OAEP;
    } else {
      throw new IllegalArgumentException(
          String.format("Type '%s' is not supported", type));
    }
  }

  @Override
  public String toString() {
    // This method returns the human-readable representation of the algo
    if (cipher == Ciphers.AES && mode == Modes.CBC) {
      return "AES-CBC";
    }

    if (cipher == Ciphers.AES && mode == Modes.GCM) {
      return "AES-GCM";
    }

    if (cipher == Ciphers.RSA && mode == Modes.ECB && padding == Paddings.PKCS1) {
      return "RSA";
    }

    if (cipher == Ciphers.RSA && mode == Modes.ECB && padding == Paddings.OAEP) {
      return "RSA-OAEP";
    }

    // Fallback for combinations with no short name, e.g. AES with ECB gives "AES-ECB". The String
    // constructor rejects these names.
    return padding != null
        ? String.format("%s-%s-%s", cipher, mode, padding)
        : String.format("%s-%s", cipher, mode);
  }

  /**
   * Returns a JCE transformation string of the form cipher/mode/padding. Padding is ignored for
   * AES.
   */
  public String getAlgoJCEIdentifier() {
    if (Ciphers.AES.equals(cipher)) {
      if (Modes.CBC.equals(mode)) {
        return "AES/CBC/NoPadding";
      } else if (Modes.GCM.equals(mode)) {
        return "AES/GCM/NoPadding";
      }
    }

    if (Ciphers.RSA.equals(cipher) && Modes.ECB.equals(mode)) {
      if (Paddings.PKCS1.equals(padding)) {
        return "RSA/ECB/PKCS1Padding";
      } else if (Paddings.OAEP.equals(padding)) {
        // OAEP here means SHA-1 with MGF1. Wrapping and unwrapping must use this same
        // transformation.
        return "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
      }
    }

    // Fallback for other combinations, built from the enum names. Padding may be null here.
    return String.format("%s/%s/%s", cipher, mode, padding);
  }
}
