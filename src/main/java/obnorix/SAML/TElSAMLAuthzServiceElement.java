/*
 * Adds no members to the inherited endpoint type; its static initializer does nothing.
 */
package obnorix.SAML;

public class TElSAMLAuthzServiceElement extends TElSAMLEndpointType
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
