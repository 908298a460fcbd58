/*
 * An endpoint element that differs from its base type only by taking the element name
 * AuthnQueryService at construction.
 */
package obnorix.SAML;

public class TElSAMLAuthnQueryServiceElement
	extends TElSAMLEndpointType
{
	static 
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
	{
	}

	public TElSAMLAuthnQueryServiceElement()
	{
		super();
		FElementName = "AuthnQueryService";
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

}
