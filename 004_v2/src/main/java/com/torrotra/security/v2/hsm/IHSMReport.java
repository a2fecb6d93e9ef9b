package com.torrotra.security.v2.hsm;

import java.util.Map;

/**
 * Interface for inheriting HSM Health Check reports.
 * This should be returned by Health Check methods to generate the reports.
 */
public interface IHSMReport {
  /**
   * BaseHSMReport returns a sorted copy, not its live map.
   */
  Map<String, Object> toMap();

  /**
   * Gets the fingerprints of the loaded keys.
   */
  Map<String, String> getKeyFingerprints();
}
