/*
 * Names the HSM modes, one constant per kind of backend.
 */
package com.torrotra.security;

public enum HSMMode {
  HSM
  ,LunaHSM_5
  ,LunaHSM_6
  ,SoftHSM
  ,CompositeHSM
  ,KDFAwareHSM
}
