package com.torrotra.security.hsm;

import java.util.Collection;

/**
 * basic interface for health check methods, independent of HSM implementation
 */
public interface IHSMHealthCheck {

    /** Interface for the HSMReport */
    public IHSMReport getStatusReport();


    /**
     * Returns a collection of all the object names that exist in the HSM
     * @return Collection of CKAs label names.
     */
    Collection<String> getExistingObjectNames();


}
