package obnorix.SAML.IDP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLSession;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLLogoutEvent;
import obnorix.SAML.TSBSAMLMessagePreparedEvent;
import obnorix.SAML.TSBSAMLMessageReceivedEvent;
import obnorix.SAML.TSBSAMLMetadataPreparedEvent;
import obnorix.SAML.TSBSAMLRequestPreparedEvent;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLRequestReceivedEvent;
import obnorix.SAML.TSBSAMLResponsePreparedEvent;
import obnorix.SAML.TSBSAMLResponseReceivedEvent;
import obnorix.SAML.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAML.TSBSAMLRetrieveSessionStateEvent;
import obnorix.SAML.TSBSAMLSaveSessionStateEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;
import obnorix.SAML.TSBSAMLVerifyCredentialsEvent;

/**
* The class to host a SAML Identity Provider. 
**/
public class TElSAMLIdentityProvider extends TElSAMLBaseProvider
{	
	// Send buffer size used while processing a request
	static int processRequestSendBufferSize = 1048576;
	protected boolean FAllowWriting;
	protected ArrayList FAttrList;
	protected TElSAMLIDPCustomAuthSource FAuthSource;
	protected Date FAuthenticationTime;
	protected boolean FBlockedClientIP;
	protected TElCustomCertStorage FCertStorage;
	protected TElX509Certificate FClientCertificate;
	protected TElX509Certificate FConfirmationCertificate;
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElSAMLServiceProviderInfo FCurrentSP;
	protected TElSAMLIDPSession FCurrentSession;
	protected boolean FDestroySession;
	protected byte[] FInBuffer;
	protected int FInOffset;
	protected byte[] FOutBuffer;
	protected int FOutOffset;
	protected boolean FResponseSent;
	protected byte[] FSourceID;
	protected boolean FWantAuthnRequestsSigned;
	protected int FlocalErrorCode;
	protected TSBSendEvent FOnSend = new TSBSendEvent();
	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	protected TSBSAMLPageContentEvent FOnPageContentEvent = new TSBSAMLPageContentEvent();
	protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();
	protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
	protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();
	protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
	protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
	protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
	protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
	protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
	protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();
	protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
	protected TSBSAMLChangeIDPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeIDPSessionStageEvent();
	protected TSBSAMLChooseAuthnContextEvent FOnChooseAuthnContext = new TSBSAMLChooseAuthnContextEvent();
	protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
	protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
	protected TSBSAMLChooseNameIDPolicyFormatEvent FOnChooseNameIDPolicyFormat = new TSBSAMLChooseNameIDPolicyFormatEvent();
	protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
	protected TSBSAMLVerifyCredentialsEvent FOnVerifyCredentials = new TSBSAMLVerifyCredentialsEvent();
	protected TSBSAMLAuthnContextAttemptFailedEvent FOnAuthnContextAttemptFailed = new TSBSAMLAuthnContextAttemptFailedEvent();
	protected TSBSAMLAuthnContextAttemptSucceededEvent FOnAuthnContextAttemptSucceeded = new TSBSAMLAuthnContextAttemptSucceededEvent();
	protected TSBSAMLIdPLogoutCompletedEvent FOnLogoutCompleted = new TSBSAMLIdPLogoutCompletedEvent();
	protected TSBSAMLMessageReceivedEvent FOnSAMLMessageReceived = new TSBSAMLMessageReceivedEvent();
	protected TSBSAMLMessagePreparedEvent FOnSAMLMessagePrepared = new TSBSAMLMessagePreparedEvent();
	protected TSBSAMLRetrieveSessionStateEvent FOnRetrieveSessionState = new TSBSAMLRetrieveSessionStateEvent();
	protected TSBSAMLSaveSessionStateEvent FOnSaveSessionState = new TSBSAMLSaveSessionStateEvent();
	protected TSBSAMLSessionInfoNeededEvent FOnSessionInfoNeeded = new TSBSAMLSessionInfoNeededEvent();
	protected TSBSAMLIdPLoginFormPreparedEvent FOnLoginFormPrepared = new TSBSAMLIdPLoginFormPreparedEvent();
	protected TSBSAMLIdPAssertionPreparedEvent FOnAssertionPrepared = new TSBSAMLIdPAssertionPreparedEvent();
	protected TSBSAMLIdPAuthnRequestReceivedEvent FOnAuthnRequestReceived = new TSBSAMLIdPAuthnRequestReceivedEvent();
	protected TSBSAMLIdPLoginFormReceivedEvent FOnLoginFormReceived = new TSBSAMLIdPLoginFormReceivedEvent();
	protected TSBSAMLIdPServiceProviderInfoUpdateEvent FOnServiceProviderInfoUpdate = new TSBSAMLIdPServiceProviderInfoUpdateEvent();
	protected TSBSAMLIdPLogoutRequestReceivedEvent FOnLogoutRequestReceived = new TSBSAMLIdPLogoutRequestReceivedEvent();
	protected TSBSAMLIdPLogoutResponsePreparedEvent FOnLogoutResponsePrepared = new TSBSAMLIdPLogoutResponsePreparedEvent();
	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElMemoryStream FResponse = new TElMemoryStream();
	protected TElStringList FNameIDFormats = new TElStringList();
	protected TElHTTPSServer FHTTPSServer;
	protected String FSSO;
	protected String FAQS;
	protected String FIDPSSOPage;
	protected String FAuthFormTemplate;
	protected int FLoginAttemptsLimit;
	protected int FAssertionsTTL;
	protected boolean FSignResponse;
	protected boolean FSignAssertions;
	protected boolean FEncryptAssertions;
	protected String FArtifact;
	protected int FNotBeforeTimeout;
	protected boolean FAssertionsOneTimeUse;
	protected String FCurrentRequestBody;
	protected short FPreferredSingleSignOnResponseBinding;
	protected short FPreferredSingleLogoutResponseBinding;
	protected short FSSOBindings;
	protected ArrayList FSPList;
	protected ArrayList FIdPSSOLinks;
	protected TElStringList FSupportedAuthnContextClasses;
	protected String FDefaultPassiveAuthnContextClassRef;
	protected String FSubjectConfirmationMethod;
	protected String FDefaultNameIDPolicyFormat;
	protected boolean FAllowIDPSSO;
	protected boolean FOwnLists;
	protected int FCompatibilityOptions;

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Destroys the current session.
	 * @return the result of destroying the current session.
	 */
	public final boolean destroySession()
	{
		// Logging is skipped when no dumper is set or its level has ordinal 0.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DestroySession", "Destroing Session");

		// FCurrentSession is cleared after destroying it, whatever the result, so a later call
		// passes null on.
		boolean destroySession = destroySession(FCurrentSession);
		FCurrentSession = null;

		return destroySession;
	}


