/*
 * Serves as the common base type for SAML identifier elements, with a factory that picks a
 * subclass from an element's local name.
 */
package obnorix.SAML;

public class TElSAMLID extends TElSAMLElement {
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElSAMLID() {
        super();
    }

    /**
     * Matching is exact and case-sensitive. The classType argument plays no part, and any name
     * other than the three listed returns null.
     */
    public static TElSAMLID createByName(final Class classType, final String lookup) {
        TElSAMLID result = null;
        if (lookup.equals("BaseID"))
            result = new TElSAMLBaseIDElement();

        else if (lookup.equals("NameID"))
            result = new TElSAMLNameIDElement();

        else if (lookup.equals("EncryptedID"))
            result = new TElSAMLEncryptedIDElement();

        else
            result = null;
        return result;
    }

    public boolean compareTo(final TElSAMLID e) {
        throw new EElSAMLError("Not implemented");
    }

}
