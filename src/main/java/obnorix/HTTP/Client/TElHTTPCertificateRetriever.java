/*
 * Downloads a single certificate over HTTP or HTTPS with a client supplied through setHTTPClient.
 * This class never creates or frees that client, and Destroy only drops the reference.
 * retrieveCertificate writes the response into a memory stream, accepts only status 200 and loads
 * the certificate with format detection. supportsLocation checks just the URL scheme.
 */
package obnorix.HTTP.Client;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertificateRetriever;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBGeneralName;

public class TElHTTPCertificateRetriever extends TElCustomCertificateRetriever
{

	protected TElHTTPSClient FHTTPClient;
	
	public TElHTTPCertificateRetriever()
	{
		super();
		
	}
	
	public TElHTTPCertificateRetriever(TSBBaseObject aOwner)
	{
		super(aOwner);
	}
	
	@Override
	public void Destroy()
	{
		FHTTPClient = null;
		super.Destroy();
	}

	@Override
	public TElX509Certificate retrieveCertificate(TElX509Certificate searchCriteria, TSBGeneralName nameType, String location)
	{
		TElX509Certificate Result = null;
		// A null or empty location, or no client set, returns null before any request is made.
		if (((location == null) || (location.length() == 0)) || (FHTTPClient == null))
			return null;
		Result = null;

		TElStream Stream = new TElMemoryStream();
		try
		{
			FHTTPClient.setOutputStream(Stream);
			boolean received;
			try
			{
				// Only an exact 200 counts, stricter than the below-400 test used for CRLs; a
				// connection-shutdown error is treated as no data rather than thrown.
				received = FHTTPClient.get(location) == 200;
			}
			catch (EElHTTPSConnectionShutdownError E) 
			{
				received = false;
				TElDumper Dumper = SBDumper.Dumper;
				// The exception is written at debug detail only when a dumper exists and its level
				// ordinal is not 0.
				if ((Dumper != null) && (Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPClient", "SBHTTPCertRetriever", "TElHTTPCertificateRetriever", "RetrieveCertificate", E);
				}
			}
			if (received)
			{
				Result = new TElX509Certificate(null);
				try
				{
					// Seek to the beginning of the stream
					Stream.setPosition(0L);
					Result.loadFromStreamAuto(Stream, "", 0);
					Result.setSource((short)5);
				}
				catch (Exception E)
				{
					// Unless defaultExceptionHandler rethrows, a failed load frees the certificate
					// so the caller receives null.
					if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
					  throw E;
					Object[] holder = new Object[] { Result };
					SBUtils.freeAndNil(holder);
					Result = (TElX509Certificate)holder[0];
				}
			}
		}
		finally
		{
			Object[] holder = new Object[] { Stream };
			SBUtils.freeAndNil(holder);
			Stream = (TElMemoryStream)holder[0];
		}
		return Result;
	}
	
	public final void setHTTPClient(TElHTTPSClient value)
	{
		if (FHTTPClient != value)
		{
			FHTTPClient = value;
		}
	}
	
  @Override
  public boolean supportsLocation(TSBGeneralName nameType, String location)
  {
	  return (SBStrUtils.stringStartsWith(location, "http://", true)) || (SBStrUtils.stringStartsWith(location, "https://", true));
  }
  
  public TElHTTPSClient getHTTPClient() 
	{ 
	    return FHTTPClient;
	}
}
