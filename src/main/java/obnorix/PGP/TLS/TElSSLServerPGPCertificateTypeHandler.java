/*
 * Server-side PGP certificate handler that adds a key descriptor type setting with plain get and
 * set accessors.
 */
package obnorix.PGP.TLS;

public class TElSSLServerPGPCertificateTypeHandler extends TElSSLPGPCertificateTypeHandler	 
{
	
	/**
	 * Starts as kdtKey until setKeyDescriptorType changes it.
	 */
	protected TSBPGPKeyDescriptorType FKeyDescriptorType = TSBPGPKeyDescriptorType.kdtKey;
	
	//public property methods
	
	public TSBPGPKeyDescriptorType getKeyDescriptorType()
	{
		return FKeyDescriptorType;
	}
	
	public void setKeyDescriptorType(TSBPGPKeyDescriptorType value)
	{
		FKeyDescriptorType = value;
	}
	
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
}