	public final TSBSAMLRequestProcessingResult createResponse(String request)
	{
		// Uses an empty relay state.
		return createResponse(request, SBStrUtils.EmptyString);		
	}

	public final TSBSAMLRequestProcessingResult createResponse(String request, String relayState)
	{
		// Passes false as the third argument to the full overload.
		return createResponse(request, relayState, false);
	}

	public final void doCertificateValidate(DestructibleObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result)
	{
		// The event reports this provider as sender, not the original sender.
		if (FOnCertificateValidate.method.method != null)
			FOnCertificateValidate.invoke(this, certificate, result);
	}

	public final void doClientCertificateValidate(DestructibleObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result)
	{
		if (FOnCertificateValidate.method.method != null)
			FOnCertificateValidate.invoke(this, certificate, result);

		// This runs after the handler, so a handler that changes result decides whether the
		// certificate is kept. Only a validity with ordinal 0 stores it, and it is stored as a
		// clone in a fresh object rather than as the caller's instance.
		if (result.Validity.fpcOrdinal() == 0)
		{
			FClientCertificate = new TElX509Certificate();
			certificate.clone(FClientCertificate, false);
		}
	}
	
	public final void doCloseConnection(DestructibleObject sender, TSBCloseReason reason)
	{
		if (FOnCloseConnection.method.method != null)
			FOnCloseConnection.invoke(this, reason);
	}
	
	public final void doData(DestructibleObject sender, byte[] buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoData", buffer, 0, buffer != null ? buffer.length : 0);
		}

