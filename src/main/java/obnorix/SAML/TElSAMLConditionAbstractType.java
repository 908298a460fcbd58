/*
 * Subclass of TElSAMLElement that adds only an empty static initialisation helper.
 */
package obnorix.SAML;

public class TElSAMLConditionAbstractType extends TElSAMLElement {
    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
