/*
 * Defines numeric error codes for time-stamping, each with a text, and registers both ranges with
 * SBErrors when the class loads. The static block fills the description arrays and then calls
 * internalInitialize, which registers copies of them and builds the two byte-array constants;
 * internalFinalize resets those constants. General codes start at ERROR_FACILITY_TSP + 1, and
 * protocol codes add ERROR_TSP_PROTOCOL_ERROR_FLAG to the same base.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

// 
// additional TSP-specific declarations 
// 
public final class SBTSPCommon
{
  /**
   * 5 << 14 is 81920, the base of every code below.
   */
  public static final int ERROR_FACILITY_TSP = ((5) << 14); 
  /**
   * 0x800 is 2048, so protocol codes run from 83969 to 83976 while general ones run from 81921 to
   * 81925.
   */
  public static final short ERROR_TSP_PROTOCOL_ERROR_FLAG = (short)0x800;
  static final String SB_TSP_OID_PKCS7_DATA_STR = "";
  static final String SB_TSP_OID_AUTHENTICODE_TIMESTAMP_STR = "";
  // Errors
  public static final int SB_TSP_ERROR_FIRST = ERROR_FACILITY_TSP + 1;
  public static final int SB_TSP_ERROR_UNRECOGNIZED_FORMAT = SB_TSP_ERROR_FIRST;
  public static final int SB_TSP_ERROR_DATA_TOO_LONG = ERROR_FACILITY_TSP + 2;
  public static final int SB_TSP_ERROR_UNSUPPORTED_REPLY = ERROR_FACILITY_TSP + 3;
  public static final int SB_TSP_ERROR_GENERAL_ERROR = ERROR_FACILITY_TSP + 4;
  public static final int SB_TSP_ERROR_LAST = ERROR_FACILITY_TSP + 5;
  public static final int SB_TSP_ERROR_REQUEST_REJECTED = SB_TSP_ERROR_LAST;
  // Protocol errors
  public static final int SB_TSPROTO_ERROR_FIRST = ERROR_FACILITY_TSP + ERROR_TSP_PROTOCOL_ERROR_FLAG + 1;
  public static final int SB_TSP_ERROR_ABORTED = SB_TSPROTO_ERROR_FIRST;
  public static final int SB_TSP_ERROR_NO_REPLY = ERROR_FACILITY_TSP + ERROR_TSP_PROTOCOL_ERROR_FLAG + 2;
  public static final int SB_TSP_ERROR_NO_PARAMETERS = ERROR_FACILITY_TSP + ERROR_TSP_PROTOCOL_ERROR_FLAG + 3;
  public static final int SB_TSP_ERROR_NO_CERTIFICATES = ERROR_FACILITY_TSP + ERROR_TSP_PROTOCOL_ERROR_FLAG + 4;
  public static final int SB_TSP_ERROR_WRONG_DATA = ERROR_FACILITY_TSP + ERROR_TSP_PROTOCOL_ERROR_FLAG + 5;
  public static final int SB_TSP_ERROR_WRONG_IMPRINT = ERROR_FACILITY_TSP + ERROR_TSP_PROTOCOL_ERROR_FLAG + 6;
  public static final int SB_TSP_ERROR_WRONG_NONCE = ERROR_FACILITY_TSP + ERROR_TSP_PROTOCOL_ERROR_FLAG + 7;
  public static final int SB_TSP_ERROR_UNEXPECTED_CERTIFICATES = ERROR_FACILITY_TSP + ERROR_TSP_PROTOCOL_ERROR_FLAG + 8;
  /**
   * The range spans 8 codes, matching the 8 entries of ProtoErrorDescriptions.
   */
  public static final int SB_TSPROTO_ERROR_LAST = SB_TSP_ERROR_UNEXPECTED_CERTIFICATES;
  /**
   * Declared before the static block, so these objects exist when internalInitialize deep-copies
   * into them; Java runs static initializers in textual order.
   */
  public static TByteArrayConst SB_TSP_OID_PKCS7_DATA = new TByteArrayConst();

  public static TByteArrayConst SB_TSP_OID_AUTHENTICODE_TIMESTAMP = new TByteArrayConst();

  public static final short tfiBadAlg = (short)0x0;
  public static final short tfiBadRequest = (short)0x2;
  public static final short tfiBadDataFormat = (short)0x5;
  public static final short tfiTimeNotAvailable = (short)0xe;
  public static final short tfiUnacceptedPolicy = (short)0xf;
  public static final short tfiUnacceptedExtension = (short)0x10;
  public static final short tfiAddInfoNotAvailable = (short)0x11;
  public static final short tfiSystemFailure = (short)0x19;


  /**
   * Index i describes code SB_TSP_ERROR_FIRST + i, so index 4 is SB_TSP_ERROR_REQUEST_REJECTED.
   */
  static String[] ErrorDescriptions;

  /**
   * Index i describes code SB_TSPROTO_ERROR_FIRST + i, so index 0 is SB_TSP_ERROR_ABORTED.
   */
  static AnsiString[] ProtoErrorDescriptions;

  // routines

  public static final String[] getErrorDescriptions()
  {
    // Builds a new array of LAST - FIRST + 1 = 5 entries copied from ErrorDescriptions, so the
    // result is separate from the static array.
    String[] result = new String[0], errors = new String[(SB_TSP_ERROR_LAST - SB_TSP_ERROR_FIRST) + 1];

    result = (String[]) ArrayHelper.resize(result, errors, false, true); 
    for (int i = 0, __end = (result == null ? 0 : result.length) - 1; i <= __end; ++i)
      result[i] = ErrorDescriptions[i];
    return result;
  }

  public static final String[] getProtoErrorDescriptions()
  {
    String[] result = new String[0], errors = new String[(SB_TSPROTO_ERROR_LAST - SB_TSPROTO_ERROR_FIRST) + 1];

    result = (String[]) ArrayHelper.resize(result, errors, false, true); 
    // Each AnsiString entry is turned into a String by ArrayHelper.ansiToString.
    for (int i = 0, __end = (result == null ? 0 : result.length) - 1; i <= __end; ++i)
      result[i] = ArrayHelper.ansiToString(ProtoErrorDescriptions[i]);
    return result;
  }

	static
  {
    ErrorDescriptions = new String[(SB_TSP_ERROR_LAST - SB_TSP_ERROR_FIRST) + 1];
    ProtoErrorDescriptions = new AnsiString[(SB_TSPROTO_ERROR_LAST - SB_TSPROTO_ERROR_FIRST) + 1];
    ErrorDescriptions[0] = "Unrecognized format";
    ErrorDescriptions[1] = "Invalid too long data";
    ErrorDescriptions[2] = "Unsupported reply";
    ErrorDescriptions[3] = "General error";
    ErrorDescriptions[4] = "Rejected request";
    ProtoErrorDescriptions[0] = AnsiString.of("Operation aborted");
    ProtoErrorDescriptions[1] = AnsiString.of("No reply from server");
    ProtoErrorDescriptions[2] = AnsiString.of("No parameters");
    ProtoErrorDescriptions[3] = AnsiString.of("No certificates");
    ProtoErrorDescriptions[4] = AnsiString.of("Invalid response data");
    ProtoErrorDescriptions[5] = AnsiString.of("Wrong message imprint");
    ProtoErrorDescriptions[6] = AnsiString.of("Wrong nonce from server");
    ProtoErrorDescriptions[7] = AnsiString.of("Unexpected certificates");
    // Runs last in the block because registerErrors reads the description arrays filled just
    // above.
    SBTSPCommon.internalInitialize();
  }

  public static final void internalInitialize()
  {
    registerErrors();
    // Converts the string constant into a byte-array constant and deep-copies it into the existing
    // field object.
    SBUtils.createByteArrayConst(AnsiString.of(SB_TSP_OID_PKCS7_DATA_STR)).fpcDeepCopy(SB_TSP_OID_PKCS7_DATA);
    SBUtils.createByteArrayConst(AnsiString.of(SB_TSP_OID_AUTHENTICODE_TIMESTAMP_STR)).fpcDeepCopy(SB_TSP_OID_AUTHENTICODE_TIMESTAMP);
  }

  private static final void SBTSPCOMMON_$$_finalize_implicit()
  {
  }

  public static final void internalFinalize()
  {
    // Overwrites each field object in place with a constant built from null, rather than replacing
    // the reference.
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_TSP_OID_AUTHENTICODE_TIMESTAMP);
    TByteArrayConst.assign((byte[])null).fpcDeepCopy(SB_TSP_OID_PKCS7_DATA);
  }

  public static final void registerErrors()
  {
    String[] descriptions;

    descriptions = getErrorDescriptions();
    // The first and last codes bound the range these descriptions are registered for; its 5 codes
    // match the 5 entries.
    SBErrors.registerErrors(descriptions, SB_TSP_ERROR_FIRST, SB_TSP_ERROR_LAST);
    String[][] tmp0 = new String[][] {descriptions};

    // The copy is wrapped in a one-element array because SBUtils.releaseArray takes an array of
    // arrays.
    SBUtils.releaseArray(tmp0);
    descriptions = getProtoErrorDescriptions();
    SBErrors.registerErrors(descriptions, SB_TSPROTO_ERROR_FIRST, SB_TSPROTO_ERROR_LAST);
    String[][] tmp1 = new String[][] {descriptions};

    SBUtils.releaseArray(tmp1);
  }

}
