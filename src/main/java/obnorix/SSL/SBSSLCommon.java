/*
 * Collects shared constants, lookup tables and small conversion routines for an SSL/TLS
 * implementation, all as static members. When the class loads, the static initializer builds four
 * parallel tables indexed by cipher suite number 0 to 241. For each suite they give the
 * encryption, key-exchange, digest and signature algorithm. The same block expands packed data
 * into the FFDHE and key-share arrays and then calls internalInitialize to load the SingleKeys
 * arrays; internalFinalize later empties them again. The conversion methods translate between
 * internal curve, digest and error codes, alert enum ordinals, one-byte alert values and SRTP
 * profile IDs and names. sslEnvironment lazily creates one shared TElSSLEnvironment under a global
 * lock.
 */
package obnorix.SSL;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 * The class is final and has only static members, so callers use SBSSLCommon.member directly. The
 * public constructor produces an instance that carries no state of its own.
 */
public final class SBSSLCommon
{
  private static final void SBSSLCOMMON_$$_finalize_implicit()
  {
  }

  static final byte SSL_NAMETYPE_HOSTNAME = 0;
  static final byte SSL_NAMETYPE_USERNAME = 6;
  /**
   * Identifier-type codes. They are declared out of numeric order, with SSL_IT_RDN = 2 listed
   * after SSL_IT_CERTHASH = 3. Code that handles them should compare against the named constants
   * rather than rely on declaration order.
   */
  static final byte SSL_IT_PREAGREED = 0;
  static final byte SSL_IT_KEYHASH = 1;
  static final byte SSL_IT_CERTHASH = 3;
  static final byte SSL_IT_RDN = 2;
  /**
   * Equals the length of SB_KSP_SUPPORTED_GROUPS. The static initializer allocates that array as
   * new int[10] and unpacks exactly 10 values into it, so all three numbers have to change
   * together.
   */
  static final byte SB_KSP_SUPPORTED_GROUP_COUNT = 10;

  public static final byte DTLS_WINDOW_SIZE = 64;
  /**
   * Codes 1 to 4 follow the size in each name in ascending order: 512 → 1, 1024 → 2, 2048 → 3 and
   * 4096 → 4. Each step up in code doubles the size in the name.
   */
  static final byte SSL_MFL_512 = 1;
  static final byte SSL_MFL_1024 = 2;
  static final byte SSL_MFL_2048 = 3;
  static final byte SSL_MFL_4096 = 4;
  /**
   * Four parallel tables share one index: entry i of each describes cipher suite i. The static
   * initializer sizes all four to 242 and assigns every index 0–241 explicitly, so adding or
   * renumbering a suite means editing all four at the same index. Example: index 12 reads
   * eaAES128, kaRSA, daSHA and saRSA. The fields are public and not final, so any code can replace
   * entries or whole arrays at run time.
   */
  public static TSBEncryptAlgorithm[] SSLCipherSuiteEncryptionAlgorithms;
  public static TSBKeyExchangeAlgorithm[] SSLCipherSuiteKeyExchangeAlgorithms;
  public static TSBDigestAlgorithm[] SSLCipherSuiteDigestAlgorithms;
  public static TSBSignatureAlgorithm[] SSLCipherSuiteSignatureAlgorithms;

  /**
   * Version pairs. Every major number here is 3, and the minor rises from 1 to 4 between the TLS
   * 1.0 and TLS 1.3 constants. Comparing (major, minor) pairs in that order therefore ranks these
   * versions, and with major 3 the minor alone decides.
   */
  public static final byte SB_VER_TLS13_MAJOR = 3;
  public static final byte SB_VER_TLS13_MINOR = 4;
  public static final byte SB_VER_TLS12_MAJOR = 3;
  public static final byte SB_VER_TLS12_MINOR = 3;
  public static final byte SB_VER_TLS11_MAJOR = 3;
  public static final byte SB_VER_TLS11_MINOR = 2;
  public static final byte SB_VER_TLS10_MAJOR = 3;
  public static final byte SB_VER_TLS10_MINOR = 1;
  public static final byte SB_VER_TLS1_MAJOR = 3;
  /**
   * Equals the length of each of the four SB_TLS13_FFDHE_* arrays, which the static initializer
   * allocates with size 5. Index i of those arrays belongs to the same group, so they must stay in
   * step with each other and with this count.
   */
  public static final byte SB_TLS13_FFDHE_GROUP_COUNT = 5;
  /**
   * Filled by ArrayHelper.unpackInts in the static initializer. Like the other FFDHE arrays, it is
   * public and mutable, so any code can change it after loading.
   */
  public static int[] SB_TLS13_FFDHE_GROUP_BITS;
  public static int[] SB_TLS13_FFDHE_GROUP_CONSTS;
  public static String[] SB_TLS13_FFDHE_PRIMES;
  public static byte[] SB_TLS13_FFDHE_GENERATORS;
  /**
   * SRTP profile IDs 1, 2, 5 and 6. getSRTPProfileNameByID and getSRTPProfileIDByName test the
   * same numbers as literals rather than through these names. Changing a value here requires
   * changing both methods as well.
   */
  public static final byte SB_SRTP_AES128_CM_HMAC_SHA1_80 = 1;
  public static final byte SB_SRTP_AES128_CM_HMAC_SHA1_32 = 2;
  public static final byte SB_SRTP_NULL_HMAC_SHA1_80 = 5;
  public static final byte SB_SRTP_NULL_HMAC_SHA1_32 = 6;
  /**
   * Equals 17 × 1024. It is declared as a short, which is possible because the value is below the
   * short maximum of 32767.
   */
  public static final short SSLBufferSize = (short)17408;
  /**
   * Option flags meant to be OR-ed into one mask. Across this class the eleven sslo constants are
   * 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80, 256, 512 and 1024, each a single distinct bit.
   * A mask can therefore combine them freely and test one with (mask & flag) != 0. The three
   * largest need a short because they do not fit in a byte.
   */
  public static final byte ssloAutoAddServerNameExtension = (byte)0x10;
  public static final byte ssloForceUseOfClientCertHashAlg = (byte)0x08;
  public static final short ssloStickToPrefCertHashAlg = (short)256;
  public static final short ssloNoImplicitTLS12Fallback = (short)512;
  public static final short ssloUseHandshakeBatches = (short)1024;
  public static final byte ssloAcceptTrustedSRPPrimesOnly = (byte)0x20;
  public static final byte ssloDisableSignatureAlgorithmsExtension = (byte)0x40;
  /**
   * Because Java bytes are signed, (byte)0x80 stores -128. When this constant is widened to int it
   * becomes 0xFFFFFF80 unless masked with & 0xFF first. Combining it with the short flags without
   * that mask would also set bits 256, 512 and 1024.
   */
  public static final byte ssloIntolerateHigherProtocolVersions = (byte)0x80;

  public static final short DefaultTLSSessionLifetime = (short)300;
  public static final byte ssloOpenSSLDTLSWorkaround = (byte)0x02;
  /**
   * The shared environment instance. It stays null until the first call to sslEnvironment creates
   * it, and nothing in this class resets it. Reading it through that method rather than directly
   * guarantees it has been created.
   */
  static TElSSLEnvironment G_SSLEnvironment;
  /**
   * Ten supported-group values unpacked from packed data in the static initializer. Its length
   * must match SB_KSP_SUPPORTED_GROUP_COUNT.
   */
  static int[] SB_KSP_SUPPORTED_GROUPS;
  /**
   * Nine byte arrays. After internalInitialize, entry i holds i + 1 copies of one letter, from "A"
   * up to "IIIIIIIII". Before that point and after internalFinalize, each entry is an empty array
   * rather than null.
   */
  public static byte[][] SingleKeys;
  /**
   * Three arrays with the same first three patterns as SingleKeys ("A", "BB", "CCC"). They are set
   * and cleared at the same moments as SingleKeys.
   */
  public static byte[][] SingleKeys3;
  public static final byte ssloExpectShutdownMessage = (byte)0x01;
  public static final byte ssloDisableKexLengthAlignment = (byte)0x04;

  /**
   * Message texts used when raising errors. SInvalidCipherSuiteIndex and
   * SInvalidCompressionAlgorithmIndex contain a %d placeholder, so they need a format call with
   * one integer argument. For example, String.format(SInvalidCipherSuiteIndex, 300) yields
   * "Invalid cipher suite index [300]". The other strings are complete as they stand.
   */
  public static final String SInconsistentKeyShareExtensionConfiguration = "Inconsistent key share extension configuration";
  public static final String SIndexOutOfBounds = "Index out of bounds";
  public static final String SInternalError = "Internal error";
  public static final String SInvalidCipherSuiteIndex = "Invalid cipher suite index [%d]";
  public static final String SInvalidCompressionAlgorithmIndex = "Invalid compression algorithm index [%d]";
  public static final String SInvalidDatagramSize = "Invalid datagram size";
  public static final String SInvalidHeartbeatMode = "Invalid heartbeat mode value";
  public static final String SInvalidObjectType = "Invalid object type";
  public static final String SRecordLayerBatchNotOpen = "The record layer batch has not been opened";
  public static final String SRecordLayerBatchOpen = "The record layer batch is already open";
  public static final String SRemoteDecryptionFailed = "Remote decryption failed";
  public static final String SRemoteSigningFailed = "Remote signing failed";
  public static final String SUnsupportedPSKHashAlgorithm = "Unsupported PSK hash algorithm";
  public static final String SUnsupportedRSPCertIndex = "Certificate index in remote signing params can only be set to -1 (remote signing off) or 0 (remote signing on)";

  /**
   * Empty constructor; since every field and method is static, creating an instance has no effect
   * on the class state.
   */
  public SBSSLCommon()
  {
  }

