package com.torrotra.security.v2.model.metadata;

/**
 * Enumeration of the different types of Symphony Keys
 */
public enum SymphonyKeyType {
    /** Master key */
    MASTER_KEY,
    /** AES management key */
    AES_MGMT_KEY,
    /** RSA management key */
    RSA_MGMT_KEY,
    /** Issuing CA */
    ISSUING_CA,
    /** RSA content encryption key */
    CE_RSA_KEY,
    /** Entity key */
    ENTITY_KEY,
    /** Content key */
    CONTENT_KEY,
    /** Test key which should be permanent */
    TEST_AES_KEY_PERMANENT,
    /** Test key which is ephemeral */
    TEST_AES_KEY_EPHEMERAL,
    /** Generic RSA asymmetric key */
    GENERIC_RSA_KEY
}
