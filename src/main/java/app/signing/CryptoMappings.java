/*
 * Converts between numeric algorithm identifiers and their text names, applies semicolon-separated
 * Name=Value scheme strings to RSA keys and sign parameters, and builds and reads remote signing
 * requests. Name lookups run either over parallel arrays in AlgorithmTables or over switch and if
 * chains. The name-to-id chains accept the name or the id's decimal string, case-insensitively,
 * and the digest, symmetric and hash lookups fall back to parsing the name as an OID. Scheme
 * strings pass through resolveMgfAlgorithm and hashIdFromName; createSignRequest applies them to
 * the sign parameters, and processSignResponse reads the reply using the same encoding setting.
 * The remaining helpers map validity, verification and timestamp values to integer codes,
 * configure a certificate validator, and turn general names and distinguished names into strings
 * and back. Every method is static and no mutable state is shared.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBPunycode;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAlgorithmIdentifier;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCPKCS7SignParameters;
import obnorix.Base.TElDCSignResponseProcessResult;
import obnorix.Base.TElDCX509SignParameters;
import obnorix.Base.TElGeneralName;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRSAPSSAlgorithmIdentifier;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBRSAKeyFormat;
import obnorix.Base.TSBString;
import obnorix.Base.TSBWeakAlgorithmHandlingMode;
import obnorix.Base.TSBX509RevocationCheckPreference;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.PKI.TSBCMSTimestampType;

/**
 * Declared abstract and holding only static members plus one constant, so callers use it without
 * an instance.
 */
public abstract class CryptoMappings {
    /**
     * Linear search over AlgorithmTables.algorithmIds, which runs parallel to algorithmNames.
     * Index 0 is compared first, and the name at the matching index is returned. If an id appears
     * twice, the first match wins.
     */
    public static String algorithmNameFromId(int algorithmId) {
        int resultInt = 0;
        while (algorithmId != AlgorithmTables.algorithmIds[resultInt]) {
            resultInt++;
            // The check comes after the increment, so indices 0 through 84 are compared before
            // giving up with "Unknown".
            if (resultInt == 85) {
                return "Unknown";
            }
        }

        return AlgorithmTables.algorithmNames[resultInt];
    }

    /**
     * Same search over the tableIds/tableNames pair, covering indices 0 through 96. A miss returns
     * an empty string rather than the "Unknown" that algorithmNameFromId returns, so callers must
     * test for "".
     */
    public static String algorithmNameFromTableId(int algorithmTableId) {
        int resultInt = 0;
        while (AlgorithmTables.tableIds[resultInt] != algorithmTableId) {
            resultInt++;
            if (resultInt == 97) {
                return "";
            }
        }

        return AlgorithmTables.tableNames[resultInt];
    }

    /**
     * Reverse of algorithmNameFromId. It compares case-insensitively against algorithmNames and
     * returns the id at the same index, so "rsa" and "RSA" resolve alike. A miss returns 32767.
     */
    public static int algorithmIdByName(String algorithmNameStr) {
        int resultInt = 0;
        while (SBStrUtils.stringCompareIgnoreCase(algorithmNameStr, AlgorithmTables.algorithmNames[resultInt]) != 0) {
            resultInt++;
            if (resultInt == 85) {
                return 32767;
            }
        }

        return AlgorithmTables.algorithmIds[resultInt];
    }

    /**
     * Case-insensitive reverse of algorithmNameFromTableId. A miss returns 25088, a different
     * sentinel from the 32767 of algorithmIdByName, so each caller must compare against the right
     * one.
     */
    public static int keyAlgorithmTableIdByName(String algorithmNameStr) {
        int resultInt = 0;
        while (SBStrUtils.stringCompareIgnoreCase(algorithmNameStr, AlgorithmTables.tableNames[resultInt]) != 0) {
            resultInt++;
            if (resultInt == 97) {
                return 25088;
            }
        }

        return AlgorithmTables.tableIds[resultInt];
    }

    /**
     * Digest ids form their own family starting at 29441, separate from the hash family starting
     * at 28929 handled by hashAlgorithmNameFromId. For example, SHA256 is 29443 here but 28932
     * there, so an id must not be passed across families. Unlisted ids give "Unknown".
     */
    public static String digestAlgorithmNameFromId(int digestId) {
        switch (digestId) {
            case 29441:
                return "SHA1";
            case 29442:
                return "SHA224";
            case 29443:
                return "SHA256";
            case 29444:
                return "SHA384";
            case 29445:
                return "SHA512";
            case 29446:
                return "MD5";
            case 29447:
                return "RIPEMD";
            case 29463:
                return "SHA3_224";
            case 29464:
                return "SHA3_256";
            case 29465:
                return "SHA3_384";
            case 29466:
                return "SHA3_512";
            case 29448:
                return "HMAC";
            default:
                return "Unknown";
        }
    }

