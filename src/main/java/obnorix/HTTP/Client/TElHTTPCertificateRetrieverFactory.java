/*
 * Creates a TElHTTPIntCertificateRetriever, the subclass that builds its own HTTPS client, and
 * passes it the validator its certificate handler needs. supportsLocation matches only the URL
 * scheme and ignores nameType.
 */
package obnorix.HTTP.Client;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCertificateRetriever;
import obnorix.Base.TElCustomCertificateRetrieverFactory;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBGeneralName;

public class TElHTTPCertificateRetrieverFactory extends TElCustomCertificateRetrieverFactory
{

	@Override
	public TElCustomCertificateRetriever getClientInstance(DestructibleObject validator)
	{
		TElCustomCertificateRetriever Result = new TElHTTPIntCertificateRetriever();
		((TElHTTPIntCertificateRetriever) Result).FValidator = (TElX509CertificateValidator)validator;
		return Result;
	}
	
	@Override
	public boolean supportsLocation(TSBGeneralName nameType, String location)
	{
		return (SBStrUtils.stringStartsWith(location, "http://", true)) || (SBStrUtils.stringStartsWith(location, "https://", true));
	}
}
