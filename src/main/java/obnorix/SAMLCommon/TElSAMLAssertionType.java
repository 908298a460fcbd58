/*
 * Empty subclass of TElSAMLElement, which the assertion element and the AssertionIDRef element
 * extend.
 */
package obnorix.SAMLCommon;

public class TElSAMLAssertionType extends TElSAMLElement
{
	static
	{
			fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{

	}
}
