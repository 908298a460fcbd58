/*
 * Names a SAML endpoint element "NameIDMappingService", and everything else about the endpoint
 * comes from TElSAMLEndpointType.
 */
package obnorix.SAMLCommon;

public class TElSAMLNameIDMappingServiceElement extends TElSAMLEndpointType {
    
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public TElSAMLNameIDMappingServiceElement()
    {
        super();
        FElementName = "NameIDMappingService";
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
}
