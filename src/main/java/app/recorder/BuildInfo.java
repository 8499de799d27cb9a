/*
 * Compile-time build constants: debug off, release build type, empty flavor, and a fixed version
 * code and version name.
 */
package app.recorder;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "org.soltetec.recorder";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 106;
  public static final String VERSION_NAME = "1.6.96";
}
