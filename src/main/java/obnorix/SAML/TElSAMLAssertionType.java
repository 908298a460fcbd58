/*
 * An assertion base type under TElSAMLElement that adds no members of its own.
 */
package obnorix.SAML;

public class TElSAMLAssertionType extends TElSAMLElement 
{
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

}