  public static final int getSecondsCount()
  {
    // Returns the whole seconds elapsed since local midnight of the Unix epoch day. Both that
    // moment and now are converted to OLE Automation dates, which are day counts held as doubles.
    // They are then subtracted, scaled by 86400 seconds per day and truncated. Example: if now is
    // 1.5 days after the start, val becomes 1.5 × 86400 = 129600 and the method returns 129600.
    int result = 0;
    double val = 0.;
    double start = 0.;
    // The deprecated Date(int, int, int) constructor takes the year minus 1900 and a zero-based
    // month, so (70, 0, 1) is the first day of the epoch year. java.util.Date interprets it in the
    // JVM's default time zone. The start point, and with it the result, therefore moves with that
    // zone's offset instead of being a UTC epoch second count.
    start = SBDateUtils.dateTimeToOADate(new Date(70,0,1));
    val = SBDateUtils.dateTimeToOADate(new Date());
    // The difference is in days, fractions included, because OA dates count days. Without the
    // multiplication by 86400 on the next line the result would be in days, not seconds.
    val -= start;
    val *= (double)(86400.);
    // Fractional seconds are discarded here. Two calls within the same second return the same
    // value, and the result never rounds up.
    result = (int)(ArrayHelper.truncate(val));
    return result;
  }

  public static final int getTlsCurveByCurve(int aCurve)
  {
    // Maps an internal curve code to a TLS curve number through a chain of equality tests. The 30
    // pairs are exactly the reverse of getCurveByTlsCurve, so the two methods must be edited
    // together. Any code not listed falls through to the initial result 1, which is also the value
    // that 25108 yields. Example: 25101 returns 23, and getCurveByTlsCurve(23) returns 25101
    // again.
    int result = 1;
    // Codes 25093 to 25103 map to 15 to 25, so each TLS number here is the code minus 25078. For
    // example, 25093 − 25078 = 15.
    if (aCurve == (int)(25093))
      return 15;
    if (aCurve == (int)(25094))
      return 16;
    if (aCurve == (int)(25095))
      return 17;
    if (aCurve == (int)(25096))
      return 18;
    if (aCurve == (int)(25097))
      return 19;
    if (aCurve == (int)(25098))
      return 20;
    if (aCurve == (int)(25099))
      return 21;
    if (aCurve == (int)(25100))
      return 22;
    if (aCurve == (int)(25101))
      return 23;
    if (aCurve == (int)(25102))
      return 24;
    if (aCurve == (int)(25103))
      return 25;
    // Numbering restarts at this point: codes 25108 to 25121 map to 1 to 14, so each is the code
    // minus 25107. Codes 25104 to 25107 are not listed and return the default 1.
    if (aCurve == (int)(25108))
      return 1;
    if (aCurve == (int)(25109))
      return 2;
    if (aCurve == (int)(25110))
      return 3;
    if (aCurve == (int)(25111))
      return 4;
    if (aCurve == (int)(25112))
      return 5;
    if (aCurve == (int)(25113))
      return 6;
    if (aCurve == (int)(25114))
      return 7;
    if (aCurve == (int)(25115))
      return 8;
    if (aCurve == (int)(25116))
      return 9;
    if (aCurve == (int)(25117))
      return 10;
    if (aCurve == (int)(25118))
      return 11;
    if (aCurve == (int)(25119))
      return 12;
    if (aCurve == (int)(25120))
      return 13;
    if (aCurve == (int)(25121))
      return 14;
    // The last five codes, 25159, 25163, 25165, 25167 and 25168, are not consecutive. They map to
    // 26 through 30 in that order, so no offset formula covers them.
    if (aCurve == (int)(25159))
      return 26;
    if (aCurve == (int)(25163))
      return 27;
    if (aCurve == (int)(25165))
      return 28;
    if (aCurve == (int)(25167))
      return 29;
    if (aCurve == (int)(25168))
      return 30;
    return result;
  }

  public static final int getCurveByTlsCurve(int aTlsCurve)
  {
    // Reverse of getTlsCurveByCurve for TLS numbers 1 to 30. Any other input, including 0 and
    // negative numbers, returns 25088. getTlsCurveByCurve does not list 25088, so feeding that
    // result back gives 1 rather than the original number.
    int result = 25088;
    // TLS numbers 1 to 14 give internal codes 25108 to 25121, which is the number plus 25107.
    if (aTlsCurve == (int)(1))
      return 25108;
    if (aTlsCurve == (int)(2))
      return 25109;
    if (aTlsCurve == (int)(3))
      return 25110;
    if (aTlsCurve == (int)(4))
      return 25111;
    if (aTlsCurve == (int)(5))
      return 25112;
    if (aTlsCurve == (int)(6))
      return 25113;
    if (aTlsCurve == (int)(7))
      return 25114;
    if (aTlsCurve == (int)(8))
      return 25115;
    if (aTlsCurve == (int)(9))
      return 25116;
    if (aTlsCurve == (int)(10))
      return 25117;
    if (aTlsCurve == (int)(11))
      return 25118;
    if (aTlsCurve == (int)(12))
      return 25119;
    if (aTlsCurve == (int)(13))
      return 25120;
    if (aTlsCurve == (int)(14))
      return 25121;
    // TLS numbers 15 to 25 give the lower block of internal codes, 25093 to 25103, which is the
    // number plus 25078.
    if (aTlsCurve == (int)(15))
      return 25093;
    if (aTlsCurve == (int)(16))
      return 25094;
    if (aTlsCurve == (int)(17))
      return 25095;
    if (aTlsCurve == (int)(18))
      return 25096;
    if (aTlsCurve == (int)(19))
      return 25097;
    if (aTlsCurve == (int)(20))
      return 25098;
    if (aTlsCurve == (int)(21))
      return 25099;
    if (aTlsCurve == (int)(22))
      return 25100;
    if (aTlsCurve == (int)(23))
      return 25101;
    if (aTlsCurve == (int)(24))
      return 25102;
    if (aTlsCurve == (int)(25))
      return 25103;
    // Numbers 26 to 30 map to the five non-consecutive codes, matching the last five tests in
    // getTlsCurveByCurve.
    if (aTlsCurve == (int)(26))
      return 25159;
    if (aTlsCurve == (int)(27))
      return 25163;
    if (aTlsCurve == (int)(28))
      return 25165;
    if (aTlsCurve == (int)(29))
      return 25167;
    if (aTlsCurve == (int)(30))
      return 25168;
    return result;
  }

  public static final boolean isCertificateValidationError(int aError)
  {
    // Returns true only for the eleven error codes tested below, and false for every other value,
    // including 0 and negative numbers.
    boolean result = false;
    boolean isValidationError;
    // Ten of these codes are outputs of convertAlertDescriptionToErrorCode: 75783–75788, 75790,
    // 75806, 75808 and 75809, produced for ordinals 7–12, 14, 28, 30 and 31. Through
    // convertAlertDescriptionToSSLError and convertSSLError, those ordinals correspond to the
    // certificate alerts such as adBadCertificate, adCertificateExpired and adUnknownCa. 73740
    // does not come from that method. An alert code outside the list, such as 75789 for ordinal
    // 13, is not treated as a validation error.
    isValidationError = (aError == 75783) || (aError == 75784) || (aError == 75785) || (aError == 75786) || (aError == 75787) || (aError == 75788) || (aError == 75790) || (aError == 75806) || (aError == 75808) || (aError == 75809) || (aError == 73740);
    result = isValidationError;
    return result;
  }

  public static final byte[] readLengthPrefixedArray(byte[] aSource, int aSourceOffset, int aSourceSize, int aLengthPrefixSize, int[] ioCount)
  {
    // Reads a big-endian length prefix of 1, 2 or 3 bytes at aSourceOffset, then copies that many
    // following bytes into a new array via SBBufferUtils.cloneArray. aSourceSize is the count of
    // bytes available from the offset, not the array length, and both checks are made against it.
    // Example: bytes 00 03 0A 0B 0C with prefix size 2 and size 5 give len 3. Since 2 + 3 = 5 ≤ 5,
    // the result is {0A, 0B, 0C} and ioCount[0] is 5.
    byte[] result = null;
    int len = 0;
    switch (aLengthPrefixSize)
    {
      case 3: 
        // Each branch first checks that the prefix bytes themselves lie within aSourceSize before
        // reading them. The same generic message is used for this failure and for the
        // payload-length failure further down.
        if (aSourceSize < (int)(3))
          throw new EElSSLError("Bad Int32 value");
        // Each byte is masked with 0xFF before shifting, because Java bytes are signed. Without
        // the mask, a byte 0x80 would widen to -128 and set every higher bit of len. The first
        // byte is the most significant, so 01 00 00 gives 65536.
        len = (((aSource[aSourceOffset + 2]) & (int)(0xFF)) | (aSource[aSourceOffset + 1] & (int)(0xFF)) << 8 | (aSource[aSourceOffset] & (int)(0xFF)) << 16);
        break;
      case 2: 
        if (aSourceSize < (int)(2))
          throw new EElSSLError("Bad Int32 value");
        // Two-byte prefix, high byte first: 01 2C gives 300, and the maximum FF FF gives 65535.
        len = (((aSource[aSourceOffset + 1]) & (int)(0xFF)) | (aSource[aSourceOffset] & (int)(0xFF)) << 8);
        break;
      case 1: 
        if (aSourceSize < (int)(1))
          throw new EElSSLError("Bad Int32 value");
        // A one-byte prefix gives lengths from 0 to 255.
        len = aSource[aSourceOffset] & (int)(0xFF);
        break;
      default: 
        // Prefix sizes other than 1, 2 or 3, including 0 and 4, are rejected before any byte is
        // read.
        throw new EElSSLError("Value out of supported bounds");
    }
    // Checks that the prefix plus the payload fits in the available bytes. The sum cannot
    // overflow, because len is at most 16777215 for a 3-byte prefix. A zero length passes: prefix
    // size 1 with byte 00 returns an empty array and sets ioCount[0] to 1.
    if (aLengthPrefixSize + len > aSourceSize)
      throw new EElSSLError("Bad Int32 value");
    result = SBBufferUtils.cloneArray(aSource, aSourceOffset + aLengthPrefixSize, len);
    // Reports the total bytes consumed, prefix included, so the caller can advance its offset by
    // ioCount[0] to reach the next item. ioCount must have at least one element. It is written
    // only after every check has passed, so when an exception is thrown it keeps its previous
    // value.
    ioCount[0] = aLengthPrefixSize + len;
    return result;
  }

