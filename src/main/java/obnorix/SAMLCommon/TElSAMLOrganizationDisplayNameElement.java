/*
 * Localized-name type that sets its element name to OrganizationDisplayName and otherwise keeps
 * the inherited behaviour.
 */
package obnorix.SAMLCommon;

public class TElSAMLOrganizationDisplayNameElement extends TElSAMLLocalizedNameType
{
	public TElSAMLOrganizationDisplayNameElement()
	{
		super();
		FElementName = ("OrganizationDisplayName");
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
