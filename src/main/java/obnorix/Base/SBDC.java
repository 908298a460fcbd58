/*
 * Supplies text conversions and error registration for DC signing. It converts booleans to and
 * from "true"/"false", maps operation types and requested-certificate options to and from fixed
 * names, and keeps a table of eight error descriptions. Static initialization runs in source
 * order. The last block calls internalInitialize, which registers the descriptions with SBErrors
 * for SB_DC_ERROR_FIRST to SB_DC_ERROR_LAST, so it must follow the block that fills
 * ErrorDescriptions. A static tick counter is also kept.
 */
package obnorix.Base;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;

public final class SBDC
{
    final static String OP_STR_RAWSIGN = "Sign.Raw";
    final static String OP_STR_PKCS7SIGN = "Sign.PKCS7";
    final static String OP_STR_UNKNOWN = "Unknown";
    final static String RC_STR_NONE = "None";
    final static String RC_STR_SIGNING_ONLY = "Signing";
    final static String RC_STR_CHAIN = "Chain";
    final static String RC_STR_ALL = "All";
    final static String RC_STR_UNKNOWN = "Unknown";
    public final static int ERROR_FACILITY_DC = 131072;
    public final static String SB_ASST_PKCS1SIG = "";
    public final static String SB_ASST_PKCS7SIG = "";
    public final static String SB_AST_STANDARD = "standard";
    public final static int SB_DC_ERROR_BAD_ASYNC_DATA = 131074;
    public final static int SB_DC_ERROR_BAD_ASYNC_STATE = 131073;
    public final static int SB_DC_ERROR_DC_MODULE_UNAVAILABLE = 131076;
    /**
     * Error codes run from 131073 to 131080, and a code minus SB_DC_ERROR_FIRST gives its
     * ErrorDescriptions index; for example SB_DC_ERROR_REMOTE_ERROR 131075 maps to index 2.
     */
    public final static int SB_DC_ERROR_FIRST = (ERROR_FACILITY_DC + 1);
    public final static int SB_DC_ERROR_INVALID_SIGNING_CERT = 131079;
    public final static int SB_DC_ERROR_LAST = (SB_DC_ERROR_FIRST + 0x00000007);
    public final static int SB_DC_ERROR_NO_SIGNING_CERT = 131078;
    public final static int SB_DC_ERROR_REMOTE_ERROR = 131075;
    public final static int SB_DC_ERROR_REMOTE_SIGN_FAILED = (SB_DC_ERROR_FIRST + 0x00000007);
    public final static int SB_DC_ERROR_REQUEST_UNAUTHENTICATED = 131077;
    public final static short SB_DC_PSK_ITERATIONS = (short)1024;
    public final static byte SB_DC_PSK_SALT_LENGTH = (byte)16;
    final static String SBadBooleanValue = "Bad boolean value";
    final static String SBadObjectType = "Bad object type";
    final static String SBadStateFormat = "Bad asynchronous state format";
    final static String SDocumentElementExpected = "Document element expected";
    final static String SEncodingObjectNotFound = "Encoding object not found";
    final static String SInvalidFormat = "Invalid format";
    final static String SRequiredNodeNotFound = "Required node not found";
    final static String SUnsupportedMessageType = "Unsupported message type";
    public static byte[] SB_DC_REQUESTED_CERTIFICATES_OPTION_TO_CODE = new byte[4];
    public static TSBDCRequestedCertificatesOption[] SB_DC_REQUESTED_CERTIFICATES_OPTION_FROM_CODE = new TSBDCRequestedCertificatesOption[4];

    /**
     * Holds one entry per code from SB_DC_ERROR_FIRST to SB_DC_ERROR_LAST. Slots 1 and 3, for
     * SB_DC_ERROR_BAD_ASYNC_DATA and SB_DC_ERROR_DC_MODULE_UNAVAILABLE, are left null.
     */
    static AnsiString[] ErrorDescriptions = new AnsiString[8];
    
    static {
        // Starts every slot at rcoNone; the later static block then sets all four slots by code.
        ArrayHelper.fillArray(SB_DC_REQUESTED_CERTIFICATES_OPTION_FROM_CODE, 0, TSBDCRequestedCertificatesOption.rcoNone);
        ArrayHelper.initObjectArray(ErrorDescriptions, 0);
    }

