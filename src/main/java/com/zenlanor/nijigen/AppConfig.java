/*
 * Holds fixed build constants: debug and encryption switches (both off), the package name, build
 * type, channel, and version code and name.
 */
package com.zenlanor.nijigen;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.zenlanor.nijigen";
  public static final String BUILD_TYPE = "release";
  public static final String CHANNEL = "official";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.1.1";
  public static final boolean ENCRYPT_ENABLED = false;
}
