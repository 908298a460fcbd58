/*
 * Models a SAML 2.0 LogoutResponse: all its content comes from the status response base, and this
 * class only sets the element name.
 */
package obnorix.SAML;

public class TElSAMLLogoutResponseElement extends TElSAMLStatusResponseType 
{   
	
	static 
	{
		 fpc_init_typed_consts_helper();
	}
	
    public TElSAMLLogoutResponseElement() 
    { 
    	super();
    	FElementName = "LogoutResponse";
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
