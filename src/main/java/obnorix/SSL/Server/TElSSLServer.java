/*
 * Wraps a javax.net.ssl.SSLEngine in server mode for one connection. Each open() builds a fresh
 * context: its key manager is made from the certificate and private key that serverCertificate
 * picks out of CertStorage, and its trust manager is ClientCheck. If the engine asks for a client
 * certificate, ClientCheck stores the chain and passes its first certificate to
 * OnCertificateValidate; any verdict other than cvOk aborts the handshake. When the handshake
 * finishes, engineHandshakeFinished writes the suite, the server's own chain, the client chain and
 * the session ID into the connection info.
 */
package obnorix.SSL.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElKeyMaterialStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSRPCredentialStore;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBCertificateValidity;
import obnorix.SSL.SBSSLConstants;
import obnorix.SSL.TElSSLClass;
import obnorix.SSL.TElSSLConnectionInfo;
import obnorix.SSL.TElClientSSLExtensions;
import obnorix.SSL.TElCustomSSLExtensions;
import obnorix.SSL.TElServerSSLExtensions;
import obnorix.SSL.TSBRenegotiationStartEvent;
import obnorix.SSL.TSBSSLRemoteDecryptEvent;

/**
 * TLS server side of one connection. The handshake and the record layer are handed on to the
 * platform's TLS engine (TElSSLClass's engine methods); the server's certificate and private key
 * come from CertStorage, and a client's certificate is judged by OnCertificateValidate.
 */
public class TElSSLServer extends TElSSLClass
{
	/**
	 * The key-exchange material, session settings and SRP store fields below are only set and
	 * returned by the code here; open() uses CertStorage, ServerCertIndex, ClientAuthentication
	 * and AuthenticationLevel.
	 */
	protected TElDHKeyMaterial FDHParams = new TElDHKeyMaterial();
	protected TElECKeyMaterial FKexECParams = new TElECKeyMaterial();
	protected TElSRPKeyMaterial FSRPParams = new TElSRPKeyMaterial();
	protected TElCustomCertStorage FCertStorage;
	protected TElCustomCertStorage FClientCertStorage;
	protected boolean FClientAuthentication;
	/**
	 * The default level is alRequireCert, but it only matters once ClientAuthentication is true.
	 */
	protected TSBAuthenticationLevel FAuthenticationLevel = TSBAuthenticationLevel.alRequireCert;
	protected boolean FForceCertificateChain;
	protected boolean FIgnoreServerNameExtension;
	protected boolean FAllowPSKOnly;
	protected boolean FForceFullAuthWithPSK;
	protected int FSessionTicketLifetime;
	protected TElKeyMaterialStorage FKeyStorage;
	protected TElSessionPool FSessionPool;
	protected boolean FOnlyWithExtendedMasterSecret;
	/**
	 * -1 means no fixed index, so serverCertificate searches for the first certificate with a
	 * private key.
	 */
	protected int FServerCertIndex = -1;
	protected TElServerSSLExtensions FExtensions = new TElServerSSLExtensions();
	/**
	 * One flag per named curve plus one spare slot, and three point-format flags; the constructor
	 * sets them all to true.
	 */
	protected boolean[] FECCurves = new boolean[SBSSLConstants.SSLEllipticCurvesNames.length + 1];
	protected boolean[] FECPoints = new boolean[3];
	protected int FECCurveType;
	protected TElSRPCredentialStore FSRPCredentialStore;
	protected boolean FUseClientVerification;
	protected long FServerSeqNum;
	protected byte[] FDTLSCookie = new byte[0];
	/**
	 * Reset to null by open(), then filled by ClientCheck when a client presents a certificate, so
	 * it stays null when none is requested or sent.
	 */
	protected TElMemoryCertStorage FClientChain;

	/**
	 * Events start with no method attached and are skipped until a setter supplies one.
	 */
	protected TSBServerSrpDbNeededEvent FOnGetSrpDb = new TSBServerSrpDbNeededEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
	protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
	protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
	protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();

	public TElSSLServer()
	{
		super();
		// Every curve and point format starts enabled.
		java.util.Arrays.fill(FECCurves, true);
		java.util.Arrays.fill(FECPoints, true);
	}

