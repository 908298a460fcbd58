/*
 * Describes an indexed SAML endpoint written under the element name AssertionConsumerService, with
 * all data and behavior inherited from TElSAMLIndexedEndpointType.
 */
package obnorix.SAMLCommon;

public class TElSAMLAssertionConsumerServiceElement  extends TElSAMLIndexedEndpointType  
{

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSAMLAssertionConsumerServiceElement()
	{
		super();
		
		FElementName = "AssertionConsumerService";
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