		// A null buffer writes zero bytes.
		FData.write(buffer, 0, buffer != null ? buffer.length : 0);
	}

	public final void doLocalReceive(DestructibleObject sender, byte[] buffer, int size, TSBInteger received)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalReceive", buffer, 0, size);
		}

		// Reports how many bytes are left in FInBuffer past FInOffset, capped at the caller's
		// size. For example, with 100 bytes buffered, FInOffset 90 and size 64, it copies 10 bytes
		// and moves FInOffset to 100. Once the buffer is used up it reports 0.
		received.value = (FInBuffer != null ? FInBuffer.length : 0) - FInOffset;
		if (received.value > size)
			received.value = size;

		SBBufferUtils.sbMove(FInBuffer, FInOffset, buffer, 0, received.value);
		FInOffset += received.value;
	}

	public void doLocalSSLError(DestructibleObject sender, int errorCode, boolean remote, boolean outgoing)
	{
		// The error code is recorded before the handler runs, so it is kept even when no handler
		// is assigned. doSSLError records nothing.
		FlocalErrorCode = errorCode;
		if (FOnSSLError.method.method != null)
			FOnSSLError.invoke(this, errorCode, remote, outgoing);
	}

	public final void doLocalSend(DestructibleObject sender, byte[] buffer)
	{
		int oldLength;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalSend", buffer, 0, buffer != null ? buffer.length : 0);
		}

		// FOutBuffer is reallocated to its old length plus the incoming length, and the new bytes
		// are copied at FOutOffset. This only appends correctly while FOutOffset equals the old
		// length. For example, with 10 bytes held and 5 arriving, the buffer becomes 15 bytes,
		// bytes 10 to 14 are filled and FOutOffset becomes 15. A null buffer adds nothing.
		oldLength = FOutBuffer != null ? FOutBuffer.length : 0;
		FOutBuffer = (byte[])ArrayHelper.copyArray(FOutBuffer, new byte[oldLength + (buffer != null ? buffer.length : 0)], false, true);
		SBBufferUtils.sbMove(buffer, 0, FOutBuffer, FOutOffset, buffer != null ? buffer.length : 0);
		FOutOffset += buffer != null ? buffer.length : 0;
	}

	public final void doOpenConnection(DestructibleObject sender)
	{
		if (FOnOpenConnection.method.method != null)
			FOnOpenConnection.invoke(this);
	}

	public final void doReceive(DestructibleObject sender, byte[] buffer, int size, TSBInteger received)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoReceive", buffer, 0, size);
		}

		// received is zeroed first, so when no handler is assigned the caller sees 0 bytes read.
		TSBInteger.assign(0).fpcDeepCopy(received);
		if (FOnReceive.method.method != null)
			FOnReceive.invoke(this, buffer, size, received);
	}

	public final void doRequestBodyReceived(DestructibleObject sender, TElHTTPServerRequestParams params) throws Exception
	{
		// doData only appends to FData, so the stream is rewound before processRequest reads the
		// body. The response can be sent only after processing has built it.
		FData.setPosition(0L);

		// The sender must be the TElHTTPSServer that raised the event, otherwise the cast throws.
		TElHTTPSServer server = (TElHTTPSServer)sender;
		processRequest(server);
		sendResponse(server);
	}

	public final void doRequestHeadersReceived(DestructibleObject sender, TElHTTPServerRequestParams params, TSBBoolean handled) throws Exception
	{
		processHeaders((TElHTTPSServer)sender, params, handled);
	}

	public void doSSLError(DestructibleObject sender, int errorCode, boolean remote, boolean outgoing)
	{
		if (FOnSSLError.method.method != null)
			FOnSSLError.invoke(this, errorCode, remote, outgoing);
	}

	public final void doSend(DestructibleObject sender, byte[] buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoSend", buffer, 0, buffer != null ? buffer.length : 0);
		}

		if (FOnSend.method.method != null)
			FOnSend.invoke(this, buffer);
	}

	public final TElSAMLSession findSession(String sessionID, boolean createIfNotFound)
	{
		TElSAMLIDPSession result = null;
		TElSAMLSession session;

		// A null or empty ID skips both lookups, so only createIfNotFound can produce a session
		// then.
		if (sessionID != null && sessionID.length() > 0)
		{
			session = FSessionMgr.find(sessionID);
			if (session != null)
			{
				// A session whose expiry equals the current UTC time still counts as live. Once
				// expired, it is destroyed and the lookup falls through to stored state.
				if (SBDateUtils.dateTimeCompare(SBDateUtils.utcNow(), session.getExpires()) <= 0)
					result = (TElSAMLIDPSession)session;
				else
					destroySession(session);
			}

			if (result == null)
			{
				// A session missing from memory, or just expired, may still be restored through
				// retrieveSessionState. A restored session is registered with FSessionMgr so the
				// next lookup finds it directly.
				result = retrieveSessionState(sessionID);
				if (result != null)
					FSessionMgr.add(result);
			}
		}

		if (result == null && createIfNotFound)
		{
			// Only a newly created session becomes FCurrentSession. Sessions found or restored
			// above leave FCurrentSession untouched.
			result = new TElSAMLIDPSession();
			result.generate(FSessionTTL);
			// Without a current request the new session keeps no URL.
			if (FCurrentRequest != null)
				result.setURL(FCurrentRequest.getURL());

			FSessionMgr.add(result);
			// FCurrentSession is assigned before the create event and the stage change, and the
			// stage change is given no session argument. The state is saved last, so it already
			// holds the idpsStart stage.
			FCurrentSession = result;

			if (FOnSessionCreate.method.method != null)
				FOnSessionCreate.invoke(this, result);

			changeSessionStage(TSBSAMLIDPStage.idpsStart);

			saveSessionState(result);
		}

		return result;
	}

}
