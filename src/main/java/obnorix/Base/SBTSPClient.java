package obnorix.Base;

// 
//  constants, TSP protocol-specific 
// 
// values for TimestampingFlags property of client timestamping 
public final class SBTSPClient
{
  public static int tsfRFC3161 = 1;
  public static int tsfCMS = 2;
// values for TimestampingOptions property of client timestamping 
  public static int tsoIncludeReqPolicy = 1;
  public static int tsoIgnoreBadSignature = 2;
  public static int tsoIgnoreBadNonce = 4;
}
