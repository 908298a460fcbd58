/*
 * Wraps an engine object that holds an OAuth client, an HTTP client and several certificate, CRL
 * and OCSP stores, and exposes its settings through getters and setters that forward to it,
 * turning the engine's OperationException into the component's own checked exception. Calls that
 * start real work (authorize, startAuthorization, completeAuthorization, reset, config, doAction)
 * first run a runtime-key check, which is skipped on later calls once it has passed or shown the
 * evaluation dialog. The engine calls back through the fire methods: each copies its arguments
 * into an event object, hands it to the single registered listener, and copies writable fields
 * back into the caller's one-element arrays. completeAuthorization, and getAccessToken when a
 * refresh is possible, wrap the client call between applyConfiguration and releaseConfig.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;

import app.signing.LicenseChecker;
import app.signing.ConnectionSettings;
import app.signing.CertificateSpecList;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;
import app.signing.OAuthBridge;
import app.signing.OcspResponseList;
import app.signing.OAuthEventListener;
import app.signing.CodeUtils;
import app.signing.ExternalCryptoData;
import app.signing.OperationException;
import app.signing.NetworkSettings;
import app.signing.ProxySettingsData;
import app.signing.CrlStore;

import obnorix.Base.TSBOAuth2GrantType;
import obnorix.HTTP.Client.TSBHTTPKeepAlivePolicy;

/**
 * Implements both engine callback interfaces so the engine built in the constructor, which
 * receives this instance, can raise events through it.
 */
public class OAuthClient implements Serializable, OAuthEventListener, SupercoreListener
{

	private transient String cachedKey = null;
	/**
	 * Built by the main constructor; almost every getter and setter dereferences it directly.
	 */
	private OAuthBridge engine = null;
	/**
	 * Fresh object handed to the engine at construction.
	 */
	private Object lock = null;
	/**
	 * Only one listener is held; while it is null every fire method returns without building an
	 * event.
	 */
	private transient OAuthClientEventListener eventListener = null;
	/**
	 * Becomes true once checkLicense returns, either because the key passed or because the
	 * evaluation dialog was shown, so later calls skip the check.
	 */
	private boolean licenseChecked = false;
	/**
	 * Runtime key passed to the license check and published to NeoOuterLayerEndpoint;
	 * getRuntimeLicense may fill it from the machine key when empty.
	 */
	private String runtimeLicense = "";
	/**
	 * Needed only to build the evaluation dialog; checkLicense clears it after its first attempt.
	 */
	private Context context = null;


	/**
	 * Delegates to the main constructor with no context and no runtime key.
	 */
	public OAuthClient()
	{
		this(null, null);
	}