  public static final int getKeyExchangeNamedGroupBits(int namedGroup)
  {
    // Returns the bit size this code assigns to a TLS named-group number. Numbers 1 to 30 give
    // sizes between 128 and 571, and 256 to 260 give 2048 through 8192. Any other number returns
    // 0, which therefore signals an unlisted group. Several numbers share one size (1, 2 and 3 all
    // give 163), so a size cannot be turned back into a single group number.
    int result = 0;
    if (namedGroup == (int)(1))
      return 163;
    if (namedGroup == (int)(2))
      return 163;
    if (namedGroup == (int)(3))
      return 163;
    if (namedGroup == (int)(4))
      return 193;
    if (namedGroup == (int)(5))
      return 193;
    if (namedGroup == (int)(6))
      return 233;
    if (namedGroup == (int)(7))
      return 233;
    if (namedGroup == (int)(8))
      return 239;
    if (namedGroup == (int)(9))
      return 283;
    if (namedGroup == (int)(10))
      return 283;
    if (namedGroup == (int)(11))
      return 409;
    if (namedGroup == (int)(12))
      return 409;
    if (namedGroup == (int)(13))
      return 571;
    if (namedGroup == (int)(14))
      return 571;
    if (namedGroup == (int)(15))
      return 160;
    if (namedGroup == (int)(16))
      return 160;
    if (namedGroup == (int)(17))
      return 160;
    if (namedGroup == (int)(18))
      return 192;
    if (namedGroup == (int)(19))
      return 192;
    if (namedGroup == (int)(20))
      return 224;
    if (namedGroup == (int)(21))
      return 224;
    if (namedGroup == (int)(22))
      return 256;
    if (namedGroup == (int)(23))
      return 256;
    if (namedGroup == (int)(24))
      return 384;
    if (namedGroup == (int)(25))
      return 521;
    if (namedGroup == (int)(26))
      return 256;
    if (namedGroup == (int)(27))
      return 384;
    if (namedGroup == (int)(28))
      return 512;
    // The sizes do not rise with the number: 28 gives 512, but 29 gives 128 and 30 gives 448.
    if (namedGroup == (int)(29))
      return 128;
    if (namedGroup == (int)(30))
      return 448;
    // A separate block: numbers 256 to 260 give 2048, 3072, 4096, 6144 and 8192. Nothing between
    // 31 and 255 is listed, so those numbers return 0.
    if (namedGroup == (int)(256))
      return 2048;
    if (namedGroup == (int)(257))
      return 3072;
    if (namedGroup == (int)(258))
      return 4096;
    if (namedGroup == (int)(259))
      return 6144;
    if (namedGroup == (int)(260))
      return 8192;
    return result;
  }

  public static final String getSRTPProfileNameByID(int profileID)
  {
    // Returns the profile name for the four IDs 1, 2, 5 and 6. Any other ID, including 3, 4, 0 and
    // negative values, returns the initial empty string. For each of the four, passing the
    // returned name to getSRTPProfileIDByName gives the same ID back.
    String result = "";
    if (profileID == (int)(1) /* SB_SRTP_AES128_CM_HMAC_SHA1_80 */)
      return "SRTP_AES128_CM_HMAC_SHA1_80";
    if (profileID == (int)(2) /* SB_SRTP_AES128_CM_HMAC_SHA1_32 */)
      return "SRTP_AES128_CM_HMAC_SHA1_32";
    if (profileID == (int)(5) /* SB_SRTP_NULL_HMAC_SHA1_80 */)
      return "SRTP_NULL_HMAC_SHA1_80";
    if (profileID == (int)(6) /* SB_SRTP_NULL_HMAC_SHA1_32 */)
      return "SRTP_NULL_HMAC_SHA1_32";
    return result;
  }

  public static final int getSRTPProfileIDByName(String profileName)
  {
    // Matches the name case-insensitively through SBStrUtils.stringCompareIgnoreCase, so
    // "srtp_null_hmac_sha1_32" returns 6. The tests run in order and stop at the first match. An
    // unknown name returns -1, whereas the ID-to-name direction signals an unknown value with an
    // empty string.
    if (SBStrUtils.stringCompareIgnoreCase(profileName, "SRTP_AES128_CM_HMAC_SHA1_80") == 0)
      return 1;
    if (SBStrUtils.stringCompareIgnoreCase(profileName, "SRTP_AES128_CM_HMAC_SHA1_32") == 0)
      return 2;
    if (SBStrUtils.stringCompareIgnoreCase(profileName, "SRTP_NULL_HMAC_SHA1_80") == 0)
      return 5;
    if (SBStrUtils.stringCompareIgnoreCase(profileName, "SRTP_NULL_HMAC_SHA1_32") == 0)
      return 6;
    // -1 cannot collide with a profile ID, because the four IDs are all positive.
    return -1;
  }

