/*
 * Defines the endpoint element named AssertionIDRequestService; apart from setting that name, its
 * behaviour comes from TElSAMLEndpointType.
 */
package obnorix.SAML;

public class TElSAMLAssertionIDRequestServiceElement extends TElSAMLEndpointType 
{
	
	public TElSAMLAssertionIDRequestServiceElement()
    {
		FElementName = "AssertionIDRequestService";
    }
	
	@Override
	public void Destroy() 
	{
		super.Destroy();
	}


	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

}