    public static String SB_DC_SIGTYPE_PKCS1 = "pkcs1";
    public static String SB_DC_SIGTYPE_PSK = "psk";
    public static String SB_DC_SIGPARAM_HASHALG = "";
    public static String SB_DC_SIGPARAM_SIGNING_CERTIFICATE = "SigningCertificate";
    public static String SB_DC_SIGPARAM_OTHER_CERTIFICATE = "OtherCertificate";
    public static String SB_DC_SIGPARAM_SALT = "Salt";
    public static String SB_DC_SIGPARAM_KEYID = "KeyID";
    public static String SB_DC_DEF_PSK = "";


    static long G_TickCounter = 0L;

    private final static void SBDC_$$_finalize_implicit()
    {
    }

    /**
     * Encodes "true" or "false" as UTF-8 bytes, and dcByteArrayToBool reverses this.
     */
    public final static byte[] dcBoolToByteArray(boolean value)
    {
        return SBStrUtils.strToUTF8(dcBoolToStr(value));
    }

    public final static String dcBoolToStr(boolean value)
    {
        return value ? "true" : "false";
    }

    public final static boolean dcByteArrayToBool(byte[] value, boolean defaultValue)
    {
        return dcStrToBool(SBStrUtils.utf8ToStr(value), defaultValue);
    }

    /**
     * Only the two literals are recognised. Any other value, such as "yes", returns defaultValue
     * rather than failing, unlike SBDCEnc.strToBoolean.
     */
    public final static boolean dcStrToBool(String value, boolean defaultValue)
    {
        if (SBStrUtils.stringEquals(value, "true"))
        {
            return true;
        }
        else if (SBStrUtils.stringEquals(value, "false"))
        {
            return false;
        }
        else
        {
            return defaultValue;
        }
    }

    public final static String[] getErrorDescriptions()
    {
        String[] emptyDescriptions = new String[0];

        ArrayHelper.initStringArray(emptyDescriptions, 0);

        String[] sizedDescriptions = new String[ErrorDescriptions.length];

        ArrayHelper.initStringArray(sizedDescriptions, 0);

        // The result is sized from ErrorDescriptions, and the loop reads ErrorDescriptions with
        // the same index, so both arrays must keep the same length.
        String[] result = (String[])ArrayHelper.concatArrays(emptyDescriptions, sizedDescriptions, false, true);

        for (int i = 0, stop = (result != null ? result.length: 0) - 1; i <= stop; i++)
        {
            result[i] = ArrayHelper.toUnicodeString(ErrorDescriptions[i]);
        }

        return result;
    }

    public final static void internalInitialize()
    {
        registerErrors();
    }


    /**
     * Maps the two signing operations to their names, and any other value, such as dcUnknown,
     * gives "Unknown". strToOperationType reverses this mapping.
     */
    public final static String operationTypeToStr(TSBDCOperation opType)
    {
        switch (opType)
        {
            case dcRawSign: return OP_STR_RAWSIGN;
            case dcPKCS7Sign: return OP_STR_PKCS7SIGN;
            default: return OP_STR_UNKNOWN;

        }
    }

    /**
     * Called from internalInitialize during class load. It reads ErrorDescriptions, so it depends
     * on the earlier static block having filled the table.
     */
    public final static void registerErrors()
    {
        ArrayHelper.initStringArray(new String[0], 0);

        String[] errorDescriptions = getErrorDescriptions();

        // Registers the eight descriptions, in index order, for the range 131073 to 131080.
        SBErrors.registerErrors(errorDescriptions, SB_DC_ERROR_FIRST, SB_DC_ERROR_LAST);

        String[][] holder = new String[1][];

        ArrayHelper.initNestedArray(holder, 0);
        // After registration the local array is passed to SBUtils.releaseArray through a one-slot
        // holder, so it must not be used past this point.
        holder[0] = errorDescriptions;
        SBUtils.releaseArray(holder);
    }


    /**
     * Reverses strToRequestedCertificates for the four options; any value not listed gives
     * "Unknown".
     */
    public final static String requestedCertificatesToStr(TSBDCRequestedCertificatesOption rcIndicator)
    {
        switch (rcIndicator)
        {
            case rcoNone: return RC_STR_NONE;
            case rcoSigningOnly: return RC_STR_SIGNING_ONLY;
            case rcoChain: return RC_STR_CHAIN;
            case rcoAllAvailable: return RC_STR_ALL;
            default: return RC_STR_UNKNOWN;

        }
    }


