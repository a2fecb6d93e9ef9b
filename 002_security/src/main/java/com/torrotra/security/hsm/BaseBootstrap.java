package com.torrotra.security.hsm;

/**
 * Common common logic among the different bootstrap implementations.
 */
public abstract class BaseBootstrap {

  /**
   * Start must be non-negative and end not below it: (0,0) passes, (2,1) fails.
   */
  protected static boolean validateRotationIndexes(int rotationIndexStart, int rotationIndexEnd){
    return rotationIndexStart >= 0 && rotationIndexEnd >= rotationIndexStart;

  }

}
