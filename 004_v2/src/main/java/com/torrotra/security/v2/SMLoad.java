package com.torrotra.security.v2;

/**
 * The different sizes of artificial load that can be applied to Security Module
 * requests.
 */
public enum SMLoad {
    /**
     * Low load.
     */
    RELAXED,
    /**
     * Regular load.
     */
    REGULAR,
    /**
     * High load.
     */
    STRESSED,
}
