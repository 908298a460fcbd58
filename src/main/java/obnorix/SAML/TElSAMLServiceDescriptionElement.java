/*
 * A localized name type whose constructor sets the element name to ServiceDescription; all other
 * behaviour comes from the base.
 */
package obnorix.SAML;

public class TElSAMLServiceDescriptionElement extends TElSAMLLocalizedNameType
{
	public TElSAMLServiceDescriptionElement()
	{
		super();
		FElementName = "ServiceDescription";
	}
	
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
}
