package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDCPKIConstants;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBSymmetricCryptoMode;
import obnorix.XML.Security.SBXMLSec;

public final class SBOfficeSecurity {
    public SBOfficeSecurity() {
    }

    public static final byte MS_PROVIDER_TYPE_AES = 24;
    public static final byte MS_PROVIDER_TYPE_1 = 1;
    public static final String MS_BASE_PROV = "Microsoft Base Cryptographic Provider v1.0";
    public static final String MS_ENH_PROV = "Microsoft Enhanced Cryptographic Provider v1.0";
    public static final String MS_STRONG_PROV = "Microsoft Strong Cryptographic Provider";
    public static final String MS_ENH_RSA_AES_PROV = "Microsoft Enhanced RSA and AES Cryptographic Provider";
    public static final String MS_ENH_RSA_AES_PROV_XP =
            "Microsoft Enhanced RSA and AES Cryptographic Provider (Prototype)";
    public static final short MS_ALGORITHM_DGST_MD5 = (short) 0x8003;
    public static final short MS_ALGORITHM_DGST_SHA1 = (short) 0x8004;
    public static final short MS_ALGORITHM_RC4 = (short) 0x6801;
    public static final short MS_ALGORITHM_AES128 = (short) 0x660E;
    public static final short MS_ALGORITHM_AES192 = (short) 0x660F;
    public static final short MS_ALGORITHM_AES256 = (short) 0x6610;

    static final short OPEN_OFFICE_BLOCK_SIZE = 16384;
    static final short AGILE_ENCRYPTION_BLOCK_SIZE = 4096;

    static final int DIGITAL_SIGNATURE_PART_MAX_SIZE = 65536;
    static final int DIGITAL_SIGNATURE_CERTIFICATE_PART_MAX_SIZE = 65536;

    static byte[] AGILE_ENCRYPTED_VERIFIER_HASH_INPUT_BLOCK_KEY = new byte[8];

    static {
        ArrayHelper.fillBytes(8, "\ufea7\ud276\u3b4b\u9e79", AGILE_ENCRYPTED_VERIFIER_HASH_INPUT_BLOCK_KEY);
    }

    static byte[] AGILE_ENCRYPTED_VERIFIER_HASH_VALUE_BLOCK_KEY = new byte[8];

    static {
        ArrayHelper.fillBytes(8, "\ud7aa\u0f6d\u3061\u344e", AGILE_ENCRYPTED_VERIFIER_HASH_VALUE_BLOCK_KEY);
    }

    static byte[] AGILE_ENCRYPTED_KEY_VALUE_BLOCK_KEY = new byte[8];

    static {
        ArrayHelper.fillBytes(8, "\u146e\u0be7\uabac\ud0d6", AGILE_ENCRYPTED_KEY_VALUE_BLOCK_KEY);
    }

    static byte[] AGILE_ENCRYPTED_HMAC_KEY_BLOCK_KEY = new byte[8];

    static {
        ArrayHelper.fillBytes(8, "\u5fb2\uad01\u0cb9\ue1f6", AGILE_ENCRYPTED_HMAC_KEY_BLOCK_KEY);
    }

    static byte[] AGILE_ENCRYPTED_HMAC_VALUE_BLOCK_KEY = new byte[8];

    static {
        ArrayHelper.fillBytes(8, "\ua067\u7f02\ub22c\u8433", AGILE_ENCRYPTED_HMAC_VALUE_BLOCK_KEY);
    }

    static String[] EXCLUDE_CRYPTOAPI_SIG_STORAGE_ENTRIES;
    static String[] EXCLUDE_CRYPTOAPI_SIG_STREAM_ENTRIES;
    static String[] EXCLUDE_XML_DSIG_STORAGE_ENTRIES;
    static String[] EXCLUDE_XML_DSIG_STREAM_ENTRIES;

    static {
        String[] ss = new String[2];
        ArrayHelper.fillStrings(ss, 0);
        EXCLUDE_CRYPTOAPI_SIG_STORAGE_ENTRIES = ss;
    }

