/*
 * Names an endpoint element AttributeService; all other behaviour comes from TElSAMLEndpointType.
 */
package obnorix.SAML;

public class TElSAMLAttributeServiceElement extends TElSAMLEndpointType
{
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	public TElSAMLAttributeServiceElement()
	{
		super();
		FElementName = "AttributeService";
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		}

	public void Destroy()
	{
		super.Destroy();
	}
}