  public static final void internalInitialize()
  {
    // Fills SingleKeys with byte arrays of i + 1 repeated letters made by SBUtils.bytesOfString,
    // and SingleKeys3 with the first three of the same patterns. It writes into slots of existing
    // arrays, so SingleKeys (9 slots) and SingleKeys3 (3 slots) must already be allocated; the
    // static initializer does this before calling it. Calling it after internalFinalize refills
    // the slots, and calling it twice simply replaces each entry with one of equal content.
    SingleKeys[0] = SBUtils.bytesOfString("A");
    SingleKeys[1] = SBUtils.bytesOfString("BB");
    SingleKeys[2] = SBUtils.bytesOfString("CCC");
    SingleKeys[3] = SBUtils.bytesOfString("DDDD");
    SingleKeys[4] = SBUtils.bytesOfString("EEEEE");
    SingleKeys[5] = SBUtils.bytesOfString("FFFFFF");
    SingleKeys[6] = SBUtils.bytesOfString("GGGGGGG");
    SingleKeys[7] = SBUtils.bytesOfString("HHHHHHHH");
    SingleKeys[8] = SBUtils.bytesOfString("IIIIIIIII");
    SingleKeys3[0] = SBUtils.bytesOfString("A");
    SingleKeys3[1] = SBUtils.bytesOfString("BB");
    SingleKeys3[2] = SBUtils.bytesOfString("CCC");
  }

/**
  This procedure converts an SSL alert description to the correspondent exception code (for internal use)

  @param ad Alert description

  @return Returns the converted code

*/
  public static final int convertAlertDescriptionToErrorCode(TSBAlertDescription ad)
  {
    // Maps alert ordinals to error codes. Ordinal 0 gives 75800, ordinals 1–23 give 75777–75799
    // (ordinal + 75776), and ordinals 24–31 give 75802–75809 (ordinal + 75778). Any other ordinal
    // yields 75801, which no listed ordinal produces. Example: ordinal 9 → 75785 and ordinal 25 →
    // 75803. The mapping depends on the enum's declaration order, so inserting or reordering
    // TSBAlertDescription constants changes every later result.
    int result = 0;
    // cases are TSBAlertDescription ordinals
    switch (ad.fpcOrdinal())
    {
      case 0: 
        // Ordinal 0 is placed outside the offset run, so the sequence from ordinal 1 starts at
        // 75777.
        result = (int)(75800);
        break;
      case 1: 
        result = (int)(75777);
        break;
      case 2: 
        result = (int)(75778);
        break;
      case 3: 
        result = (int)(75779);
        break;
      case 4: 
        result = (int)(75780);
        break;
      case 5: 
        result = (int)(75781);
        break;
      case 6: 
        result = (int)(75782);
        break;
      case 7: 
        result = (int)(75783);
        break;
      case 8: 
        result = (int)(75784);
        break;
      case 9: 
        result = (int)(75785);
        break;
      case 10: 
        result = (int)(75786);
        break;
      case 11: 
        result = (int)(75787);
        break;
      case 12: 
        result = (int)(75788);
        break;
      case 13: 
        result = (int)(75789);
        break;
      case 14: 
        result = (int)(75790);
        break;
      case 15: 
        result = (int)(75791);
        break;
      case 16: 
        result = (int)(75792);
        break;
      case 17: 
        result = (int)(75793);
        break;
      case 18: 
        result = (int)(75794);
        break;
      case 19: 
        result = (int)(75795);
        break;
      case 20: 
        result = (int)(75796);
        break;
      case 21: 
        result = (int)(75797);
        break;
      case 22: 
        result = (int)(75798);
        break;
      case 23: 
        result = (int)(75799);
        break;
      case 24: 
        // From here the codes skip 75800 and 75801, which are taken by ordinal 0 and the default.
        // The offset therefore changes from 75776 to 75778.
        result = (int)(75802);
        break;
      case 25: 
        result = (int)(75803);
        break;
      case 26: 
        result = (int)(75804);
        break;
      case 27: 
        result = (int)(75805);
        break;
      case 28: 
        result = (int)(75806);
        break;
      case 29: 
        result = (int)(75807);
        break;
      case 30: 
        result = (int)(75808);
        break;
      case 31: 
        result = (int)(75809);
        break;
      default: 
        // 75801 is reached only for ordinals above 31, so it never coincides with the code for a
        // listed ordinal.
        result = (int)(75801);
        break;
    }
    return result;
  }

/**
  This procedure converts an SSL alert description to the correspondent TLS alert value (for internal use)

  @param ad Alert description

  @return Returns the converted value

*/
  public static final int convertAlertDescriptionToSSLError(TSBAlertDescription ad)
  {
    // Maps alert ordinals to the one-byte alert values that convertSSLError decodes. For each
    // listed ordinal, convertSSLError applied to the result returns a named description; for
    // example, ordinal 6 gives 40, which reads back as adHandshakeFailure. Ordinals 21 and 25 have
    // no case, so they take the default 80, as does any unknown ordinal. Like the method above,
    // this depends on the enum's declaration order.
    int result = 0;
    // cases are TSBAlertDescription ordinals
    switch (ad.fpcOrdinal())
    {
      case 0: 
        result = 0;
        break;
      case 1: 
        result = 10;
        break;
      case 2: 
        result = 20;
        break;
      case 3: 
        result = 21;
        break;
      case 4: 
        result = 22;
        break;
      case 5: 
        result = 30;
        break;
      case 6: 
        result = 40;
        break;
      case 7: 
        result = 41;
        break;
      case 8: 
        result = 42;
        break;
      case 9: 
        result = 43;
        break;
      case 10: 
        result = 44;
        break;
      case 11: 
        result = 45;
        break;
      case 12: 
        result = 46;
        break;
      case 13: 
        result = 47;
        break;
      case 14: 
        result = 48;
        break;
      case 15: 
        result = 49;
        break;
      case 16: 
        result = 50;
        break;
      case 17: 
        result = 51;
        break;
      case 18: 
        result = 60;
        break;
      case 19: 
        result = 70;
        break;
      case 20: 
        result = 71;
        break;
      // Case 21 is skipped, so ordinal 21 reaches the default and returns 80.
      case 22: 
        result = 90;
        break;
      case 23: 
        result = 100;
        break;
      case 24: 
        result = 110;
        break;
      // The values are ordered by ordinal, not by value. Ordinal 26 gives 86 after 110, ordinal 27
      // gives 115, and ordinals 28–31 then give 111–114.
      case 26: 
        result = 86;
        break;
      case 27: 
        result = 115;
        break;
      case 28: 
        result = 111;
        break;
      case 29: 
        result = 112;
        break;
      case 30: 
        result = 113;
        break;
      case 31: 
        result = 114;
        break;
      // 80 is the value that convertSSLError maps to adInternalError, so every unmatched ordinal
      // reads back as an internal error.
      default: 
        result = 80;
        break;
    }
    return result;
  }

/**
  This procedure converts an SSL error code to the correspondent alert description (for internal use)

  @param code Error Code

  @return Returns the converted description

*/
  public static final TSBAlertDescription convertSSLError(byte code)
  {
    // Decodes a one-byte alert value into an alert description. Only the 32 values listed below
    // are recognised. Every other value keeps this initial adInternalError, which is the same
    // result as an explicit 80.
    TSBAlertDescription result = TSBAlertDescription.adInternalError;
    // Masking with 0xFF makes byte values 128 to 255 compare as positive numbers; for example,
    // (byte)0xC8 becomes 200 instead of -56. None of those values is listed, so all of them end as
    // adInternalError.
    switch (code & 0xFF)
    {
      case 0: 
        result = TSBAlertDescription.adCloseNotify;
        break;
      case 10: 
        result = TSBAlertDescription.adUnexpectedMessage;
        break;
      case 20: 
        result = TSBAlertDescription.adBadRecordMac;
        break;
      case 21: 
        result = TSBAlertDescription.adDecryptionFailed;
        break;
      case 22: 
        result = TSBAlertDescription.adRecordOverflow;
        break;
      case 30: 
        result = TSBAlertDescription.adDecompressionFailure;
        break;
      case 40: 
        result = TSBAlertDescription.adHandshakeFailure;
        break;
      case 41: 
        result = TSBAlertDescription.adNoCertificate;
        break;
      case 42: 
        result = TSBAlertDescription.adBadCertificate;
        break;
      case 43: 
        result = TSBAlertDescription.adUnsupportedCertificate;
        break;
      case 44: 
        result = TSBAlertDescription.adCertificateRevoked;
        break;
      case 45: 
        result = TSBAlertDescription.adCertificateExpired;
        break;
      case 46: 
        result = TSBAlertDescription.adCertificateUnknown;
        break;
      case 47: 
        result = TSBAlertDescription.adIllegalParameter;
        break;
      case 48: 
        result = TSBAlertDescription.adUnknownCa;
        break;
      case 49: 
        result = TSBAlertDescription.adAccessDenied;
        break;
      case 50: 
        result = TSBAlertDescription.adDecodeError;
        break;
      case 51: 
        result = TSBAlertDescription.adDecryptError;
        break;
      case 60: 
        result = TSBAlertDescription.adExportRestriction;
        break;
      case 70: 
        result = TSBAlertDescription.adProtocolVersion;
        break;
      case 71: 
        result = TSBAlertDescription.adInsufficientSecurity;
        break;
      case 80: 
        result = TSBAlertDescription.adInternalError;
        break;
      // Cases here are ordered by value, so 86 sits between 80 and 90. The ordinal-ordered switch
      // in convertAlertDescriptionToSSLError is the place to look when comparing ordinals.
      case 86: 
        result = TSBAlertDescription.adInappropriateFallback;
        break;
      case 90: 
        result = TSBAlertDescription.adUserCanceled;
        break;
      case 100: 
        result = TSBAlertDescription.adNoRenegotiation;
        break;
      case 110: 
        result = TSBAlertDescription.adUnsupportedExtension;
        break;
      case 111: 
        result = TSBAlertDescription.adCertificateUnobtainable;
        break;
      case 112: 
        result = TSBAlertDescription.adUnrecognizedName;
        break;
      case 113: 
        result = TSBAlertDescription.adBadCertificateStatusResponse;
        break;
      case 114: 
        result = TSBAlertDescription.adBadCertificateHashValue;
        break;
      case 115: 
        result = TSBAlertDescription.adUnknownPSKIdentity;
        break;
      // An empty default leaves result at its initial adInternalError.
      default: 
        break;
    }
    return result;
  }

  public static final TSBAlertDescription getAlertDescriptionFromValidityReason(int validityReason)
  {
    // Tests the bits of the validity mask in a fixed priority order and returns at the first
    // match. Bit 2 gives revoked, bit 4 or 8 expired, bit 16 bad certificate, and bit 32 or 64
    // unknown CA. Example: 0x22 (2 | 32) returns adCertificateRevoked, because bit 2 is checked
    // before bit 32. A mask with several bits set thus reports only its highest-priority reason.
    if ((validityReason & 2) == (2))
      return TSBAlertDescription.adCertificateRevoked;
    if ((validityReason & 4) == (4) || (validityReason & 8) == (8))
      return TSBAlertDescription.adCertificateExpired;
    if ((validityReason & 16) == (16))
      return TSBAlertDescription.adBadCertificate;
    if ((validityReason & 32) == (32) || (validityReason & 64) == (64))
      return TSBAlertDescription.adUnknownCa;
    // Since validityReason != 0 already covers 128 and 256, every nonzero mask not matched above
    // gets adCertificateUnknown, including bit 1 alone or bits above 256. Only a zero mask reaches
    // the else branch and returns adBadCertificate.
    if ((validityReason & 128) == (128) || (validityReason & 256) == (256) || (validityReason != 0))
      return TSBAlertDescription.adCertificateUnknown;
    else
      return TSBAlertDescription.adBadCertificate;
  }

  public static final int convertSSLDigestAlgorithm(TSBDigestAlgorithm algID)
  {
    // Maps digest enum ordinals 1 to 5 to internal codes. Ordinal 0 and any other ordinal give
    // 32767. convertSSLDigestAlgorithmBack reverses the five pairs: ordinal 1 goes to 28930, which
    // it reads as daMD5, and ordinals 2 to 5 end at daSHA, daSHA256, daSHA384 and daSHA512. The
    // default 32767 is not one of its inputs, so it comes back as daNULL.
    int result = 0;
    // cases are TSBDigestAlgorithm ordinals
    switch (algID.fpcOrdinal())
    {
      // The first two are not in ordinal order: ordinal 1 gets 28930 and ordinal 2 gets 28929.
      case 1: 
        result = (int)(28930);
        break;
      case 2: 
        result = (int)(28929);
        break;
      case 3: 
        result = (int)(28932);
        break;
      case 4: 
        result = (int)(28933);
        break;
      case 5: 
        result = (int)(28934);
        break;
      default: 
        // The fallback lies outside the range 28929–28934, so it can never be mistaken for one of
        // the five listed codes.
        result = (int)(32767);
        break;
    }
    return result;
  }

  public static final TSBDigestAlgorithm convertSSLDigestAlgorithmBack(int dAlg)
  {
    // Returns daNULL for any code not listed. This covers 28931, which lies inside the code range,
    // as well as the 32767 fallback from convertSSLDigestAlgorithm. An unrecognised code and a
    // genuine daNULL therefore give the same result.
    TSBDigestAlgorithm result = TSBDigestAlgorithm.daNULL;
    if (dAlg == (int)(28929))
      return TSBDigestAlgorithm.daSHA;
    if (dAlg == (int)(28930))
      return TSBDigestAlgorithm.daMD5;
    if (dAlg == (int)(28932))
      return TSBDigestAlgorithm.daSHA256;
    if (dAlg == (int)(28933))
      return TSBDigestAlgorithm.daSHA384;
    if (dAlg == (int)(28934))
      return TSBDigestAlgorithm.daSHA512;
    return result;
  }

