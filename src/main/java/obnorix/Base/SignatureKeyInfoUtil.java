package obnorix.Base;

import obnorix.XML.Security.TElXMLKeyInfoItem;
import obnorix.XML.Security.TElXMLVerifier;

public abstract class SignatureKeyInfoUtil {
    /**
     * Index bounds are left to getItem on the signature's KeyInfo.
     */
    public static TElXMLKeyInfoItem getKeyInfoItem(TElXMLVerifier verifier, int index) {
        return verifier.getSignature().getKeyInfo().getItem(index);
    }
}