    static {
        String[] ss1 = new String[2];
        ArrayHelper.fillStrings(ss1, 0);
        EXCLUDE_CRYPTOAPI_SIG_STREAM_ENTRIES = ss1;
    }

    static {
        String[] ss2 = new String[4];
        ArrayHelper.fillStrings(ss2, 0);
        EXCLUDE_XML_DSIG_STORAGE_ENTRIES = ss2;
    }

    static {
        String[] ss3 = new String[4];
        ArrayHelper.fillStrings(ss3, 0);
        EXCLUDE_XML_DSIG_STREAM_ENTRIES = ss3;
    }

    static {
        String[] ss4 = EXCLUDE_CRYPTOAPI_SIG_STORAGE_ENTRIES;
        ss4[0] = "\u0005Bagaaqy23kudbhchAaq5u2chNd";
        ss4[1] = "\u0006DataSpaces";
    }

    static {
        String[] ss5 = EXCLUDE_CRYPTOAPI_SIG_STREAM_ENTRIES;
        ss5[0] = "\tDRMContent";
        ss5[1] = "_signatures";
    }

    static {
        String[] ss6 = EXCLUDE_XML_DSIG_STORAGE_ENTRIES;
        ss6[0] = "\u0005Bagaaqy23kudbhchAaq5u2chNd";
        ss6[1] = "\u0006DataSpaces";
        ss6[2] = "_xmlsignatures";
        ss6[3] = "MsoDataStore";
    }

    static {
        String[] ss7 = EXCLUDE_XML_DSIG_STREAM_ENTRIES;
        ss7[0] = "\tDRMContent";
        ss7[1] = "_signatures";
        ss7[2] = "\u0005SummaryInformation";
        ss7[3] = "\u0005DocumentSummaryInformation";
    }

    static boolean Initialized;

    static {
        Initialized = false;
        initialize();
    }

    public static final int agileEncryptionStringToCipherAlgorithm(String text) {
        int result = ArrayHelper.state;

        switch (text) {
            case "3DES":
                result = 28675;
                break;
            case "AES":
                result = 28677;
                break;
            case "DES":
                result = 28674;
                break;
            case "RC2":
                result = 28676;
                break;
            case "RC4":
                result = 28673;
                break;
            default:
                throw new EElOfficeSecurityError(733441,
                        "Unsupported algorithm (%s)",
                        text
                );
        }

        return result;
    }

    public static final TSBSymmetricCryptoMode agileEncryptionStringToCipherChaining(String text) {
        TSBSymmetricCryptoMode result = TSBSymmetricCryptoMode.cmDefault;
        int ARGS_STACK_SIZE = ArrayHelper.state;

        switch (text) {
            case "ChainingModeCBC":
                result = TSBSymmetricCryptoMode.cmCBC;
                break;
            case "ChainingModeCFB":
                result = TSBSymmetricCryptoMode.cmCFB8;
                break;
            default:
                throw new EElOfficeSecurityError(733443,
                        "Invalid cipher mode"
                );
        }

        return result;
    }

    public static final int agileEncryptionStringToHashAlgorithm(String text) {
        int ARGS_STACK_SIZE = ArrayHelper.state;

        switch (text) {
            case "SHA1":
                ARGS_STACK_SIZE = 28929;
                break;
            case "SHA256":
                ARGS_STACK_SIZE = 28932;
                break;
            case "SHA384":
                ARGS_STACK_SIZE = 28933;
                break;
            case "SHA512":
                ARGS_STACK_SIZE = 28934;
                break;
            case "SHA3-256":
                ARGS_STACK_SIZE = 28946;
                break;
            case "SHA3-384":
                ARGS_STACK_SIZE = 28944;
                break;
            case "SHA3-512":
                ARGS_STACK_SIZE = 28945;
                break;
            case "BLAKE2S-128":
                ARGS_STACK_SIZE = 28947;
                break;
            case "BLAKE2S-160":
                ARGS_STACK_SIZE = 28948;
                break;
            case "BLAKE2S-224":
                ARGS_STACK_SIZE = 28949;
                break;
            case "BLAKE2S-256":
                ARGS_STACK_SIZE = 28950;
                break;
            case "BLAKE2B-160":
                ARGS_STACK_SIZE = 28951;
                break;
            case "BLAKE2B-256":
                ARGS_STACK_SIZE = 28952;
                break;
            case "BLAKE2B-384":
                ARGS_STACK_SIZE = 28953;
                break;
            case "BLAKE2B-512":
                ARGS_STACK_SIZE = 28954;
                break;
            case "MD5":
                ARGS_STACK_SIZE = 28930;
                break;
            case "MD4":
                ARGS_STACK_SIZE = 28936;
                break;
            case "RIPEMD160":
                ARGS_STACK_SIZE = 28937;
                break;
            default:
                throw new EElOfficeSecurityError(733442,
                        "Unsupported hash algorithm (%s)",
                        text
                );
        }

        return ARGS_STACK_SIZE;
    }