  public static final void internalFinalize()
  {
    // Replaces every SingleKeys and SingleKeys3 entry with a new empty array rather than null.
    // Code that reads them afterwards sees length 0 instead of failing with a
    // NullPointerException. The outer arrays stay allocated, so internalInitialize can fill them
    // again later.
    SingleKeys[0] = new byte[0];
    SingleKeys[1] = new byte[0];
    SingleKeys[2] = new byte[0];
    SingleKeys[3] = new byte[0];
    SingleKeys[4] = new byte[0];
    SingleKeys[5] = new byte[0];
    SingleKeys[6] = new byte[0];
    SingleKeys[7] = new byte[0];
    SingleKeys[8] = new byte[0];
    SingleKeys3[0] = new byte[0];
    SingleKeys3[1] = new byte[0];
    SingleKeys3[2] = new byte[0];
  }

  public static final TElSSLEnvironment sslEnvironment()
  {
    // Returns the single shared TElSSLEnvironment, creating it on first use. The unlocked null
    // check lets later calls skip the global lock entirely once the instance exists.
    TElSSLEnvironment result = null;
    if (G_SSLEnvironment == null)
    {
      // The lock serialises creation, so two threads that both saw null on first use do not each
      // run the creation code at the same time.
      SBUtils.acquireGlobalLock();
      try
      {
        // Checked again under the lock. A thread that waited while another created the instance
        // then finds it set and reuses it instead of creating and registering a second one.
        if (G_SSLEnvironment == null)
        {
          G_SSLEnvironment = new TElSSLEnvironment();
          // Registered while the lock is still held, so creation and registration happen as one
          // step with respect to other callers of this method.
          SBUtils.registerGlobalObject(G_SSLEnvironment);
        }
      }
      finally
      {
        // Released in finally, so the global lock is freed even when the constructor or the
        // registration throws. If registration is what throws, G_SSLEnvironment has already been
        // assigned and later calls return that instance.
        SBUtils.releaseGlobalLock();
      }
    }
    // Read after the locked block, so threads that skipped the lock and threads that created the
    // instance return the field by the same path.
    result = G_SSLEnvironment;
    return result;
  }