	/**
	 * Validates the stored runtime key; on failure it logs the message and either rethrows or,
	 * when a context is available and the message carries neither marker, shows a blocking
	 * evaluation dialog and lets the call continue.
	 */
	private void checkLicense()
	{
		try
		{
			LicenseChecker.checkRuntimeKey(607, OAuthClient.class, this.runtimeLicense);
		}
		catch (RuntimeException e)
		{
			Log.e("ObnoRix 2024", e.getMessage());
			// With no context there is nothing to show a dialog on, so the failure propagates to
			// the caller, which leaves licenseChecked false so the next call repeats the check.
			if ((this.context == null) ||
					(e.getMessage().contains("code: N")) ||
					(e.getMessage().contains("code: O")))
			{
				throw e;
			}
			showEvaluationDialog
					("ObnoRix 2024 (OAuthClient component).\r\nThis application uses an evaluation " +
							"version of the component. You may test it for a period of 30 days as specified in the " +
							"Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
			this.licenseChecked = true;
		}
		finally
		{
			// Runs on success and failure alike, so a second failing check on this instance finds
			// no context and throws rather than showing the dialog again.
			this.context = null;
		}
	}

	/**
	 * Hands the response received after the user's authorization step to the OAuth client, after
	 * the one-time license check.
	 */
	public void completeAuthorization(String response)
	{
		try
		{
			try
			{
				if (!this.licenseChecked)
				{
					checkLicense();
					this.licenseChecked = true;
					// Republishes the key after the check, in case getRuntimeLicense or
					// setRuntimeLicense changed it since construction.
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
				}
				OAuthBridge __e = this.engine;
				__e.applyConfiguration();
				// The throwable is held rather than rethrown at once so releaseConfig always runs
				// after applyConfiguration, whether or not the client call failed.
				Throwable __t = null;
				try
				{
					__e.oauthClient.completeAuthorization(response);
				}
				catch (Throwable __ex)
				{
					__t = __ex;
				}
				__e.releaseConfig();
				if (__t != null) throw __t;
			}
			catch (OperationException __ex)
			{
				// Only OperationException is wrapped; any other throwable reaches the outer catch
				// and leaves unchanged.
				throw new ObnoRixException(__ex);
			}
		}
		catch (Throwable __ex)
		{
			// sneakyThrow lets checked throwables leave this method unchanged even though it
			// declares none. OperationException is already wrapped into ObnoRixException by
			// the inner catch.
			throw sneakyThrow(__ex);
		}
	}

	/**
	 * Error events have no fallback: a failure inside the listener's error handler is turned into
	 * an OperationException and passed to the engine's reportError instead of propagating.
	 */
	@Override
	public void fireError(int errorCode, String description)
	{
		OAuthClientEventListener l = this.eventListener;
		if (l != null)
		{
			OAuthClientErrorEvent e =
					new OAuthClientErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;
			try
			{
				l.error(e);
			}
			catch (Throwable __ex)
			{
				OperationException _res = new OperationException(__ex, "An unhandled error occurred in the Error event handler: " + __ex.getMessage());
				this.engine.reportError(_res);
			}

		}
	}

	/**
	 * signedData is an in/out slot: its first element seeds e.signedData and whatever the listener
	 * leaves there is written back, even when the handler threw.
	 */
	@Override
	public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData)
	{
		OAuthClientEventListener l = this.eventListener;
		if (l != null)
		{
			OAuthClientExternalSignEvent e =
					new OAuthClientExternalSignEvent(this);
			e.operationId = operationId;
			e.hashAlgorithm = hashAlgorithm;
			e.pars = pars;
			e.data = data;
			e.signedData = signedData[0];
			try
			{
				l.externalSign(e);
			}
			catch (Throwable __ex)
			{
				// A throwing handler is reported twice, first as an error event to the same
				// listener, then to the engine; if the error handler itself throws, that exception
				// is not caught here.
				OperationException _res = new OperationException(__ex, "An unhandled error occurred in the ExternalSign event handler: " + __ex.getMessage());
				OAuthClientErrorEvent errorEvent = new OAuthClientErrorEvent(this);
				errorEvent.errorCode = _res.code;
				errorEvent.description = _res.getMessage();
				l.error(errorEvent);
				this.engine.reportError(_res);
			}

			signedData[0] = e.signedData;
		}
	}

	/**
	 * handled is an in/out flag: its current value is offered to the listener and the value the
	 * listener leaves in e.handled is copied back.
	 */
	@Override
	public void fireLaunchBrowser(String url, boolean[] handled)
	{
		OAuthClientEventListener l = this.eventListener;
		if (l != null)
		{
			OAuthClientLaunchBrowserEvent e =
					new OAuthClientLaunchBrowserEvent(this);
			e.URL = url;
			e.handled = handled[0];
			try
			{
				l.launchBrowser(e);
			}
			catch (Throwable __ex)
			{
				OperationException _res = new OperationException(__ex, "An unhandled error occurred in the LaunchBrowser event handler: " + __ex.getMessage());
				OAuthClientErrorEvent errorEvent = new OAuthClientErrorEvent(this);
				errorEvent.errorCode = _res.code;
				errorEvent.description = _res.getMessage();
				l.error(errorEvent);
				this.engine.reportError(_res);
			}

			handled[0] = e.handled;
		}
	}

	/**
	 * Carries an event identifier and its parameter to the listener; nothing is written back.
	 */
	public void fireNotification(String eventID, String eventParam)
	{
		OAuthClientEventListener l = this.eventListener;
		if (l != null)
		{
			OAuthClientNotificationEvent e =
					new OAuthClientNotificationEvent(this);
			e.eventID = eventID;
			e.eventParam = eventParam;
			try
			{
				l.notification(e);
			}
			catch (Throwable __ex)
			{
				OperationException _res = new OperationException(__ex, "An unhandled error occurred in the Notification event handler: " + __ex.getMessage());
				OAuthClientErrorEvent errorEvent = new OAuthClientErrorEvent(this);
				errorEvent.errorCode = _res.code;
				errorEvent.description = _res.getMessage();
				l.error(errorEvent);
				this.engine.reportError(_res);
			}

		}
	}

