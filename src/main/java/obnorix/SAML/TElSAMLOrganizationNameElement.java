/*
 * Names the localized-name element OrganizationName by setting FElementName; everything else comes
 * from TElSAMLLocalizedNameType.
 */
package obnorix.SAML;

public class TElSAMLOrganizationNameElement extends TElSAMLLocalizedNameType
{
    public TElSAMLOrganizationNameElement()  { 
        super();
        FElementName = "OrganizationName";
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
