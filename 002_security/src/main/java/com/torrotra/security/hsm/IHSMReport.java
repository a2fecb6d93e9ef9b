package com.torrotra.security.hsm;

import java.util.Map;

/**
 * Holds and exposes the health data from a HSM
 * mode: HSM mode
 * numberOfObjects: total number of objects found in the HSM
 * keyFingerprints: list of fingerprints by key alias for the HSM
 */
public interface IHSMReport {


    /**
     *  Serialization support, output format and sensitive data controlled by implementation
     */
    Map<String, Object> toMap();



    /**
     * Fingerprints by key alias; BaseHSMReport returns a sorted copy, empty when unset.
     */
    Map<String, String> getKeyFingerprints();



}