	/**
	 * Passes an operation id, string id and arbitrary object to the listener; nothing is copied
	 * back, so the listener can only act through obj.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj)
	{
		OAuthClientEventListener l = this.eventListener;
		if (l != null)
		{
			OAuthClientSupercoreInterceptEvent e =
					new OAuthClientSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = id;
			e.obj = obj;
			try
			{
				l.supercoreIntercept(e);
			}
			catch (Throwable __ex)
			{
				OperationException _res = new OperationException(__ex, "An unhandled error occurred in the SupercoreIntercept event handler: " + __ex.getMessage());
				OAuthClientErrorEvent errorEvent = new OAuthClientErrorEvent(this);
				errorEvent.errorCode = _res.code;
				errorEvent.description = _res.getMessage();
				l.error(errorEvent);
				this.engine.reportError(_res);
			}

		}
	}

	/**
	 * Tells the listener which host wants a client certificate and which CA names it accepts; the
	 * event carries no result back.
	 */
	@Override
	public void fireTLSCertNeeded(String host, String CANames)
	{
		OAuthClientEventListener l = this.eventListener;
		if (l != null)
		{
			OAuthClientTLSCertNeededEvent e =
					new OAuthClientTLSCertNeededEvent(this);
			e.host = host;
			e.CANames = CANames;
			try
			{
				l.TLSCertNeeded(e);
			}
			catch (Throwable __ex)
			{
				OperationException _res = new OperationException(__ex, "An unhandled error occurred in the TLSCertNeeded event handler: " + __ex.getMessage());
				OAuthClientErrorEvent errorEvent = new OAuthClientErrorEvent(this);
				errorEvent.errorCode = _res.code;
				errorEvent.description = _res.getMessage();
				l.error(errorEvent);
				this.engine.reportError(_res);
			}

		}
	}