    public final static TSBDCOperation strToOperationType(String value)
    {
        TSBDCOperation result = TSBDCOperation.dcUnknown;

        // Both sides are lowercased, so the match ignores case: "SIGN.RAW" yields dcRawSign, and
        // anything unmatched stays dcUnknown.
        if (SBStrUtils.compareStr(SBStrUtils.lowerCase(value), SBStrUtils.lowerCase(OP_STR_RAWSIGN)) == 0)
        {
            result = TSBDCOperation.dcRawSign;
        }
        else if (SBStrUtils.compareStr(SBStrUtils.lowerCase(value), SBStrUtils.lowerCase(OP_STR_PKCS7SIGN)) == 0)
        {
            result = TSBDCOperation.dcPKCS7Sign;
        }

        return result;
    }


    public final static TSBDCRequestedCertificatesOption strToRequestedCertificates(String value)
    {
        // The default is rcoNone, so an unknown string gives the same result as "None". Matching
        // ignores case; for example "chain" gives rcoChain.
        TSBDCRequestedCertificatesOption result = TSBDCRequestedCertificatesOption.rcoNone;

        if (SBStrUtils.compareStr(SBStrUtils.lowerCase(value), SBStrUtils.lowerCase(RC_STR_NONE)) == 0)
        {
            result = TSBDCRequestedCertificatesOption.rcoNone;
        }
        else if (SBStrUtils.compareStr(SBStrUtils.lowerCase(value), SBStrUtils.lowerCase(RC_STR_SIGNING_ONLY)) == 0)
        {
            result = TSBDCRequestedCertificatesOption.rcoSigningOnly;
        }
        else if (SBStrUtils.compareStr(SBStrUtils.lowerCase(value), SBStrUtils.lowerCase(RC_STR_CHAIN)) == 0)
        {
            result = TSBDCRequestedCertificatesOption.rcoChain;
        }
        else if (SBStrUtils.compareStr(SBStrUtils.lowerCase(value), SBStrUtils.lowerCase(RC_STR_ALL)) == 0)
        {
            result = TSBDCRequestedCertificatesOption.rcoAllAvailable;
        }

        return result;
    }

    static
    {
        {
            ArrayHelper.stringToBytes(4, "", SB_DC_REQUESTED_CERTIFICATES_OPTION_TO_CODE);

            // The slot index is the option's code: 0 None, 1 SigningOnly, 2 Chain, 3 AllAvailable.
            SB_DC_REQUESTED_CERTIFICATES_OPTION_FROM_CODE[0] = TSBDCRequestedCertificatesOption.rcoNone;

            SB_DC_REQUESTED_CERTIFICATES_OPTION_FROM_CODE[1] = TSBDCRequestedCertificatesOption.rcoSigningOnly;

            SB_DC_REQUESTED_CERTIFICATES_OPTION_FROM_CODE[2] = TSBDCRequestedCertificatesOption.rcoChain;

            SB_DC_REQUESTED_CERTIFICATES_OPTION_FROM_CODE[3] = TSBDCRequestedCertificatesOption.rcoAllAvailable;
        }

        // Each description is placed at its code minus SB_DC_ERROR_FIRST; for example "No signing
        // certificate" for 131078 goes to slot 5.
        AnsiString badStateDescription = AnsiString.fromString("Bad or unsupported async state");

        ErrorDescriptions[0] = badStateDescription;
        ErrorDescriptions[1] = null;

        AnsiString remoteErrorDescription = AnsiString.fromString("Remote error");

        ErrorDescriptions[2] = remoteErrorDescription;
        ErrorDescriptions[3] = null;

        AnsiString unauthenticatedDescription = AnsiString.fromString("Request unauthenticated");

        ErrorDescriptions[4] = unauthenticatedDescription;

        AnsiString noCertDescription = AnsiString.fromString("No signing certificate");

        ErrorDescriptions[5] = noCertDescription;

        AnsiString invalidCertDescription = AnsiString.fromString("Invalid signing certificate");

        ErrorDescriptions[6] = invalidCertDescription;

        AnsiString signFailedDescription = AnsiString.fromString("Remote signign failed");

        ErrorDescriptions[7] = signFailedDescription;
    }

    static int tickCounterMaxCount = 24;



    /**
     * Adds one to the shared static counter on each call.
     */
    public final static void tickCounter()
    {
        G_TickCounter += 1L;
    }

    static
    {
        // This must remain the last static block, because registration reads ErrorDescriptions,
        // which only the preceding block fills.
        internalInitialize();
    }
}
