/*
 * Carries the result of a lookup: a provider, one of its services and whether they matched. The
 * three-argument constructor sets these and the getters read them.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

class TElTSPFindResult extends DestructibleObject
{

	public TElTSPFindResult()
	{
	}
	
	public TElTSPFindResult(TElTSLTSPType AProvider, TElTSLTSPService AService, boolean AMatched)
	{
		FTSP = AProvider;
		FTSPService = AService;
		FMatched = AMatched;
	}
	
	protected TElTSLTSPType FTSP;
	protected TElTSLTSPService FTSPService;
	protected boolean FMatched;
	
	public boolean getMatched() 
	{
		return FMatched;
	}
	
	public TElTSLTSPType getTSP() 
	{
		return FTSP;
	}
	
	public TElTSLTSPService getTSPService() 
	{
		return FTSPService;
	}
	
	@Override
	public void Destroy() 
	{
		// Only the references are dropped; the provider and service are not freed here.
		FTSP = null;
		FTSPService = null;
		
		super.Destroy();
	}
	
	static 
	{
		initTypedConsts();
	}
	
	public static void initTypedConsts() 
	{
     
    }
}
