package obnorix.SAML;

/**
 * <p>Base type for SAML statement elements.</p>
 */
public class TElSAMLStatementAbstractType extends TElSAMLElement
{

    /**
     * Adds no members of its own and serves as a common base type for statement elements.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
