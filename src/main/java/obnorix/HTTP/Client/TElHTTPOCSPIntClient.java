/*
 * Validates the OCSP responder's TLS certificate for an HTTP OCSP client that owns its HTTPS
 * client. The no-argument constructor creates that client, sets its socket timeout and routes its
 * certificate callback to httpClientCertificateValidate. That callback hands the server
 * certificate to FValidator, which the factory assigns. Destroy frees the owned client before the
 * base teardown.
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

//
// HTTP OCSP client that owns its HTTPS client and validates the server
// certificate with the assigned validator.
// It is used internally by TElHTTPOCSPClientFactory.
//
@SuppressWarnings("UnusedParameters")
class TElHTTPOCSPIntClient extends TElHTTPOCSPClient
{

	/**
	 * Assigned by TElHTTPOCSPClientFactory; when null, every server certificate stays invalid.
	 */
	protected TElX509CertificateValidator FValidator;

	public final void httpClientCertificateValidate(
	        DestructibleObject sender, TElX509Certificate cert,
	        TElX509CertificateValidateResult verifyResult )
	{
		// Starts from invalid so the certificate is rejected unless a later step marks it
		// otherwise.
		verifyResult.Validity = TSBCertificateValidity.cvInvalid;
		verifyResult.Reason = 0;

		// The else binds to the inner if. Only the leaf, with no chain or first in its chain, goes
		// through validateForSSL against the remote host and IP. Other certificates in the chain
		// are marked ok here.
		if ( FValidator != null )
			if ( cert.getChain() == null || cert.getChain().getCertificate(0).equals ( cert  ) )
				FValidator.validateForSSL( cert, FHTTPClient.getRemoteHost(), FHTTPClient.getRemoteIP(), TSBHostRole.hrServer,
				        null, true, SBDateUtils.dateTimeUtcNow(), true, verifyResult );
			else
				verifyResult.Validity = TSBCertificateValidity.cvOk;
	}

	public TElHTTPOCSPIntClient() {
		super();
		// override the timeout value provided by HTTP client
		FHTTPClient = new TElHTTPSClient();
		FHTTPClient.setSocketTimeout( 5000 );

		// The method name and parameter classes must match httpClientCertificateValidate exactly,
		// or the callback cannot be bound.
		FHTTPClient.setOnCertificateValidate( new TSBCertificateValidateEvent( this, 
			"httpClientCertificateValidate", 
			new Class[]{
				DestructibleObject.class, 
    		TElX509Certificate.class, 
    		TElX509CertificateValidateResult.class
    	}));		
	}

	public TElHTTPOCSPIntClient(TSBBaseObject owner) {
		super(owner);
	}

	@Override
  public void Destroy() {
    Object[] os = {FHTTPClient};
    SBUtils.freeAndNil(os);
    FHTTPClient = (TElHTTPSClient) os[0];
    super.Destroy();
  }
}
