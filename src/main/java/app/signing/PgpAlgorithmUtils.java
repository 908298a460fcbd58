/*
 * Converts between text names and integer codes for PGP public-key, hash and symmetric algorithms,
 * for protection levels and for elliptic curves. Each kind has a name-to-code method and a
 * code-to-name static method. For all but the hash pair the two hold matching tables, so a known
 * name round-trips. The hash pair instead chains SBPGPUtils and CryptoMappings, and it turns any
 * failure into a fallback. Unknown input yields -1, 0, "Unknown" or ptNone, depending on the
 * method.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.PGP.SBPGPUtils;
import obnorix.PGP.TSBPGPProtectionType;

public abstract class PgpAlgorithmUtils
{
    /**
     * Maps a public-key algorithm name to its PGP code by trying each known name in turn; for
     * example "ECDSA" gives 19 and "X448" gives 26, and any unmatched name returns -1.
     */
    public static int publicKeyAlgToId(String alg)
    {
        int result;
        if (SBStrUtils.stringEquals(alg, "RSA", true)) {
            result = 1;
        }
        else if (SBStrUtils.stringEquals(alg, "RSA-encrypt", true)) {
            result = 2;
        }
        else if (SBStrUtils.stringEquals(alg, "RSA-sign", true)) {
            result = 3;
        }
        else if (SBStrUtils.stringEquals(alg, "DSA", true)) {
            result = 17;
        }
        else if (SBStrUtils.stringEquals(alg, "Elgamal", true)) {
            result = 20;
        }
        else if (SBStrUtils.stringEquals(alg, "Elgamal-encrypt", true)) {
            result = 16;
        }
        else if (SBStrUtils.stringEquals(alg, "ECDH", true)) {
            result = 18;
        }
        else if (SBStrUtils.stringEquals(alg, "ECDSA", true)) {
            result = 19;
        }
        else if (SBStrUtils.stringEquals(alg, "EDDSA", true)) {
            result = 22;
        }
        else if (SBStrUtils.stringEquals(alg, "ED25519", true)) {
            result = 27;
        }
        else if (SBStrUtils.stringEquals(alg, "ED448", true)) {
            result = 28;
        }
        else if (SBStrUtils.stringEquals(alg, "X25519", true)) {
            result = 25;
        }
        else if (SBStrUtils.stringEquals(alg, "X448", true)) {
            result = 26;
        }
        else {
            result = -1;
        }
        return result;
    }

    /**
     * Inverse of publicKeyAlgToId over the same thirteen codes, so a name that maps to a code maps
     * back to it; for example 27 gives "ED25519", and any other code, including -1, gives
     * "Unknown".
     */
    public static String publicKeyAlgToName(int alg)
    {
        String result;
        switch (alg)
        {
            case 1:
                result = "RSA";
                break;
            case 2:
                result = "RSA-encrypt";
                break;
            case 3:
                result = "RSA-sign";
                break;
            case 17:
                result = "DSA";
                break;
            case 20:
                result = "Elgamal";
                break;
            case 16:
                result = "Elgamal-encrypt";
                break;
            case 18:
                result = "ECDH";
                break;
            case 19:
                result = "ECDSA";
                break;
            case 22:
                result = "EDDSA";
                break;
            case 25:
                result = "X25519";
                break;
            case 26:
                result = "X448";
                break;
            case 27:
                result = "ED25519";
                break;
            case 28:
                result = "ED448";
                break;
            default:
                result = "Unknown";
                break;
        }
        return result;
    }

    /**
     * Code 0 is reserved for "Auto" and never reaches the library. Other codes are translated from
     * PGP numbering to the library's hash ID and then to a name. The catch takes any Throwable, so
     * every kind of error, not only an unmapped ID, ends as "Unknown".
     */
    public static String hashAlgToName(int alg)
    {
        String result = "Unknown";
        if (alg == 0)
            result = "Auto";
        else
            try {
                result = CryptoMappings.hashNameFromId(SBPGPUtils.translateMDAlgorithmFromPGP(alg));
            } catch (Throwable e) {
                // unmapped algorithm: keep "Unknown"
            }
        return result;
    }

    /**
     * Mirror of hashAlgToName: "Auto" or the empty string give 0. The alg != null check keeps the
     * empty-string test from dereferencing null, so a null name goes on to the library lookup. Any
     * Throwable there leaves -1, so -1 means unmapped while 0 means automatic.
     */
    public static int hashAlgToId(String alg)
    {
        int result = -1;
        if (SBStrUtils.stringEquals(alg, "Auto", true) || (alg != null && alg.equals("")))
            result = 0;
        else
            try
            {
                result = SBPGPUtils.translateMDAlgorithmToPGP(CryptoMappings.hashIdFromName(alg));
            } catch (Throwable e) {
                // unmapped algorithm: keep -1
            }
        return result;
    }

    /**
     * Nine names map to codes 0 to 4 and 7 to 10, and codes 5 and 6 have no name here. "Plaintext"
     * yields 0, a valid code, so an unknown name must be detected by -1, not by 0.
     */
    public static int symAlgToId(String alg)
    {
        int result;
        if (SBStrUtils.stringEquals(alg, "Plaintext", true))
            result = 0;
        else if (SBStrUtils.stringEquals(alg, "Idea", true))
            result = 1;
        else if (SBStrUtils.stringEquals(alg, "3DES", true))
            result = 2;
        else if (SBStrUtils.stringEquals(alg, "CAST5", true))
            result = 3;
        else if (SBStrUtils.stringEquals(alg, "Blowfish", true))
            result = 4;
        else if (SBStrUtils.stringEquals(alg, "AES128", true))
            result = 7;
        else if (SBStrUtils.stringEquals(alg, "AES192", true))
            result = 8;
        else if (SBStrUtils.stringEquals(alg, "AES256", true))
            result = 9;
        else if (SBStrUtils.stringEquals(alg, "Twofish256", true))
            result = 10;
        else
            result = -1;
        return result;
    }

    /**
     * Reverse table for the same nine codes; 5, 6 and any other unlisted code return "Unknown".
     * For example, "AES192" goes to 8 and comes back as "AES192".
     */
    public static String symAlgToName(int alg)
    {
        String result;
        switch (alg)
        {
        case 0:
            result = "Plaintext";
            break;
        case 1:
            result = "Idea";
            break;
        case 2:
            result = "3DES";
            break;
        case 3:
            result = "CAST5";
            break;
        case 4:
            result = "Blowfish";
            break;
        case 7:
            result = "AES128";
            break;
        case 8:
            result = "AES192";
            break;
        case 9:
            result = "AES256";
            break;
        case 10:
            result = "Twofish256";
            break;
        default:
            result = "Unknown";
            break;
        }

        return result;
    }

    /**
     * Levels 0 to 3 map to ptNone, ptLow, ptNormal and ptHigh; an out-of-range level such as -1 or
     * 4 becomes ptNone rather than being rejected.
     */
    public static TSBPGPProtectionType levelToProtection(int level)
    {
        TSBPGPProtectionType result;
        switch (level)
        {
            case 3:
                result = TSBPGPProtectionType.ptHigh;
                break;
            case 2:
                result = TSBPGPProtectionType.ptNormal;
                break;
            case 1:
                result = TSBPGPProtectionType.ptLow;
                break;
            case 0:
                result = TSBPGPProtectionType.ptNone;
                break;
            default:
                result = TSBPGPProtectionType.ptNone;
                break;
        }

        return result;
    }

    /**
     * Reverse of levelToProtection; null and any unmatched value map to 0, so levelToProtection(9)
     * followed by this method yields 0, not 9.
     */
    public static int protectionToLevel(TSBPGPProtectionType strength)
    {
        int result;
        if ((strength == null) || (strength == TSBPGPProtectionType.ptNone))
            result = 0;
        else if (strength == TSBPGPProtectionType.ptLow)
            result = 1;
        else if (strength == TSBPGPProtectionType.ptNormal)
            result = 2;
        else if (strength == TSBPGPProtectionType.ptHigh)
            result = 3;
        else
            result = 0;
        return result;
    }

    /**
     * Curve codes run from 1 to 7; 0 and any other code return "Unknown".
     */
    public static String curveIdToName(int curveId)
    {
        String result;
        switch (curveId)
        {
            case 1:
                result = "P256";
                break;
            case 2:
                result = "P384";
                break;
            case 3:
                result = "P521";
                break;
            case 4:
                result = "ED25519";
                break;
            case 5:
                result = "CURVE25519";
                break;
            case 6:
                result = "BRAINPOOLP256";
                break;
            case 7:
                result = "BRAINPOOLP512";
                break;

            default:
                result = "Unknown";
                break;

        }
        return result;
    }

    /**
     * Unlike the algorithm lookups, an unknown curve returns 0, not -1. "BRAINPOOL256" and
     * "BRAINPOOL512" are accepted as aliases for codes 6 and 7, but curveIdToName returns the P
     * form, so "BRAINPOOL256" goes to 6 and comes back as "BRAINPOOLP256".
     */
    public static int curveToId(String curve)
    {
        int result;
        if (SBStrUtils.stringEquals(curve, "P256", true))
            result = 1;
        else if (SBStrUtils.stringEquals(curve, "P384", true))
            result = 2;
        else if (SBStrUtils.stringEquals(curve, "P521", true))
            result = 3;
        else if (SBStrUtils.stringEquals(curve, "ED25519", true))
            result = 4;
        else if (SBStrUtils.stringEquals(curve, "CURVE25519", true))
            result = 5;
        else if (SBStrUtils.stringEquals(curve, "BRAINPOOLP256", true) ||
                 SBStrUtils.stringEquals(curve, "BRAINPOOL256", true))
            result = 6;
        else if (SBStrUtils.stringEquals(curve, "BRAINPOOLP512", true) ||
                 SBStrUtils.stringEquals(curve, "BRAINPOOL512", true))
            result = 7;
        else
            result =  0;
        return result;
    }
}
