package obnorix.KMIPCommon;

import helpers.ArrayHelper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Holds the KMIP tag constants as public static fields, plus a converter that turns spaced names
 * into CamelCase identifiers.
 */
public final class SBKMIPEncodingCommon {
  public static TByteArrayConst SB_KMIP_TAG_RESULT_MESSAGE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_RESULT_REASON = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_RESULT_STATUS = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_REVOCATION_MESSAGE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_REVOCATION_REASON = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_REVOCATION_REASON_CODE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_KEY_ROLE_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SALT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SECRET_DATA = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SECRET_DATA_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SERIAL_NUMBER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SERVER_INFORMATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SPLIT_KEY = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SPLIT_KEY_METHOD = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SPLIT_KEY_PARTS = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SPLIT_KEY_THRESHOLD = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_STATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_STORAGE_STATUS_MASK = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SYMMETRIC_KEY = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_TEMPLATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_TEMPLATE_ATTRIBUTE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_TIME_STAMP = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_UNIQUE_IDENTIFIER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_USAGE_LIMITS = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_USAGE_LIMITS_COUNT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_USAGE_LIMITS_TOTAL = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_USAGE_LIMITS_UNIT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_USERNAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDITY_DATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDITY_INDICATOR = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VENDOR_EXTENSION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VENDOR_IDENTIFICATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_WRAPPING_METHOD = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_X = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_Y = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_PASSWORD = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_DEVICE_IDENTIFIER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ENCODING_OPTION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_EXTENSION_INFORMATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_EXTENSION_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_EXTENSION_TAG = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_EXTENSION_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_FRESH = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_MACHINE_IDENTIFIER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_MEDIA_IDENTIFIER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_NETWORK_IDENTIFIER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_OBJECT_GROUP_MEMBER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_LENGTH = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_DIGITAL_SIGNATURE_ALGORITHM = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CERTIFICATE_SERIAL_NUMBER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_DEVICE_SERIAL_NUMBER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ISSUER_ALTERNATIVE_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ISSUER_DISTINGUISHED_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SUBJECT_ALTERNATIVE_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SUBJECT_DISTINGUISHED_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_X509_CERTIFICATE_IDENTIFIER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_X509_CERTIFICATE_ISSUER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_X509_CERTIFICATE_SUBJECT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE_LOCATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE_LOCATION_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE_LOCATION_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_KEY_VALUE_PRESENT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ORIGINAL_CREATION_DATE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_PGP_KEY = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_PGP_KEY_VERSION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ALTERNATIVE_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ALTERNATIVE_NAME_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ALTERNATIVE_NAME_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_DATA = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SIGNATURE_DATA = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_DATA_LENGTH = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_RANDOM_IV = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_MAC_DATA = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_NONCE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_NONCE_ID = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_NONCE_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_MEASUREMENT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_ASSERTION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_IV_LENGTH = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_TAG_LENGTH = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_FIXED_FIELD_LENGTH = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_COUNTER_LENGTH = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_INITIAL_COUNTER_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_INVOCATION_FIELD_LENGTH = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_CAPABLE_INDICATOR = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_OFFSET_ITEMS = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_LOCATED_ITEMS = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CORRELATION_VALUE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_INIT_INDICATOR = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_FINAL_INDICATOR = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_RNG_PARAMETERS = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_RNG_ALGORITHM = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_DRBG_ALGORITHM = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_FIPS186_VARIATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_PREDICTION_RESISTANCE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_RANDOM_NUMBER_GENERATOR = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDATION_INFORMATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDATION_AUTHORITY_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDATION_AUTHORITY_COUNTRY = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDATION_AUTHORITY_URI = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDATION_VERSION_MAJOR = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDATION_VERSION_MINOR = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDATION_TYPE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDATION_LEVEL = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDATION_CERTIFICATE_IDENTIFIER = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDATION_CERTIFICATE_URI = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDATION_VENDOR_URI = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_VALIDATION_PROFILE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_PROFILE_INFORMATION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_PROFILE_NAME = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SERVER_URI = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SERVER_PORT = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_STREAMING_CAPABILITY = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ASYNCHRONOUS_CAPABILITY = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_ATTESTATION_CAPABILITY = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_UNWRAP_MODE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_DESTROY_ACTION = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_SHREDDING_ALGORITHM = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_RNG_MODE = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CLIENT_REGISTRATION_METHOD = new TByteArrayConst();
  public static TByteArrayConst SB_KMIP_TAG_CAPABILITY_INFORMATION = new TByteArrayConst();
  static char[] lowerAlphabet;
  static char[] upperAlphabet;
  static char[] digits;
  static char[] underscore;
  static {
    // Builds the character classes camelCase treats as word characters: ASCII 'a'-'z' (97-122),
    // 'A'-'Z' (65-90), '0'-'9' (48-57) and '_' (95).
    char[] buf;
    buf = new char[26];
    buf[0] = (char)97;
    buf[1] = (char)98;
    buf[2] = (char)99;
    buf[3] = (char)100;
    buf[4] = (char)101;
    buf[5] = (char)102;
    buf[6] = (char)103;
    buf[7] = (char)104;
    buf[8] = (char)105;
    buf[9] = (char)106;
    buf[10] = (char)107;
    buf[11] = (char)108;
    buf[12] = (char)109;
    buf[13] = (char)110;
    buf[14] = (char)111;
    buf[15] = (char)112;
    buf[16] = (char)113;
    buf[17] = (char)114;
    buf[18] = (char)115;
    buf[19] = (char)116;
    buf[20] = (char)117;
    buf[21] = (char)118;
    buf[22] = (char)119;
    buf[23] = (char)120;
    buf[24] = (char)121;
    buf[25] = (char)122;
    lowerAlphabet = buf;
    buf = new char[26];
    buf[0] = (char)65;
    buf[1] = (char)66;
    buf[2] = (char)67;
    buf[3] = (char)68;
    buf[4] = (char)69;
    buf[5] = (char)70;
    buf[6] = (char)71;
    buf[7] = (char)72;
    buf[8] = (char)73;
    buf[9] = (char)74;
    buf[10] = (char)75;
    buf[11] = (char)76;
    buf[12] = (char)77;
    buf[13] = (char)78;
    buf[14] = (char)79;
    buf[15] = (char)80;
    buf[16] = (char)81;
    buf[17] = (char)82;
    buf[18] = (char)83;
    buf[19] = (char)84;
    buf[20] = (char)85;
    buf[21] = (char)86;
    buf[22] = (char)87;
    buf[23] = (char)88;
    buf[24] = (char)89;
    buf[25] = (char)90;
    upperAlphabet = buf;
    buf = new char[10];
    buf[0] = (char)48;
    buf[1] = (char)49;
    buf[2] = (char)50;
    buf[3] = (char)51;
    buf[4] = (char)52;
    buf[5] = (char)53;
    buf[6] = (char)54;
    buf[7] = (char)55;
    buf[8] = (char)56;
    buf[9] = (char)57;
    digits = buf;
    buf = new char[1];
    buf[0] = (char)95;
    underscore = buf;
    // Runs only after all four tables have been assigned.
    internalInitialize();
  }
  // Turns a spaced name into CamelCase; other punctuation becomes '_' or a word break.
  public static final String camelCase(String s) {
    String result;
    int count;
    int removeFrom;
    int from;
    int spaceIndex;
    CamelCaseState st = new CamelCaseState();
    int len = 0;
    // A null input is treated like an empty one and yields "".
    if (s != null) {
      len = s.length();
    }
    result = "";
    if (len == 0) {
      return result;
    }
    // Parentheses become spaces so they act as word breaks. Each replacement swaps one character
    // for one, so the string keeps length len, which the index loop below relies on.
    result = SBStrUtils.stringReplace(SBStrUtils.stringReplace(s, "(", " "), ")", " ");
    // i counts from 1, so charAt(i - 1) reads the same position that replaceChar is given as i.
    int i = 1;
    if (i <= len) {
      do {
        // Only ASCII letters, digits and '_' are word characters, so any other character is
        // rewritten here, including non-ASCII letters.
        if (!charPresentInArray(st, result.charAt((i - 1)), lowerAlphabet) && !charPresentInArray(st, result.charAt((i - 1)), upperAlphabet) && !charPresentInArray(st, result.charAt((i - 1)), digits) && !charPresentInArray(st, result.charAt((i - 1)), underscore)) {
          // A separator becomes a word break only when a letter and then a lowercase letter follow
          // it. For example, "foo-bar" becomes "FooBar", while "a-b" gives "A_b" and "x-YZ" gives
          // "X_YZ".
          if (((i + 2) <= len) && (charPresentInArray(st, result.charAt(((i + 1) - 1)), lowerAlphabet) || charPresentInArray(st, result.charAt(((i + 1) - 1)), upperAlphabet)) && charPresentInArray(st, result.charAt(((i + 2) - 1)), lowerAlphabet)) {
            result = ArrayHelper.replaceChar(result, i, ' ');
          }
          else if (result.charAt((i - 1)) != ' ') {
            result = ArrayHelper.replaceChar(result, i, '_');
          }
        }
        i++;
      } while (len >= i);
    }
    if ((result.charAt((1 - 1)) != ' ') && !charPresentInArray(st, result.charAt((1 - 1)), lowerAlphabet) && !charPresentInArray(st, result.charAt((1 - 1)), upperAlphabet) && !charPresentInArray(st, result.charAt((1 - 1)), digits) && !charPresentInArray(st, result.charAt((1 - 1)), underscore)) {
      result = ArrayHelper.replaceChar(result, 1, '_');
    }
    if ((result.charAt((len - 1)) != ' ') && !charPresentInArray(st, result.charAt((len - 1)), lowerAlphabet) && !charPresentInArray(st, result.charAt((len - 1)), upperAlphabet) && !charPresentInArray(st, result.charAt((len - 1)), digits) && !charPresentInArray(st, result.charAt((len - 1)), underscore)) {
      result = (ArrayHelper.replaceChar(result, len, '_'));
    }
    // Trimming drops breaks that landed at either end, e.g. "(Optional)" becomes " Optional " and
    // then "Optional".
    result = (SBStrUtils.stringTrim(result));
    // A leading number is moved behind the first word
    if (charPresentInArray(st, result.charAt((1 - 1)), digits) && (len >= 2)) {
      i = 2;
      do {
        if (charPresentInArray(st, result.charAt((i - 1)), lowerAlphabet) || charPresentInArray(st, result.charAt((i - 1)), upperAlphabet)) {
          from = 1;
          count = i - 1;
          removeFrom = 1;
          String prefix = (SBStrUtils.stringSubstring(result, from, count));
          String rest = (SBStrUtils.stringRemove(result, removeFrom, (i - 1)));
          // When rest has a space beyond its start, the prefix is inserted at that space, which
          // puts the number after the first word of rest.
          if (SBStrUtils.stringIndexOf(rest, ' ') <= 1) {
            String[] side = new String[1];
            ArrayHelper.fillEmpty(side, 0);
            side[0] = rest;
            ArrayHelper.replaceInArray(side, rest, prefix);
            result = side[0];
          }
          else {
            spaceIndex = SBStrUtils.stringIndexOf(rest, ' ');
            result = SBStrUtils.stringInsert(rest, spaceIndex, prefix);
          }
          // Only the first leading run is moved, and the scan stops at the first letter.
          break;
        }
        i++;
      } while (len >= i);
    }
    result = SBStrUtils.stringTrim(result);
    // Only the first character is upper-cased, so a leading digit or '_' stays unchanged.
    result = ArrayHelper.replaceChar(result, 1, Character.toUpperCase(result.charAt((1 - 1))));
    if (len >= 2) {
      i = 2;
      do {
        // Only lowercase letters right after a space are raised. Letters after '_' keep their
        // case, and capitals already in the input are kept, e.g. "RSA key" becomes "RSAKey".
        if ((result.charAt(((i - 1) - 1)) == ' ') && charPresentInArray(st, result.charAt((i - 1)), lowerAlphabet)) {
          result = ArrayHelper.replaceChar(result, i, Character.toUpperCase(result.charAt((i - 1))));
        }
        i++;
      } while (len >= i);
    }
    // Spaces are removed last because they mark which letters get capitalised; removing them
    // earlier would lose the word boundaries.
    result = SBStrUtils.stringReplace(result, " ", "");
    return result;
  }
}
