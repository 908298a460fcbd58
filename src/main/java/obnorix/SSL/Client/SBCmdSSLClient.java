/*
 * Constants for the command SSL client's errors.
 */
package obnorix.SSL.Client;

public final class SBCmdSSLClient
{
  public static final short ERROR_CMDSSL_ERROR_FLAG = 0x0800;
  public static final int ERROR_FACILITY_CMDSSL = 0x28000;
  /**
   * 0x28801 is the facility 0x28000 plus the flag 0x0800 plus 1.
   */
  public static final int SB_CMDSSL_ERROR_INVALID_REPLY = 0x28801;

}