  static
  {
    // Runs once when the class is loaded. SingleKeys and SingleKeys3 are allocated and filled with
    // empty arrays first, so every slot is non-null before internalInitialize gives them content
    // at the end of this block.
    SingleKeys = new byte[9][];
    ArrayHelper.fillEmptyArrays(SingleKeys, 0);
    SingleKeys3 = new byte[3][];
    ArrayHelper.fillEmptyArrays(SingleKeys3, 0);
    // Each cipher-suite table is pre-filled with a neutral value: eaNULL, kaNULL, daNULL or
    // saAnonymous. The explicit assignments below then cover every index 0–241 in all four tables,
    // so the final contents come from those assignments.
    SSLCipherSuiteEncryptionAlgorithms = new TSBEncryptAlgorithm[242];
    ArrayHelper.fill(SSLCipherSuiteEncryptionAlgorithms, 0, TSBEncryptAlgorithm.eaNULL);
    SSLCipherSuiteKeyExchangeAlgorithms = new TSBKeyExchangeAlgorithm[242];
    ArrayHelper.fill(SSLCipherSuiteKeyExchangeAlgorithms, 0, TSBKeyExchangeAlgorithm.kaNULL);
    SSLCipherSuiteDigestAlgorithms = new TSBDigestAlgorithm[242];
    ArrayHelper.fill(SSLCipherSuiteDigestAlgorithms, 0, TSBDigestAlgorithm.daNULL);
    SSLCipherSuiteSignatureAlgorithms = new TSBSignatureAlgorithm[242];
    ArrayHelper.fill(SSLCipherSuiteSignatureAlgorithms, 0, TSBSignatureAlgorithm.saAnonymous);
    // The four FFDHE arrays are allocated with the group count 5. The primes array is pre-filled
    // with empty strings so no slot is null before its explicit assignment below.
    SB_TLS13_FFDHE_GROUP_BITS = new int[5];
    SB_TLS13_FFDHE_GROUP_CONSTS = new int[5];
    SB_TLS13_FFDHE_PRIMES = new String[5];
    ArrayHelper.fillEmptyStrings(SB_TLS13_FFDHE_PRIMES, 0);
    SB_TLS13_FFDHE_GENERATORS = new byte[5];
    // Allocated to match SB_KSP_SUPPORTED_GROUP_COUNT. The values are unpacked near the end of
    // this block.
    SB_KSP_SUPPORTED_GROUPS = new int[10];
    // Encryption table. Indexes 0–2 have no cipher (eaNULL), and the early entries cover RC4, RC2,
    // IDEA, DES and 3DES before AES appears at 12 and 13. Groups of four from 14 to 29 repeat the
    // pattern DES, 3DES, AES128, AES256. Each group pairs with one key-exchange and signature
    // combination at the same indexes.
    SSLCipherSuiteEncryptionAlgorithms[0] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[1] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[2] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[3] = TSBEncryptAlgorithm.eaRC4;
    SSLCipherSuiteEncryptionAlgorithms[4] = TSBEncryptAlgorithm.eaRC4;
    SSLCipherSuiteEncryptionAlgorithms[5] = TSBEncryptAlgorithm.eaRC2;
    SSLCipherSuiteEncryptionAlgorithms[6] = TSBEncryptAlgorithm.eaIDEA;
    SSLCipherSuiteEncryptionAlgorithms[7] = TSBEncryptAlgorithm.eaIDEA;
    SSLCipherSuiteEncryptionAlgorithms[8] = TSBEncryptAlgorithm.eaDES;
    SSLCipherSuiteEncryptionAlgorithms[9] = TSBEncryptAlgorithm.eaDES;
    SSLCipherSuiteEncryptionAlgorithms[10] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[11] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[12] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[13] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[14] = TSBEncryptAlgorithm.eaDES;
    SSLCipherSuiteEncryptionAlgorithms[15] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[16] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[17] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[18] = TSBEncryptAlgorithm.eaDES;
    SSLCipherSuiteEncryptionAlgorithms[19] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[20] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[21] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[22] = TSBEncryptAlgorithm.eaDES;
    SSLCipherSuiteEncryptionAlgorithms[23] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[24] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[25] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[26] = TSBEncryptAlgorithm.eaDES;
    SSLCipherSuiteEncryptionAlgorithms[27] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[28] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[29] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[30] = TSBEncryptAlgorithm.eaRC4;
    SSLCipherSuiteEncryptionAlgorithms[31] = TSBEncryptAlgorithm.eaDES;
    SSLCipherSuiteEncryptionAlgorithms[32] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[33] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[34] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[35] = TSBEncryptAlgorithm.eaRC2;
    SSLCipherSuiteEncryptionAlgorithms[36] = TSBEncryptAlgorithm.eaRC4;
    SSLCipherSuiteEncryptionAlgorithms[37] = TSBEncryptAlgorithm.eaDES;
    SSLCipherSuiteEncryptionAlgorithms[38] = TSBEncryptAlgorithm.eaDES;
    SSLCipherSuiteEncryptionAlgorithms[39] = TSBEncryptAlgorithm.eaDES;
    SSLCipherSuiteEncryptionAlgorithms[40] = TSBEncryptAlgorithm.eaDES;
    SSLCipherSuiteEncryptionAlgorithms[41] = TSBEncryptAlgorithm.eaDES;
    SSLCipherSuiteEncryptionAlgorithms[42] = TSBEncryptAlgorithm.eaRC4;
    SSLCipherSuiteEncryptionAlgorithms[43] = TSBEncryptAlgorithm.eaDES;
    // Indexes 44–49 are all Camellia128 and 50–55 all Camellia256. The key-exchange table cycles
    // through RSA, DH, DH, DHE, DHE and DHanon across each set of six.
    SSLCipherSuiteEncryptionAlgorithms[44] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[45] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[46] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[47] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[48] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[49] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[50] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[51] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[52] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[53] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[54] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[55] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[56] = TSBEncryptAlgorithm.eaRC4;
    SSLCipherSuiteEncryptionAlgorithms[57] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[58] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[59] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[60] = TSBEncryptAlgorithm.eaRC4;
    SSLCipherSuiteEncryptionAlgorithms[61] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[62] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[63] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[64] = TSBEncryptAlgorithm.eaRC4;
    SSLCipherSuiteEncryptionAlgorithms[65] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[66] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[67] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[68] = TSBEncryptAlgorithm.eaSeed;
    SSLCipherSuiteEncryptionAlgorithms[69] = TSBEncryptAlgorithm.eaSeed;
    SSLCipherSuiteEncryptionAlgorithms[70] = TSBEncryptAlgorithm.eaSeed;
    SSLCipherSuiteEncryptionAlgorithms[71] = TSBEncryptAlgorithm.eaSeed;
    SSLCipherSuiteEncryptionAlgorithms[72] = TSBEncryptAlgorithm.eaSeed;
    SSLCipherSuiteEncryptionAlgorithms[73] = TSBEncryptAlgorithm.eaSeed;
    SSLCipherSuiteEncryptionAlgorithms[74] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[75] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[76] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[77] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[78] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[79] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[80] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[81] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[82] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[83] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[84] = TSBEncryptAlgorithm.eaRC4;
    SSLCipherSuiteEncryptionAlgorithms[85] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[86] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[87] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[88] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[89] = TSBEncryptAlgorithm.eaRC4;
    SSLCipherSuiteEncryptionAlgorithms[90] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[91] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[92] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[93] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[94] = TSBEncryptAlgorithm.eaRC4;
    SSLCipherSuiteEncryptionAlgorithms[95] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[96] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[97] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[98] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[99] = TSBEncryptAlgorithm.eaRC4;
    SSLCipherSuiteEncryptionAlgorithms[100] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[101] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[102] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[103] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[104] = TSBEncryptAlgorithm.eaRC4;
    SSLCipherSuiteEncryptionAlgorithms[105] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[106] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[107] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[108] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[109] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[110] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[111] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[112] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[113] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[114] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[115] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[116] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[117] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[118] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[119] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[120] = TSBEncryptAlgorithm.eaAES256;
    // Indexes 121–132 alternate AES128GCM and AES256GCM. At the same indexes, the digest table
    // alternates daSHA256 and daSHA384, so the 128-bit cipher goes with SHA256 and the 256-bit one
    // with SHA384. Runs 141–154 and the Camellia GCM run 187–212 follow the same pairing.
    SSLCipherSuiteEncryptionAlgorithms[121] = TSBEncryptAlgorithm.eaAES128GCM;
    SSLCipherSuiteEncryptionAlgorithms[122] = TSBEncryptAlgorithm.eaAES256GCM;
    SSLCipherSuiteEncryptionAlgorithms[123] = TSBEncryptAlgorithm.eaAES128GCM;
    SSLCipherSuiteEncryptionAlgorithms[124] = TSBEncryptAlgorithm.eaAES256GCM;
    SSLCipherSuiteEncryptionAlgorithms[125] = TSBEncryptAlgorithm.eaAES128GCM;
    SSLCipherSuiteEncryptionAlgorithms[126] = TSBEncryptAlgorithm.eaAES256GCM;
    SSLCipherSuiteEncryptionAlgorithms[127] = TSBEncryptAlgorithm.eaAES128GCM;
    SSLCipherSuiteEncryptionAlgorithms[128] = TSBEncryptAlgorithm.eaAES256GCM;
    SSLCipherSuiteEncryptionAlgorithms[129] = TSBEncryptAlgorithm.eaAES128GCM;
    SSLCipherSuiteEncryptionAlgorithms[130] = TSBEncryptAlgorithm.eaAES256GCM;
    SSLCipherSuiteEncryptionAlgorithms[131] = TSBEncryptAlgorithm.eaAES128GCM;
    SSLCipherSuiteEncryptionAlgorithms[132] = TSBEncryptAlgorithm.eaAES256GCM;
    SSLCipherSuiteEncryptionAlgorithms[133] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[134] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[135] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[136] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[137] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[138] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[139] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[140] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[141] = TSBEncryptAlgorithm.eaAES128GCM;
    SSLCipherSuiteEncryptionAlgorithms[142] = TSBEncryptAlgorithm.eaAES256GCM;
    SSLCipherSuiteEncryptionAlgorithms[143] = TSBEncryptAlgorithm.eaAES128GCM;
    SSLCipherSuiteEncryptionAlgorithms[144] = TSBEncryptAlgorithm.eaAES256GCM;
    SSLCipherSuiteEncryptionAlgorithms[145] = TSBEncryptAlgorithm.eaAES128GCM;
    SSLCipherSuiteEncryptionAlgorithms[146] = TSBEncryptAlgorithm.eaAES256GCM;
    SSLCipherSuiteEncryptionAlgorithms[147] = TSBEncryptAlgorithm.eaAES128GCM;
    SSLCipherSuiteEncryptionAlgorithms[148] = TSBEncryptAlgorithm.eaAES256GCM;
    SSLCipherSuiteEncryptionAlgorithms[149] = TSBEncryptAlgorithm.eaAES128GCM;
    SSLCipherSuiteEncryptionAlgorithms[150] = TSBEncryptAlgorithm.eaAES256GCM;
    SSLCipherSuiteEncryptionAlgorithms[151] = TSBEncryptAlgorithm.eaAES128GCM;
    SSLCipherSuiteEncryptionAlgorithms[152] = TSBEncryptAlgorithm.eaAES256GCM;
    SSLCipherSuiteEncryptionAlgorithms[153] = TSBEncryptAlgorithm.eaAES128GCM;
    SSLCipherSuiteEncryptionAlgorithms[154] = TSBEncryptAlgorithm.eaAES256GCM;
    SSLCipherSuiteEncryptionAlgorithms[155] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[156] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[157] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[158] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[159] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[160] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[161] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[162] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[163] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[164] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[165] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[166] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[167] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[168] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[169] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[170] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[171] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[172] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[173] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[174] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[175] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[176] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[177] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[178] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[179] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[180] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[181] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[182] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[183] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[184] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[185] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[186] = TSBEncryptAlgorithm.eaCamellia256;
    // Camellia GCM entries 187–212 alternate 128 and 256 bits and repeat the key-exchange order of
    // the AES GCM blocks.
    SSLCipherSuiteEncryptionAlgorithms[187] = TSBEncryptAlgorithm.eaCamellia128GCM;
    SSLCipherSuiteEncryptionAlgorithms[188] = TSBEncryptAlgorithm.eaCamellia256GCM;
    SSLCipherSuiteEncryptionAlgorithms[189] = TSBEncryptAlgorithm.eaCamellia128GCM;
    SSLCipherSuiteEncryptionAlgorithms[190] = TSBEncryptAlgorithm.eaCamellia256GCM;
    SSLCipherSuiteEncryptionAlgorithms[191] = TSBEncryptAlgorithm.eaCamellia128GCM;
    SSLCipherSuiteEncryptionAlgorithms[192] = TSBEncryptAlgorithm.eaCamellia256GCM;
    SSLCipherSuiteEncryptionAlgorithms[193] = TSBEncryptAlgorithm.eaCamellia128GCM;
    SSLCipherSuiteEncryptionAlgorithms[194] = TSBEncryptAlgorithm.eaCamellia256GCM;
    SSLCipherSuiteEncryptionAlgorithms[195] = TSBEncryptAlgorithm.eaCamellia128GCM;
    SSLCipherSuiteEncryptionAlgorithms[196] = TSBEncryptAlgorithm.eaCamellia256GCM;
    SSLCipherSuiteEncryptionAlgorithms[197] = TSBEncryptAlgorithm.eaCamellia128GCM;
    SSLCipherSuiteEncryptionAlgorithms[198] = TSBEncryptAlgorithm.eaCamellia256GCM;
    SSLCipherSuiteEncryptionAlgorithms[199] = TSBEncryptAlgorithm.eaCamellia128GCM;
    SSLCipherSuiteEncryptionAlgorithms[200] = TSBEncryptAlgorithm.eaCamellia256GCM;
    SSLCipherSuiteEncryptionAlgorithms[201] = TSBEncryptAlgorithm.eaCamellia128GCM;
    SSLCipherSuiteEncryptionAlgorithms[202] = TSBEncryptAlgorithm.eaCamellia256GCM;
    SSLCipherSuiteEncryptionAlgorithms[203] = TSBEncryptAlgorithm.eaCamellia128GCM;
    SSLCipherSuiteEncryptionAlgorithms[204] = TSBEncryptAlgorithm.eaCamellia256GCM;
    SSLCipherSuiteEncryptionAlgorithms[205] = TSBEncryptAlgorithm.eaCamellia128GCM;
    SSLCipherSuiteEncryptionAlgorithms[206] = TSBEncryptAlgorithm.eaCamellia256GCM;
    SSLCipherSuiteEncryptionAlgorithms[207] = TSBEncryptAlgorithm.eaCamellia128GCM;
    SSLCipherSuiteEncryptionAlgorithms[208] = TSBEncryptAlgorithm.eaCamellia256GCM;
    SSLCipherSuiteEncryptionAlgorithms[209] = TSBEncryptAlgorithm.eaCamellia128GCM;
    SSLCipherSuiteEncryptionAlgorithms[210] = TSBEncryptAlgorithm.eaCamellia256GCM;
    SSLCipherSuiteEncryptionAlgorithms[211] = TSBEncryptAlgorithm.eaCamellia128GCM;
    SSLCipherSuiteEncryptionAlgorithms[212] = TSBEncryptAlgorithm.eaCamellia256GCM;
    SSLCipherSuiteEncryptionAlgorithms[213] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[214] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[215] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[216] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[217] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[218] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[219] = TSBEncryptAlgorithm.eaCamellia128;
    SSLCipherSuiteEncryptionAlgorithms[220] = TSBEncryptAlgorithm.eaCamellia256;
    SSLCipherSuiteEncryptionAlgorithms[221] = TSBEncryptAlgorithm.eaRC4;
    SSLCipherSuiteEncryptionAlgorithms[222] = TSBEncryptAlgorithm.ea3DES;
    SSLCipherSuiteEncryptionAlgorithms[223] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[224] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[225] = TSBEncryptAlgorithm.eaAES128;
    SSLCipherSuiteEncryptionAlgorithms[226] = TSBEncryptAlgorithm.eaAES256;
    SSLCipherSuiteEncryptionAlgorithms[227] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[228] = TSBEncryptAlgorithm.eaNULL;
    SSLCipherSuiteEncryptionAlgorithms[229] = TSBEncryptAlgorithm.eaNULL;
    // Indexes 230–236 all use eaChaCha20Poly1305. They are told apart only by the key-exchange
    // entries, which run ECDHE_PSK, ECDHE_ECDSA, DHE, PSK, ECDHE_PSK, DHEPSK and RSAPSK.
    SSLCipherSuiteEncryptionAlgorithms[230] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
    SSLCipherSuiteEncryptionAlgorithms[231] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
    SSLCipherSuiteEncryptionAlgorithms[232] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
    SSLCipherSuiteEncryptionAlgorithms[233] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
    SSLCipherSuiteEncryptionAlgorithms[234] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
    SSLCipherSuiteEncryptionAlgorithms[235] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
    SSLCipherSuiteEncryptionAlgorithms[236] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
    // Indexes 237–241 carry AES128GCM, AES256GCM, ChaCha20Poly1305, AES128CCM and AES128CCM8. All
    // five have kaNULL for key exchange and saNull for signature, and their digests are SHA256,
    // SHA384, SHA256, SHA256 and SHA256. These are the only indexes besides 0 where the
    // key-exchange table holds kaNULL.
    SSLCipherSuiteEncryptionAlgorithms[237] = TSBEncryptAlgorithm.eaAES128GCM;
    SSLCipherSuiteEncryptionAlgorithms[238] = TSBEncryptAlgorithm.eaAES256GCM;
    SSLCipherSuiteEncryptionAlgorithms[239] = TSBEncryptAlgorithm.eaChaCha20Poly1305;
    SSLCipherSuiteEncryptionAlgorithms[240] = TSBEncryptAlgorithm.eaAES128CCM;
    SSLCipherSuiteEncryptionAlgorithms[241] = TSBEncryptAlgorithm.eaAES128CCM8;
    // Key-exchange table. Index 0 is kaNULL, 1–13 kaRSA, 14–21 kaDH, 22–29 kaDHE and 30–34
    // kaDHanon. Later blocks add PSK variants at 56–67, SRP at 74–82, elliptic-curve variants from
    // 83, and ECDHE_PSK at 219–230.
    SSLCipherSuiteKeyExchangeAlgorithms[0] = TSBKeyExchangeAlgorithm.kaNULL;
    SSLCipherSuiteKeyExchangeAlgorithms[1] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[2] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[3] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[4] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[5] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[6] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[7] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[8] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[9] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[10] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[11] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[12] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[13] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[14] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[15] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[16] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[17] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[18] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[19] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[20] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[21] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[22] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[23] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[24] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[25] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[26] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[27] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[28] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[29] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[30] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[31] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[32] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[33] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[34] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[35] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[36] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[37] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[38] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[39] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[40] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[41] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[42] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[43] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[44] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[45] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[46] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[47] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[48] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[49] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[50] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[51] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[52] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[53] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[54] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[55] = TSBKeyExchangeAlgorithm.kaDHanon;
    // Indexes 56–67 form three groups of four: kaPSK, kaDHEPSK and kaRSAPSK. Each group uses RC4,
    // 3DES, AES128 and AES256 in turn, and all twelve have saAnonymous in the signature table.
    SSLCipherSuiteKeyExchangeAlgorithms[56] = TSBKeyExchangeAlgorithm.kaPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[57] = TSBKeyExchangeAlgorithm.kaPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[58] = TSBKeyExchangeAlgorithm.kaPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[59] = TSBKeyExchangeAlgorithm.kaPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[60] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[61] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[62] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[63] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[64] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[65] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[66] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[67] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[68] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[69] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[70] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[71] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[72] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[73] = TSBKeyExchangeAlgorithm.kaDHanon;
    // SRP indexes 74–82 come in three groups of three. Encryption is 3DES, then AES128, then
    // AES256. Within each group the signature table gives saAnonymous, saRSA and saDSA in that
    // order.
    SSLCipherSuiteKeyExchangeAlgorithms[74] = TSBKeyExchangeAlgorithm.kaSRP;
    SSLCipherSuiteKeyExchangeAlgorithms[75] = TSBKeyExchangeAlgorithm.kaSRP;
    SSLCipherSuiteKeyExchangeAlgorithms[76] = TSBKeyExchangeAlgorithm.kaSRP;
    SSLCipherSuiteKeyExchangeAlgorithms[77] = TSBKeyExchangeAlgorithm.kaSRP;
    SSLCipherSuiteKeyExchangeAlgorithms[78] = TSBKeyExchangeAlgorithm.kaSRP;
    SSLCipherSuiteKeyExchangeAlgorithms[79] = TSBKeyExchangeAlgorithm.kaSRP;
    SSLCipherSuiteKeyExchangeAlgorithms[80] = TSBKeyExchangeAlgorithm.kaSRP;
    SSLCipherSuiteKeyExchangeAlgorithms[81] = TSBKeyExchangeAlgorithm.kaSRP;
    SSLCipherSuiteKeyExchangeAlgorithms[82] = TSBKeyExchangeAlgorithm.kaSRP;
    // Indexes 83–107 form five groups of five: ECDH_ECDSA, ECDHE_ECDSA, ECDH_RSA, ECDHE_RSA and
    // ECDH_anon. Within each group the encryption table runs eaNULL, eaRC4, ea3DES, eaAES128 and
    // eaAES256, and every digest is daSHA.
    SSLCipherSuiteKeyExchangeAlgorithms[83] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[84] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[85] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[86] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[87] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[88] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[89] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[90] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[91] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[92] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[93] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[94] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[95] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[96] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[97] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[98] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[99] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[100] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[101] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[102] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[103] = TSBKeyExchangeAlgorithm.kaECDH_anon;
    SSLCipherSuiteKeyExchangeAlgorithms[104] = TSBKeyExchangeAlgorithm.kaECDH_anon;
    SSLCipherSuiteKeyExchangeAlgorithms[105] = TSBKeyExchangeAlgorithm.kaECDH_anon;
    SSLCipherSuiteKeyExchangeAlgorithms[106] = TSBKeyExchangeAlgorithm.kaECDH_anon;
    SSLCipherSuiteKeyExchangeAlgorithms[107] = TSBKeyExchangeAlgorithm.kaECDH_anon;
    SSLCipherSuiteKeyExchangeAlgorithms[108] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[109] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[110] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[111] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[112] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[113] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[114] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[115] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[116] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[117] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[118] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[119] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[120] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[121] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[122] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[123] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[124] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[125] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[126] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[127] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[128] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[129] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[130] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[131] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[132] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[133] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[134] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[135] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[136] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[137] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[138] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[139] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[140] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[141] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[142] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[143] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[144] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[145] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[146] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[147] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[148] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[149] = TSBKeyExchangeAlgorithm.kaPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[150] = TSBKeyExchangeAlgorithm.kaPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[151] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[152] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[153] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[154] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[155] = TSBKeyExchangeAlgorithm.kaPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[156] = TSBKeyExchangeAlgorithm.kaPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[157] = TSBKeyExchangeAlgorithm.kaPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[158] = TSBKeyExchangeAlgorithm.kaPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[159] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[160] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[161] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[162] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[163] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[164] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[165] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[166] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[167] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[168] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[169] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[170] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[171] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[172] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[173] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[174] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[175] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[176] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[177] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[178] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[179] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[180] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[181] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[182] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[183] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[184] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[185] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[186] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[187] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[188] = TSBKeyExchangeAlgorithm.kaRSA;
    SSLCipherSuiteKeyExchangeAlgorithms[189] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[190] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[191] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[192] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[193] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[194] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[195] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[196] = TSBKeyExchangeAlgorithm.kaDH;
    SSLCipherSuiteKeyExchangeAlgorithms[197] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[198] = TSBKeyExchangeAlgorithm.kaDHanon;
    SSLCipherSuiteKeyExchangeAlgorithms[199] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[200] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[201] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[202] = TSBKeyExchangeAlgorithm.kaECDH_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[203] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[204] = TSBKeyExchangeAlgorithm.kaECDHE_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[205] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[206] = TSBKeyExchangeAlgorithm.kaECDH_RSA;
    SSLCipherSuiteKeyExchangeAlgorithms[207] = TSBKeyExchangeAlgorithm.kaPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[208] = TSBKeyExchangeAlgorithm.kaPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[209] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[210] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[211] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[212] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[213] = TSBKeyExchangeAlgorithm.kaPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[214] = TSBKeyExchangeAlgorithm.kaPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[215] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[216] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[217] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[218] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    // Indexes 219–230 all use kaECDHE_PSK. The signature table gives saAnonymous for 219–229 but
    // saRSA for 230.
    SSLCipherSuiteKeyExchangeAlgorithms[219] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
    SSLCipherSuiteKeyExchangeAlgorithms[220] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
    SSLCipherSuiteKeyExchangeAlgorithms[221] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
    SSLCipherSuiteKeyExchangeAlgorithms[222] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
    SSLCipherSuiteKeyExchangeAlgorithms[223] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
    SSLCipherSuiteKeyExchangeAlgorithms[224] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
    SSLCipherSuiteKeyExchangeAlgorithms[225] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
    SSLCipherSuiteKeyExchangeAlgorithms[226] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
    SSLCipherSuiteKeyExchangeAlgorithms[227] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
    SSLCipherSuiteKeyExchangeAlgorithms[228] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
    SSLCipherSuiteKeyExchangeAlgorithms[229] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
    SSLCipherSuiteKeyExchangeAlgorithms[230] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
    SSLCipherSuiteKeyExchangeAlgorithms[231] = TSBKeyExchangeAlgorithm.kaECDHE_ECDSA;
    SSLCipherSuiteKeyExchangeAlgorithms[232] = TSBKeyExchangeAlgorithm.kaDHE;
    SSLCipherSuiteKeyExchangeAlgorithms[233] = TSBKeyExchangeAlgorithm.kaPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[234] = TSBKeyExchangeAlgorithm.kaECDHE_PSK;
    SSLCipherSuiteKeyExchangeAlgorithms[235] = TSBKeyExchangeAlgorithm.kaDHEPSK;
    SSLCipherSuiteKeyExchangeAlgorithms[236] = TSBKeyExchangeAlgorithm.kaRSAPSK;
    // kaNULL for 237–241 matches the saNull signature entries at the same indexes.
    SSLCipherSuiteKeyExchangeAlgorithms[237] = TSBKeyExchangeAlgorithm.kaNULL;
    SSLCipherSuiteKeyExchangeAlgorithms[238] = TSBKeyExchangeAlgorithm.kaNULL;
    SSLCipherSuiteKeyExchangeAlgorithms[239] = TSBKeyExchangeAlgorithm.kaNULL;
    SSLCipherSuiteKeyExchangeAlgorithms[240] = TSBKeyExchangeAlgorithm.kaNULL;
    SSLCipherSuiteKeyExchangeAlgorithms[241] = TSBKeyExchangeAlgorithm.kaNULL;
    // Digest table. Indexes 1–11 mix daMD5 and daSHA, and daSHA covers most other entries up to
    // 107. From 108 onward nearly every entry is daSHA256 or daSHA384, the exceptions being daSHA
    // at 221–224 and 227.
    SSLCipherSuiteDigestAlgorithms[0] = TSBDigestAlgorithm.daNULL;
    SSLCipherSuiteDigestAlgorithms[1] = TSBDigestAlgorithm.daMD5;
    SSLCipherSuiteDigestAlgorithms[2] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[3] = TSBDigestAlgorithm.daMD5;
    SSLCipherSuiteDigestAlgorithms[4] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[5] = TSBDigestAlgorithm.daMD5;
    SSLCipherSuiteDigestAlgorithms[6] = TSBDigestAlgorithm.daMD5;
    SSLCipherSuiteDigestAlgorithms[7] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[8] = TSBDigestAlgorithm.daMD5;
    SSLCipherSuiteDigestAlgorithms[9] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[10] = TSBDigestAlgorithm.daMD5;
    SSLCipherSuiteDigestAlgorithms[11] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[12] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[13] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[14] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[15] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[16] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[17] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[18] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[19] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[20] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[21] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[22] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[23] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[24] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[25] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[26] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[27] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[28] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[29] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[30] = TSBDigestAlgorithm.daMD5;
    SSLCipherSuiteDigestAlgorithms[31] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[32] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[33] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[34] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[35] = TSBDigestAlgorithm.daMD5;
    SSLCipherSuiteDigestAlgorithms[36] = TSBDigestAlgorithm.daMD5;
    SSLCipherSuiteDigestAlgorithms[37] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[38] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[39] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[40] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[41] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[42] = TSBDigestAlgorithm.daMD5;
    SSLCipherSuiteDigestAlgorithms[43] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[44] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[45] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[46] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[47] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[48] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[49] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[50] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[51] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[52] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[53] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[54] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[55] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[56] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[57] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[58] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[59] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[60] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[61] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[62] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[63] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[64] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[65] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[66] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[67] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[68] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[69] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[70] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[71] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[72] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[73] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[74] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[75] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[76] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[77] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[78] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[79] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[80] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[81] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[82] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[83] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[84] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[85] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[86] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[87] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[88] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[89] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[90] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[91] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[92] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[93] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[94] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[95] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[96] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[97] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[98] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[99] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[100] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[101] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[102] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[103] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[104] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[105] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[106] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[107] = TSBDigestAlgorithm.daSHA;
    // Indexes 108–121 all use daSHA256, whether the cipher at the same index is AES128, AES256 or
    // AES128GCM. Alternation with daSHA384 begins at 122.
    SSLCipherSuiteDigestAlgorithms[108] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[109] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[110] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[111] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[112] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[113] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[114] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[115] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[116] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[117] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[118] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[119] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[120] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[121] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[122] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[123] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[124] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[125] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[126] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[127] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[128] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[129] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[130] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[131] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[132] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[133] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[134] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[135] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[136] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[137] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[138] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[139] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[140] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[141] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[142] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[143] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[144] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[145] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[146] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[147] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[148] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[149] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[150] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[151] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[152] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[153] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[154] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[155] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[156] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[157] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[158] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[159] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[160] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[161] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[162] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[163] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[164] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[165] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[166] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[167] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[168] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[169] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[170] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[171] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[172] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[173] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[174] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[175] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[176] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[177] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[178] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[179] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[180] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[181] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[182] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[183] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[184] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[185] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[186] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[187] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[188] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[189] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[190] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[191] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[192] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[193] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[194] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[195] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[196] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[197] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[198] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[199] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[200] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[201] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[202] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[203] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[204] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[205] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[206] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[207] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[208] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[209] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[210] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[211] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[212] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[213] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[214] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[215] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[216] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[217] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[218] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[219] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[220] = TSBDigestAlgorithm.daSHA384;
    // Indexes 221–224 go back to daSHA, matching the RC4, 3DES, AES128 and AES256 entries that
    // 221–224 hold in the encryption table.
    SSLCipherSuiteDigestAlgorithms[221] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[222] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[223] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[224] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[225] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[226] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[227] = TSBDigestAlgorithm.daSHA;
    SSLCipherSuiteDigestAlgorithms[228] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[229] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[230] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[231] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[232] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[233] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[234] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[235] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[236] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[237] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[238] = TSBDigestAlgorithm.daSHA384;
    SSLCipherSuiteDigestAlgorithms[239] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[240] = TSBDigestAlgorithm.daSHA256;
    SSLCipherSuiteDigestAlgorithms[241] = TSBDigestAlgorithm.daSHA256;
    // Signature table. saNull appears only at 0–2 and 237–241. saAnonymous is used with every
    // kaDHanon, kaECDH_anon, kaPSK, kaDHEPSK and kaRSAPSK entry, with kaECDHE_PSK at 219–229, and
    // with SRP at 74, 77 and 80. Certificate-based entries use saRSA, saDSA or saECDSA.
    SSLCipherSuiteSignatureAlgorithms[0] = TSBSignatureAlgorithm.saNull;
    SSLCipherSuiteSignatureAlgorithms[1] = TSBSignatureAlgorithm.saNull;
    SSLCipherSuiteSignatureAlgorithms[2] = TSBSignatureAlgorithm.saNull;
    SSLCipherSuiteSignatureAlgorithms[3] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[4] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[5] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[6] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[7] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[8] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[9] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[10] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[11] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[12] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[13] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[14] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[15] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[16] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[17] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[18] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[19] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[20] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[21] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[22] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[23] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[24] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[25] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[26] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[27] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[28] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[29] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[30] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[31] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[32] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[33] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[34] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[35] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[36] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[37] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[38] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[39] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[40] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[41] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[42] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[43] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[44] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[45] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[46] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[47] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[48] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[49] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[50] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[51] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[52] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[53] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[54] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[55] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[56] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[57] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[58] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[59] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[60] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[61] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[62] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[63] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[64] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[65] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[66] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[67] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[68] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[69] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[70] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[71] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[72] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[73] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[74] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[75] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[76] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[77] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[78] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[79] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[80] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[81] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[82] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[83] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[84] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[85] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[86] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[87] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[88] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[89] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[90] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[91] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[92] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[93] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[94] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[95] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[96] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[97] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[98] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[99] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[100] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[101] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[102] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[103] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[104] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[105] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[106] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[107] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[108] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[109] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[110] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[111] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[112] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[113] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[114] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[115] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[116] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[117] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[118] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[119] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[120] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[121] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[122] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[123] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[124] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[125] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[126] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[127] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[128] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[129] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[130] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[131] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[132] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[133] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[134] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[135] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[136] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[137] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[138] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[139] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[140] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[141] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[142] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[143] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[144] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[145] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[146] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[147] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[148] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[149] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[150] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[151] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[152] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[153] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[154] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[155] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[156] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[157] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[158] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[159] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[160] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[161] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[162] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[163] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[164] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[165] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[166] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[167] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[168] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[169] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[170] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[171] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[172] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[173] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[174] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[175] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[176] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[177] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[178] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[179] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[180] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[181] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[182] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[183] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[184] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[185] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[186] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[187] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[188] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[189] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[190] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[191] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[192] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[193] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[194] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[195] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[196] = TSBSignatureAlgorithm.saDSA;
    SSLCipherSuiteSignatureAlgorithms[197] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[198] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[199] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[200] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[201] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[202] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[203] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[204] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[205] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[206] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[207] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[208] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[209] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[210] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[211] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[212] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[213] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[214] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[215] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[216] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[217] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[218] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[219] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[220] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[221] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[222] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[223] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[224] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[225] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[226] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[227] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[228] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[229] = TSBSignatureAlgorithm.saAnonymous;
    // Entries 230 and 232 use saRSA and 231 uses saECDSA, although all three use the
    // ChaCha20Poly1305 cipher.
    SSLCipherSuiteSignatureAlgorithms[230] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[231] = TSBSignatureAlgorithm.saECDSA;
    SSLCipherSuiteSignatureAlgorithms[232] = TSBSignatureAlgorithm.saRSA;
    SSLCipherSuiteSignatureAlgorithms[233] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[234] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[235] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[236] = TSBSignatureAlgorithm.saAnonymous;
    SSLCipherSuiteSignatureAlgorithms[237] = TSBSignatureAlgorithm.saNull;
    SSLCipherSuiteSignatureAlgorithms[238] = TSBSignatureAlgorithm.saNull;
    SSLCipherSuiteSignatureAlgorithms[239] = TSBSignatureAlgorithm.saNull;
    SSLCipherSuiteSignatureAlgorithms[240] = TSBSignatureAlgorithm.saNull;
    SSLCipherSuiteSignatureAlgorithms[241] = TSBSignatureAlgorithm.saNull;
    // Expands packed data into the five-element FFDHE bit-size and constant arrays. The count
    // passed must equal each array's allocated length, because unpackInts fills the target array
    // given here rather than creating one.
    ArrayHelper.unpackInts("", SB_TLS13_FFDHE_GROUP_BITS, 5);
    ArrayHelper.unpackInts("", SB_TLS13_FFDHE_GROUP_CONSTS, 5);
    SB_TLS13_FFDHE_PRIMES[0] = "";
    SB_TLS13_FFDHE_PRIMES[1] = "";
    SB_TLS13_FFDHE_PRIMES[2] = "";
    SB_TLS13_FFDHE_PRIMES[3] = "";
    SB_TLS13_FFDHE_PRIMES[4] = "";
    // The argument order differs from unpackInts: the count comes first, then the packed data,
    // then the target array. Copying the unpackInts call pattern here would not compile against
    // that signature.
    ArrayHelper.unpackBytes(5, "", SB_TLS13_FFDHE_GENERATORS);
    // Fills all ten supported-group entries, matching SB_KSP_SUPPORTED_GROUP_COUNT.
    ArrayHelper.unpackInts("", SB_KSP_SUPPORTED_GROUPS, 10);
    // Must stay last, after SingleKeys and SingleKeys3 are allocated at the top of this block.
    // Moving it before those allocations would index into null arrays and make class loading fail.
    internalInitialize();
  }
}
