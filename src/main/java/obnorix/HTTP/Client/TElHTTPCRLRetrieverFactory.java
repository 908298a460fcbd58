/*
 * Creates a fresh TElHTTPCRLRetriever on each call and stores the given validator in its
 * FValidator field, without which its certificate handler rejects every server. supports applies
 * the same ordinal-4 and scheme test as the retriever.
 */
package obnorix.HTTP.Client;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCRLRetriever;
import obnorix.Base.TElCustomCRLRetrieverFactory;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBGeneralName;

public class TElHTTPCRLRetrieverFactory extends TElCustomCRLRetrieverFactory
{
	@Override
	public TElCustomCRLRetriever getRetrieverInstance(DestructibleObject validator)
	{
		TElCustomCRLRetriever Result = new TElHTTPCRLRetriever();
		((TElHTTPCRLRetriever) Result).FValidator = (TElX509CertificateValidator)validator;
		return Result;
	}
	
	@Override
	public boolean supports(TSBGeneralName nameType, String location)
	{
		return (nameType.fpcOrdinal() == 4) && 
			( (SBStrUtils.stringStartsWith(location, "http://", true) ) || 
				(SBStrUtils.stringStartsWith(location, "https://", true)));
	}
}
