/*
 * Models the ManageNameIDService metadata endpoint; the endpoint base supplies its content, and
 * this class names the element.
 */
package obnorix.SAML;

public class TElSAMLManageNameIDServiceElement extends TElSAMLEndpointType 
{
	
	static 
	{
		 fpc_init_typed_consts_helper();
	}
	
	public TElSAMLManageNameIDServiceElement() 
	{ 
		super();
		FElementName = "ManageNameIDService"; 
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
