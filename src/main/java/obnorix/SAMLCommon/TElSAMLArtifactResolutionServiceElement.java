/*
 * Describes an indexed SAML endpoint written under the element name ArtifactResolutionService,
 * with all data and behavior inherited from TElSAMLIndexedEndpointType.
 */
package obnorix.SAMLCommon;

public class TElSAMLArtifactResolutionServiceElement  extends TElSAMLIndexedEndpointType  
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSAMLArtifactResolutionServiceElement()
	{
		super();
		
		FElementName = "ArtifactResolutionService";	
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