	public TElSSLServer(DestructibleObject owner)
	{
		// The owner argument is ignored.
		this();
	}

	@Override
	public TElSSLConnectionInfo createConnectionInfo()
	{
		return new TElServerSSLConnectionInfo(this);
	}

	/** Waits for the client's hello with the certificate and key of CertStorage. */
	@Override
	public void open()
	{
		// FEnabled is saved before reset() and restored afterwards, so the setting made before
		// open stays in force.
		boolean enabled = FEnabled;
		reset();
		FEnabled = enabled;
		FClientChain = null;
		// When disabled, the server is marked active and no engine is created.
		if (!FEnabled)
		{
			FActive = true;
			return;
		}
		javax.net.ssl.SSLEngine engine;
		try
		{
			// Unlike the client, each connection gets its own context, so changes to CertStorage
			// or ServerCertIndex take effect at the next open().
			javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance(FUseDTLS ? "DTLS" : "TLS");
			ctx.init(new javax.net.ssl.KeyManager[] { keyManager() }, new javax.net.ssl.TrustManager[] { new ClientCheck() }, null);
			// Called without host hints, because the server side has none.
			engine = ctx.createSSLEngine();
		}
		catch (java.security.GeneralSecurityException e)
		{
			// Any setup failure, including a missing certificate or an unusable private key, ends
			// here: the server stays inactive, OnError receives ERROR_SSL_INTERNAL_ERROR, and open
			// returns without starting an engine.
			FActive = false;
			if (FOnError.method.method != null)
				FOnError.invoke(this, SBSSLConstants.ERROR_SSL_INTERNAL_ERROR, true, false);
			return;
		}
		engine.setUseClientMode(false);
		engineConfigure(engine);
		// With ClientAuthentication off neither flag is set. With alRequireCert the handshake
		// fails unless the client presents a certificate; with any other level a certificate is
		// requested but not required.
		if (FClientAuthentication)
		{
			if (FAuthenticationLevel == TSBAuthenticationLevel.alRequireCert)
				engine.setNeedClientAuth(true);
			else
				engine.setWantClientAuth(true);
		}
		engineStart(engine);
	}

	@Override
	public void dataAvailable()
	{
		engineReceive();
	}

	public final void sendData(byte[] buffer, int offset, int count)
	{
		engineWrite(buffer, offset, count);
	}

	/** Keep-alive needs the heartbeat extension, which the engine does not offer: nothing is sent. */
	public final boolean sendKeepAlive()
	{
		return false;
	}

	@Override
	public void close(boolean force)
	{
		boolean active = FActive;
		// Unlike the client, the event fires after the engine is closed and always reports
		// crClose, whatever the value of force.
		engineClose();
		if (active && FOnCloseConnection.method.method != null)
			FOnCloseConnection.invoke(this, TSBCloseReason.crClose);
	}

	/** A fresh DTLS cookie; the base server sends none. */
	public byte[] generateCookie()
	{
		// Public and not final, so a subclass can override it to supply real cookies.
		return new byte[0];
	}

	@Override
	protected void engineHandshakeFinished(javax.net.ssl.SSLSession session)
	{
		// The chain given to the connection info is the server's own local chain, read back from
		// the session.
		TElMemoryCertStorage serverChain = engineChain(session.getLocalCertificates());
		FCipherSuite = engineSuiteIndex(session.getCipherSuite());
		((TElServerSSLConnectionInfo)FConnectionInfo).initialize(FVersion, FCipherSuite, serverChain, FClientChain, session.getId(), false);
	}

	/** The certificate of CertStorage the server presents: ServerCertIndex, or the first with a private key. */
	protected final TElX509Certificate serverCertificate()
	{
		if (FCertStorage == null)
			return null;
		// A valid ServerCertIndex wins even if that certificate has no private key. Otherwise the
		// search picks the first certificate that has one; for example, index 5 in a storage of 3
		// falls through to the search. The result is null when nothing qualifies.
		if (FServerCertIndex >= 0 && FServerCertIndex < FCertStorage.getCount())
			return FCertStorage.getCertificate(FServerCertIndex);
		for (int i = 0; i < FCertStorage.getCount(); i++)
			if (FCertStorage.getCertificate(i).getPrivateKeyExists())
				return FCertStorage.getCertificate(i);
		return null;
	}

