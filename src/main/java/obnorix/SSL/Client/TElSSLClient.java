/*
 * Wraps a javax.net.ssl.SSLEngine in client mode behind an event-driven API. open() takes a TLS or
 * DTLS context that is created once and shared by all clients. It registers the new engine in
 * G_Owners and starts it, and incoming data reaches the engine through dataAvailable. During the
 * handshake the shared ChainCheck trust manager looks up the owning client by engine and calls
 * checkServerChain. That method stores the chain and passes its first certificate to
 * OnCertificateValidate, and any verdict other than cvOk aborts the handshake. When the handshake
 * finishes, engineHandshakeFinished records the chosen suite and session ID into the connection
 * info. loadFromCache and saveToCache carry the session ID and versions between connections.
 */
package obnorix.SSL.Client;

import app.crypto.support.DestructibleObject;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDHKeyMaterial;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSRPKeyMaterial;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidity;
import obnorix.SSL.SBSSLConstants;
import obnorix.SSL.TElClientSSLExtensions;
import obnorix.SSL.TElCustomSSLExtensions;
import obnorix.SSL.TElSSLClass;
import obnorix.SSL.TElSSLConnectionInfo;
import obnorix.SSL.TElServerSSLExtensions;
import obnorix.SSL.TSBRenegotiationRequestEvent;

/**
 * TLS client. The handshake and the record layer are handed on to the platform's TLS engine
 * (TElSSLClass's engine methods); the server's certificate is judged by OnCertificateValidate, and
 * the engine's records travel through OnSend and OnReceive.
 */
