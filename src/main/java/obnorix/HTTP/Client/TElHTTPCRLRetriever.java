/*
 * Fetches a CRL over HTTP or HTTPS with an HTTPS client that the retriever creates and owns, then
 * parses the body as DER and, failing that, as PEM. The constructor hooks the client's certificate
 * checks to httpClientCertificateValidate. That handler relies on FValidator, which
 * TElHTTPCRLRetrieverFactory assigns. getCRL and supports both require name-type ordinal 4, and
 * Destroy frees the client before the inherited teardown.
 */
package obnorix.HTTP.Client;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateRevocationList;
import obnorix.Base.TElCustomCRLRetriever;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBGeneralName;
import obnorix.Base.TSBHostRole;

public class TElHTTPCRLRetriever extends TElCustomCRLRetriever
{

	protected TElHTTPSClient FHTTPClient;
	protected TElX509CertificateValidator FValidator;
	
	/**
	 * Verdicts start as invalid with reason 0, so with no FValidator every server certificate is
	 * rejected. Otherwise only the chain's first certificate, or a certificate without a chain, is
	 * checked as a server certificate against the client's remote host and IP at the current UTC
	 * time.
	 */
	public final void httpClientCertificateValidate(DestructibleObject sender, TElX509Certificate Certificate, TElX509CertificateValidateResult Result)
	{
		Result.Validity = TSBCertificateValidity.cvInvalid;
		Result.Reason = 0;
		if (FValidator == null)
			return;
		if ((Certificate.getChain() != null) && !Certificate.getChain().getCertificate(0).equals( Certificate))
		{
			// Only the first certificate of the chain is validated; the others are accepted
			Result.Validity = TSBCertificateValidity.cvOk;
		}
		else
		{
			FValidator.validateForSSL(Certificate, FHTTPClient.getRemoteHost(), 
				FHTTPClient.getRemoteIP(), TSBHostRole.hrServer, null, true, SBDateUtils.dateTimeUtcNow(), true, Result);
		}
	}
	
	public TElHTTPCRLRetriever()
	{
		super();
		
		FHTTPClient = new TElHTTPSClient();
		FHTTPClient.setSocketTimeout(5000);
		// The handler is named by a string and a parameter-type array, so renaming
		// httpClientCertificateValidate or changing its parameters must be matched here.
		FHTTPClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "httpClientCertificateValidate", new Class[] { DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class }));
	}
	
	@Override
	public void Destroy()
	{
		Object[] holder = new Object[] { FHTTPClient };
		SBUtils.freeAndNil(holder);
		FHTTPClient = (TElHTTPSClient)holder[0];
		
		super.Destroy();
	}
	
	@Override
	public TElAbstractCRL getCRL(TElX509Certificate Certificate, TElX509Certificate Issuer, TSBGeneralName nameType, String location)
	{
		TElAbstractCRL Result = null;
	    byte[] buffer = new byte[0];
		TElCertificateRevocationList tmpCRL = null;
		// Ordinal 4, a non-empty location and an existing client are all required; otherwise null
		// is returned without any request.
		if ((nameType.fpcOrdinal() == 4) && (!SBStrUtils.stringIsEmpty(location)) && (FHTTPClient != null))
		{
			try
			{
				TElMemoryStream Stream = new TElMemoryStream();
				try
				{
					FHTTPClient.setOutputStream(Stream);
					// Any status below 400 counts as success, so 200 or 304 proceeds to parsing
					// while 404 returns null.
					if (FHTTPClient.get(location) < 400) 
					{
						// Seek to the beginning of the stream
						Stream.setPosition(0L);
						
						tmpCRL = new TElCertificateRevocationList();
						Result = tmpCRL;
						try
						{
							// The buffer is sized to the stream's length cast to int, and the
							// whole body is read in one call.
							buffer = (byte[])ArrayHelper.resize(buffer, new byte[(int)Stream.getLength()], false, true);
							
							int bufferSize = buffer != null ? buffer.length : 0;
							Stream.read(buffer, 0, bufferSize);
							
							// A nonzero result from loadFromBuffer sends the same bytes to the PEM
							// loader; a nonzero result from both frees the CRL, leaving null to
							// return.
							if ((tmpCRL.loadFromBuffer(buffer, 0, bufferSize) != 0) && (Result.loadFromBufferPEM(buffer, "") != 0))
							{
								Object[] holder = new Object[] { Result };
								SBUtils.freeAndNil(holder);
								Result = (TElAbstractCRL)holder[0];
							}
							if (Result != null)
							{
								// Only a CRL that survived parsing is stamped with source 5.
								Result.setSource((short)5);
							}
							byte[][] bufferHolder = new byte[1][];
							ArrayHelper.initNested(bufferHolder, 0);
							bufferHolder[0] = buffer;
							SBUtils.releaseArray(bufferHolder);
						}
						catch (Exception E)
						{
							// defaultExceptionHandler decides whether to rethrow; when it does
							// not, the partly loaded CRL is freed and null is returned.
							if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
								throw E;
							Object[] holder = new Object[] { Result };
							SBUtils.freeAndNil(holder);
							Result = (TElAbstractCRL)holder[0];
						}
					}
				}
				finally
				{
					// The memory stream is freed whether the request or the parsing succeeded or
					// failed.
					Object[] holder = new Object[] { Stream };
					SBUtils.freeAndNil(holder);
					Stream = (TElMemoryStream)holder[0];
				}
			}
			catch (Exception E)
			{
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
					throw E;
			}
		}
		return Result;
	}
	
	@Override
	public boolean supports(TSBGeneralName nameType, String location)
	{
		return (nameType.fpcOrdinal() == 4) && 
			((SBStrUtils.stringStartsWith(location, "http://", true)) || 
				(SBStrUtils.stringStartsWith(location, "https://", true)));
	}
	
	public TElHTTPSClient getHTTPClient() 
	{ 
		return FHTTPClient;
	}
}
