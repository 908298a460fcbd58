/*
 * Creates CRL objects whose class depends on FMode: ordinal 1 gives a TElRawCRL, ordinals 0 and 2
 * give a TElCertificateRevocationList, and any other ordinal throws error 8716. The two other
 * create methods ignore the mode.
 */
package obnorix.Base;

public class TElCRLObjectFactory extends TSBBaseObject
{
	
	protected TSBCRLObjectFactoryMode FMode;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElCRLObjectFactory()
	{
		super();
		// A new factory starts in cofmDefault mode.
		FMode = TSBCRLObjectFactoryMode.cofmDefault;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public final TElAbstractCRL createDefaultCRLObject()
	{
		TElAbstractCRL result = null;
		
		switch (FMode.fpcOrdinal())
		{
			case 1 :
			{
				result = new TElRawCRL(null);
				return result;
			}
			
			case 0 :
			case 2 :
			{
				result = new TElCertificateRevocationList(null);
				return result;
			}
			
			default : 
			{
				throw new obnorix.Base.EElCRLError(8716, "Inconsistent CRL factory mode");
			}
			
		}
	}
	
	public final TElRawCRL createRawCRLObject()
	{
		return new TElRawCRL(null);
	}
	
	public final TElCertificateRevocationList createStandardCRLObject()
	{
		return new TElCertificateRevocationList(null);
	}
	
	public TSBCRLObjectFactoryMode getMode()
	{
		TSBCRLObjectFactoryMode result = TSBCRLObjectFactoryMode.cofmDefault;
		result = FMode;
		return result;
	}
	
	public void setMode(TSBCRLObjectFactoryMode value)
	{
		FMode = value;
	}
	
}
