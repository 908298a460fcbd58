package obnorix.SAML;

/**
 * <p>SAML SingleLogoutService endpoint element.</p>
 */
public class TElSAMLSingleLogoutServiceElement extends TElSAMLEndpointType
{

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * <p>Creates a SAML Single Logout service element.</p>
     */
    public TElSAMLSingleLogoutServiceElement()
    {
        super();

        // Only this element name sets it apart; everything else is inherited from
        // TElSAMLEndpointType.
        FElementName = "SingleLogoutService";
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

}
