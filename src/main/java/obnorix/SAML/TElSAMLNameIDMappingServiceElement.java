/*
 * An endpoint element that inherits all loading and saving from TElSAMLEndpointType and only sets
 * its element name to NameIDMappingService.
 */
package obnorix.SAML;

public class TElSAMLNameIDMappingServiceElement extends TElSAMLEndpointType
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElSAMLNameIDMappingServiceElement()
    {
        super();
        FElementName = "NameIDMappingService";
    }


    public static void fpc_init_typed_consts_helper()
    {
    }


    /* Destructor */
    @Override
    public void Destroy()
    {
        super.Destroy();
    }


}