    /**
     * Null or empty input returns 32767 before any comparison. Every branch matches either the
     * id's decimal string or the name, ignoring case, so "29443" and "sha256" both yield 29443.
     * The SHA3 branches also accept a hyphenated form such as "SHA3-256".
     */
    public static int digestIdFromName(String name) {
        if (name == null || name.length() == 0) return 32767;

        if (SBStrUtils.stringEquals(name, Integer.toString(29441), true) ||
                SBStrUtils.stringEquals(name, "SHA1", true))
            return 29441;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29442), true) ||
                SBStrUtils.stringEquals(name, "SHA224", true))
            return 29442;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29443), true) ||
                SBStrUtils.stringEquals(name, "SHA256", true))
            return 29443;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29444), true) ||
                SBStrUtils.stringEquals(name, "SHA384", true))
            return 29444;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29445), true) ||
                SBStrUtils.stringEquals(name, "SHA512", true))
            return 29445;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29446), true) ||
                SBStrUtils.stringEquals(name, "MD5", true))
            return 29446;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29447), true) ||
                SBStrUtils.stringEquals(name, "RIPEMD", true))
            return 29447;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29463), true) ||
                SBStrUtils.stringEquals(name, "SHA3_224", true) ||
                SBStrUtils.stringEquals(name, "SHA3-224", true))
            return 29463;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29464), true) ||
                SBStrUtils.stringEquals(name, "SHA3_256", true) ||
                SBStrUtils.stringEquals(name, "SHA3-256", true))
            return 29464;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29465), true) ||
                SBStrUtils.stringEquals(name, "SHA3_384", true) ||
                SBStrUtils.stringEquals(name, "SHA3-384", true))
            return 29465;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29466), true) ||
                SBStrUtils.stringEquals(name, "SHA3_512", true) ||
                SBStrUtils.stringEquals(name, "SHA3-512", true))
            return 29466;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29448), true) ||
                SBStrUtils.stringEquals(name, "HMAC", true))
            return 29448;
        else {
            // A name that matches no branch, such as "SHA-256" with a hyphen, is treated as dotted
            // OID text. Anything thrown by strToOID or getAlgorithmByOID is swallowed, so a failed
            // parse leaves the result at 32767.
            int res = 32767;
            try {
                res = SBConstants.getAlgorithmByOID(SBStrUtils.strToOID(name), false);
            } catch (Throwable ignored) {
            }
            return res;
        }
    }

    /**
     * The EDDSA key id is kept as a named constant and used by both keyAlgorithmNameFromId and
     * keyAlgorithmIdFromName, which keeps the two directions in step.
     */
    private static final int SB_KEYALG_EDDSA = 29707;

    /**
     * Key-algorithm ids run from 29697 to 29707, and any other value gives "Unknown". The returned
     * names are exactly the ones keyAlgorithmIdFromName accepts, so a name-id round trip is
     * lossless for every listed id.
     */
    public static String keyAlgorithmNameFromId(int keyId) {
        switch (keyId) {
            case 29697:
                return "RSA";
            case 29698:
                return "DSA";
            case 29699:
                return "ELGAMAL";
            case 29700:
                return "GOST_R3410_1994";
            case 29701:
                return "EC";
            case 29702:
                return "ECDSA";
            case 29703:
                return "DH";
            case 29704:
                return "SRP";
            case 29705:
                return "ECDH";
            case 29706:
                return "GOST_R3410_2001";
            case SB_KEYALG_EDDSA:
                return "EDDSA";
            default:
                return "Unknown";
        }
    }

    /**
     * Unlike the digest, symmetric and hash lookups, this method has no OID fallback: an unmatched
     * name returns 32767 directly. The branches are not in id order, but each id has exactly one
     * branch, so the order does not change any result.
     */
    public static int keyAlgorithmIdFromName(String name) {
        if (name == null || name.length() == 0) return 32767;

        if (SBStrUtils.stringEquals(name, Integer.toString(29697), true) ||
                SBStrUtils.stringEquals(name, "RSA", true))
            return 29697;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29698), true) ||
                SBStrUtils.stringEquals(name, "DSA", true))
            return 29698;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29699), true) ||
                SBStrUtils.stringEquals(name, "ELGAMAL", true))
            return 29699;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29701), true) ||
                SBStrUtils.stringEquals(name, "EC", true))
            return 29701;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29702), true) ||
                SBStrUtils.stringEquals(name, "ECDSA", true))
            return 29702;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29703), true) ||
                SBStrUtils.stringEquals(name, "DH", true))
            return 29703;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29704), true) ||
                SBStrUtils.stringEquals(name, "SRP", true))
            return 29704;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29705), true) ||
                SBStrUtils.stringEquals(name, "ECDH", true))
            return 29705;
        else if (SBStrUtils.stringEquals(name, Integer.toString(SB_KEYALG_EDDSA), true) ||
                SBStrUtils.stringEquals(name, "EDDSA", true))
            return SB_KEYALG_EDDSA;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29700), true) ||
                SBStrUtils.stringEquals(name, "GOST_R3410_1994", true))
            return 29700;
        else if (SBStrUtils.stringEquals(name, Integer.toString(29706), true) ||
                SBStrUtils.stringEquals(name, "GOST_R3410_2001", true))
            return 29706;
        else return 32767;
    }

    /**
     * Symmetric ids start at 28673, with gaps; for example 28680, 28681 and 28703 are not listed
     * and give "Unknown". Both the generic names "Twofish", "Camellia" and "Serpent" and their
     * key-size forms have their own ids.
     */
    public static String symmetricAlgorithmNameFromId(int symmetricId) {
        switch (symmetricId) {
            case 28673:
                return "RC4";
            case 28674:
                return "DES";
            case 28675:
                return "3DES";
            case 28676:
                return "RC2";
            case 28677:
                return "AES128";
            case 28678:
                return "AES192";
            case 28679:
                return "AES256";
            case 28682:
                return "Identity";
            case 28688:
                return "Blowfish";
            case 28691:
                return "CAST128";
            case 28692:
                return "IDEA";
            case 28693:
                return "Serpent";
            case 28689:
                return "Twofish";
            case 28690:
                return "Camellia";
            case 28694:
                return "Twofish128";
            case 28695:
                return "Twofish192";
            case 28696:
                return "Twofish256";
            case 28697:
                return "Camellia128";
            case 28698:
                return "Camellia192";
            case 28699:
                return "Camellia256";
            case 28700:
                return "Serpent128";
            case 28701:
                return "Serpent192";
            case 28702:
                return "Serpent256";
            case 28704:
                return "SEED";
            case 28705:
                return "Rabbit";
            case 28706:
                return "Generic";
            case 28707:
                return "GOST";
            case 28708:
                return "ChaCha20";
            default:
                return "Unknown";
        }
    }

    /**
     * Follows the same name-or-decimal-id matching as the other lookups, case-insensitively. 3DES
     * also accepts "Triple DES", so that text and "28675" both resolve to 28675.
     */
    public static int symmetricAlgorithmIdFromName(String name) {
        if (name == null || name.length() == 0) return 32767;

        // res stays 32767 only when no branch matched, and that value is what lets the OID
        // fallback below run.
        int res = 32767;

        if (SBStrUtils.stringEquals(name, Integer.toString(28673), true) ||
                SBStrUtils.stringEquals(name, "RC4", true))
            res = 28673;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28674), true) ||
                SBStrUtils.stringEquals(name, "DES", true))
            res = 28674;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28675), true) ||
                SBStrUtils.stringEquals(name, "3DES", true) ||
                SBStrUtils.stringEquals(name, "Triple DES", true))
            res = 28675;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28676), true) ||
                SBStrUtils.stringEquals(name, "RC2", true))
            res = 28676;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28677), true) ||
                SBStrUtils.stringEquals(name, "AES128", true))
            res = 28677;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28678), true) ||
                SBStrUtils.stringEquals(name, "AES192", true))
            res = 28678;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28679), true) ||
                SBStrUtils.stringEquals(name, "AES256", true))
            res = 28679;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28682), true) ||
                SBStrUtils.stringEquals(name, "Identity", true))
            res = 28682;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28688), true) ||
                SBStrUtils.stringEquals(name, "Blowfish", true))
            res = 28688;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28691), true) ||
                SBStrUtils.stringEquals(name, "CAST128", true))
            res = 28691;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28692), true) ||
                SBStrUtils.stringEquals(name, "IDEA", true))
            res = 28692;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28693), true) ||
                SBStrUtils.stringEquals(name, "Serpent", true))
            res = 28693;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28689), true) ||
                SBStrUtils.stringEquals(name, "Twofish", true))
            res = 28689;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28694), true) ||
                SBStrUtils.stringEquals(name, "Twofish128", true))
            res = 28694;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28695), true) ||
                SBStrUtils.stringEquals(name, "Twofish192", true))
            res = 28695;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28696), true) ||
                SBStrUtils.stringEquals(name, "Twofish256", true))
            res = 28696;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28690), true) ||
                SBStrUtils.stringEquals(name, "Camellia", true))
            res = 28690;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28697), true) ||
                SBStrUtils.stringEquals(name, "Camellia128", true))
            res = 28697;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28698), true) ||
                SBStrUtils.stringEquals(name, "Camellia192", true))
            res = 28698;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28699), true) ||
                SBStrUtils.stringEquals(name, "Camellia256", true))
            res = 28699;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28700), true) ||
                SBStrUtils.stringEquals(name, "Serpent128", true))
            res = 28700;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28701), true) ||
                SBStrUtils.stringEquals(name, "Serpent192", true))
            res = 28701;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28702), true) ||
                SBStrUtils.stringEquals(name, "Serpent256", true))
            res = 28702;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28704), true) ||
                SBStrUtils.stringEquals(name, "SEED", true))
            res = 28704;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28705), true) ||
                SBStrUtils.stringEquals(name, "Rabbit", true))
            res = 28705;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28706), true) ||
                SBStrUtils.stringEquals(name, "Generic", true))
            res = 28706;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28707), true) ||
                SBStrUtils.stringEquals(name, "GOST", true))
            res = 28707;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28708), true) ||
                SBStrUtils.stringEquals(name, "ChaCha20", true))
            res = 28708;
        else res = 32767;

        // As in digestIdFromName, an unmatched name is tried as OID text. Any exception is
        // swallowed and res keeps 32767.
        if (res == 32767) {
            try {
                res = SBConstants.getAlgorithmByOID(SBStrUtils.strToOID(name), false);
            } catch (Throwable ignored) {
            }
        }
        return res;
    }

    /**
     * Hash ids start at 28929. The SHA3 ids are not in size order: 28943 is SHA3_224, 28944
     * SHA3_384, 28945 SHA3_512 and 28946 SHA3_256. Any new mapping must follow the switch rather
     * than assume a sequence.
     */
    public static String hashAlgorithmNameFromId(int hashId) {
        switch (hashId) {
            case 28929:
                return "SHA1";
            case 28930:
                return "MD5";
            case 28931:
                return "MD2";
            case 28932:
                return "SHA256";
            case 28933:
                return "SHA384";
            case 28934:
                return "SHA512";
            case 28935:
                return "SHA224";
            case 28936:
                return "MD4";
            case 28937:
                return "RIPEMD160";
            case 28938:
                return "CRC32";
            case 28939:
                return "SSL3";
            case 28940:
                return "GOST1994";
            case 28941:
                return "WHIRLPOOL";
            case 28942:
                return "POLY1305";
            case 28943:
                return "SHA3_224";
            case 28944:
                return "SHA3_384";
            case 28945:
                return "SHA3_512";
            case 28946:
                return "SHA3_256";
            case 28947:
                return "BLAKE2S_128";
            case 28948:
                return "BLAKE2S_160";
            case 28949:
                return "BLAKE2S_224";
            case 28950:
                return "BLAKE2S_256";
            case 28951:
                return "BLAKE2B_160";
            case 28952:
                return "BLAKE2B_256";
            case 28953:
                return "BLAKE2B_384";
            case 28954:
                return "BLAKE2B_512";
            case 28955:
                return "SHAKE_128";
            case 28956:
                return "SHAKE_256";
            case 28957:
                return "SHAKE_128_LEN";
            case 28958:
                return "SHAKE_256_LEN";
            default:
                return "Unknown";
        }
    }

    /**
     * Same matching rules as the other name lookups. SHA3, BLAKE2 and SHAKE names also accept
     * hyphens in place of underscores, so "BLAKE2B-256" and "blake2b_256" both give 28952.
     * resolveMgfAlgorithm and applyRsaKeyParams use these hash-family ids.
     */
    public static int hashIdFromName(String name) {
        if (name == null || name.length() == 0) return 32767;

        if (SBStrUtils.stringEquals(name, Integer.toString(28929), true) ||
                SBStrUtils.stringEquals(name, "SHA1", true))
            return 28929;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28932), true) ||
                SBStrUtils.stringEquals(name, "SHA256", true))
            return 28932;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28933), true) ||
                SBStrUtils.stringEquals(name, "SHA384", true))
            return 28933;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28934), true) ||
                SBStrUtils.stringEquals(name, "SHA512", true))
            return 28934;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28935), true) ||
                SBStrUtils.stringEquals(name, "SHA224", true))
            return 28935;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28931), true) ||
                SBStrUtils.stringEquals(name, "MD2", true))
            return 28931;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28936), true) ||
                SBStrUtils.stringEquals(name, "MD4", true))
            return 28936;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28930), true) ||
                SBStrUtils.stringEquals(name, "MD5", true))
            return 28930;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28937), true) ||
                SBStrUtils.stringEquals(name, "RIPEMD160", true))
            return 28937;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28938), true) ||
                SBStrUtils.stringEquals(name, "CRC32", true))
            return 28938;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28939), true) ||
                SBStrUtils.stringEquals(name, "SSL3", true))
            return 28939;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28940), true) ||
                SBStrUtils.stringEquals(name, "GOST1994", true))
            return 28940;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28941), true) ||
                SBStrUtils.stringEquals(name, "WHIRLPOOL", true))
            return 28941;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28942), true) ||
                SBStrUtils.stringEquals(name, "POLY1305", true))
            return 28942;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28943), true) ||
                SBStrUtils.stringEquals(name, "SHA3_224", true) ||
                SBStrUtils.stringEquals(name, "SHA3-224", true))
            return 28943;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28946), true) ||
                SBStrUtils.stringEquals(name, "SHA3_256", true) ||
                SBStrUtils.stringEquals(name, "SHA3-256", true))
            return 28946;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28944), true) ||
                SBStrUtils.stringEquals(name, "SHA3_384", true) ||
                SBStrUtils.stringEquals(name, "SHA3-384", true))
            return 28944;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28945), true) ||
                SBStrUtils.stringEquals(name, "SHA3_512", true) ||
                SBStrUtils.stringEquals(name, "SHA3-512", true))
            return 28945;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28947), true) ||
                SBStrUtils.stringEquals(name, "BLAKE2S_128", true) ||
                SBStrUtils.stringEquals(name, "BLAKE2S-128", true))
            return 28947;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28948), true) ||
                SBStrUtils.stringEquals(name, "BLAKE2S_160", true) ||
                SBStrUtils.stringEquals(name, "BLAKE2S-160", true))
            return 28948;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28949), true) ||
                SBStrUtils.stringEquals(name, "BLAKE2S_224", true) ||
                SBStrUtils.stringEquals(name, "BLAKE2S-224", true))
            return 28949;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28950), true) ||
                SBStrUtils.stringEquals(name, "BLAKE2S_256", true) ||
                SBStrUtils.stringEquals(name, "BLAKE2S-256", true))
            return 28950;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28951), true) ||
                SBStrUtils.stringEquals(name, "BLAKE2B_160", true) ||
                SBStrUtils.stringEquals(name, "BLAKE2B-160", true))
            return 28951;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28952), true) ||
                SBStrUtils.stringEquals(name, "BLAKE2B_256", true) ||
                SBStrUtils.stringEquals(name, "BLAKE2B-256", true))
            return 28952;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28953), true) ||
                SBStrUtils.stringEquals(name, "BLAKE2B_384", true) ||
                SBStrUtils.stringEquals(name, "BLAKE2B-384", true))
            return 28953;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28954), true) ||
                SBStrUtils.stringEquals(name, "BLAKE2B_512", true) ||
                SBStrUtils.stringEquals(name, "BLAKE2B-512", true))
            return 28954;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28955), true) ||
                SBStrUtils.stringEquals(name, "SHAKE_128", true) ||
                SBStrUtils.stringEquals(name, "SHAKE-128", true))
            return 28955;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28956), true) ||
                SBStrUtils.stringEquals(name, "SHAKE_256", true) ||
                SBStrUtils.stringEquals(name, "SHAKE-256", true))
            return 28956;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28957), true) ||
                SBStrUtils.stringEquals(name, "SHAKE_128_LEN", true) ||
                SBStrUtils.stringEquals(name, "SHAKE-128-LEN", true))
            return 28957;
        else if (SBStrUtils.stringEquals(name, Integer.toString(28958), true) ||
                SBStrUtils.stringEquals(name, "SHAKE_256_LEN", true) ||
                SBStrUtils.stringEquals(name, "SHAKE-256-LEN", true))
            return 28958;
        else {
            // An unmatched name is parsed as OID text. Exceptions are swallowed, leaving 32767.
            int res = 32767;
            try {
                res = SBConstants.getAlgorithmByOID(SBStrUtils.strToOID(name), false);
            } catch (Throwable ignored) {
            }
            return res;
        }
    }

    // Plain MGF1 (513) is combined with the hash algorithm; numeric names are accepted only for 514..524.
    public static int resolveMgfAlgorithm(int hashType, String mgfName) {
        // Each branch overwrites res, so this initial 513 only matters as a starting value.
        // Example: hashType 28932 (SHA256) with mgfName "MGF1" gives 516. A hashType of 32767,
        // which is what callers pass when no MGFHashAlgorithm was given, hits the default and
        // stays 513.
        int res = 513;

        // "MGF1" or "513", ignoring case, selects the hash-combined variant. Every other string
        // goes to the numeric branch below.
        if (SBStrUtils.stringEquals(mgfName, Integer.toString(513), true) ||
                SBStrUtils.stringEquals(mgfName, "MGF1", true)) {
            switch (hashType) {
                case 28929:
                    res = 514;
                    break;
                case 28935:
                    res = 515;
                    break;
                case 28932:
                    res = 516;
                    break;
                case 28933:
                    res = 517;
                    break;
                case 28934:
                    res = 518;
                    break;
                case 28937:
                    res = 519;
                    break;
                case 28941:
                    res = 520;
                    break;
                case 28943:
                    res = 521;
                    break;
                case 28946:
                    res = 522;
                    break;
                case 28944:
                    res = 523;
                    break;
                case 28945:
                    res = 524;
                    break;
                default:
                    res = 513;
                    break;
            }
        } else {
            // The text is parsed as a long with -1 as the fallback and then cast to int. Only the
            // allow-list check below decides whether the value is used.
            res = (int) ValueUtils.parseLongOr(-1L, mgfName);

            // Only the combined values 514 through 524 survive. For example, "516" stays 516,
            // while "600", "abc" or the -1 fallback become 32767, which every caller treats as a
            // signal to leave the MGF setting unchanged.
            if (res != 514 &&
                    res != 515 &&
                    res != 516 &&
                    res != 517 &&
                    res != 518 &&
                    res != 519 &&
                    res != 520 &&
                    res != 521 &&
                    res != 522 &&
                    res != 523 &&
                    res != 524) {
                res = 32767;
            }
        }

        return res;
    }

    /**
     * Returns the trimmed value of the Scheme entry in a string like "Scheme = PSS ;SaltSize=20",
     * giving "PSS". If Scheme appears more than once, the last one wins. A null or empty input
     * returns "" without splitting.
     */
    public static String schemeFromParams(String schemeParams) {
        if (SBStrUtils.stringIsEmpty(schemeParams)) {
            return "";
        }

        String scheme = "";
        String[] schemeArr = SBStrUtils.stringSplit(schemeParams, ';', true);
        // A null split result is treated as zero entries, so the loop body never runs.
        int paramCount = (schemeArr != null) ? schemeArr.length : 0;
        for (int i = 0; i <= paramCount - 1; i++) {
            String[] nameArr = {""};
            String[] valueArr = {""};
            // Every piece must split into name and value at '='. A single malformed piece raises
            // error 1048578, even if a valid Scheme entry appears elsewhere in the string.
            if (!SBStrUtils.stringSplitPV(schemeArr[i], nameArr, valueArr, '=')) {
                ValueUtils.raiseError(1048578, "Invalid scheme params value");
                throw null; // raiseError always throws
            }
            if (SBStrUtils.stringEquals(ValueUtils.trimNullable(nameArr[0]), "Scheme", true)) {
                scheme = ValueUtils.trimNullable(valueArr[0]);
            }
        }
        return scheme;
    }

    /**
     * Mutates the RSA key material held by the certificate in place. A null certificate or one
     * with a non-RSA key returns without any change. Entry names and values are trimmed and
     * compared ignoring case.
     */
    public static void applyRsaKeyParams(TElX509Certificate certificate, String schemeParams, String hashAlg) {
        if (certificate == null || !(certificate.getKeyMaterial() instanceof TElRSAKeyMaterial)) {
            return;
        }

        TElPublicKeyMaterial keyMaterial = certificate.getKeyMaterial();
        if (!(keyMaterial instanceof TElRSAKeyMaterial)) {
            return;
        }
        TElRSAKeyMaterial rsaKey = (TElRSAKeyMaterial) keyMaterial;

        // Records whether an explicit SaltSize entry was seen, so that the digest-size default at
        // the end never overrides a salt size the caller chose.
        boolean saltSizeSet = false;
        if (!SBStrUtils.stringIsEmpty(schemeParams)) {
            String mgfName = null;
            // Stays 32767 unless MGFHashAlgorithm is present. In that case a "MGF1" MGF resolves
            // to plain 513 through the default branch of resolveMgfAlgorithm.
            int hashAlgorithm = 32767;
            String[] schemeArr = SBStrUtils.stringSplit(schemeParams, ';', true);

            int paramCount = (schemeArr != null) ? schemeArr.length : 0;
            int i = 0;
            for (i = 0; i <= paramCount - 1; i++) {
                String[] nameArr = {""};
                String[] valueArr = {""};
                if (!SBStrUtils.stringSplitPV(schemeArr[i], nameArr, valueArr, '=')) {
                    ValueUtils.raiseError(1048578, "Invalid scheme params value");
                    throw null; // raiseError always throws
                }
                // Trimming both halves lets " SaltSize = 20 " match and parse the same as
                // "SaltSize=20".
                nameArr[0] = ValueUtils.trimNullable(nameArr[0]);
                valueArr[0] = ValueUtils.trimNullable(valueArr[0]);
                if (SBStrUtils.stringEquals(nameArr[0], "SaltSize", true)) {
                    // A value that is not a number gives 0 through strToIntDef, yet it still
                    // counts as an explicit salt size, so the digest-size default below is
                    // skipped.
                    rsaKey.setSaltSize(SBStrUtils.strToIntDef(valueArr[0], 0));
                    saltSizeSet = true;
                } else if (SBStrUtils.stringEquals(nameArr[0], "StrLabel", true)) {
                    rsaKey.setStrLabel(valueArr[0]);
                } else if (SBStrUtils.stringEquals(nameArr[0], "TrailerField", true)) {
                    rsaKey.setTrailerField(SBStrUtils.strToIntDef(valueArr[0], 0));
                } else if (SBStrUtils.stringEquals(nameArr[0], "MGFAlgorithm", true)) {
                    mgfName = valueArr[0];
                } else if (SBStrUtils.stringEquals(nameArr[0], "MGFHashAlgorithm", true)) {
                    // MGFHashAlgorithm is resolved in the hash family (for example SHA256 gives
                    // 28932), which is the family the switch in resolveMgfAlgorithm expects.
                    hashAlgorithm = CryptoMappings.hashIdFromName(valueArr[0]);
                } else if (!SBStrUtils.stringEquals(nameArr[0], "Scheme", true) &&
                        !SBStrUtils.stringEquals(nameArr[0], "InputIsHash", true)) {
                    ValueUtils.raiseError(1048578, "Invalid scheme params value");
                    throw null; // raiseError always throws
                }
            }

            // The MGF is resolved after the loop, so the order of the MGFAlgorithm and
            // MGFHashAlgorithm entries does not matter. If no MGFAlgorithm entry was seen, mgfName
            // is still null when it is passed in. Only a result other than 32767 is stored on the
            // key.
            int mgfAlgorithm = resolveMgfAlgorithm(hashAlgorithm, mgfName);
            if (mgfAlgorithm != 32767) {
                rsaKey.setMGFAlgorithm(mgfAlgorithm);
            }
        }

        // Without an explicit salt size, plain MGF1 keys take the digest size as salt size
        if (!SBStrUtils.stringIsEmpty(hashAlg) && !saltSizeSet && rsaKey.getMGFAlgorithm() == 513 && rsaKey.getKeyFormat() != TSBRSAKeyFormat.rsaPSS) {
            // Example: hashAlg "SHA256" maps to hash id 28932, and the salt is set to that
            // digest's byte size. A hash name that fails to resolve gives 32767, and only a
            // positive size is applied. The condition also skips keys already in rsaPSS format,
            // along with any MGF other than plain 513.
            int hashSize = SBUtils.getDigestSizeBytes(CryptoMappings.hashIdFromName(hashAlg));
            if (hashSize > 0) {
                rsaKey.setSaltSize(hashSize);
            }
        }
    }

    /**
     * Produces a string in the same Name=Value format that applyRsaKeyParams parses. The leading
     * ';' lets it be appended directly to a scheme string. A null certificate or a non-RSA key
     * gives "".
     */
    public static String rsaParamsFromCertificate(TElX509Certificate certificate) {
        String result = "";
        if (certificate != null && certificate.getKeyMaterial() instanceof TElRSAKeyMaterial) {
            TElPublicKeyMaterial keyMaterial = certificate.getKeyMaterial();
            TElRSAKeyMaterial rsaKey = (TElRSAKeyMaterial) keyMaterial;
            int mgfAlgorithm;
            int trailerField;
            // Only PSS-format keys report their stored MGF and trailer field. Other RSA keys
            // always report MGF 513 and trailer 1 alongside their real salt size, giving for
            // example ";SaltSize=20;TrailerField=1;MGFAlgorithm=513".
            if (rsaKey.getKeyFormat() == TSBRSAKeyFormat.rsaPSS) {
                mgfAlgorithm = rsaKey.getMGFAlgorithm();
                trailerField = rsaKey.getTrailerField();
            } else {
                mgfAlgorithm = 513;
                trailerField = 1;
            }
            result = ";SaltSize=" + rsaKey.getSaltSize()
                    + ";TrailerField=" + trailerField
                    + ";MGFAlgorithm=" + mgfAlgorithm;
        }
        return result;
    }

    /**
     * Builds the same semicolon-prefixed string from the salt size, trailer field and MGF of a PSS
     * algorithm identifier. Any other identifier, including null, fails the instanceof test and
     * yields "".
     */
    public static String pssParamsFromAlgorithm(TElAlgorithmIdentifier identifier) {
        String result = "";
        if (identifier instanceof TElRSAPSSAlgorithmIdentifier) {
            TElRSAPSSAlgorithmIdentifier pssIdentifier = (TElRSAPSSAlgorithmIdentifier) identifier;
            result = ";SaltSize=" + pssIdentifier.getSaltSize()
                    + ";TrailerField=" + pssIdentifier.getTrailerField()
                    + ";MGFAlgorithm=" + pssIdentifier.getMGF();
        }
        return result;
    }

    /**
     * The PKCS#7 parameters only take PSS on or off from the scheme string: "Scheme=PSS" (ignoring
     * case) turns it on, and all other names are ignored. Names and values are not trimmed here,
     * so " Scheme=PSS" does not match. A malformed pair still raises.
     */
    public static void applySchemeParams(TElDCPKCS7SignParameters parameters, String schemeParams) {
        String[] schemeArr = SBStrUtils.stringSplit(schemeParams, ';', true);
        int paramCount = (schemeArr != null) ? schemeArr.length : 0;
        for (int i = 0; i <= paramCount - 1; i++) {
            String[] nameArr = {""};
            String[] valueArr = {""};
            if (!SBStrUtils.stringSplitPV(schemeArr[i], nameArr, valueArr, '=')) {
                ValueUtils.raiseError(1048578, "Invalid scheme params value");
                throw null; // raiseError always throws
            }
            if (SBStrUtils.stringEquals(nameArr[0], "Scheme", true) && SBStrUtils.stringEquals(valueArr[0], "PSS", true)) {
                parameters.setUsePSS(true);
            }
        }
    }

    /**
     * Applies every PSS-related entry to the X.509 sign parameters. Unknown names are ignored
     * rather than raising, unlike in applyRsaKeyParams. Entries are compared without trimming, and
     * non-numeric SaltSize or TrailerField values become 0.
     */
    public static void applySchemeParams(TElDCX509SignParameters parameters, String schemeParams) {
        String[] schemeArr = SBStrUtils.stringSplit(schemeParams, ';', true);
        int paramCount = (schemeArr != null) ? schemeArr.length : 0;
        String mgfName = "";
        int hashAlgorithm = 32767;
        for (int i = 0; i <= paramCount - 1; i++) {
            String[] nameArr = {""};
            String[] valueArr = {""};
            if (!SBStrUtils.stringSplitPV(schemeArr[i], nameArr, valueArr, '=')) {
                ValueUtils.raiseError(1048578, "Invalid scheme params value");
                throw null; // raiseError always throws
            }
            if (SBStrUtils.stringEquals(nameArr[0], "Scheme", true)) {
                if (SBStrUtils.stringEquals(valueArr[0], "PSS", true)) {
                    parameters.setUsePSS(true);
                    // Choosing PSS also fixes the PSS parameters, so the salt size, trailer field
                    // and MGF set by the other entries are the ones used.
                    parameters.setFixedPSSParams(true);
                }
            } else if (SBStrUtils.stringEquals(nameArr[0], "SaltSize", true)) {
                parameters.setSaltSize(SBStrUtils.strToIntDef(valueArr[0], 0));
            } else if (SBStrUtils.stringEquals(nameArr[0], "TrailerField", true)) {
                parameters.setTrailerField(SBStrUtils.strToIntDef(valueArr[0], 0));
            } else if (SBStrUtils.stringEquals(nameArr[0], "MGFAlgorithm", true)) {
                mgfName = valueArr[0];
            } else if (SBStrUtils.stringEquals(nameArr[0], "MGFHashAlgorithm", true)) {
                hashAlgorithm = CryptoMappings.hashIdFromName(valueArr[0]);
            }
        }

        // The MGF is only resolved when an MGFAlgorithm entry was given, so a string without one
        // leaves the parameters' MGF as it was. An invalid name resolves to 32767 and is skipped
        // the same way.
        if (!ValueUtils.isNullOrEmpty(mgfName)) {
            int mgfAlgorithm = resolveMgfAlgorithm(hashAlgorithm, mgfName);
            if (mgfAlgorithm != 32767) {
                parameters.setMGFAlgorithm(mgfAlgorithm);
            }
        }
    }

    /**
     * Decodes a remote-signing response and returns the signature as hex. settings.encoding and
     * settings.signMethod must match the values used when createSignRequest built the request. Any
     * other signMethod than 0 or 1 processes nothing and yields the hex of an empty or null
     * signature.
     */
    public static String processSignResponse(DCSignSettings settings, String response) {
        TElDCSignResponseProcessResult result = new TElDCSignResponseProcessResult();
        TSBInteger integerResult = new TSBInteger();
        TElDCAsyncState state = new TElDCAsyncState();
        TElByteArrayList dataList = new TElByteArrayList();
        TElByteArrayList extraDataList = new TElByteArrayList();
        TElMemoryStream stream = new TElMemoryStream();

        // The response text is written as UTF-8 into a memory stream. The stream is then rewound
        // to position 0, because loadFromStream reads from the current position and would
        // otherwise see nothing.
        SBStreams.streamWrite(stream, SBStrUtils.strToUTF8(response));
        SBStreams.streamSetPosition(stream, 0L);
        // An encoding code of 4 selects JSON; every other value selects XML.
        state.loadFromStream(stream, settings.encoding == 4 ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
        int signMethod = settings.signMethod;
        if (signMethod == 1) {
            SBDCDef.defaultDCRequestFactory().processPKCS7SignResponse(state, result, integerResult, dataList, extraDataList);
        } else if (signMethod == 0) {
            SBDCDef.defaultDCRequestFactory().processPKCS1SignResponse(state, result, integerResult, dataList, extraDataList);
        }
        // A null Signature is passed with length 0, so the hex conversion is asked for no bytes.
        byte[] signature = result.Signature;
        return ValueUtils.toHex(signature, signature != null ? signature.length : 0);
    }

    /**
     * Builds a signing request for the hex-encoded hash and returns it as text in the encoding
     * chosen by settings.encoding. signMethod 1 builds a PKCS#7 request and 0 a PKCS#1 request;
     * any other value raises before anything is built. The scheme string is applied through the
     * matching applySchemeParams overload.
     */
    public static String createSignRequest(DCSignSettings settings, String schemeParams, String hashHex) {
        TSBString requestString = new TSBString();
        // hashHex is decoded to raw bytes up front. The same settings.hashAlgorithm is passed both
        // to the security parameters and to the request factory, so it must describe this hash.
        byte[] hash = ValueUtils.hexToBytes(hashHex);
        TSBDCAsyncSignMethod asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS1;
        if (settings.signMethod == 1) {
            asyncSignMethod = TSBDCAsyncSignMethod.asmPKCS7;
        } else if (settings.signMethod != 0) {
            ValueUtils.raiseError(1048578, "Unsupported async sign method");
            throw null; // raiseError always throws
        }

        TElDCClientPSKRequestSignatureHandler handler = new TElDCClientPSKRequestSignatureHandler();
        TElDCParameters parameters = new TElDCParameters();
        // Requests are authenticated with a pre-shared key id and secret, and
        // UseAuthenticatedRequests is switched on further down so that the handler is actually
        // applied.
        handler.setKeyID(settings.keyId);
        handler.setKeySecret(settings.keySecret);
        String cpsValue = settings.cpsValue;
        // The "neocps" parameter is added only when cpsValue is non-empty, so a null or empty
        // value sends no such entry.
        if (cpsValue != null && cpsValue.length() > 0) {
            parameters.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(settings.cpsValue), (byte) 0);
        }
        parameters.setAsyncSignMethod(asyncSignMethod);
        // The full certificate chain is requested along with the signature.
        parameters.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
        parameters.getSecurityParameters().setSignatureHandler(handler);
        parameters.getSecurityParameters().setUseAuthenticatedRequests(true);
        parameters.getSecurityParameters().setHashAlgorithm(settings.hashAlgorithm);
        parameters.setPublicKeyAlgorithm(settings.publicKeyAlgorithm);

        // Always replaced below, because the check at the top has already rejected every
        // signMethod except 0 and 1.
        TElDCAsyncState state = null;
        int signMethod = settings.signMethod;
        if (signMethod == 1) {
            TElDCPKCS7SignParameters signParameters = new TElDCPKCS7SignParameters();
            // PKCS#7 requests take only the PSS switch from the scheme string, through the PKCS7
            // overload.
            applySchemeParams(signParameters, schemeParams);
            state = SBDCDef.defaultDCRequestFactory()
                    .createPKCS7SignRequest("MainOperation", hash, settings.hashAlgorithm, signParameters,
                            SBUtils.emptyArray(), parameters, requestString);
        } else if (signMethod == 0) {
            TElDCX509SignParameters signParameters = new TElDCX509SignParameters();
            // PKCS#1 requests take salt size, trailer field and MGF as well, through the X509
            // overload.
            applySchemeParams(signParameters, schemeParams);
            state = SBDCDef.defaultDCRequestFactory()
                    .createPKCS1SignRequest("MainOperation", hash, settings.hashAlgorithm, signParameters, false,
                            SBUtils.emptyArray(), parameters, requestString);
        }

        TElMemoryStream stream = new TElMemoryStream();
        // The same encoding test as in processSignResponse (4 means JSON, otherwise XML), so a
        // request and its response stay in one format.
        state.saveToStream(stream, settings.encoding == 4 ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
        return SBStrUtils.utf8ToStr(SBStreams.streamReadAll(stream));
    }

    /**
     * Maps timestamp types to integer codes 3 through 9. Each test is an identity comparison, so
     * their order does not matter; any unlisted type or null returns 0.
     */
    public static int timestampTypeToCode(TSBCMSTimestampType tsType) {
        if (tsType == TSBCMSTimestampType.cvtGeneric) return 3;
        if (tsType == TSBCMSTimestampType.cvtESC) return 4;
        if (tsType == TSBCMSTimestampType.cvtCertsAndCRLs) return 6;
        if (tsType == TSBCMSTimestampType.cvtArchive) return 7;
        if (tsType == TSBCMSTimestampType.cvtArchive2) return 8;
        if (tsType == TSBCMSTimestampType.cvtArchive3) return 9;
        if (tsType == TSBCMSTimestampType.cvtContent) return 5;
        return 0;
    }

    /**
     * cvInvalid and cvStorageError both map to 2. cvChainUnvalidated maps to 3, and so does any
     * other value, including null.
     */
    public static int validityToCode(TSBCertificateValidity validity) {
        if (validity == TSBCertificateValidity.cvOk)
            return 0;
        else if (validity == TSBCertificateValidity.cvSelfSigned)
            return 1;
        else if (validity == TSBCertificateValidity.cvChainUnvalidated)
            return 3;
        else if (validity == TSBCertificateValidity.cvInvalid || validity == TSBCertificateValidity.cvStorageError)
            return 2;
        else return 3;
    }

    /**
     * Not an exact inverse of validityToCode: cvStorageError goes to 2 and comes back as
     * cvInvalid, and any code outside 0 to 3 also becomes cvInvalid.
     */
    public static TSBCertificateValidity validityFromCode(int code) {
        switch (code) {
            case 0:
                return TSBCertificateValidity.cvOk;
            case 1:
                return TSBCertificateValidity.cvSelfSigned;
            case 2:
                return TSBCertificateValidity.cvInvalid;
            case 3:
                return TSBCertificateValidity.cvChainUnvalidated;
            default:
                return TSBCertificateValidity.cvInvalid;
        }
    }

    /**
     * Passes codes 1 through 4 through unchanged. Any other code raises a not-supported error
     * instead of returning a value.
     */
    public static int encodingFormatCode(int code) {
        switch (code) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            default:
                ValueUtils.raiseNotSupported("Format not supported by X.509 certificates");
                throw null; // raiseNotSupported always throws
        }
    }

    /**
     * Powers of two from 1 to 64 pass through unchanged, while 128, 256 and 512 are each doubled.
     * For example, 128 gives 256. Every other input, including 0 and combined bits such as 3,
     * gives 1.
     */
    public static int toBitCode(int code) {
        switch (code) {
            case 1:
            case 2:
            case 4:
            case 8:
            case 16:
            case 32:
            case 64:
                return code;
            case 128:
                return 256;
            case 256:
                return 512;
            case 512:
                return 1024;
            default:
                return 1;
        }
    }

    /**
     * True only when every bit of flag is set in flags. For example, flag 0x6 with flags 0x4 gives
     * false, and a flag of 0 is always true.
     */
    public static boolean hasFlag(int flag, int flags) {
        return (flags & flag) == flag;
    }

    // Bits 0..14 are kept, bit 15 moves to bit 19
    public static int normalizeFlags(int flags) {
        // Bits above bit 15 are dropped. Example: 0x8001 becomes 0x80001, and 0x10001 becomes 0x1.
        int result = 0;
        if ((flags & 0x1) != 0) result |= 0x1;
        if ((flags & 0x2) != 0) result |= 0x2;
        if ((flags & 0x4) != 0) result |= 0x4;
        if ((flags & 0x8) != 0) result |= 0x8;
        if ((flags & 0x10) != 0) result |= 0x10;
        if ((flags & 0x20) != 0) result |= 0x20;
        if ((flags & 0x40) != 0) result |= 0x40;
        if ((flags & 0x80) != 0) result |= 0x80;
        if ((flags & 0x100) != 0) result |= 0x100;
        if ((flags & 0x200) != 0) result |= 0x200;
        if ((flags & 0x400) != 0) result |= 0x400;
        if ((flags & 0x800) != 0) result |= 0x800;
        if ((flags & 0x1000) != 0) result |= 0x1000;
        if ((flags & 0x2000) != 0) result |= 0x2000;
        if ((flags & 0x4000) != 0) result |= 0x4000;
        if ((flags & 0x8000) != 0) result |= 0x80000;
        return result;
    }

    /**
     * Passes codes 1 through 5 through unchanged and maps everything else to 0, rather than
     * raising as encodingFormatCode does.
     */
    public static int encodingCode(int code) {
        switch (code) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Code 1 has no case of its own and, like any unknown code, becomes pkvrFailure. A round trip
     * therefore turns 1 into 4, since verificationResultToCode maps pkvrFailure to 4.
     */
    public static TSBPublicKeyVerificationResult verificationResultFromCode(int code) {
        switch (code) {
            case 0:
                return TSBPublicKeyVerificationResult.pkvrSuccess;
            case 2:
                return TSBPublicKeyVerificationResult.pkvrInvalidSignature;
            case 3:
                return TSBPublicKeyVerificationResult.pkvrKeyNotFound;
            case 4:
                return TSBPublicKeyVerificationResult.pkvrFailure;
            default:
                return TSBPublicKeyVerificationResult.pkvrFailure;
        }
    }

    /**
     * Results outside the four listed ones, including null, map to 1.
     */
    public static int verificationResultToCode(TSBPublicKeyVerificationResult result) {
        if (result == TSBPublicKeyVerificationResult.pkvrSuccess)
            return 0;
        else if (result == TSBPublicKeyVerificationResult.pkvrInvalidSignature)
            return 2;
        else if (result == TSBPublicKeyVerificationResult.pkvrKeyNotFound)
            return 3;
        else if (result == TSBPublicKeyVerificationResult.pkvrFailure)
            return 4;
        else return 1;
    }

    /**
     * Each storage is optional; a null storage simply adds nothing. Settings are applied to the
     * caller's validator in place, so values it already holds remain unless they are set below.
     */
    public static void configureValidator(TElX509CertificateValidator validator,
            int revocationMode,
            boolean offlineMode,
            boolean ignoreChainErrors,
            int revocationGracePeriod,
            boolean useSystemStorages,
            boolean ignoreSystemTrust,
            boolean useMicrosoftCTL,
            TElMemoryCertStorage trustedCerts,
            TElMemoryCertStorage knownCerts,
            TElMemoryCRLStorage crls,
            TElOCSPResponseStorage ocsps,
            TElMemoryCertStorage blockedCerts) {

        if (trustedCerts != null) {
            validator.addTrustedCertificates(trustedCerts);
        }
        if (knownCerts != null) {
            validator.addKnownCertificates(knownCerts);
        }
        if (blockedCerts != null) {
            validator.addBlockedCertificates(blockedCerts);
        }
        if (crls != null) {
            validator.addKnownCRLs(crls);
        }
        if (ocsps != null) {
            // OCSP responses are copied into the validator one at a time, from index 0 to count-1.
            // An empty storage adds none.
            int count = ocsps.getCount();
            for (int i = 0; i <= count - 1; i++) {
                validator.addKnownOCSPResponses(ocsps.getResponse(i));
            }
        }

        validator.setOfflineMode(offlineMode);
        validator.setRevocationMomentGracePeriod(revocationGracePeriod);

        // Revocation modes: 0 turns all checks off; 2 makes CRL mandatory; 3 makes OCSP mandatory;
        // 4 makes both mandatory. Modes 5, 6 and 7 enable CRL, OCSP, or both, respectively, and
        // require some revocation check without making either source individually mandatory.
        switch (revocationMode) {
            case 0:
                validator.setCheckCRL(false);
                validator.setCheckOCSP(false);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(false);
                break;
            case 2:
                validator.setCheckCRL(true);
                validator.setCheckOCSP(false);
                validator.setMandatoryCRLCheck(true);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferCRL);
                break;
            case 3:
                validator.setCheckCRL(false);
                validator.setCheckOCSP(true);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(true);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferOCSP);
                break;
            case 4:
                validator.setCheckCRL(true);
                validator.setCheckOCSP(true);
                validator.setMandatoryCRLCheck(true);
                validator.setMandatoryOCSPCheck(true);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpCheckBoth);
                break;
            case 5:
                validator.setCheckCRL(true);
                validator.setCheckOCSP(false);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferCRL);
                break;
            case 6:
                validator.setCheckCRL(false);
                validator.setCheckOCSP(true);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferOCSP);
                break;
            case 7:
                validator.setCheckCRL(true);
                validator.setCheckOCSP(true);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferCRL);
                break;
            // Covers 1 and every value not listed above. It enables both sources, prefers OCSP,
            // and requires a revocation check without making either source individually mandatory.
            default:
                validator.setCheckCRL(true);
                validator.setCheckOCSP(true);
                validator.setMandatoryCRLCheck(false);
                validator.setMandatoryOCSPCheck(false);
                validator.setMandatoryRevocationCheck(true);
                validator.setRevocationCheckPreference(TSBX509RevocationCheckPreference.rcpPreferOCSP);
                break;
        }

        // Only relaxes the validator. A false value leaves these flags as the validator already
        // had them rather than resetting them.
        if (ignoreChainErrors) {
            validator.setIgnoreCAKeyUsage(true);
            validator.setIgnoreRevocationKeyUsage(true);
            validator.setIgnoreSSLKeyUsage(true);
            validator.setIgnoreBadOCSPChains(true);
            validator.setIgnoreCRLIssuerKeyID(true);
            validator.setIgnoreCertIssuerKeyID(true);
            validator.setIgnoreCABasicConstraints(true);
            validator.setIgnoreCANameConstraints(true);
            validator.setValidateInvalidCertificates(true);
            validator.setWeakAlgorithmHandlingMode(TSBWeakAlgorithmHandlingMode.wahIgnore);
        }

        validator.setUseSystemStorages(useSystemStorages);
        validator.setIgnoreSystemTrust(ignoreSystemTrust);
        validator.setUseMicrosoftCTL(useMicrosoftCTL);
    }

    /**
     * A null certificate returns "". Otherwise the buffer produced by saveToBuffer is returned as
     * hex text, and a null buffer becomes the hex of zero bytes.
     */
    public static String certificateToEncodedString(TElX509Certificate certificate) {
        if (certificate == null) {
            return "";
        }

        byte[] data = certificate.saveToBuffer("", 1);
        String hexData = ValueUtils.toHex(data, data != null ? data.length : 0);
        return hexData;
    }

    /**
     * Returns the subject distinguished name as a DN string, or "" when the certificate is null.
     */
    public static String subjectDisplayName(TElX509Certificate certificate) {
        if (certificate == null) {
            return "";
        }

        TElRelativeDistinguishedName subjectRdn = certificate.getSubjectRDN();
        return subjectRdn.saveToDNString();
    }

    /**
     * Classifies the text by trying each form in order, and the first match wins. "://" found
     * after index 0 gives a URI. An '@' after index 0 gives an RFC 822 name. An IP address comes
     * next. After that, text that decodes as punycode becomes a DNS name. Otherwise it becomes a
     * directory name if it parses as a DN, and an other-name built from hex bytes if it does not.
     */
    public static void setGeneralNameFromString(TElGeneralName generalName, String value) {
        // Requiring index 1 or more means a value that starts with "://" or '@' skips that form.
        // Because this test runs first, text containing both "://" and '@' becomes a URI.
        if (SBStrUtils.stringIndexOf(value, "://") >= 1) {
            generalName.setNameType(TSBGeneralName.gnUniformResourceIdentifier);
            generalName.setUniformResourceIdentifier(value);
        } else if (SBStrUtils.stringIndexOf(value, '@') >= 1) {
            generalName.setNameType(TSBGeneralName.gnRFC822Name);
            generalName.setRFC822Name(value);
        } else if (SBPunycode.isIPAddress(value)) {
            generalName.setNameType(TSBGeneralName.gnIPAddress);
            generalName.setIpAddress(value);
        } else {
            try {
                // The decoded result is discarded; the call only tests whether decoding throws. A
                // successful decode falls through to the DNS branch after the try block.
                SBPunycode.punycodeDecode(value);
            } catch (Throwable ex) {
                // The DN is parsed straight into the general name's own directory-name object. The
                // name type is only switched once parsing reports success.
                if (generalName.getDirectoryName().loadFromDNString(value, true)) {
                    generalName.setNameType(TSBGeneralName.gnDirectoryName);
                } else {
                    generalName.setNameType(TSBGeneralName.gnOtherName);
                    generalName.getOtherName().setValue(ValueUtils.hexToBytes(value));
                }
                // Returning here keeps the DNS assignment below from overwriting the
                // directory-name or other-name choice.
                return;
            }
            generalName.setNameType(TSBGeneralName.gnDNSName);
            generalName.setDNSName(value);
        }
    }

    /**
     * Picks the first non-empty value among common name, then email, then name, and decodes it as
     * UTF-8. If all three are missing or empty, it falls back to the full DN string.
     */
    public static String rdnDisplayName(TElRelativeDistinguishedName rdn) {
        byte[] value = rdn.getFirstValueByOID(SBConstants.SB_CERT_OID_COMMON_NAME.Data);
        if (value == null || value.length == 0) {
            value = rdn.getFirstValueByOID(SBConstants.SB_CERT_OID_EMAIL.Data);
        }

        if (value == null || value.length == 0) {
            value = rdn.getFirstValueByOID(SBConstants.SB_CERT_OID_NAME.Data);
        }

        if (value == null || value.length <= 0) {
            return rdn.saveToDNString();
        }
        return SBStrUtils.utf8ToStr(value);
    }

    /**
     * Returns null both when the type is null and when the type is not handled below. An explicit
     * gnUnknown type returns "", which lets a caller tell the two apart.
     */
    public static String generalNameToString(TElGeneralName generalName) {
        TSBGeneralName nameType = generalName.getNameType();
        if (nameType == null) {
            return null;
        }
        if (nameType == TSBGeneralName.gnRFC822Name) {
            return generalName.getRFC822Name();
        }
        if (nameType == TSBGeneralName.gnDNSName) {
            return generalName.getDNSName();
        }
        if (nameType == TSBGeneralName.gnDirectoryName) {
            return generalName.getDirectoryName().saveToDNString();
        }
        if (nameType == TSBGeneralName.gnEdiPartyName) {
            String nameAssigner = generalName.getEdiPartyName().getNameAssigner();
            String partyName = generalName.getEdiPartyName().getPartyName();
            // The assigner and party name are joined with ';', with a null part written as empty.
            // For example, a missing assigner and party "X" gives ";X".
            return (nameAssigner != null ? nameAssigner : "") + ";" + (partyName != null ? partyName : "");
        }
        if (nameType == TSBGeneralName.gnUniformResourceIdentifier) {
            return generalName.getUniformResourceIdentifier();
        }
        if (nameType == TSBGeneralName.gnIPAddress) {
            return generalName.getIpAddress();
        }
        if (nameType == TSBGeneralName.gnRegisteredID) {
            return SBStrUtils.oidToStr(generalName.getRegisteredID());
        }
        if (nameType == TSBGeneralName.gnOtherName) {
            return SBBufferUtils.binaryToString(generalName.getOtherName().getValue());
        }
        if (nameType == TSBGeneralName.gnPermanentIdentifier) {
            // The identifier bytes and the assigner OID text are joined with ';' in that order,
            // with a null part written as empty.
            String identifier = SBBufferUtils.binaryToString(generalName.getPermanentIdentifier().getPermanentIdentifier());
            String assigner = SBStrUtils.oidToStr(generalName.getPermanentIdentifier().getAssigner());
            return (identifier != null ? identifier : "") + ";" + (assigner != null ? assigner : "");
        }
        if (nameType == TSBGeneralName.gnUnknown) {
            return "";
        }
        return null;
    }

}
