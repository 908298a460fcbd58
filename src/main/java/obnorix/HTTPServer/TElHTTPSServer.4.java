package obnorix.HTTPServer;

import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBString;
import obnorix.SSLCommon.IElSSLCertificateHandlerContainer;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;

/**
 * HTTPS server control that relays SSL-layer and HTTP-layer callbacks to its assignable events,
 * logging selected arguments through the global dumper when one is set. Each event is raised only
 * if a handler is assigned. Where a callback has an out value, the default for an unassigned
 * handler is set here.
 */
public class TElHTTPSServer extends TElTransportControlBase
		implements IElSSLCertificateHandlerContainer {

	protected boolean FCollectReceivedData;
	protected byte[] FCollectedData;
	protected TElHTTPServerRequestParams FCurrentRequestParams;
	protected TSBServerSrpDbNeededEvent FSRPDbNeeded = new TSBServerSrpDbNeededEvent();
	protected TSBDataEvent FOnData = new TSBDataEvent();
	protected TSBGetUserDigestAuthInfoEvent FOnGetUserDigestAuthInfo = new TSBGetUserDigestAuthInfoEvent();
	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	protected TNotifyEvent FOnCiphersNegotiated = new TNotifyEvent();
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
	protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
	protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
	protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
	protected TSBCertificateURLsEvent FOnCertificateURLs = new TSBCertificateURLsEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	protected TSBHTTPBeforeWebSocketServerUsedEvent FOnBeforeWebSocketServerUsed = new TSBHTTPBeforeWebSocketServerUsedEvent();
	protected TSBHTTPSessionEvent FOnAuthorizationDenied = new TSBHTTPSessionEvent();
	protected TSBHTTPSessionEvent FOnAuthenticationSucceed = new TSBHTTPSessionEvent();
	protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2PasswordGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
	protected TSBOAuth2GrantTypeRequestedEvent FOnOAuth2ClientCredentialsGrantTypeRequested = new TSBOAuth2GrantTypeRequestedEvent();
	protected TElWebSocketServer FWSServer;
	/**
	 * Upper bound in bytes for FCollectedData while FCollectReceivedData is set.
	 */
	protected int FLoginRequestSizeLimit;

	public final void doAuthenticationSucceed(TElHTTPServerRequestParams requestInfo, TElHTTPSession session) {
		TElDumper dumper = SBDumper.Dumper;
		// Logging is done only when a dumper exists and its level is above the first ordinal, so
		// message strings are not built otherwise.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			// requestInfo is dereferenced only when a dumper is active. Callers still must not
			// pass null if logging may be on.
			ArrayHelper.concat(message, "RequestInfo URL: ", requestInfo.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAuthenticationSucceed", message[0]);
		}
		if (FOnAuthenticationSucceed.method.handler != null) {
			FOnAuthenticationSucceed.invoke(this, requestInfo, session);
		}
	}

	public final void doAuthorizationDenied(TElHTTPServerRequestParams requestInfo, TElHTTPSession httpSession) {
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "RequestInfo URL: ", requestInfo.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoAuthorizationDenied", message[0]);
		}
		if (FOnAuthorizationDenied.method.handler != null) {
			FOnAuthorizationDenied.invoke(this, requestInfo, httpSession);
		}
	}

	public final void doBeforeWebSocketServerUsed() {
		if (FOnBeforeWebSocketServerUsed.method.handler != null) {
			// The WebSocket server field is handed to the handler as is, so the handler can
			// configure it before use.
			FOnBeforeWebSocketServerUsed.invoke(this, FWSServer);
		}
	}

	public final void doCertificateURLs(EventSender sender, TElClientCertURLsSSLExtension ext, TElMemoryCertStorage certs) {
		if (FOnCertificateURLs.method.handler != null) {
			// The incoming sender is ignored, and the event is raised with this server as its
			// source, as with the other SSL callbacks here.
			FOnCertificateURLs.invoke(this, ext, certs);
		}
	}

	public final void doCertificateValidate(EventSender sender, TElX509Certificate certificate, TElX509CertificateValidateResult result) {
		// The result starts as invalid with reason 0, so without an OnCertificateValidate handler
		// every client certificate is rejected. A handler must set Validity itself to accept one.
		result.Validity = TSBCertificateValidity.cvInvalid;
		result.Reason = 0;
		if (FOnCertificateValidate.method.handler != null) {
			FOnCertificateValidate.invoke(this, certificate, result);
		}
	}

	public final void doCiphersNegotiated(EventSender sender) {
		if (FOnCiphersNegotiated.method.handler != null) {
			FOnCiphersNegotiated.invoke(this);
		}
	}

	public final void doCloseConnection(EventSender sender, TSBCloseReason reason) {
		if (FOnCloseConnection.method.handler != null) {
			FOnCloseConnection.invoke(this, reason);
		}
	}

	public final void doData(byte[] buffer) {
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoData", buffer, 0,
					buffer != null ? buffer.length : 0);
		}
		if (FCollectReceivedData) {
			int bufSize = FCollectedData == null ? 0 : FCollectedData.length;
			int len = buffer == null ? 0 : buffer.length;
			// The size check covers the whole chunk. A chunk that would take the total past
			// FLoginRequestSizeLimit is skipped entirely, not truncated. Example: limit 100, 90
			// bytes collected, a 20-byte chunk is dropped, but a later 10-byte chunk is still
			// appended.
			if (bufSize + len <= FLoginRequestSizeLimit) {
				FCollectedData = SBUtils.sbConcatArrays(FCollectedData, buffer);
			}
		}

		// OnData fires for every chunk, whether or not it was collected or skipped by the limit
		// above.
		if (FOnData.method.handler != null) {
			FOnData.invoke(this, buffer);
		}
	}

	public final void doExtensionsPrepared(EventSender sender, TSBSSLExtensionDisposition disposition) {
		if (FOnExtensionsPrepared.method.handler != null) {
			FOnExtensionsPrepared.invoke(this, disposition);
		}
	}

	public final void doExtensionsReceived(EventSender sender, TSBSSLExtensionDisposition disposition) {
		if (FOnExtensionsReceived.method.handler != null) {
			FOnExtensionsReceived.invoke(this, disposition);
		}
	}

	public final boolean doGetSrpDb(EventSender sender, String userName, byte[] salt, byte[] verifier, byte[] prime, byte[] base) {
		// With no handler the SRP lookup reports false and leaves the output arrays as passed.
		return (FSRPDbNeeded.method.handler == null) ? false : FSRPDbNeeded.invoke(this, userName, salt, verifier, prime, base);
	}

	public void doGetUserDigestAuthInfo(String userName, boolean doBasicAuth, TSBString password, TSBBoolean accept) {
		// Digest authentication cannot proceed without this handler, so a missing handler raises
		// an error instead of denying quietly.
		if (getOnGetUserDigestAuthInfo().method.handler == null) {
			throw new EElHTTPSServerError(100358, "Unable to authorize the user using Digest authentication: OnGetUserDigestAuthInfo event handler has not been assigned.");
		}
		// The handler gets FCurrentRequestParams, so that field must be set for the request being
		// authorized before this call.
		FOnGetUserDigestAuthInfo.invoke(this, FCurrentRequestParams, userName, doBasicAuth, password, accept);

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			// credentials are logged masked, only their lengths are visible
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			String[] parts = new String[4];
			ArrayHelper.initStrings(parts, 0);
			parts[0] = "Username: ";
			// A null user name is logged as an empty mask.
			parts[1] = SBUtils.stringOfChar('*', userName == null ? 0 : userName.length());
			parts[2] = ", Password: ";
			// Logging runs after the handler, so the masked length is that of the password the
			// handler supplied. password itself must not be null here.
			String passwordValue = password.value;
			parts[3] = SBUtils.stringOfChar('*', passwordValue == null ? 0 : passwordValue.length());
			ArrayHelper.concatAll(message, parts);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoGetUserPassword", message[0]);

			String[] acceptMessage = new String[1];
			ArrayHelper.initStrings(acceptMessage, 0);
			acceptMessage[0] = "";
			ArrayHelper.concat(acceptMessage, "Accept: ", SBUtils.sbBoolToStr(TSBBoolean.assign(accept)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoGetUserPassword", acceptMessage[0]);
		}
	}

	public final byte[] doKeyNeeded(EventSender sender, byte[] identity, TSBInteger cipherSuite) {
		byte[] result;

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", "Identity:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", identity, 0,
					identity != null ? identity.length : 0);
		}

		// Without an OnKeyNeeded handler the key is an empty array. A handler's return value,
		// including null, is passed back unchecked.
		result = SBUtils.emptyArray();
		if (FOnKeyNeeded.method.handler != null) {
			result = FOnKeyNeeded.invoke(this, identity, cipherSuite);
		}

		// The dumper is read again after the handler runs, so the result is logged to whichever
		// dumper is current at that point.
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", "Result:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", result, 0,
					result != null ? result.length : 0);
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "CipherSuite: ", SBStrUtils.intToStr(cipherSuite.value));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoKeyNeeded", message[0]);
		}

		return result;
	}

	public final void doOAuth2ClientCredentialsGrantTypeRequested(String clientID, String scope, TSBBoolean allow) {
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "ClientID: ", clientID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", message[0]);
			String[] scopeMessage = new String[1];
			ArrayHelper.initStrings(scopeMessage, 0);
			scopeMessage[0] = "";
			ArrayHelper.concat(scopeMessage, "Scope: ", scope);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", scopeMessage[0]);
		}
		if (FOnOAuth2ClientCredentialsGrantTypeRequested.method.handler != null) {
			// allow is not reset beforehand, so with no handler it keeps whatever value the caller
			// passed in. It is logged again afterwards to show the decision.
			FOnOAuth2ClientCredentialsGrantTypeRequested.invoke(this, clientID, scope, allow);
		}
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allow)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2ClientCredentialsGrantTypeRequested", message[0]);
		}
	}

	public final void doOAuth2PasswordGrantTypeRequested(String login, String scope, TSBBoolean allow) {
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "Login: ", login);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", message[0]);
			String[] scopeMessage = new String[1];
			ArrayHelper.initStrings(scopeMessage, 0);
			scopeMessage[0] = "";
			ArrayHelper.concat(scopeMessage, "Scope: ", scope);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", scopeMessage[0]);
		}
		if (FOnOAuth2PasswordGrantTypeRequested.method.handler != null) {
			// allow is not reset beforehand, so with no handler it keeps whatever value the caller
			// passed in.
			FOnOAuth2PasswordGrantTypeRequested.invoke(this, login, scope, allow);
		}
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allow)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoOAuth2PasswordGrantTypeRequested", message[0]);
		}
	}

	public final void doOpenConnection(EventSender sender) {
		if (FOnOpenConnection.method.handler != null) {
			FOnOpenConnection.invoke(this);
		}
	}

	public final void doReceive(EventSender sender, byte[] buffer, int buffSize, TSBInteger written) {
		// written is zeroed before the handler, so with no handler the caller sees that nothing
		// was supplied.
		TSBInteger.assign(0).fpcDeepCopy(written);
		if (FOnReceive.method.handler != null) {
			FOnReceive.invoke(this, buffer, buffSize, written);
		}
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoReceive", "Buffer:");
			// The whole buffer is dumped, not only the first written bytes.
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoReceive", buffer, 0,
					buffer != null ? buffer.length : 0);
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "Written: ", SBStrUtils.intToStr(written.value));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "DoReceive", message[0]);
		}
	}

	/**
	 * The allowed flag is left unchanged when no handler is assigned, so the caller's default
	 * decides renegotiation.
	 */
	public final void doRenegotiationStart(EventSender sender, boolean clientInitiated, TSBBoolean allowed) {
		if (FOnRenegotiationStart.method.handler != null) {
			FOnRenegotiationStart.invoke(this, clientInitiated, allowed);
		}
	}
}
