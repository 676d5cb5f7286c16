package com.alnolix.de.ingestore_dl;

/**
* Version of the IngeStore download protocol component, for the hello string.
*/
public final class IngeStoreDLVersions {

  private IngeStoreDLVersions() {
  }

  /**
   * @return "IngeStore DL " followed by the version given by the jar manifest ("dev" without one),
   *         on one line
   */
  public static String getVersions() {
    Package pkg = IngeStoreDLVersions.class.getPackage();
    // There is no version without a manifest Implementation-Version entry, for example when
    // running from a classes directory, and getPackage() may return null. Both give "IngeStore DL
    // dev".
    String version = (pkg == null) ? null : pkg.getImplementationVersion();
    return "IngeStore DL " + (version == null ? "dev" : version);
  }
}
