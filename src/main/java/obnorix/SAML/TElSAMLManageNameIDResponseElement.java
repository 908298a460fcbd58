/*
 * Models a SAML 2.0 ManageNameIDResponse; the status response base supplies all content, and this
 * class names the element.
 */
package obnorix.SAML;

public class TElSAMLManageNameIDResponseElement extends TElSAMLStatusResponseType 
{
	
	
	static 
	{
		 fpc_init_typed_consts_helper();
	}
	
	public TElSAMLManageNameIDResponseElement()
	{
		super();
		FElementName = "ManageNameIDResponse";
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