    public static final String getPrintableName(String text) {
        String ARGS_STACK_SIZE;
        int check = text == null ? 0 : text.length();
        ARGS_STACK_SIZE = "";
        if (check >= 1) {
            int temp = 0;
            while (true) {
                temp++;
                if (text.charAt(temp - 1) >= 32) {
                    String[] ret_val1 = new String[1];
                    ArrayHelper.fillStrings(ret_val1, 0);
                    String[] temp_str;

                    temp_str = ret_val1;
                    String[] temp_str1 = temp_str;
                    temp_str1[0] = ARGS_STACK_SIZE;
                    char[] cflatbricks1 = new char[]{
                            text.charAt(temp - 1)
                    };

                    ArrayHelper.concat(ARGS_STACK_SIZE, new String(cflatbricks1), temp_str);
                    ARGS_STACK_SIZE = temp_str[0];
                }

                if (check <= temp) {
                    break;
                }
            }
        }

        return ARGS_STACK_SIZE;
    }

    public static final boolean openOfficeChecksumStringIs1K(String text) {
        int ARGS_STACK_SIZE = ArrayHelper.state;

        return text.equals("SHA1/1K")
                || text.equals("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha1-1k")
                || text.equals("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha256-1k");
    }

    public static final int openOfficeChecksumStringToAlgorithm(String text) {
        int ARGS_STACK_SIZE = ArrayHelper.state;

        return text.equals("SHA1")
                || text.equals("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha1")
                || text.equals("SHA1/1K")
                || text.equals("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha1-1k")
                ? 28929 :
                (
                        text.equals("urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha256-1k")
                                ? 28932 :
                                SBXMLSec.digestMethodToHashAlgorithm(
                                        SBXMLSec.uriToDigestMethod(text)
                                )
                );
    }

