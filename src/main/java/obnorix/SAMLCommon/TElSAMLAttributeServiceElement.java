/*
 * Endpoint element that differs from its base only by naming itself AttributeService in the
 * constructor.
 */
package obnorix.SAMLCommon;

public class TElSAMLAttributeServiceElement extends TElSAMLEndpointType
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	@Override
	public void Destroy() 
	{	
		super.Destroy();

	}

	public TElSAMLAttributeServiceElement() 
	{
		super();
		FElementName = "AttributeService";
	}

}
