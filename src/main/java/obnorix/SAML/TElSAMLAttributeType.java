/*
 * Common base for plain and encrypted attribute elements; declares no members of its own.
 */
package obnorix.SAML;

public class TElSAMLAttributeType extends TElSAMLElement
{
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		}
}
