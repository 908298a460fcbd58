/*
 * Localized-URI type that sets its element name to OrganizationURL and otherwise keeps the
 * inherited behaviour.
 */
package obnorix.SAMLCommon;

public class TElSAMLOrganizationURLElement extends TElSAMLLocalizedURIType
{
	public TElSAMLOrganizationURLElement()
	{
		super();
		FElementName = ("OrganizationURL");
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