public class TElSSLClient extends TElSSLClass
{
	/** The TLS and DTLS contexts all clients share, so that sessions to the same host and port resume. */
	private static javax.net.ssl.SSLContext G_Context;
	/**
	 * Created on the first call to context(true), then reused by every DTLS client.
	 */
	private static javax.net.ssl.SSLContext G_DTLSContext;
	/** The client an engine belongs to, for the shared trust manager. */
	private static final java.util.Map<javax.net.ssl.SSLEngine, TElSSLClient> G_Owners = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<javax.net.ssl.SSLEngine, TElSSLClient>());

	protected TElDHKeyMaterial FDHParams = new TElDHKeyMaterial();
	protected TElECKeyMaterial FECParams = new TElECKeyMaterial();
	protected byte[] FECKey = new byte[0];
	protected TElSRPKeyMaterial FSRPParams = new TElSRPKeyMaterial();
	protected boolean FAllowPlainData = true;
	protected String FRemoteHost = "";
	protected String FRemoteIP = "";
	protected int FRemotePort = -1;
	protected TElCustomCertStorage FCertStorage;
	protected TElCustomCertStorage FClientCertStorage;
	protected boolean FAutoValidateCertificates;
	protected TElClientSSLExtensions FExtensions = new TElClientSSLExtensions();
	protected TElCustomSSLExtensions FPeerExtensions = new TElServerSSLExtensions();
	protected TElStream FEarlyData;
	/**
	 * Holds one flag per named curve plus one spare slot; the constructor sets them all to true.
	 */
	protected boolean[] FECCurves = new boolean[SBSSLConstants.SSLEllipticCurvesNames.length + 1];
	protected String FSRPUsername = "";
	protected String FSRPPassword = "";
	protected byte[] FSessionID = new byte[0];
	protected boolean FUseExtendedMasterSecret = true;
	/**
	 * Stays SB_SUITE_UNKNOWN until a handshake finishes.
	 */
	protected short FCipherSuite = SBSSLConstants.SB_SUITE_UNKNOWN;
	/**
	 * Set only by loadFromCache, and it reports a non-empty cached session ID; the engine's actual
	 * outcome plays no part.
	 */
	protected boolean FCanResume;
	/**
	 * Replaced with the server's chain each time the engine calls checkServerChain; it stays null
	 * until the first handshake reaches certificate checking.
	 */
	protected TElMemoryCertStorage FServerChain;

	/**
	 * Each event starts with no method attached, and every invocation site tests method.method
	 * first, so an unset handler is skipped without failing.
	 */
	protected TSBCertificateNeededExEvent FOnCertificateNeededEx = new TSBCertificateNeededExEvent();
	protected TSBCertificateStatusEvent FOnCertificateStatus = new TSBCertificateStatusEvent();
	protected TSBClientKeyNeededEvent FOnKeyNeeded = new TSBClientKeyNeededEvent();
	protected TSBClientKeySelectedEvent FOnKeySelected = new TSBClientKeySelectedEvent();
	protected TSBRenegotiationRequestEvent FOnRenegotiationRequest = new TSBRenegotiationRequestEvent();
	protected TSBSSLCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBSSLCertValidatorPreparedEvent();
	protected TSBSSLCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBSSLCertValidatorFinishedEvent();
	protected TSBSSLInitSessionEvent FOnInitSession = new TSBSSLInitSessionEvent();
	protected TSBSSLOpenSessionEvent FOnOpenSession = new TSBSSLOpenSessionEvent();
	protected TSBSSLCloseSessionEvent FOnCloseSession = new TSBSSLCloseSessionEvent();
	protected TSBChooseCertificateEvent FOnCertificateChoose = new TSBChooseCertificateEvent();

	public TElSSLClient()
	{
		super();
		// Every curve starts enabled, so setECCurves is only needed to turn curves off.
		java.util.Arrays.fill(FECCurves, true);
	}

	public TElSSLClient(DestructibleObject owner)
	{
		// The owner argument is ignored; the result is the same as the no-argument constructor.
		this();
	}

	@Override
	public TElSSLConnectionInfo createConnectionInfo()
	{
		return new TElClientSSLConnectionInfo(this);
	}

	/** Starts a full handshake with the remote host. */
	@Override
	public void open()
	{
		// FEnabled is saved before reset() and restored afterwards, so whatever reset() does, the
		// value set before open stays in force.
		boolean enabled = FEnabled;
		reset();
		FEnabled = enabled;
		// The handler runs before FEnabled is tested, so a handler that calls setEnabled decides
		// whether an engine is created at all.
		if (FOnInitSession.method.method != null)
			FOnInitSession.invoke(this, true);
		// When disabled, the client is marked active and no engine is created.
		if (!FEnabled)
		{
			FActive = true;
			return;
		}
		// The host name is preferred and the IP is used only when no host is set. Host and port
		// are hints the engine uses to look up a cached session for resumption, which is why
		// resume() needs nothing more than the same host and port.
		javax.net.ssl.SSLEngine engine = context(FUseDTLS).createSSLEngine(FRemoteHost.length() > 0 ? FRemoteHost : FRemoteIP, FRemotePort);
		engine.setUseClientMode(true);
		engineConfigure(engine);
		// Registered before engineStart, because the trust manager looks this client up during the
		// handshake. The map's weak keys let the entry go once the engine is no longer reachable.
		G_Owners.put(engine, this);
		engineStart(engine);
	}

	/** Opens again towards the host of a cached session; the engine resumes that session. */
	public final void resume()
	{
		// The session is resumed only if the engine still caches one for the same host and port;
		// FCanResume is neither checked nor changed here.
		open();
	}

	public final boolean getCanResume()
	{
		return FCanResume;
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

	public final void sendData(byte[] buffer)
	{
		// A null buffer is sent as zero bytes rather than throwing.
		sendData(buffer, 0, buffer == null ? 0 : buffer.length);
	}

	/** Sends a record with no data; peers use it to tell a live connection. */
	public final void sendEmptyDataPacket()
	{
		// This goes through the engine like any other write, so the empty record is encrypted once
		// the session is open.
		engineWrite(new byte[0], 0, 0);
	}

	/** Keep-alive needs the heartbeat extension, which the engine does not offer: nothing is sent. */
	public final boolean sendKeepAlive()
	{
		// Always returns false, so callers can tell that no keep-alive was sent.
		return false;
	}

	/** Sends the buffer as is, outside the record layer (DTLS plain data). */
	protected final void doSend(byte[] buffer, int offset, int count)
	{
		// Passes a copy of just the offset..offset+count slice, so the handler does not see the
		// rest of the caller's buffer. With no OnSend handler attached, the data is dropped.
		if (FOnSend.method.method != null)
			FOnSend.invoke(this, SBBufferUtils.cloneArray(buffer, offset, count));
	}

	/** Starts a new handshake on the open session. */
	public final void renegotiateCiphers()
	{
		// Does nothing until open() has created an engine.
		if (FEngine == null)
			return;
		try
		{
			// beginHandshake only schedules the new handshake; enginePump has to run so that the
			// handshake messages are actually produced and sent. An SSLException from either call
			// goes to engineFail instead of reaching the caller.
			FEngine.beginHandshake();
			enginePump();
		}
		catch (javax.net.ssl.SSLException e)
		{
			engineFail(e);
		}
	}

	@Override
	public void close(boolean force)
	{
		// FActive is read before engineClose, so OnCloseSession fires only for a session that was
		// active when close began. The handler receives !force and runs before the engine is
		// closed.
		boolean active = FActive;
		if (FOnCloseSession.method.method != null && active)
			FOnCloseSession.invoke(this, !force);
		engineClose();
	}

	/** The verdict of OnCertificateValidate on the server's certificate, as valResult and valError. */
	public final void internalValidate(TSBCertificateValidity[] valResult, int[] valError)
	{
		// The result starts as cvInvalid with reason 0. An empty or missing chain, or no handler,
		// leaves it that way, which means rejection. valResult and valError must each have at
		// least one element, because only index 0 is written.
		TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
		result.Validity = TSBCertificateValidity.cvInvalid;
		result.Reason = 0;
		if (FServerChain != null && FServerChain.getCount() > 0 && FOnCertificateValidate.method.method != null)
			FOnCertificateValidate.invoke(this, FServerChain.getCertificate(0), result);
		valResult[0] = result.Validity;
		valError[0] = result.Reason;
	}

	/** Called by the engine with the server's chain; a chain the handler does not accept ends the handshake. */
	final void checkServerChain(java.security.cert.X509Certificate[] chain) throws java.security.cert.CertificateException
	{
		// The chain is stored before validation, so FServerChain holds the rejected chain even
		// when this method throws.
		FServerChain = engineChain(chain);
		TSBCertificateValidity[] validity = { TSBCertificateValidity.cvInvalid };
		int[] reason = { 0 };
		internalValidate(validity, reason);
		// Only cvOk passes; every other validity throws, and the engine then aborts the handshake.
		if (validity[0] != TSBCertificateValidity.cvOk)
			throw new java.security.cert.CertificateException("Server certificate rejected (reason " + reason[0] + ")");
	}

	@Override
	protected void engineHandshakeFinished(javax.net.ssl.SSLSession session)
	{
		// The suite name the engine reports is translated into this library's suite index.
		FCipherSuite = engineSuiteIndex(session.getCipherSuite());
		// A null session ID is stored as an empty array, so getSessionID and saveToCache never see
		// null from this path.
		FSessionID = session.getId() == null ? new byte[0] : session.getId();
		// reused comes from FCanResume, which loadFromCache set, and the same flag goes to both
		// the connection info and OnOpenSession.
		boolean reused = FCanResume;
		((TElClientSSLConnectionInfo)FConnectionInfo).initialize(FVersion, FCipherSuite, FServerChain, null, FSessionID, reused);
		if (FOnOpenSession.method.method != null)
			FOnOpenSession.invoke(this, reused);
	}

	/** Takes the settings of another client. */
	public final void join(TElSSLClient client)
	{
		// assignFromTemplate copies the common settings first. Its checked EConvertError is
		// rethrown unchanged through rethrow$, so the method needs no throws clause.
		try
		{
			assignFromTemplate(client);
		}
		catch (EConvertError e)
		{
			throw rethrow$(e);
		}
		// The certificate storages are shared by reference with the other client, not duplicated,
		// while the host, IP and SRP credentials are plain assignments.
		FCertStorage = client.FCertStorage;
		FClientCertStorage = client.FClientCertStorage;
		FRemoteHost = client.FRemoteHost;
		FRemoteIP = client.FRemoteIP;
		FSRPUsername = client.FSRPUsername;
		FSRPPassword = client.FSRPPassword;
	}

	/** Marks the session of entry as one to resume, with the versions and suites it was made with. */
	public final void loadFromCache(TElSSLSessionCacheEntry entry)
	{
		// The session ID is taken as a copy from the entry's getter, so later changes to the
		// entry's array do not affect this client.
		FSessionID = SBBufferUtils.cloneArray(entry.getSessionID());
		// A versions value of 0 keeps the client's current FVersions.
		if (entry.getVersions() != 0)
			FVersions = entry.getVersions();
		// A null or empty ID marks the session as not resumable.
		FCanResume = FSessionID != null && FSessionID.length > 0;
	}

	public final void saveToCache(TElSSLSessionCacheEntry entry)
	{
		// Stores the version and suites as well; loadFromCache reads back only the session ID and
		// versions.
		entry.setSessionID(FSessionID);
		entry.setVersion(FVersion);
		entry.setVersions(FVersions);
		entry.setCipherSuites(FCipherSuites);
	}

	/** The index of the suite the handshake chose. */
	public final short getCipherSuite()
	{
		return FCipherSuite;
	}

	public final void setRemoteHost(String value)
	{
		// null becomes "", so open() can call length() on the host and IP without a null check.
		FRemoteHost = value == null ? "" : value;
	}

	public final void setRemoteIP(String value)
	{
		FRemoteIP = value == null ? "" : value;
	}

	public final boolean getEnabled()
	{
		return FEnabled;
	}

	public final void setEnabled(boolean value)
	{
		FEnabled = value;
	}

	public final boolean getAutoValidateCertificates()
	{
		return FAutoValidateCertificates;
	}

	public final void setAutoValidateCertificates(boolean value)
	{
		FAutoValidateCertificates = value;
	}

	public final TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}

	public final void setCertStorage(TElCustomCertStorage value)
	{
		FCertStorage = value;
	}

	public final TElCustomCertStorage getClientCertStorage()
	{
		return FClientCertStorage;
	}

	public final void setClientCertStorage(TElCustomCertStorage value)
	{
		FClientCertStorage = value;
	}

	public final boolean getECCurves(int index)
	{
		// Valid indices run from 0 to SSLEllipticCurvesNames.length inclusive; anything else
		// throws ArrayIndexOutOfBoundsException.
		return FECCurves[index];
	}

	public final void setECCurves(int index, boolean value)
	{
		FECCurves[index] = value;
	}

	public final TElStream getEarlyData()
	{
		return FEarlyData;
	}

	public final void setEarlyData(TElStream value)
	{
		FEarlyData = value;
	}

	public final TElClientSSLExtensions getExtensions()
	{
		return FExtensions;
	}

	public final TElCustomSSLExtensions getPeerExtensions()
	{
		return FPeerExtensions;
	}

	public final String getSRPUsername()
	{
		return FSRPUsername;
	}

	public final void setSRPUsername(String value)
	{
		FSRPUsername = value;
	}

	public final String getSRPPassword()
	{
		return FSRPPassword;
	}

	public final void setSRPPassword(String value)
	{
		FSRPPassword = value;
	}

	public final byte[] getSessionID()
	{
		return FSessionID;
	}

	public final boolean getUseExtendedMasterSecret()
	{
		return FUseExtendedMasterSecret;
	}

	public final void setUseExtendedMasterSecret(boolean value)
	{
		FUseExtendedMasterSecret = value;
	}

	/**
	 * Each event setter keeps the field's own event object and passes it with value to
	 * fpcDeepCopy, rather than storing value. value must not be null.
	 */
	public final void setOnCertificateNeededEx(TSBCertificateNeededExEvent value)
	{
		value.fpcDeepCopy(FOnCertificateNeededEx);
	}

	public final void setOnCertificateStatus(TSBCertificateStatusEvent value)
	{
		value.fpcDeepCopy(FOnCertificateStatus);
	}

	public final void setOnKeyNeeded(TSBClientKeyNeededEvent value)
	{
		value.fpcDeepCopy(FOnKeyNeeded);
	}

	public final void setOnKeySelected(TSBClientKeySelectedEvent value)
	{
		value.fpcDeepCopy(FOnKeySelected);
	}

	public final void setOnRenegotiationRequest(TSBRenegotiationRequestEvent value)
	{
		value.fpcDeepCopy(FOnRenegotiationRequest);
	}

	public final void setOnCertValidatorPrepared(TSBSSLCertValidatorPreparedEvent value)
	{
		value.fpcDeepCopy(FOnCertValidatorPrepared);
	}

	public final void setOnCertValidatorFinished(TSBSSLCertValidatorFinishedEvent value)
	{
		value.fpcDeepCopy(FOnCertValidatorFinished);
	}

	public final void setOnInitSession(TSBSSLInitSessionEvent value)
	{
		value.fpcDeepCopy(FOnInitSession);
	}

	public final void setOnOpenSession(TSBSSLOpenSessionEvent value)
	{
		value.fpcDeepCopy(FOnOpenSession);
	}

	public final void setOnCloseSession(TSBSSLCloseSessionEvent value)
	{
		value.fpcDeepCopy(FOnCloseSession);
	}

	public final void setOnCertificateChoose(TSBChooseCertificateEvent value)
	{
		value.fpcDeepCopy(FOnCertificateChoose);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

	/**
	 * Synchronized on the class, so concurrent first calls create a single context of each kind.
	 */
	private static synchronized javax.net.ssl.SSLContext context(boolean datagram)
	{
		if ((datagram ? G_DTLSContext : G_Context) == null)
		{
			try
			{
				// "DTLS" and "TLS" are standard SSLContext algorithm names.
				javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance(datagram ? "DTLS" : "TLS");
				// The only trust manager is ChainCheck, so server certificates are judged solely
				// through OnCertificateValidate. A null SecureRandom lets the context use its
				// default source of randomness.
				ctx.init(null, new javax.net.ssl.TrustManager[] { new ChainCheck() }, null);
				if (datagram)
					G_DTLSContext = ctx;
				else
					G_Context = ctx;
			}
			catch (java.security.GeneralSecurityException e)
			{
				// On failure the field stays null, so the next call tries to create the context
				// again.
				throw new EElSSLClientConnectionLostError(SBSSLConstants.ERROR_SSL_INTERNAL_ERROR, "TLS engine unavailable: " + e.getMessage());
			}
		}
		return datagram ? G_DTLSContext : G_Context;
	}

	/** Hands the server's chain to the client its engine belongs to. */
	private static final class ChainCheck extends javax.net.ssl.X509ExtendedTrustManager
	{
		/**
		 * This engine-based overload is the one that works; it rejects the chain when no client is
		 * registered for the engine.
		 */
		@Override
		public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType, javax.net.ssl.SSLEngine engine) throws java.security.cert.CertificateException
		{
			TElSSLClient owner = G_Owners.get(engine);
			if (owner == null)
				throw new java.security.cert.CertificateException("No client for this connection");
			owner.checkServerChain(chain);
		}

		@Override
		public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType, java.net.Socket socket) throws java.security.cert.CertificateException
		{
			// The socket overload and the overload with no engine (next method) both reject every
			// chain, because an owner can only be found through an engine.
			throw new java.security.cert.CertificateException("Socket connections are not checked here");
		}

		@Override
		public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException
		{
			throw new java.security.cert.CertificateException("Socket connections are not checked here");
		}

		@Override
		public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType, javax.net.ssl.SSLEngine engine) throws java.security.cert.CertificateException
		{
			// All three client-checking overloads reject every chain, since this trust manager
			// only checks servers.
			throw new java.security.cert.CertificateException("A client does not check clients");
		}

		@Override
		public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType, java.net.Socket socket) throws java.security.cert.CertificateException
		{
			throw new java.security.cert.CertificateException("A client does not check clients");
		}

		@Override
		public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws java.security.cert.CertificateException
		{
			throw new java.security.cert.CertificateException("A client does not check clients");
		}

		@Override
		public java.security.cert.X509Certificate[] getAcceptedIssuers()
		{
			// An empty list means no issuer is named as accepted.
			return new java.security.cert.X509Certificate[0];
		}
	}
}
