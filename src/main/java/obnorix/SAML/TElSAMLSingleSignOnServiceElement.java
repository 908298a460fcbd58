package obnorix.SAML;

/**
 * <p>SAML Single Sign-On Service element.</p>
 */
public class TElSAMLSingleSignOnServiceElement extends TElSAMLEndpointType
{

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     *  <p>Creates a SAML SSO service element.</p>
     */
    public TElSAMLSingleSignOnServiceElement()
    {
        super();

        // Only this element name sets it apart; everything else is inherited from
        // TElSAMLEndpointType.
        FElementName = "SingleSignOnService";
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
