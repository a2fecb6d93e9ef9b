/*
 * Abstract base that gives bootstrap subclasses a rotation-range check.
 */
package com.torrotra.security.v2.hsm;

/**
 * Base bootstrap class
 */
public abstract class BaseBootstrap {

  /**
   * True for 0..0 or 2..5; false for -1..5 or 3..2.
   */
  protected static boolean validateRotationIndexes(final int rotationIndexStart, final int rotationIndexEnd) {
    return (rotationIndexStart >= 0) && (rotationIndexEnd >= rotationIndexStart);
  }

  //Prevent instanciation
  protected BaseBootstrap(){}

}
