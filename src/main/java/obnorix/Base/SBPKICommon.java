/*
 * Groups of short constants with the prefixes ps, pks, pfi and cvo, plus one helper that picks
 * between two pks values. Within each group other than cvo, the values count up from 0.
 */
package obnorix.Base;

public final class SBPKICommon
{
  /**
   * PKI status when the work with the PKI message was granted.
   */
  public static final short psGranted = 0;

  public static final short psGrantedWithMods = 1;
  /**
   * PKI status when the work with the PKI message was rejected.
   */
  public static final short psRejection = 2;
  /**
   * PKI status when the PKI request or response is just being processed.
   */
  public static final short psWaiting = 3;
  
  public static final short psRevocationWarning = 4;
  
  public static final short psRevocationNotification = 5;
  
  public static final short psKeyUpdateWarning = 6;
  
  
  public static final short pksUnknown = 0;

  public static final short pksSignature = 1;
  
  public static final short pksDocument = 2;
  
  public static final short pksUser = 3;
  
  public static final short pksLocal = 4;
  
  public static final short pksOnline = 5;
  
  
  
  public static final short pfiBadAlg = 0;

  public static final short pfiBadMessageCheck = 1;

  public static final short pfiBadRequest = 2;

  public static final short pfiBadTime = 3;

  public static final short pfiBadCertId = 4;

  public static final short pfiBadDataFormat = 5;

  public static final short pfiWrongAuthority = 6;

  public static final short pfiIncorrectData = 7;

  public static final short pfiMissingTimeStamp = 8;

  public static final short pfiBadPOP = 9;
  
  /**
   * Each cvo value is a distinct single bit, so options combine with bitwise OR and are tested
   * with AND. For example, cvoValidateChains | cvoValidateTimes is 6.
   */
  public static final short cvoRecursiveValidation = 0x1; /* 1 */

  public static final short cvoValidateChains       =  0x2; /* 2 */
  public static final short cvoValidateTimes        =  0x4; /* 4 */
  public static final short cvoCheckRevocationStatus =  0x8; /* 8 */
  public static final short cvoRequireTimestamps    = 0x10; /* 16 */
  public static final short cvoIgnoreLocalTimestamps = 0x20; /* 32 */
  public static final short cvoValidateTrusts       = 0x40; /* 64 */

  /**
   * Returns AValidationException when either argument is pksUnknown or when it is numerically
   * smaller; otherwise returns AProvisiomException. Examples: (3, 1) gives 1, (1, 3) gives 1, (0,
   * 4) gives 4 and (2, 0) gives 0.
   */
  public final static short chooseBestPKISource(short AProvisiomException, short AValidationException)
  {
    if (AProvisiomException == pksUnknown || AValidationException == pksUnknown || AValidationException < AProvisiomException)
      return AValidationException;
    else
      return AProvisiomException;
  }
  
}
