/*
 * Describes the AssertionIDRequestService endpoint element: it only sets its element name and
 * otherwise keeps the endpoint base behaviour.
 */
package obnorix.SAMLCommon;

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
	static
	{
			fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}
}
