/*
 * Names the localized-name element OrganizationDisplayName by setting FElementName; everything
 * else comes from TElSAMLLocalizedNameType.
 */
package obnorix.SAML;

public class TElSAMLOrganizationDisplayNameElement extends TElSAMLLocalizedNameType
{
    public TElSAMLOrganizationDisplayNameElement()  { 
        super();
        FElementName = "OrganizationDisplayName";
    }

    @Override
    public void Destroy() { 
        super.Destroy();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {

    }

}
