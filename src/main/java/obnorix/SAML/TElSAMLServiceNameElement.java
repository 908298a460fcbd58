/*
 * A localized name type whose constructor sets the element name to ServiceName; all other
 * behaviour comes from the base.
 */
package obnorix.SAML;

public class TElSAMLServiceNameElement extends TElSAMLLocalizedNameType
{
	public TElSAMLServiceNameElement()
	{
		super();
		FElementName = "ServiceName";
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