    public static final int openOfficeDigestStringToAlgorithm(String text) {
        int ARGS_STACK_SIZE = ArrayHelper.state;

        return !text.equals("SHA1")
                ? (!text.equals("http://www.w3.org/2000/09/xmldsig#sha256")
                        ? SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(text))
                        : 28932)
                : 28929;
    }

    public static final int openOfficeEncryptionStringToAlgorithm(String text) {
        int Algorithm = ArrayHelper.state;

        switch (text) {
            case "Blowfish CFB":
            case "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#blowfish":
                Algorithm = 28688;
                break;
            case "http://www.w3.org/2001/04/xmlenc#aes128-cbc":
                Algorithm = 28677;
                break;
            case "http://www.w3.org/2001/04/xmlenc#aes192-cbc":
                Algorithm = 28678;
                break;
            case "http://www.w3.org/2001/04/xmlenc#aes256-cbc":
                Algorithm = 28679;
                break;
            case "http://www.w3.org/2001/04/xmlenc#tripledes-cbc":
                Algorithm = 28675;
                break;
            default:
                throw new EElOfficeSecurityError(733441,
                        "Unsupported algorithm (%s)",
                        text
                );
        }

        return Algorithm;
    }

    private static final void finalizeClass() {
        internalFinalize();
    }

    public static final String agileEncryptionCipherAlgorithmToString(int algorithm) {
        String encryptionAlgorithmString;

        if ((algorithm >= 28673)
            && (algorithm - 28673 == 0)
        ) {
            encryptionAlgorithmString = "RC4";
        } else if (
                (algorithm >= 28673)
                        && (algorithm - 28673 == 1)
        ) {
            encryptionAlgorithmString = "DES";
        } else if (
                (algorithm >= 28673)
                        && (algorithm - 28674 == 1)
        ) {
            encryptionAlgorithmString = "3DES";
        } else if (
                (algorithm >= 28673)
                        && (algorithm - 28675 == 1)
        ) {
            encryptionAlgorithmString = "RC2";
        } else if (
                (algorithm >= 28673)
                        && (algorithm - 28676 >= 1)
                        && (algorithm - 28677 <= 2)
        ) {
            encryptionAlgorithmString = "AES";
        } else {
            throw new EElOfficeSecurityError(733441,
                    "Unsupported algorithm (%d)",
                    algorithm
            );
        }

        return encryptionAlgorithmString;
    }

    public static final String agileEncryptionCipherChainingToString(
            TSBSymmetricCryptoMode chaining
    ) {
        String cipherChainingString;
        int fpcOrdinal = chaining.fpcOrdinal();
        if (
                (fpcOrdinal >= 2)
                        && (fpcOrdinal == 2)
        ) {
            cipherChainingString = "ChainingModeCBC";
        } else if (
                (fpcOrdinal >= 2)
                        && (fpcOrdinal - 2 == 2)
        ) {
            cipherChainingString = "ChainingModeCFB";
        } else {
            throw new EElOfficeSecurityError(733443,
                    "Invalid cipher mode"
            );
        }

        return cipherChainingString;
    }

    public static final String agileEncryptionHashAlgorithmToString(int algorithm) {
        String hashAlgorithmString;
        if (algorithm >= 28929) {
            switch (algorithm) {
                case 28929:
                    hashAlgorithmString = "SHA1";
                    break;
                case 28930:
                    hashAlgorithmString = "MD5";
                    break;
                case 28932:
                    hashAlgorithmString = "SHA256";
                    break;
                case 28933:
                    hashAlgorithmString = "SHA384";
                    break;
                case 28934:
                    hashAlgorithmString = "SHA512";
                    break;
                case 28936:
                    hashAlgorithmString = "MD4";
                    break;
                case 28937:
                    hashAlgorithmString = "RIPEMD160";
                    break;
                case 28946:
                    hashAlgorithmString = "SHA3-256";
                    break;
                case 28944:
                    hashAlgorithmString = "SHA3-384";
                    break;
                case 28945:
                    hashAlgorithmString = "SHA3-512";
                    break;
                case 28947:
                    hashAlgorithmString = "BLAKE2S-128";
                    break;
                case 28948:
                    hashAlgorithmString = "BLAKE2S-160";
                    break;
                case 28949:
                    hashAlgorithmString = "BLAKE2S-224";
                    break;
                case 28950:
                    hashAlgorithmString = "BLAKE2S-256";
                    break;
                case 28951:
                    hashAlgorithmString = "BLAKE2B-160";
                    break;
                case 28952:
                    hashAlgorithmString = "BLAKE2B-256";
                    break;
                case 28953:
                    hashAlgorithmString = "BLAKE2B-384";
                    break;
                case 28954:
                    hashAlgorithmString = "BLAKE2B-512";
                    break;
                default:
                    throw new EElOfficeSecurityError(733442,
                            "Unsupported hash algorithm (%d)",
                            algorithm
                    );
            }
        } else {
            throw new EElOfficeSecurityError(733442,
                    "Unsupported hash algorithm (%d)",
                    algorithm
            );
        }

        return hashAlgorithmString;
    }

    public static final byte[] calculateDigestForPowerPointCurrentUserStream(
            TElStream stream, short digestMethod,
            TElCustomCryptoProviderManager cryptoProviderManager,
            TElCustomCryptoProvider customCryptoProvider
    ) {
        byte[] ret_val = null;
        TElHashFunction hashFunction = new TElHashFunction(
                SBXMLSec.digestMethodToHashAlgorithm(digestMethod),
                (TElCPParameters) null,
                cryptoProviderManager,
                customCryptoProvider
        );

        try {
            hashFunction.updateStream(stream, SBStreams.streamBytesRemaining(stream));
            ret_val = hashFunction.finish();
        } finally {
            Object[] freeVars = new Object[1];
            freeVars[0] = hashFunction;

            SBUtils.freeAndNil(freeVars);
            hashFunction = (TElHashFunction) freeVars[0];
        }

        return ret_val;
    }

    public static final byte[] calculateDigestForWorkbookStream(
            TElStream stream, short digestMethod,
            TElCustomCryptoProviderManager cryptoProviderManager,
            TElCustomCryptoProvider customCryptoProvider
    ) {
        byte[] digest = null;
        TElHashFunction hash = new TElHashFunction(
                SBXMLSec.digestMethodToHashAlgorithm(digestMethod),
                (TElCPParameters) null,
                cryptoProviderManager,
                customCryptoProvider
        );

        try {
            updateDigestForWorkbookStream(stream, hash);
            digest = hash.finish();
        } finally {
            Object[] freeVars = new Object[1];
            freeVars[0] = hash;
            SBUtils.freeAndNil(freeVars);
            hash = (TElHashFunction) freeVars[0];
        }

        return digest;
    }

    public static final TElX509Certificate extractCertificateFromAsyncState(
            TElDCAsyncState asyncState
    ) {
        byte[] bytesBuffer = new byte[0];
        TElX509Certificate signingCertificate = null;
        TElDCOperationResponseMessage osResponseMessage;

        do {
            do {
                do {
                    if (
                            asyncState == null
                                    || (osResponseMessage = (TElDCOperationResponseMessage)
                                    asyncState.findMessageByType(
                                            TElDCOperationResponseMessage.class
                                    )
                            ) == null
                    ) {
                        break;
                    } else {
                        try {
                            bytesBuffer = osResponseMessage.getKeysRDN()
                                    .getFirstValueByOID(
                                            TByteArrayConst.assign_2(
                                                    SBDCPKIConstants.SB_OID_DC_SIGNING_CERTIFICATE
                                            )
                                    );
                            if (bytesBuffer == null || bytesBuffer.length == 0) {
                                break;
                            } else {
                                signingCertificate = new TElX509Certificate(null);
                                try {
                                    int errorCode = signingCertificate.loadFromBufferAuto(
                                            bytesBuffer,
                                            0,
                                            bytesBuffer != null ? bytesBuffer.length : 0,
                                            ""
                                    );
                                    if (errorCode != 0) {
                                        throw new EElOfficeSecurityError(733511,
                                                errorCode,
                                                "Failed to load certificate from async state: %d",
                                                errorCode
                                        );
                                    }
                                    break;
                                } catch (Throwable error) {
                                    Object[] freeVars = new Object[1];
                                    freeVars[0] = signingCertificate;

                                    SBUtils.freeAndNil(freeVars);
                                    signingCertificate = (TElX509Certificate) freeVars[0];

                                    // The certificate loader declares a checked Exception; that
                                    // one leaves as an Office security error.
                                    if (error instanceof RuntimeException)
                                        throw (RuntimeException) error;
                                    if (error instanceof Error)
                                        throw (Error) error;
                                    throw new EElOfficeSecurityError(error.getMessage(), error);
                                }
                            }
                        } finally {
                            byte[][] releaseVars = new byte[1][];
                            ArrayHelper.fillArrays(releaseVars, 0);
                            releaseVars[0] = bytesBuffer;
                            SBUtils.releaseArray(releaseVars);
                        }
                    }
                } while (false);

                break;
            } while (false);

            break;
        } while (false);

        return signingCertificate;
    }

    public static final void initialize() {
        if (!Initialized) {
            Initialized = true;
            internalInitialize();
        }
    }

    public static final void internalFinalize() {
        SBOffice.unregisterSecurityHandler(TElOpenOfficeSignatureHandler.class);
        SBOffice.unregisterSecurityHandler(TElOfficeOpenXPSSignatureHandler.class);
        SBOffice.unregisterSecurityHandler(TElOfficeOpenXMLSignatureHandler.class);
        SBOffice.unregisterSecurityHandler(TElOfficeBinaryXMLSignatureHandler.class);
        SBOffice.unregisterSecurityHandler(TElOfficeBinaryCryptoAPISignatureHandler.class);
        SBOffice.unregisterSecurityHandler(TElOfficeBinaryRC4CryptoAPIEncryptionHandler.class);
        SBOffice.unregisterSecurityHandler(TElOfficeBinaryRC4EncryptionHandler.class);
        SBOffice.unregisterSecurityHandler(TElOpenOfficeEncryptionHandler.class);
        SBOffice.unregisterSecurityHandler(TElOfficeOpenXMLAgileEncryptionHandler.class);
        SBOffice.unregisterSecurityHandler(TElOfficeOpenXMLStandardEncryptionHandler.class);
    }

    public static final void internalInitialize() {
        SBOffice.registerSecurityHandler(TElOfficeOpenXMLStandardEncryptionHandler.class);
        SBOffice.registerSecurityHandler(TElOfficeOpenXMLAgileEncryptionHandler.class);
        SBOffice.registerSecurityHandler(TElOpenOfficeEncryptionHandler.class);
        SBOffice.registerSecurityHandler(TElOfficeBinaryRC4EncryptionHandler.class);
        SBOffice.registerSecurityHandler(TElOfficeBinaryRC4CryptoAPIEncryptionHandler.class);
        SBOffice.registerSecurityHandler(TElOfficeBinaryCryptoAPISignatureHandler.class);
        SBOffice.registerSecurityHandler(TElOfficeBinaryXMLSignatureHandler.class);
        SBOffice.registerSecurityHandler(TElOfficeOpenXMLSignatureHandler.class);
        SBOffice.registerSecurityHandler(TElOfficeOpenXPSSignatureHandler.class);
        SBOffice.registerSecurityHandler(TElOpenOfficeSignatureHandler.class);
        SBOfficeXMLCore.initialize();
    }

    public static final String openOfficeChecksumAlgorithmToString(int algorithm, boolean is1K) {
        String digestAlgorithmString;
        switch(algorithm) {
            case 28929:
                digestAlgorithmString = (!is1K
                        ? "SHA1" : "SHA1/1K");
                break;
            case 28932:
                digestAlgorithmString = (!is1K
                        ? "SHA256" :
                        "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha256-1k");
                break;
            default:
                digestAlgorithmString = SBXMLSec.digestMethodToURI(
                        SBXMLSec.hashAlgorithmToDigestMethod(algorithm)
                );
                break;
        }
        return digestAlgorithmString;
    }

    public static final String openOfficeDigestAlgorithmToString(int algorithm) {
        String digestAlgorithmString;

        switch(algorithm) {
            case 28929:
                digestAlgorithmString = "SHA1";
                break;
            case 28932:
                digestAlgorithmString =
                        "http://www.w3.org/2000/09/xmldsig#sha256";
                break;
            default:
                digestAlgorithmString = SBXMLSec.digestMethodToURI(
                        SBXMLSec.hashAlgorithmToDigestMethod(algorithm)
                );
                break;
        }

        return digestAlgorithmString;
    }

    public static final String openOfficeEncryptionAlgorithmToString(int algorithm) {
        String ARGS_STACK_SIZE;
        if ((algorithm >= 28673)
            && (algorithm - 28673 == 0)
        ) {
            ARGS_STACK_SIZE = "http://www.w3.org/2001/04/xmldsig-more#arcfour";
        } else if (
                (algorithm >= 28673)
                        && (algorithm - 28673 == 1)
        ) {
            ARGS_STACK_SIZE = "http://www.w3.org/2001/04/xmlenc#des-cbc";
        } else if (
                (algorithm >= 28673)
                        && (algorithm - 28674 == 1)
        ) {
            ARGS_STACK_SIZE = "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";
        } else if (
                (algorithm >= 28673)
                        && (algorithm - 28675 == 2)
        ) {
            ARGS_STACK_SIZE = "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
        } else if (
                (algorithm >= 28673)
                        && (algorithm - 28677 == 1)
        ) {
            ARGS_STACK_SIZE = "http://www.w3.org/2001/04/xmlenc#aes192-cbc";
        } else if (
                (algorithm >= 28673)
                        && (algorithm - 28678 == 1)
        ) {
            ARGS_STACK_SIZE = "http://www.w3.org/2001/04/xmlenc#aes256-cbc";
        } else if (
                (algorithm >= 28673)
                        && (algorithm - 28679 == 9)
        ) {
            ARGS_STACK_SIZE = "Blowfish CFB";
        } else if (
                (algorithm >= 28673)
                        && (algorithm - 28688 == 9)
        ) {
            ARGS_STACK_SIZE = "http://www.w3.org/2001/04/xmldsig-more#"
                    + "camellia128-cbc";
        } else if (
                (algorithm >= 28673)
                        && (algorithm - 28697 == 1)
        ) {
            ARGS_STACK_SIZE = "http://www.w3.org/2001/04/xmldsig-more#" +
                    "camellia192-cbc";
        } else if (
                (algorithm >= 28673)
                        && (algorithm - 28698 == 1)
        ) {
            ARGS_STACK_SIZE = "http://www.w3.org/2001/04/xmldsig-more#" +
                    "camellia256-cbc";
        } else {
            throw new EElOfficeSecurityError(733441,
                    "Unsupported algorithm (%d)",
                    algorithm
            );
        }

        return ARGS_STACK_SIZE;
    }

    public static final void updateDigestForWorkbookStream(TElStream stream, TElHashFunction hash) {
        long position = stream.getPosition();
        long bof3Position = 0L;
        int bof3Size = 0;

        TElOfficeWorkbookRecordInfo recordInfo = new TElOfficeWorkbookRecordInfo();
        try {
            recordInfo.loadFromStream(stream);
            if (
                    ((recordInfo.getRecordType()) & 0xFFFF) == 0x809
            ) {
                int length = (recordInfo.getRecordSize()) & 0xFFFF;
                long nextRecordPosition = stream.getPosition();
                nextRecordPosition = nextRecordPosition + length;

                while (true) {
                    stream.setPosition(nextRecordPosition);
                    long lStreamLength = SBStreams.streamSize(stream);

                    if (stream.getPosition() + 4 > lStreamLength
                            || ((recordInfo.getRecordType()) & 0xFFFF) == 10
                    ) {
                        break;
                    }

                    recordInfo.loadFromStream(stream);
                    long recordPosition = stream.getPosition();

                    if (((recordInfo.getRecordType()) & 0xFFFF) == 92
                    ) {
                        bof3Position = recordPosition;
                        bof3Size = (recordInfo.getRecordSize()) & 0xFFFF;
                        break;
                    }

                    length = (recordInfo.getRecordSize()) & 0xFFFF;
                    nextRecordPosition = stream.getPosition();
                    nextRecordPosition = nextRecordPosition + length;
                }
            }
        } finally {
            Object[] localObj = new Object[1];
            localObj[0] = recordInfo;
            SBUtils.freeAndNil(localObj);
            recordInfo = (TElOfficeWorkbookRecordInfo) localObj[0];
        }

        stream.setPosition(position);
        // calculate digest, skipping the record found above
        if (
                bof3Size != 0
        ) {
            hash.updateStream(stream, bof3Position - stream.getPosition());
            stream.setPosition(
                    bof3Size + stream.getPosition()
            );
            hash.updateStream(stream, SBStreams.streamBytesRemaining(stream));
        } else {
            hash.updateStream(stream, 0L);
        }
    }
}
