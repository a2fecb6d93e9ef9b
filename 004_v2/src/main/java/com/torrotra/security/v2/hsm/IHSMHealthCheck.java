package com.torrotra.security.v2.hsm;

import java.util.Collection;

/**
 * Basic HSM object used for HSM Management to perform simple health checks
 */
public interface IHSMHealthCheck {

  IHSMReport getStatusReport();

  /**
   * Names of the objects the implementation finds on the HSM.
   */
  Collection<String> getExistingObjectNames();

}
