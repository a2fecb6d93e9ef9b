/*
 * Lists the kinds of key the code tells apart, from MASTER_KEY and CONTENT_KEY to the test AES
 * keys.
 */
package com.torrotra.security.model.metadata;

public enum SymphonyKeyType {
    MASTER_KEY,
    AES_MGMT_KEY,
    RSA_MGMT_KEY,
    ISSUING_CA,
    CE_RSA_KEY,
    ENTITY_KEY, 
    CONTENT_KEY,
    TEST_AES_KEY_PERMANENT,
    TEST_AES_KEY_EPHEMERAL,
    GENERIC_RSA_KEY;
}
