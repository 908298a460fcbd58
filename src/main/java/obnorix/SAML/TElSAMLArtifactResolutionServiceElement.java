/*
 * An ArtifactResolutionService indexed endpoint that only sets its element name and inherits all
 * loading and saving from the base endpoint type.
 */
package obnorix.SAML;

public class TElSAMLArtifactResolutionServiceElement extends TElSAMLIndexedEndpointType
{

    public TElSAMLArtifactResolutionServiceElement()
    {
        super();
        FElementName = "ArtifactResolutionService";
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
