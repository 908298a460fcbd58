/*
 * Defines the message-layer error codes and their texts, single-bit option flags for several
 * option groups, and helpers that pick an AEAD cipher, copy bytes, match a certificate to an
 * issuer and look up an RC2 key length. The error codes form one gap-free range from
 * SB_MESSAGE_ERROR_FIRST to SB_MESSAGE_ERROR_LAST. ErrorDescriptions holds one text per code, at
 * index code minus FIRST. When the class loads, the static initializer fills that table and the
 * two RC2 tables, then calls internalInitialize. That call converts the texts to plain strings and
 * registers them with SBErrors for the whole range. Of the helpers, only tickCounter changes
 * static state.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.AnsiString;

public final class SBMessages
{

    // Types of possible erros/warnings
    public static final int SB_MESSAGE_ERROR_NO_ENCRYPTED_DATA = 8193;
    public static final int SB_MESSAGE_ERROR_NO_CERTIFICATE = 8194;
    public static final int SB_MESSAGE_ERROR_KEY_DECRYPTION_FAILED = 8195;
    public static final int SB_MESSAGE_ERROR_BUFFER_TOO_SMALL = 8196;
    public static final int SB_MESSAGE_ERROR_CONTENT_DECRYPTION_FAILED = 8197;
    public static final int SB_MESSAGE_ERROR_INVALID_FORMAT = 8198;
    public static final int SB_MESSAGE_ERROR_NO_RECIPIENTS = 8199;
    public static final int SB_MESSAGE_ERROR_UNSUPPORTED_ALGORITHM = 8200;
    public static final int SB_MESSAGE_ERROR_ENCRYPTION_FAILED = 8201;
    public static final int SB_MESSAGE_ERROR_INVALID_KEY_LENGTH = 8202;
    public static final int SB_MESSAGE_ERROR_NO_SIGNED_DATA = 8203;
    public static final int SB_MESSAGE_ERROR_INVALID_SIGNATURE = 8204;
    public static final int SB_MESSAGE_ERROR_INVALID_DIGEST = 8205;
    public static final int SB_MESSAGE_ERROR_SIGNING_FAILED = 8206;
    public static final int SB_MESSAGE_ERROR_INTERNAL_ERROR = 8207;
    public static final int SB_MESSAGE_ERROR_INVALID_MAC = 8208;
    public static final int SB_MESSAGE_ERROR_UNSUPPORTED_SIGNATURE_TYPE = 8209;
    public static final int SB_MESSAGE_ERROR_INVALID_COUNTERSIGNATURE = 8210;
    public static final int SB_MESSAGE_ERROR_DIGEST_NOT_FOUND = 8211;
    public static final int SB_MESSAGE_ERROR_UNSUPPORTED_DIGEST_ALGORITHM = 8212;
    public static final int SB_MESSAGE_ERROR_CANCELLED_BY_USER = 8213;
    public static final int SB_MESSAGE_ERROR_VERIFICATION_FAILED = 8214;
    public static final int SB_MESSAGE_ERROR_DIGEST_CALCULATION_FAILED = 8215;
    public static final int SB_MESSAGE_ERROR_MAC_CALCULATION_FAILED = 8216;
    public static final int SB_MESSAGE_ERROR_TSPCLIENT_NOT_FOUND = 8217;
    public static final int SB_MESSAGE_ERROR_BAD_TIMESTAMP = 8218;

    public static final int SB_MESSAGE_ERROR_KEYOP_FAILED_RSA = 8219;
    public static final int SB_MESSAGE_ERROR_KEYOP_FAILED_DSA = 8220;
    public static final int SB_MESSAGE_ERROR_KEYOP_FAILED_RSA_PSS = 8221;
    public static final int SB_MESSAGE_ERROR_NO_COMPRESSED_DATA = 8222;
    public static final int SB_MESSAGE_ERROR_KEYOP_FAILED_EC = 8223;

    public static final int SB_MESSAGE_ERROR_DC_BAD_ASYNC_STATE = 8224;
    public static final int SB_MESSAGE_ERROR_DC_SERVER_ERROR = 8225;
    public static final int SB_MESSAGE_ERROR_DC_MODULE_UNAVAILABLE = 8226;

    public static final int SB_MESSAGE_ERROR_KEYOP_FAILED_GOST = 8227;

    public static final int SB_MESSAGE_ERROR_NO_CONTENT_OR_DATA_URI = 8228;
    public static final int SB_MESSAGE_ERROR_TIMESTAMPING_FAILED = 8229;
    public static final int SB_MESSAGE_ERROR_NO_TIMESTAMPED_DATA = 8230;
    public static final int SB_MESSAGE_ERROR_ASN_LIMIT_EXCEEDED = 8231;
    public static final int SB_MESSAGE_ERROR_DATA_NOT_AVAILABLE = 8232;
    public static final int SB_MESSAGE_ERROR_DC_ASYNC_STATE_UNVERIFIED = 8233;

    public static final int SB_MESSAGE_ERROR_DC_NO_STATE_STORAGE = 8234;
    public static final int SB_MESSAGE_ERROR_DC_FAILED_TO_CREATE_STREAM = 8235;
    public static final int SB_MESSAGE_ERROR_DC_NO_PRESIGNED_DATA = 8236;
    public static final int SB_MESSAGE_ERROR_INVALID_ENCRYPTION_CIPHER_MODE = 8237;

    public static final int SB_MESSAGE_ERROR_NO_ONREMOTEDECRYPT_HANDLER = 8238;

    public static final int SB_MESSAGE_ERROR_DETACHED_EXPECTED = 8239;

    public static final int SB_MESSAGE_ERROR_SETUP_INCONSISTENT  = 8240;

    /**
     * FIRST and LAST bound the range passed to SBErrors and the size of the string array. A new
     * code added after SETUP_INCONSISTENT must also become LAST. The static initializer sizes
     * ErrorDescriptions from SETUP_INCONSISTENT, so that size must change too, or
     * getErrorDescriptions will index past the table.
     */
    public static final int SB_MESSAGE_ERROR_FIRST = SB_MESSAGE_ERROR_NO_ENCRYPTED_DATA;
    public static final int SB_MESSAGE_ERROR_LAST = SB_MESSAGE_ERROR_SETUP_INCONSISTENT;


    /**
     * Format templates: the first two take one %d integer argument, while SCancelledByUser has no
     * placeholder.
     */
    static final String SInvalidKeyLength            = "Invalid key length: %d";
    static final String SUnsupportedAlgorithm        = "Unsupported algorithm: %d";
    static final String SCancelledByUser			 = "Cancelled by user";

    /**
     * 0x2000 is 8192, so every message code from 8193 to 8240 lies in 0x2001 to 0x2030, directly
     * above this facility base.
     */
    public static final short ERROR_FACILITY_CMSBASE = 0x2000;

    /**
     * Holds 48 entries, one per code, and is filled once in the static initializer. A slot may
     * hold null, as the slot for SB_MESSAGE_ERROR_NO_CONTENT_OR_DATA_URI does.
     */
    static AnsiString [] ErrorDescriptions;


    /**
     * Each flag below is a single bit of a byte, so flags are distinct only within one name-prefix
     * group. For example, voMsCtlMode and soIgnoreBadCountersignatures share the value 64.
     */
    public static final byte eoIgnoreSupportedWin32Algorithms = (byte)1;
    public static final byte doNoOuterContentInfo = (byte)1;
    public static final byte eoNoOuterContentInfo = (byte)2;

    public static final byte soInsertMessageDigests = (byte)1;


    public static final byte soNoOuterContentInfo = (byte)4;
    public static final byte soRawCountersign = (byte)8;
    public static final byte soInsertSigningTime = (byte)16;
    public static final byte soUseGeneralizedTimeFormat = (byte)32;
    /**
     * (byte)-128 has the bit pattern 0x80, the top bit, so this flag makes an option byte
     * negative. Test it with a bit mask rather than a sign or range check.
     */
    public static final byte soUseImplicitContent = (byte)-128;

    public static final byte voUseEmbeddedCerts = (byte)1;
    public static final byte voUseLocalCerts = (byte)2;
    public static final byte voVerifyMessageDigests = (byte)4;
    public static final byte voVerifyTimestamps = (byte)8;

    public static final byte voNoOuterContentInfo = (byte)16;
    public static final byte voLiberalMode = (byte)32;

    public static final byte voMsCtlMode = (byte)64;
    public static final byte soIgnoreBadCountersignatures = (byte)64;
    /**
     * Together with the so-prefixed values above, this fills bit 2, so that group uses all eight
     * bits: 1, 2, 4, 8, 16, 32, 64 and 0x80.
     */
    public static final byte soIgnoreTimestampFailure = (byte)2;



    /**
     * Both tables have one entry per unsigned byte value, 0 to 255, and the static initializer
     * fills them. getRC2KeyLengthByIdentifier reads RC2Identifiers2KeyLength.
     */
    public static byte[] RC2KeyLength2Identifiers = new byte [256];
    static byte [] RC2Identifiers2KeyLength = new byte [256];


    static int SB_DC_PKCS7_PRESIGNED_BLOB_VERSION_NUMBER = 1;
    static int SB_DC_PKCS7_PRESIGNED_BLOB_DATA_TYPE_CONTENT = 1;

    /**
     * Maps seven algorithm codes to factory instances. One code uses the cmAEADChaCha20Poly1305
     * mode with two constants. Three codes use cmGCM and three use cmCCM, and these two sets pass
     * the same three cipher constants in the same order. Any other code returns null without
     * calling the factory, so callers must check the result.
     */
    public static final TElSymmetricCrypto getAEADCrypto(TElSymmetricCryptoFactory AFactory, int AAlgorithm){
        TElSymmetricCrypto result;
        result = null;
        switch (AAlgorithm) {
            case 29953:
                result = AFactory.createInstance(28708, 29462, TSBSymmetricCryptoMode.cmAEADChaCha20Poly1305);
                break;
            case 29954:
                result = AFactory.createInstance(28677, TSBSymmetricCryptoMode.cmGCM);
                break;
            case 29955:
                result = AFactory.createInstance(28678, TSBSymmetricCryptoMode.cmGCM);
                break;
            case 29956:
                result = AFactory.createInstance(28679, TSBSymmetricCryptoMode.cmGCM);
                break;
            case 29957:
                result = AFactory.createInstance(28677, TSBSymmetricCryptoMode.cmCCM);
                break;
            case 29958:
                result = AFactory.createInstance(28678, TSBSymmetricCryptoMode.cmCCM);
                break;
            case 29959:
                result = AFactory.createInstance(28679, TSBSymmetricCryptoMode.cmCCM);
                break;
        }
        return result;
    }


    /**
     * Copies bytes from ASource at ASourceOffset into ADest[0] at ADestOffset and returns how many
     * were copied. ADest is a one-element holder for the target buffer. Nothing here checks the
     * offsets. ASourceOffset plus the count must stay within ASource, and ADestOffset plus the
     * count must stay within ADest[0], or an ArrayIndexOutOfBoundsException is thrown mid-copy.
     */
    public static final int moveEx(byte[] ASource, int ASourceOffset, byte[][] ADest, int ADestOffset, int ARequestedValue)
    {
        int result = 0;

        // Returns 0 without copying when the source is null or empty, the target buffer is null or
        // empty, or zero bytes are requested. ADest itself must not be null, since ADest[0] is
        // read here.
        if ((ASource == null) || (ASource.length == 0) || ((ADest[0] == null) || (ADest[0].length == 0)) || (ARequestedValue == 0))
            return result;

        // The count is the smaller of the request and the full source length, not the length left
        // after ASourceOffset. For example, a request of 10 from a 4-byte source copies 4 bytes
        // and returns 4.
        result = (int)SBUtils.min((long)ARequestedValue, (long)((ASource != null)? ASource.length : 0));
        for (int i = 0; i <  result; i++)
            ADest[0][ADestOffset + i] = ASource[ASourceOffset + i];

        return result;
    }

    /**
     * The result depends on the ordinal of the issuer type. Ordinal 0 matches by issuer name plus
     * serial number. Ordinal 1 matches by subject key identifier. Any other ordinal leaves the
     * result false.
     */
    public static final boolean certCorrespondsToIssuer(TElX509Certificate ACertificate, TElPKCS7Issuer AFullIssuer)
    {
        boolean result = false;

        switch (AFullIssuer.getIssuerType().fpcOrdinal())
        {
            case 0  :
            {
                // The issuer RDNs match if either the direct comparison or the string comparison
                // succeeds. The serial number must also correspond, so an equal name with a
                // different serial gives false.
                result = (SBRDN.compareRDN(ACertificate.getIssuerRDN(), AFullIssuer.getIssuer()) || SBRDN.compareRDNAsStrings(ACertificate.getIssuerRDN(), AFullIssuer.getIssuer()))
                        && SBX509.serialNumberCorresponds(ACertificate, AFullIssuer.getSerialNumber());
                break;
            }

            case 1  :
            {
                // Compares the issuer's stored identifier with the key identifier in the
                // certificate's extensions, so this path reads the certificate's extensions
                // object.
                result = SBBufferUtils.compareContent(AFullIssuer.getSubjectKeyIdentifier(), ACertificate.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
                break;
            }
        }

        return result;
    }

    /**
     * Increments the shared static counter by one, with no bound or wrap applied here.
     */
    public static final void tickCounter()
    {
        SBMessages.G_TickCounter++;
    }

    /**
     * Starts at 0, and in this class only tickCounter changes it.
     */
    static long G_TickCounter = 0;

    static int tickCounter$$729$SB_MAXCOUNT = 48;

    /**
     * Builds the string form of all descriptions and registers them with SBErrors for codes FIRST
     * through LAST, so the array length must equal LAST + 1 - FIRST. The static initializer calls
     * this once through internalInitialize.
     */
    public static final void registerErrors()
    {
        String[] errDescs;

        errDescs = getErrorDescriptions();
        SBErrors.registerErrors(errDescs, SB_MESSAGE_ERROR_FIRST, SB_MESSAGE_ERROR_LAST);

        // Hands the local array to SBUtils.releaseArray in a one-element holder, the same holder
        // style as moveEx. This happens only after SBErrors.registerErrors has returned.
        String[][] errDescsRef = new String[1][];
        ArrayHelper.initNestedArray(errDescsRef, 0);
        errDescsRef[0] = errDescs;
        SBUtils.releaseArray(errDescsRef);
    }

    /**
     * Returns one string per code in the same order as ErrorDescriptions, so index i describes
     * code FIRST + i. For example, index 1 describes 8194, SB_MESSAGE_ERROR_NO_CERTIFICATE.
     */
    public static final String[] getErrorDescriptions()
    {
        String[] result = new String [0];
        ArrayHelper.initStringArray(result, 0);
        // 8240 + 1 - 8193 gives 48 slots, which is also the length of ErrorDescriptions.
        String[] sized = new String [SB_MESSAGE_ERROR_LAST + 1 - SB_MESSAGE_ERROR_FIRST];
        ArrayHelper.initStringArray(sized, 0);
        result = (String[]) ArrayHelper.resizeArray(result, sized, false, true);
        int count = (result != null) ? result.length : 0;
        // The loop runs over the resized length and reads ErrorDescriptions by the same index, so
        // the two arrays must stay equal in length. Slot 35, for 8228, is null in the source
        // table.
        for (int i = 0;  i <  count; i++)
            result[i] = ArrayHelper.ansiToString(SBMessages.ErrorDescriptions[i]);
        return result;
    }

    /**
     * Uses an identifier byte as an index into RC2Identifiers2KeyLength. Each byte is masked with
     * 0xff, so byte values 128 to 255 index the upper half instead of going negative.
     */
    public static final int getRC2KeyLengthByIdentifier(byte[] ABuffer)
    {
        int result = 0;

        // A buffer of two or more bytes is keyed by its last byte only. For {0x00, 0x3A} the index
        // is 0x3A, which is 58. A one-byte buffer uses that byte, and a null or empty buffer uses
        // entry 0.
        if ((ABuffer != null) && ((ABuffer != null)? ABuffer.length : 0) > 1)
            result = SBMessages.RC2Identifiers2KeyLength[ABuffer[((ABuffer != null) ? ABuffer.length : 0) - 1] & 0xff];
        else
        if ((ABuffer != null) && (ABuffer.length == 1))
            result = SBMessages.RC2Identifiers2KeyLength[ABuffer[0] & 0xff];
        else
            result = SBMessages.RC2Identifiers2KeyLength[0]; // Default RC2 key length
        // The table stores signed bytes, so masking returns 0 to 255. For example, a stored
        // (byte)0xA0 comes back as 160 rather than -96.
        result = (result & 0xff);
        return result;
    }








    /**
     * Runs after the field initializers above, so both RC2 arrays, G_TickCounter and the numeric
     * fields already exist. The description table is filled first, then the RC2 tables, then
     * errors are registered.
     */
    static
    {
        // Sized from SETUP_INCONSISTENT, which currently equals SB_MESSAGE_ERROR_LAST, giving 48
        // slots.
        ErrorDescriptions = new AnsiString[SB_MESSAGE_ERROR_SETUP_INCONSISTENT + 1 - SB_MESSAGE_ERROR_FIRST];

        ArrayHelper.initObjectArray(ErrorDescriptions, 0);

        // Each text goes in at its code minus FIRST. For example, 8193 - 8193 puts this one in
        // slot 0, and NO_CERTIFICATE goes in slot 1.
        ErrorDescriptions [SB_MESSAGE_ERROR_NO_ENCRYPTED_DATA - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Message doesn not contain encrypted data");
        ErrorDescriptions [SB_MESSAGE_ERROR_NO_CERTIFICATE - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("No certificate found for the requested operation");
        ErrorDescriptions [SB_MESSAGE_ERROR_KEY_DECRYPTION_FAILED - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Unable to decrypt the content encryption key");
        ErrorDescriptions [SB_MESSAGE_ERROR_BUFFER_TOO_SMALL - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Buffer for output data is too small");
        ErrorDescriptions [SB_MESSAGE_ERROR_CONTENT_DECRYPTION_FAILED - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Unable to decrypt the content");
        ErrorDescriptions [SB_MESSAGE_ERROR_INVALID_FORMAT - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Not valid PKCS7 message");
        ErrorDescriptions [SB_MESSAGE_ERROR_NO_RECIPIENTS - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("No recipient certificates provided");
        ErrorDescriptions [SB_MESSAGE_ERROR_UNSUPPORTED_ALGORITHM - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Unsupported algorithm");
        ErrorDescriptions [SB_MESSAGE_ERROR_ENCRYPTION_FAILED - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Unable to encrypt message due to internal error");
        ErrorDescriptions [SB_MESSAGE_ERROR_INVALID_KEY_LENGTH - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Invalid key length");
        ErrorDescriptions [SB_MESSAGE_ERROR_NO_SIGNED_DATA - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("No signed data was found");
        ErrorDescriptions [SB_MESSAGE_ERROR_INVALID_SIGNATURE - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Signed message contains invalid digital signature");
        ErrorDescriptions [SB_MESSAGE_ERROR_INVALID_DIGEST - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Signed message contains invalid message digest");
        ErrorDescriptions [SB_MESSAGE_ERROR_SIGNING_FAILED - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Unable to sign message due to internal error");
        ErrorDescriptions [SB_MESSAGE_ERROR_INTERNAL_ERROR - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Internal error occured");
        ErrorDescriptions [SB_MESSAGE_ERROR_INVALID_MAC - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Signed message contains invalid MAC signature");
        ErrorDescriptions [SB_MESSAGE_ERROR_UNSUPPORTED_SIGNATURE_TYPE - SB_MESSAGE_ERROR_FIRST]  = AnsiString.fromString("Message signature is of an unsupported type");
        ErrorDescriptions [SB_MESSAGE_ERROR_INVALID_COUNTERSIGNATURE - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("The countersignature is not valid");
        ErrorDescriptions [SB_MESSAGE_ERROR_DIGEST_NOT_FOUND - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Cannot obtain message digest");
        ErrorDescriptions [SB_MESSAGE_ERROR_UNSUPPORTED_DIGEST_ALGORITHM - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Digest value is computed via an unsupported digest algorithm");
        ErrorDescriptions [SB_MESSAGE_ERROR_CANCELLED_BY_USER - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("The action is cancelled by user");
        ErrorDescriptions [SB_MESSAGE_ERROR_VERIFICATION_FAILED - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Message verification failed");
        ErrorDescriptions [SB_MESSAGE_ERROR_DIGEST_CALCULATION_FAILED - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Digest calculation failed");
        ErrorDescriptions [SB_MESSAGE_ERROR_MAC_CALCULATION_FAILED - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("MAC calculation is failed");
        ErrorDescriptions [SB_MESSAGE_ERROR_TSPCLIENT_NOT_FOUND - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("No TSP client found");
        ErrorDescriptions [SB_MESSAGE_ERROR_BAD_TIMESTAMP - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Message time stamp does not succeed verification");

        // RSA
        ErrorDescriptions[SB_MESSAGE_ERROR_KEYOP_FAILED_RSA - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Operation with RSA key has failed");

        // DSA:
        ErrorDescriptions[SB_MESSAGE_ERROR_KEYOP_FAILED_DSA - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Operation with DSA key has failed");

        // RSA, PSS padding
        ErrorDescriptions[SB_MESSAGE_ERROR_KEYOP_FAILED_RSA_PSS - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Operation with RSA PSS key has failed");

        ErrorDescriptions[SB_MESSAGE_ERROR_NO_COMPRESSED_DATA - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Compressed data was not found");

        ErrorDescriptions[SB_MESSAGE_ERROR_KEYOP_FAILED_EC - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("EC key operation failed");

        ErrorDescriptions[SB_MESSAGE_ERROR_DC_BAD_ASYNC_STATE - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Wrong Distributed Cryptography asynchronous operation state");

        ErrorDescriptions[SB_MESSAGE_ERROR_DC_SERVER_ERROR - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("A remote server reported error during Distributed Cryptography asynchronous operation");
        ErrorDescriptions[SB_MESSAGE_ERROR_DC_MODULE_UNAVAILABLE - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Distributed Cryptography module is unavailable");

        ErrorDescriptions[SB_MESSAGE_ERROR_KEYOP_FAILED_GOST - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("GOST key operation failed");

        // Slot 35, for 8228, is explicitly left without a description, and getErrorDescriptions
        // converts this null entry like the rest.
        ErrorDescriptions[SB_MESSAGE_ERROR_NO_CONTENT_OR_DATA_URI - SB_MESSAGE_ERROR_FIRST] = null;

        ErrorDescriptions[SB_MESSAGE_ERROR_TIMESTAMPING_FAILED - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Message timestamping has failed");
        ErrorDescriptions[SB_MESSAGE_ERROR_NO_TIMESTAMPED_DATA - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Timestamped data was not found");
        ErrorDescriptions[SB_MESSAGE_ERROR_ASN_LIMIT_EXCEEDED - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("An ASN.1 counter-DoS limitation was exceeded due to the size/depth of the provided ASN.1 structure");
        ErrorDescriptions[SB_MESSAGE_ERROR_DATA_NOT_AVAILABLE - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Data not available");

        ErrorDescriptions[SB_MESSAGE_ERROR_DC_ASYNC_STATE_UNVERIFIED - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Unverified Distributed Cryptography asynchronous state");

        ErrorDescriptions[SB_MESSAGE_ERROR_DC_NO_STATE_STORAGE - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("No Distributed Cryptography state storage");
        ErrorDescriptions[SB_MESSAGE_ERROR_DC_FAILED_TO_CREATE_STREAM - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Failed to create stream");
        ErrorDescriptions[SB_MESSAGE_ERROR_DC_NO_PRESIGNED_DATA - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("No presigned data was found");
        ErrorDescriptions[SB_MESSAGE_ERROR_INVALID_ENCRYPTION_CIPHER_MODE - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Invalid encryption cipher mode");

        ErrorDescriptions[SB_MESSAGE_ERROR_NO_ONREMOTEDECRYPT_HANDLER - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("No OnRemoteDecrypt event handler");

        ErrorDescriptions[SB_MESSAGE_ERROR_DETACHED_EXPECTED - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Cannot process data in non-detached mode");

        ErrorDescriptions[SB_MESSAGE_ERROR_SETUP_INCONSISTENT - SB_MESSAGE_ERROR_FIRST] = AnsiString.fromString("Setup inconsistent");


        // Both calls pass a count of 256, matching the size of each RC2 table.
        ArrayHelper.fillFromString(256, "", SBMessages.RC2KeyLength2Identifiers);
        ArrayHelper.fillFromString(256, "", SBMessages.RC2Identifiers2KeyLength);

        // Must stay last, because registration reads ErrorDescriptions through
        // getErrorDescriptions. Moving it earlier would register missing texts.
        internalInitialize();
    }

    private static final void SBMESSAGES_$$_finalize_implicit()
    {
    }

    /**
     * Already invoked once from the static initializer when the class loads. Each further call
     * registers the same range with SBErrors again.
     */
    public static final void internalInitialize()
    {
        registerErrors();
    }






}
