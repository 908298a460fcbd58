/*
 * Declares two short constants and nothing else: hcaGZip as 0 and hcaDeflate as 1.
 */
package obnorix.KMIP.Server;

public final class SBKMIPServerTransports {
  
  public static final short hcaDeflate = 1;
  public static final short hcaGZip = 0;
}
