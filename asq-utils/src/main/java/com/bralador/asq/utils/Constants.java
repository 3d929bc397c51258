/*
 * Holds constants shared across modules and a helper that reports the Java runtime version; the
 * class cannot be instantiated.
 */
package com.bralador.asq.utils;

/**
 * Constants shared by the application modules. Cannot be instantiated.
 */
public class Constants {

  /**
   * Asset ordnums up to this value number the top-level assets of a subsystem
   * (0, 1, 2 ...); child assets are numbered above it (BASIC_ASSET_ORDNUM + 1,
   * + 2 ...) and carry the ordnum of their parent asset.
   */
  public static final int BASIC_ASSET_ORDNUM = 1000;

  private Constants() {
    throw new IllegalAccessError("Utility class");
  }

  /**
   * The feature release number of the running Java runtime, e.g. 21.
   *
   * @return int, the major Java version
   */
  public static int getJavaVersion() {
    // Runtime.version().feature() returns only the first number of the version, for example 17 for
    // 17.0.2.
    return Runtime.version().feature();
  }

}
