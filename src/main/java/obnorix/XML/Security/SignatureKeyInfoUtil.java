/*
 * Returns one key info item of a verifier's signature by its index.
 */
package obnorix.XML.Security;

public abstract class SignatureKeyInfoUtil {
    public static TElXMLKeyInfoItem getKeyInfoItem(TElXMLVerifier verifier, int index) {
        return verifier.getSignature().getKeyInfo().getItem(index);
    }
}
