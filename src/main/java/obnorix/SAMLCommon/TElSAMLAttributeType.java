/*
 * Adds nothing to its base; attribute statements keep their entries under this type.
 */
package obnorix.SAMLCommon;

public class TElSAMLAttributeType extends TElSAMLElement
{
	static 
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() 
	{
	}

	public TElSAMLAttributeType() 
	{
		super();
	}

}
