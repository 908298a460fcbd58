/*
 * Extends the HTTP certificate retriever so that it builds and owns its own HTTPS client with a
 * socket timeout of 5000, routing server certificate checks to httpClientCertificateValidate. That
 * handler relies on FValidator, which TElHTTPCertificateRetrieverFactory assigns. Destroy frees
 * the client and clears the validator before the inherited Destroy runs.
 */
package obnorix.HTTP.Client;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBHostRole;

class TElHTTPIntCertificateRetriever extends TElHTTPCertificateRetriever
{
	
	protected TElX509CertificateValidator FValidator;

	/**
	 * With no validator every server certificate is rejected. Otherwise certificates other than
	 * the chain's first are passed as valid, and the first is validated for the client's remote
	 * host and IP as a server at the current UTC time.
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
				FHTTPClient.getRemoteIP(), TSBHostRole.hrServer, null, true, SBDateUtils.dateTimeUtcNow(), true, /*out*/Result);
		}
	}
	
	public TElHTTPIntCertificateRetriever()
	{
		super();
		
		FHTTPClient = new TElHTTPSClient();
		FHTTPClient.setSocketTimeout(5000);
		FHTTPClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "httpClientCertificateValidate", new Class[] { DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class }));
	}
	
	
	/**
	 * The owner argument is not forwarded to the superclass, so this constructor sets up the same
	 * state as the no-argument one.
	 */
	public TElHTTPIntCertificateRetriever(TSBBaseObject aOwner)
	{
		super();
		
		FHTTPClient = new TElHTTPSClient();
		FHTTPClient.setSocketTimeout(5000);
		FHTTPClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "httpClientCertificateValidate", new Class[] { DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class }));
	}

	@Override
	public void Destroy()
	{
		Object[] holder = new Object[] { FHTTPClient };
		SBUtils.freeAndNil(holder);
		FHTTPClient= (TElHTTPSClient) holder[0];
		FValidator = null;
		super.Destroy();
	}

}
