package com.torrotra.security;

/**
 * Load type for security module
 */
public enum SMLoad {
  /**
   * Declaration order fixes ordinal() and compareTo(); keep it when adding values.
   */
  RELAXED
  ,REGULAR
  ,STRESSED
}