	/** The server certificate and its private key, for the engine. */
	private javax.net.ssl.KeyManager keyManager() throws java.security.GeneralSecurityException
	{
		// A null certificate raises KeyStoreException, a GeneralSecurityException, which open()
		// reports through OnError.
		TElX509Certificate cert = serverCertificate();
		if (cert == null)
			throw new java.security.KeyStoreException("No server certificate with a private key");
		// saveToBuffer and saveKeyToBufferPKCS8 return their output in slot 0 of a one-element
		// array. The key is exported with an empty password.
		byte[][] der = new byte[1][];
		cert.saveToBuffer(der);
		byte[][] pkcs8 = new byte[1][];
		cert.saveKeyToBufferPKCS8(pkcs8, "");
		java.security.cert.X509Certificate x509 = (java.security.cert.X509Certificate)java.security.cert.CertificateFactory.getInstance("X.509")
			.generateCertificate(new java.io.ByteArrayInputStream(der[0]));
		// The KeyFactory algorithm is taken from the certificate's public key, for example "RSA"
		// or "EC", so the key and the certificate must use the same algorithm.
		java.security.PrivateKey key = java.security.KeyFactory.getInstance(x509.getPublicKey().getAlgorithm())
			.generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(pkcs8[0]));
		java.security.KeyStore store = java.security.KeyStore.getInstance(java.security.KeyStore.getDefaultType());
		try
		{
			// load(null, null) sets up an empty in-memory keystore, and setKeyEntry throws if the
			// store was never loaded.
			store.load(null, null);
		}
		catch (java.io.IOException e)
		{
			throw new java.security.KeyStoreException(e);
		}
		// The key entry and the KeyManagerFactory use the same empty password, so the factory can
		// read the key back. Only the first key manager is returned.
		store.setKeyEntry("server", key, new char[0], new java.security.cert.Certificate[] { x509 });
		javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, new char[0]);
		return kmf.getKeyManagers()[0];
	}

	/** Hands a client's chain to OnCertificateValidate; a chain it does not accept ends the handshake. */
	private final class ClientCheck implements javax.net.ssl.X509TrustManager
	{
		@Override
		public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException
		{
			// The chain is stored before validation; an empty chain or no handler leaves
			// cvInvalid, and the handshake is rejected.
			FClientChain = engineChain(chain);
			TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
			result.Validity = TSBCertificateValidity.cvInvalid;
			result.Reason = 0;
			if (FClientChain.getCount() > 0 && FOnCertificateValidate.method.method != null)
				FOnCertificateValidate.invoke(TElSSLServer.this, FClientChain.getCertificate(0), result);
			// Only cvOk passes; the exception makes the engine abort the handshake.
			if (result.Validity != TSBCertificateValidity.cvOk)
				throw new java.security.cert.CertificateException("Client certificate rejected (reason " + result.Reason + ")");
		}

		@Override
		public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException
		{
			// A server never checks server chains, so every call is rejected.
			throw new java.security.cert.CertificateException("A server does not check servers");
		}

		@Override
		public java.security.cert.X509Certificate[] getAcceptedIssuers()
		{
			// Returns an empty list, naming no accepted issuers.
			return new java.security.cert.X509Certificate[0];
		}
	}

	public final boolean getEnabled()
	{
		return FEnabled;
	}

	public final void setEnabled(boolean value)
	{
		FEnabled = value;
	}

	public final TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}

	public final void setCertStorage(TElCustomCertStorage value)
	{
		FCertStorage = value;
	}

	public final void setClientCertStorage(TElCustomCertStorage value)
	{
		FClientCertStorage = value;
	}

	public final void setClientAuthentication(boolean value)
	{
		FClientAuthentication = value;
	}

	public final void setAuthenticationLevel(TSBAuthenticationLevel value)
	{
		FAuthenticationLevel = value;
	}

	public final void setForceCertificateChain(boolean value)
	{
		FForceCertificateChain = value;
	}

	public final void setIgnoreServerNameExtension(boolean value)
	{
		FIgnoreServerNameExtension = value;
	}

	public final void setAllowPSKOnly(boolean value)
	{
		FAllowPSKOnly = value;
	}

	public final void setForceFullAuthWithPSK(boolean value)
	{
		FForceFullAuthWithPSK = value;
	}

	public final void setSessionTicketLifetime(int value)
	{
		FSessionTicketLifetime = value;
	}

	public final void setKeyStorage(TElKeyMaterialStorage value)
	{
		FKeyStorage = value;
	}

	public final void setSessionPool(TElSessionPool value)
	{
		FSessionPool = value;
	}

	public final void setOnlyWithExtendedMasterSecret(boolean value)
	{
		FOnlyWithExtendedMasterSecret = value;
	}

	public final void setServerCertIndex(int value)
	{
		FServerCertIndex = value;
	}

	public final TElServerSSLExtensions getExtensions()
	{
		return FExtensions;
	}

	/**
	 * Valid indices run from 0 to SSLEllipticCurvesNames.length inclusive.
	 */
	public final void setECCurves(int index, boolean value)
	{
		FECCurves[index] = value;
	}

	/**
	 * Valid indices are 0 to 2.
	 */
	public final void setECPoints(int index, boolean value)
	{
		FECPoints[index] = value;
	}

	public final void setECCurveType(int value)
	{
		FECCurveType = value;
	}

	public final void setSRPCredentialStore(TElSRPCredentialStore value)
	{
		FSRPCredentialStore = value;
	}

	/**
	 * Unlike most accessors here, this pair is not final and can be overridden.
	 */
	public boolean getUseClientVerification()
	{
		return FUseClientVerification;
	}

	public void setUseClientVerification(boolean value)
	{
		FUseClientVerification = value;
	}

	/**
	 * Each event setter passes the field's own event object with value to fpcDeepCopy instead of
	 * storing value; value must not be null.
	 */
	public final void setOnGetSrpDb(TSBServerSrpDbNeededEvent value)
	{
		value.fpcDeepCopy(FOnGetSrpDb);
	}

	public final void setOnCloseConnection(TSBCloseConnectionEvent value)
	{
		value.fpcDeepCopy(FOnCloseConnection);
	}

	public final void setOnKeyNeeded(TSBServerKeyNeededEvent value)
	{
		value.fpcDeepCopy(FOnKeyNeeded);
	}

	public final void setOnRenegotiationStart(TSBRenegotiationStartEvent value)
	{
		value.fpcDeepCopy(FOnRenegotiationStart);
	}

	public final void setOnCertificateURLs(TSBCertificateURLsEvent value)
	{
		value.fpcDeepCopy(FOnCertificateURLs);
	}

	public final void setOnRemoteDecrypt(TSBSSLRemoteDecryptEvent value)
	{
		value.fpcDeepCopy(FOnRemoteDecrypt);
	}

	// httpsrv: what the HTTPS, WebDAV and FTPS servers read back from the TLS server they hand the
	// connection to.
	protected short FCipherSuite;
	protected TElCustomSSLExtensions FPeerExtensions = new TElClientSSLExtensions();

	/** Sends the whole buffer. */
	public final void sendData(byte[] buffer)
	{
		// Unlike the client's overload, a null buffer throws NullPointerException.
		sendData(buffer, 0, buffer.length);
	}

	/** The index of the suite the handshake chose. */
	public final short getCipherSuite()
	{
		// Holds 0 until engineHandshakeFinished sets it.
		return FCipherSuite;
	}

	/** The client's hello extensions; the platform engine does not hand them on, so none are set. */
	public final TElCustomSSLExtensions getPeerExtensions()
	{
		return FPeerExtensions;
	}

	public final TElCustomCertStorage getClientCertStorage()
	{
		return FClientCertStorage;
	}

	public final boolean getClientAuthentication()
	{
		return FClientAuthentication;
	}

	public final TSBAuthenticationLevel getAuthenticationLevel()
	{
		return FAuthenticationLevel;
	}

	public final boolean getForceCertificateChain()
	{
		return FForceCertificateChain;
	}

	public final TElSessionPool getSessionPool()
	{
		// Returns the pool given to setSessionPool; open() does not use it.
		return FSessionPool;
	}

	public final TElSRPCredentialStore getSRPCredentialStore()
	{
		return FSRPCredentialStore;
	}
}