	/**
	 * accept starts with the engine's verdict; the listener may override it through e.accept, and
	 * the final value is stored back into accept[0].
	 */
	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept)
	{
		OAuthClientEventListener l = this.eventListener;
		if (l != null)
		{
			OAuthClientTLSCertValidateEvent e =
					new OAuthClientTLSCertValidateEvent(this);
			e.serverHost = serverHost;
			e.serverIP = serverIP;
			e.accept = accept[0];
			try
			{
				l.TLSCertValidate(e);
			}
			catch (Throwable __ex)
			{
				OperationException _res = new OperationException(__ex, "An unhandled error occurred in the TLSCertValidate event handler: " + __ex.getMessage());
				OAuthClientErrorEvent errorEvent = new OAuthClientErrorEvent(this);
				errorEvent.errorCode = _res.code;
				errorEvent.description = _res.getMessage();
				l.error(errorEvent);
				this.engine.reportError(_res);
			}

			accept[0] = e.accept;
		}
	}

	/**
	 * Reports a completed handshake with version, cipher suite and connection id; setting e.abort
	 * lets the listener ask the engine to drop the connection.
	 */
	@Override
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort)
	{
		OAuthClientEventListener l = this.eventListener;
		if (l != null)
		{
			OAuthClientTLSEstablishedEvent e =
					new OAuthClientTLSEstablishedEvent(this);
			e.host = host;
			e.version = version;
			e.ciphersuite = ciphersuite;
			e.connectionId = connectionId;
			e.abort = abort[0];
			try
			{
				l.TLSEstablished(e);
			}
			catch (Throwable __ex)
			{
				OperationException _res = new OperationException(__ex, "An unhandled error occurred in the TLSEstablished event handler: " + __ex.getMessage());
				OAuthClientErrorEvent errorEvent = new OAuthClientErrorEvent(this);
				errorEvent.errorCode = _res.code;
				errorEvent.description = _res.getMessage();
				l.error(errorEvent);
				this.engine.reportError(_res);
			}

			abort[0] = e.abort;
		}
	}

	/**
	 * Raised before the handshake for host; as with TLSEstablished, e.abort is copied back into
	 * abort[0].
	 */
	@Override
	public void fireTLSHandshake(String host, boolean[] abort)
	{
		OAuthClientEventListener l = this.eventListener;
		if (l != null)
		{
			OAuthClientTLSHandshakeEvent e =
					new OAuthClientTLSHandshakeEvent(this);
			e.host = host;
			e.abort = abort[0];
			try
			{
				l.TLSHandshake(e);
			}
			catch (Throwable __ex)
			{
				OperationException _res = new OperationException(__ex, "An unhandled error occurred in the TLSHandshake event handler: " + __ex.getMessage());
				OAuthClientErrorEvent errorEvent = new OAuthClientErrorEvent(this);
				errorEvent.errorCode = _res.code;
				errorEvent.description = _res.getMessage();
				l.error(errorEvent);
				this.engine.reportError(_res);
			}

			abort[0] = e.abort;
		}
	}

	/**
	 * Gives the listener the host and the server's PSK hint; no result is returned through this
	 * method.
	 */
	@Override
	public void fireTLSPSK(String host, String hint)
	{
		OAuthClientEventListener l = this.eventListener;
		if (l != null)
		{
			OAuthClientTLSPSKEvent e =
					new OAuthClientTLSPSKEvent(this);
			e.host = host;
			e.hint = hint;
			try
			{
				l.TLSPSK(e);
			}
			catch (Throwable __ex)
			{
				OperationException _res = new OperationException(__ex, "An unhandled error occurred in the TLSPSK event handler: " + __ex.getMessage());
				OAuthClientErrorEvent errorEvent = new OAuthClientErrorEvent(this);
				errorEvent.errorCode = _res.code;
				errorEvent.description = _res.getMessage();
				l.error(errorEvent);
				this.engine.reportError(_res);
			}

		}
	}

	/**
	 * Informs the listener that the TLS session with host is closing; nothing is returned.
	 */
	@Override
	public void fireTLSShutdown(String host)
	{
		OAuthClientEventListener l = this.eventListener;
		if (l != null)
		{
			OAuthClientTLSShutdownEvent e =
					new OAuthClientTLSShutdownEvent(this);
			e.host = host;
			try
			{
				l.TLSShutdown(e);
			}
			catch (Throwable __ex)
			{
				OperationException _res = new OperationException(__ex, "An unhandled error occurred in the TLSShutdown event handler: " + __ex.getMessage());
				OAuthClientErrorEvent errorEvent = new OAuthClientErrorEvent(this);
				errorEvent.errorCode = _res.code;
				errorEvent.description = _res.getMessage();
				l.error(errorEvent);
				this.engine.reportError(_res);
			}

		}
	}

	/**
	 * Calls the listener's wait(OAuthClientWaitEvent) overload, not Object.wait; stop[0] receives
	 * e.stop afterwards so the listener can end the wait early.
	 */
	@Override
	public void fireWait(int timeLeft, boolean[] stop)
	{
		OAuthClientEventListener l = this.eventListener;
		if (l != null)
		{
			OAuthClientWaitEvent e =
					new OAuthClientWaitEvent(this);
			e.timeLeft = timeLeft;
			e.stop = stop[0];
			try
			{
				l.wait(e);
			}
			catch (Throwable __ex)
			{
				OperationException _res = new OperationException(__ex, "An unhandled error occurred in the Wait event handler: " + __ex.getMessage());
				OAuthClientErrorEvent errorEvent = new OAuthClientErrorEvent(this);
				errorEvent.errorCode = _res.code;
				errorEvent.description = _res.getMessage();
				l.error(errorEvent);
				this.engine.reportError(_res);
			}

			stop[0] = e.stop;
		}
	}

	/**
	 * With auto-refresh on and a refresh possible, configuration and custom parameters are applied
	 * before reading the token and released afterwards; otherwise the stored token is returned.
	 * Example: autoRefresh true and canRefresh false returns at once with no apply or release;
	 * autoRefresh false reads the token with neither.
	 */
	public String getAccessToken()
	{
		try
		{
			OAuthBridge __e = this.engine;
			String __result = null;
			if (__e.oauthClient.getAutoRefresh() == true)
			{
				if (!__e.oauthClient.canRefresh())
				{
					return __e.oauthClient.getAccessToken();
				}

				__e.applyConfiguration();
				__e.applyCustomParams();
			}
			Throwable __t = null;
			try
			{
				try
				{
					__result = __e.oauthClient.getAccessToken();
				}
				catch (Exception __ex)
				{
					// CodeUtils.throwWrapped converts the client's exception before it is caught
					// as a throwable below.
					CodeUtils.throwWrapped(__ex);
				}
			}
			catch (Throwable __ex)
			{
				__t = __ex;
			}
			// The flag is read again here, so release happens only when the flag is still true,
			// matching the apply step above in the usual case.
			if (__e.oauthClient.getAutoRefresh() == true)
				__e.releaseConfig();
			if (__t != null) throw __t;
			return __result;
		}
		catch (Throwable __ex)
		{
			throw sneakyThrow(__ex);
		}
	}

	public String getAuthURL()
	{
		return this.engine.oauthClient.getAuthURL();
	}

	public CertificateList getBlockedCertificates()
	{
		return new CertificateList(this.engine.blockedCerts, false);
	}

	public String getClientID()
	{
		return this.engine.oauthClient.getClientID();
	}

	public String getClientSecret()
	{
		return this.engine.oauthClient.getClientSecret();
	}

	/**
	 * Returns null when the engine holds no connection data, rather than an empty wrapper; the
	 * other settings getters follow the same rule.
	 */
	public TLSConnectionInfo getConnectionInfo()
	{
		ConnectionSettings __tmp2 = this.engine.connectionInfo;
		if (__tmp2 != null)
		{
			return new TLSConnectionInfo(__tmp2);
		}

		return null;
	}

	public StringNameValuePairList getCustomParameters()
	{
		return new StringNameValuePairList(this.engine.customParams, false);
	}

	/**
	 * The client's expiry value is turned into a string by ValueUtils.formatDateTime; setExpiresAt
	 * parses the same kind of string back.
	 */
	public String getExpiresAt()
	{
		return ValueUtils.formatDateTime(this.engine.oauthClient.getExpiresAt());
	}

	public int getExpiresIn()
	{
		return this.engine.oauthClient.getExpiresIn();
	}

	public ExternalCrypto getExternalCrypto()
	{
		ExternalCryptoData __tmp2 = this.engine.externalCrypto;
		if (__tmp2 != null)
		{
			return new ExternalCrypto(__tmp2);
		}

		return null;
	}

	/**
	 * Returns an empty string when the stored failure response has no entries, otherwise its text.
	 */
	public String getFailureResponse()
	{
		OAuthBridge __e = this.engine;
		if (__e.oauthClient.getFailureResponse().getCount() == 0)
		{
			return "";
		}

		return __e.oauthClient.getFailureResponse().getText();
	}

	/**
	 * Maps the client's grant-type enum onto the ogt constants. Example: oauthClientCredentials
	 * yields ogtClientCredentials, which is 3; a null or unlisted value raises error 1048580.
	 */
	public int getGrantType()
	{
		TSBOAuth2GrantType __v = this.engine.oauthClient.getGrantType();
		if (__v == null)
		{
			ValueUtils.throwHexError(1048580, "Unsupported OAuth grant type");
		}

		if (__v == TSBOAuth2GrantType.oauthAuthorizationCode)
		{
			return ogtAuthorizationCode;
		}

		if (__v == TSBOAuth2GrantType.oauthImplicit)
		{
			return ogtImplicit;
		}

		if (__v == TSBOAuth2GrantType.oauthResourceOwnerPassword)
		{
			return ogtPasswordCredentials;
		}

		if (__v == TSBOAuth2GrantType.oauthClientCredentials)
		{
			return ogtClientCredentials;
		}

		if (__v == TSBOAuth2GrantType.oidcHybridIdToken)
		{
			return ogtHybridIdToken;
		}

		if (__v == TSBOAuth2GrantType.oidcHybridToken)
		{
			return ogtHybridToken;
		}

		if (__v == TSBOAuth2GrantType.oidcHybridAll)
		{
			return ogtHybridAll;
		}

		ValueUtils.throwHexError(1048580, "Unsupported OAuth grant type");
		// Reached only if throwHexError returns without throwing.
		return 0;
	}

	public String getGrantTypeString()
	{
		return this.engine.oauthClient.getGrantTypeString();
	}

	public String getIDToken()
	{
		return this.engine.oauthClient.getIDToken();
	}

	/**
	 * Maps the HTTP client's keep-alive enum onto the ckap constants; for example kapRelyOnServer
	 * gives 2, and any other value raises error 19922945.
	 */
	public int getKeepAlivePolicy()
	{
		TSBHTTPKeepAlivePolicy __v = this.engine.httpClient.getKeepAlivePolicy();

		if (__v == TSBHTTPKeepAlivePolicy.kapStandardDefined)
		{
			return ckapStandardDefined;
		}

		if (__v == TSBHTTPKeepAlivePolicy.kapPreferKeepAlive)
		{
			return ckapPreferKeepAlive;
		}

		if (__v == TSBHTTPKeepAlivePolicy.kapRelyOnServer)
		{
			return ckapRelyOnServer;
		}

		if (__v == TSBHTTPKeepAlivePolicy.kapKeepAlivesDisabled)
		{
			return ckapKeepAlivesDisabled;
		}

		ValueUtils.throwHexError(19922945, "Unsupported keep-alive policy");
		return 0;
	}

	public CRLList getKnownCRLs()
	{
		return new CRLList(this.engine.knownCrls, false);
	}

	public CertificateList getKnownCertificates()
	{
		return new CertificateList(this.engine.knownCerts, false);
	}

	public OCSPResponseList getKnownOCSPs()
	{
		return new OCSPResponseList(this.engine.knownOcsps, false);
	}

	public String getPassword()
	{
		return this.engine.oauthClient.getPassword();
	}

	public ProxySettings getProxy()
	{
		ProxySettingsData __tmp2 = this.engine.proxySettings;
		if (__tmp2 != null)
		{
			return new ProxySettings(__tmp2);
		}

		return null;
	}

	public String getRedirectURL()
	{
		return this.engine.oauthClient.getRedirectURL();
	}

	public CertificateList getRedirectURLChain()
	{
		return new CertificateList(this.engine.redirectChain, false);
	}

	public String getRefreshToken()
	{
		return this.engine.oauthClient.getRefreshToken();
	}

	public String getScope()
	{
		return this.engine.oauthClient.getScope();
	}

	public SocketSettings getSocketSettings()
	{
		NetworkSettings __tmp2 = this.engine.networkSettings;
		if (__tmp2 != null)
		{
			return new SocketSettings(__tmp2);
		}

		return null;
	}

	public String getState()
	{
		return this.engine.oauthClient.getState();
	}

	/**
	 * Same rule as getFailureResponse: no entries gives an empty string.
	 */
	public String getSuccessResponse()
	{
		OAuthBridge __e = this.engine;
		if (__e.oauthClient.getSuccessResponse().getCount() == 0)
		{
			return "";
		}

		return __e.oauthClient.getSuccessResponse().getText();
	}

	public CertificateList getTLSClientChain()
	{
		return new CertificateList(this.engine.tlsClientChain, false);
	}

	public CertificateList getTLSServerChain()
	{
		// Unlike the other certificate getters, the server chain is wrapped with the second
		// argument set to true.
		return new CertificateList(this.engine.tlsServerChain, true);
	}

	public TLSSettings getTLSSettings()
	{
		SslConfigBase __tmp2 = this.engine.tlsSettings;
		if (__tmp2 != null)
		{
			return new TLSSettings(__tmp2);
		}

		return null;
	}

	public int getTimeout()
	{
		return this.engine.oauthClient.getTimeout();
	}

	public String getTokenType()
	{
		return this.engine.oauthClient.getTokenType();
	}

	public String getTokenURL()
	{
		return this.engine.oauthClient.getTokenURL();
	}

	public CertificateList getTrustedCertificates()
	{
		return new CertificateList(this.engine.trustedCerts, false);
	}

	public String getUsername()
	{
		return this.engine.oauthClient.getUsername();
	}

	public boolean isAutoRefresh()
	{
		return this.engine.oauthClient.getAutoRefresh();
	}

	public boolean isFIPSMode()
	{
		return this.engine.fipsMode;
	}

	/**
	 * Runs the one-time license check and then resets the engine; OperationException is wrapped,
	 * and ClassNotFoundException may also escape.
	 */
	public void reset() throws ObnoRixException, ClassNotFoundException
	{
		try
		{
			if (!this.licenseChecked)
			{
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			this.engine.reset();
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	/**
	 * Like the setters below, forwards the value to the OAuth client and rewraps
	 * OperationException into the component's exception.
	 */
	public void setAccessToken(String AccessToken) throws ObnoRixException
	{
		try
		{
			this.engine.oauthClient.setAccessToken(AccessToken);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setAuthURL(String AuthURL) throws ObnoRixException
	{
		try
		{
			this.engine.oauthClient.setAuthURL(AuthURL);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setAutoRefresh(boolean AutoRefresh) throws ObnoRixException
	{
		try
		{
			this.engine.oauthClient.setAutoRefresh(AutoRefresh);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setClientID(String ClientID) throws ObnoRixException
	{
		try
		{
			this.engine.oauthClient.setClientID(ClientID);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setClientSecret(String ClientSecret) throws ObnoRixException
	{
		try
		{
			this.engine.oauthClient.setClientSecret(ClientSecret);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	/**
	 * ValueUtils.parseDateTime converts the text before it reaches the client, so the string
	 * format must match what getExpiresAt produces.
	 */
	public void setExpiresAt(String ExpiresAt) throws ObnoRixException
	{
		try
		{
			this.engine.oauthClient.setExpiresAt(ValueUtils.parseDateTime(ExpiresAt));
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setFIPSMode(boolean FIPSMode) throws ObnoRixException
	{
		try
		{
			this.engine.fipsMode = FIPSMode;
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setGrantTypeString(String GrantTypeString) throws ObnoRixException
	{
		try
		{
			this.engine.oauthClient.setGrantTypeString(GrantTypeString);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setPassword(String Password) throws ObnoRixException
	{
		try
		{
			this.engine.oauthClient.setPassword(Password);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setRedirectURL(String RedirectURL) throws ObnoRixException
	{
		try
		{
			this.engine.oauthClient.setRedirectURL(RedirectURL);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	/**
	 * Copies the given list's store into the engine's existing redirect chain instead of replacing
	 * it; passing the engine's own store is a no-op, and null empties the chain via onClear then
	 * clearElements.
	 */
	public void setRedirectURLChain(CertificateList c)
	{
		CertificateSpecList __src = null;

		if (c != null)
		{
			__src = (CertificateSpecList) c.getStore();
		}

		if (__src != this.engine.redirectChain)
		{
			if (__src != null) this.engine.redirectChain.copyFrom(__src);
			else
			{
				this.engine.redirectChain.onClear();
				this.engine.redirectChain.clearElements();
			}

		}

	}

	public void setRefreshToken(String RefreshToken) throws ObnoRixException
	{
		try
		{
			this.engine.oauthClient.setRefreshToken(RefreshToken);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setScope(String Scope) throws ObnoRixException
	{
		try
		{
			this.engine.oauthClient.setScope(Scope);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setState(String State) throws ObnoRixException
	{
		try
		{
			this.engine.oauthClient.setState(State);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setTimeout(int Timeout) throws ObnoRixException
	{
		try
		{
			this.engine.oauthClient.setTimeout(Timeout);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setTokenURL(String TokenURL) throws ObnoRixException
	{
		try
		{
			this.engine.oauthClient.setTokenURL(TokenURL);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setUsername(String Username) throws ObnoRixException
	{
		try
		{
			this.engine.oauthClient.setUsername(Username);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	/**
	 * Applies custom parameters before asking the client to start, and returns the client's result
	 * unchanged; the license check runs first.
	 */
	public String startAuthorization() throws ObnoRixException
	{
		try
		{
			if (!this.licenseChecked)
			{
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			this.engine.applyCustomParams();
			return this.engine.oauthClient.startAuthorization();
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	/**
	 * Uses the given context for the evaluation dialog, with no runtime key.
	 */
	public OAuthClient(Context context)
	{
		this(context, null);
	}

	/**
	 * Shows the evaluation message; on a thread without a Looper it prepares one, posts the dialog
	 * and runs the loop, blocking until OK quits that loop, while on a thread that already has a
	 * Looper it shows the dialog and returns at once.
	 */
	private void showEvaluationDialog(final String message)
	{
		boolean normal = Looper.myLooper() == null;
		if (normal)
		{
			Looper.prepare();
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Created after Looper.prepare so it binds to the looper that Looper.loop will run.
		final Handler handler = new Handler();

		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				// Quits only the looper this method created; a looper that already existed is left
				// running.
				if (normal)
				{
					Looper.myLooper().quit();
				}
			}


		};

		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", positiveListener);
		if (normal)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					builder.show();
				}
			});
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		}
		else
		{
			builder.show();
		}
	}

	/**
	 * Stores the key and context, connects and publishes the key to NeoOuterLayerEndpoint,
	 * attempts to load the native library, then builds the engine and sets defaults: auto-refresh
	 * on, grant type and keep-alive index 0, empty credentials and URLs.
	 */
	public OAuthClient(Context context, String rtk)
	{
		runtimeLicense = rtk;
		this.context = context;
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

		try
		{
			// A failure to load the native library is swallowed, so construction continues
			// regardless of the outcome.
			JNIExtractor.loadLib();
		}
		catch (Exception e)
		{
		}
		try
		{
			this.lock = new Object();

			// The engine is given this instance as its event sink and the shared lock object.
			this.engine = new OAuthBridge(this, this.lock);

			this.engine.clearAuthURL("");
			this.engine.enableAutoRefresh(true);
			this.engine.clearClientID("");
			this.engine.clearClientSecret("");
			this.engine.setFailureResponseText("");
			this.engine.clearCertificates();
			this.engine.setGrantTypeByIndex(0);
			this.engine.clearGrantTypeString();
			this.engine.setKeepAlivePolicyByIndex(0);
			this.engine.clearPassword("");
			this.engine.clearRedirectURL("");
			this.engine.clearRefreshToken("");
			this.engine.clearScope("");
			this.engine.clearState("");
			this.engine.setSuccessResponseText("");
			this.engine.setRequestTimeout(120000);
			this.engine.clearTokenURL("");
			this.engine.clearUsername();
		}
		catch (OperationException e)
		{
		}
	}

	/**
	 * Uses a runtime key without a context, so a failing license check always throws.
	 */
	public OAuthClient(String license)
	{
		this(null, license);
	}


	/**
	 * Replaces any previously registered listener rather than adding to a list.
	 */
	public synchronized void addOAuthClientEventListener(OAuthClientEventListener listener)
	{
		this.eventListener = listener;
	}


	/**
	 * Runs the license check once, then returns the engine's authorize result.
	 */
	public boolean authorize() throws ObnoRixException
	{
		try
		{
			if (!this.licenseChecked)
			{
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			return this.engine.authorize();
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}


	/**
	 * Passes a configuration string to the engine and returns its reply, after the one-time
	 * license check.
	 */
	public String config(String configurationString) throws ObnoRixException
	{
		try
		{
			if (!this.licenseChecked)
			{
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			return this.engine.configure(configurationString);
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}


	public void dispose() throws ObnoRixException
	{
		try
		{
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}


	/**
	 * Runs a named engine action with its parameters and returns the engine's string result.
	 */
	public String doAction(String actionID, String actionParams) throws ObnoRixException
	{
		try
		{
			if (!this.licenseChecked)
			{
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			return this.engine.executeAction(actionID, actionParams);
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}


	/**
	 * Calls dispose and, through finally, always reaches Object.finalize even if dispose throws.
	 */
	@Override
	public void finalize() throws Throwable
	{
		try
		{
			dispose();
		}
		finally
		{
			super.finalize();
		}

	}


	public String getAbout()
	{
		return AboutPropertyEditor.getAboutText();
	}

	/**
	 * Returns the stored key when non-empty; otherwise asks LicenseChecker for a machine key,
	 * ignoring failures, publishes any result and returns an empty string when none is found.
	 */
	public String getRuntimeLicense()
	{
		if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) return runtimeLicense;
		try
		{
			runtimeLicense = LicenseChecker.checkMachineKey(607, OAuthClient.class, new int[1]);
		}
		catch (Exception e)
		{
		}
		if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		return (runtimeLicense == null) ? "" : runtimeLicense;
	}


	public synchronized void removeOAuthClientEventListener(OAuthClientEventListener listener)
	{
		this.eventListener = null;
	}

	/**
	 * Does nothing; getAbout always reads its text from AboutPropertyEditor.
	 */
	public void setAbout(String value)
	{
	}

	/**
	 * Hands the list's store, or null, to the engine's setter; the CRL, known-certificate, OCSP,
	 * client-chain and trusted-certificate setters below follow the same pattern with their own
	 * store accessors.
	 */
	public void setBlockedCertificates(CertificateList blockedCertificates)
	{
		this.engine.setBlockedCerts((blockedCertificates != null) ? (CertificateSpecList) blockedCertificates.getStore() : null);
	}

	public void setFailureResponse(String FailureResponse) throws ObnoRixException
	{
		try
		{
			this.engine.setFailureResponseText(FailureResponse);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setGrantType(int GrantType) throws ObnoRixException
	{
		try
		{
			this.engine.setGrantTypeByIndex(GrantType);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setKeepAlivePolicy(int KeepAlivePolicy) throws ObnoRixException
	{
		try
		{
			this.engine.setKeepAlivePolicyByIndex(KeepAlivePolicy);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setKnownCRLs(CRLList knownCRLs)
	{
		this.engine.setKnownCrls((knownCRLs != null) ? (CrlStore) knownCRLs.getBackingList() : null);
	}

	public void setKnownCertificates(CertificateList knownCertificates)
	{
		this.engine.setKnownCerts((knownCertificates != null) ? (CertificateSpecList) knownCertificates.getStore() : null);
	}

	public void setKnownOCSPs(OCSPResponseList knownOCSPs)
	{
		this.engine.setKnownOcsps((knownOCSPs != null) ? (OcspResponseList) knownOCSPs.getList() : null);
	}

	/**
	 * Null and empty keys are ignored. Example: "-" is non-empty, so the first branch stores and
	 * publishes it, then the second branch resets the field to null and publishes an empty key.
	 */
	public void setRuntimeLicense(String license)
	{
		if ((license != null) && (license.length() > 0))
		{
			this.runtimeLicense = license;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if ("-".equals(license))
		{
			this.runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	public void setSuccessResponse(String SuccessResponse) throws ObnoRixException
	{
		try
		{
			this.engine.setSuccessResponseText(SuccessResponse);
		}
		catch (OperationException __ex)
		{
			throw new ObnoRixException(__ex);
		}
	}

	public void setTLSClientChain(CertificateList tlsClientChain)
	{
		this.engine.setTlsClientChain((tlsClientChain != null) ? (CertificateSpecList) tlsClientChain.getStore() : null);
	}

	public void setTrustedCertificates(CertificateList trustedCertificates)
	{
		this.engine.setTrustedCerts((trustedCertificates != null) ? (CertificateSpecList) trustedCertificates.getStore() : null);
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is unchecked and erased, so the original throwable object is thrown; the
		// RuntimeException return type lets callers write throw sneakyThrow(x) so the compiler
		// sees the path end.
		throw (T) thrown;
	}


	/**
	 * Integer codes returned by getGrantType (0 to 6) and getKeepAlivePolicy (0 to 3); the two
	 * groups overlap numerically and are told apart only by which method uses them.
	 */
	public static final int
			ogtAuthorizationCode = 0,
			ogtImplicit = 1,
			ogtPasswordCredentials = 2,
			ogtClientCredentials = 3,
			ogtHybridIdToken = 4,
			ogtHybridToken = 5,
			ogtHybridAll = 6,
			ckapStandardDefined = 0,
			ckapPreferKeepAlive = 1,
			ckapRelyOnServer = 2,
			ckapKeepAlivesDisabled = 3;


}
