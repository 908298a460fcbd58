package obnorix.SAML.IDP;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.SAML.TElSAMLBaseProvider;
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
 * Identity provider side of SAML. The event fields are created once here and never replaced:
 * setters copy handler data into them, so a field always refers to the same event object.
 */
public class TElSAMLIdentityProvider extends TElSAMLBaseProvider {

	protected TSBSendEvent FOnSend = new TSBSendEvent();
	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	protected TSBSAMLPageContentEvent FOnPageContentEvent = new TSBSAMLPageContentEvent();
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
	protected TSBSAMLAuthnContextAttemptFailedEvent FOnAuthnContextAttemptFailed = new TSBSAMLAuthnContextAttemptFailedEvent();
	protected TSBSAMLAuthnContextAttemptSucceededEvent FOnAuthnContextAttemptSucceeded = new TSBSAMLAuthnContextAttemptSucceededEvent();
	protected TSBSAMLIdPLogoutCompletedEvent FOnLogoutCompleted = new TSBSAMLIdPLogoutCompletedEvent();
	protected TSBSAMLMessageReceivedEvent FOnSAMLMessageReceived = new TSBSAMLMessageReceivedEvent();
	protected TSBSAMLMessagePreparedEvent FOnSAMLMessagePrepared = new TSBSAMLMessagePreparedEvent();
	protected TSBSAMLRetrieveSessionStateEvent FOnRetrieveSessionState = new TSBSAMLRetrieveSessionStateEvent();
	protected TSBSAMLSaveSessionStateEvent FOnSaveSessionState = new TSBSAMLSaveSessionStateEvent();

	protected TSBSAMLIdPLoginFormPreparedEvent FOnLoginFormPrepared = new TSBSAMLIdPLoginFormPreparedEvent();
	protected TSBSAMLIdPAssertionPreparedEvent FOnAssertionPrepared = new TSBSAMLIdPAssertionPreparedEvent();
	protected TSBSAMLIdPAuthnRequestReceivedEvent FOnAuthnRequestReceived = new TSBSAMLIdPAuthnRequestReceivedEvent();
	protected TSBSAMLIdPLoginFormReceivedEvent FOnLoginFormReceived = new TSBSAMLIdPLoginFormReceivedEvent();
	protected TSBSAMLIdPLogoutRequestReceivedEvent FOnLogoutRequestReceived = new TSBSAMLIdPLogoutRequestReceivedEvent();
	protected TSBSAMLIdPLogoutResponsePreparedEvent FOnLogoutResponsePrepared = new TSBSAMLIdPLogoutResponsePreparedEvent();

	protected boolean FOwnLists;

	/**
	 * Fires when the &lt;Assertion&gt; element is filled and signed by the identity provider.
	 */
	public void setOnAssertionPrepared(TSBSAMLIdPAssertionPreparedEvent value) {
		// Copies the given handler into the existing event object rather than storing the
		// reference, so later changes to the argument do not reach this provider. A null argument
		// throws NullPointerException, because the copy is called on it. The other event setters
		// follow the same rule.
		value.fpcDeepCopy(this.FOnAssertionPrepared);
	}

	/**
	 * Fires when an authentication context attempt from the SAML Request fails.
	 */
	public void setOnAuthnContextAttemptFailed(TSBSAMLAuthnContextAttemptFailedEvent value) {
		value.fpcDeepCopy(this.FOnAuthnContextAttemptFailed);
	}

	/**
	 * Fires when an authentication context attempt from the SAML Request succeeds.
	 */
	public void setOnAuthnContextAttemptSucceeded(TSBSAMLAuthnContextAttemptSucceededEvent value) {
		value.fpcDeepCopy(this.FOnAuthnContextAttemptSucceeded);
	}

	/**
	 * Fires when the &lt;AuthnRequest&gt; is validated and ready to process it.
	 */
	public void setOnAuthnRequestReceived(TSBSAMLIdPAuthnRequestReceivedEvent value) {
		value.fpcDeepCopy(this.FOnAuthnRequestReceived);
	}

	/**
	 * Fires before the SAML message is processed to allow for disabling the binding.
	 */
	public void setOnBeforeBindingUse(TSBSAMLBeforeBindingUseEvent value) {
		value.fpcDeepCopy(this.FOnBeforeBindingUse);
	}

	/**
	 * Enables tuning the HTTPS client instance used within the binding.
	 */
	public void setOnBeforeHTTPSClientUse(TSBSAMLBeforeHTTPSClientUseEvent value) {
		value.fpcDeepCopy(this.FOnBeforeHTTPSClientUse);
	}

	/**
	 * Allows setting HTTP server parameters before connection is accepted.
	 */
	public void setOnBeforeHTTPSServerUse(TSBSAMLBeforeHTTPSServerUseEvent value) {
		value.fpcDeepCopy(this.FOnBeforeHTTPSServerUse);
	}

	/**
	 * Fires before the handling of a binding message starts.
	 */
	public void setOnBindingXMLPrepared(TSBSAMLBindingXMLPreparedEvent value) {
		value.fpcDeepCopy(this.FOnBindingXMLPrepared);
	}

	/**
	 * Fires on reception of a binding message.
	 */
	public void setOnBindingXMLReceived(TSBSAMLBindingXMLReceivedEvent value) {
		value.fpcDeepCopy(this.FOnBindingXMLReceived);
	}

	/**
	 * Fires when server receives a SAML certificate in the signature.
	 */
	public void setOnCertificateValidate(TSBCertificateValidateEvent value) {
		value.fpcDeepCopy(this.FOnCertificateValidate);
	}

	/**
	 * Fires when the entity's session stage changes.
	 */
	public void setOnChangeSessionStage(TSBSAMLChangeIDPSessionStageEvent value) {
		value.fpcDeepCopy(this.FOnChangeSessionStage);
	}

	/**
	 * Fires when user performs the authentication.
	 */
	public void setOnChooseAuthnContext(TSBSAMLChooseAuthnContextEvent value) {
		value.fpcDeepCopy(this.FOnChooseAuthnContext);
	}

	/**
	 * Fires when the NameID Format to be returned matters.
	 */
	public void setOnChooseNameIDPolicyFormat(TSBSAMLChooseNameIDPolicyFormatEvent value) {
		value.fpcDeepCopy(this.FOnChooseNameIDPolicyFormat);
	}

	/**
	 * Fires when server wants to close the incoming connection.
	 */
	public void setOnCloseConnection(TSBCloseConnectionEvent value) {
		value.fpcDeepCopy(this.FOnCloseConnection);
	}

	/**
	 * Fires when the identity provider prepares to send the login page to the user's browser.
	 */
	public void setOnLoginFormPrepared(TSBSAMLIdPLoginFormPreparedEvent value) {
		value.fpcDeepCopy(this.FOnLoginFormPrepared);
	}

	/**
	 * Fires when the login form is received.
	 */
	public void setOnLoginFormReceived(TSBSAMLIdPLoginFormReceivedEvent value) {
		value.fpcDeepCopy(this.FOnLoginFormReceived);
	}

	/**
	 * Fires on logout.
	 */
	public void setOnLogout(TSBSAMLLogoutEvent value) {
		value.fpcDeepCopy(this.FOnLogout);
	}

	/**
	 * Fires when log-out has been completed.
	 */
	public void setOnLogoutCompleted(TSBSAMLIdPLogoutCompletedEvent value) {
		value.fpcDeepCopy(this.FOnLogoutCompleted);
	}

	/**
	 * Fires when a new &lt;LogoutRequest&gt; message is received.
	 */
	public void setOnLogoutRequestReceived(TSBSAMLIdPLogoutRequestReceivedEvent value) {
		value.fpcDeepCopy(this.FOnLogoutRequestReceived);
	}

	/**
	 * Fires when the Logout flow nears completion.
	 */
	public void setOnLogoutResponsePrepared(TSBSAMLIdPLogoutResponsePreparedEvent value) {
		value.fpcDeepCopy(this.FOnLogoutResponsePrepared);
	}

	/**
	 * Fires when the metadata is prepared and can be edited.
	 */
	public void setOnMetadataPrepared(TSBSAMLMetadataPreparedEvent value) {
		value.fpcDeepCopy(this.FOnMetadataPrepared);
	}

	/**
	 * Fires when server accepts the incoming connection.
	 */
	public void setOnOpenConnection(TSBOpenConnectionEvent value) {
		value.fpcDeepCopy(this.FOnOpenConnection);
	}

	/**
	 * Fires when a new page must be delivered to the user agent.
	 */
	public void setOnPageContent(TSBSAMLPageContentEvent value) {
		value.fpcDeepCopy(this.FOnPageContentEvent);
	}

	/**
	 * Fires when server received the incoming data.
	 */
	public void setOnReceive(TSBReceiveEvent value) {
		value.fpcDeepCopy(this.FOnReceive);
	}

	/**
	 * Fires when a request has been prepared.
	 */
	public void setOnRequestPrepared(TSBSAMLRequestPreparedEvent value) {
		value.fpcDeepCopy(this.FOnRequestPrepared);
	}

	/**
	 * Fires when a request has been received.
	 */
	public void setOnRequestReceived(TSBSAMLRequestReceivedEvent value) {
		value.fpcDeepCopy(this.FOnRequestReceived);
	}

	/**
	 * Fires on the sender's side of the transport when a response is ready.
	 */
	public void setOnResponsePrepared(TSBSAMLResponsePreparedEvent value) {
		value.fpcDeepCopy(this.FOnResponsePrepared);
	}

	/**
	 * Fires when a SAML response is received.
	 */
	public void setOnResponseReceived(TSBSAMLResponseReceivedEvent value) {
		value.fpcDeepCopy(this.FOnResponseReceived);
	}

	/**
	 * Fires when constructing a response, allowing to pick the status code.
	 */
	public void setOnResponseStatusCode(TSBSAMLResponseStatusCodeEvent value) {
		value.fpcDeepCopy(this.FOnResponseStatusCode);
	}

	/**
	 * Fires when attempting to retrieve session state.
	 */
	public void setOnRetrieveSessionState(TSBSAMLRetrieveSessionStateEvent value) {
		value.fpcDeepCopy(this.FOnRetrieveSessionState);
	}

	/**
	 * Fires when a SAML message is prepared and ready for sending.
	 */
	public void setOnSAMLMessagePrepared(TSBSAMLMessagePreparedEvent value) {
		value.fpcDeepCopy(this.FOnSAMLMessagePrepared);
	}

	/**
	 * Fires when a SAML message is received.
	 */
	public void setOnSAMLMessageReceived(TSBSAMLMessageReceivedEvent value) {
		value.fpcDeepCopy(this.FOnSAMLMessageReceived);
	}

	/**
	 * Fires when an SSL error is detected.
	 */
	public void setOnSSLError(TSBErrorEvent value) {
		value.fpcDeepCopy(this.FOnSSLError);
	}

	/**
	 * Fires when attempting to save session state.
	 */
	public void setOnSaveSessionState(TSBSAMLSaveSessionStateEvent value) {
		value.fpcDeepCopy(this.FOnSaveSessionState);
	}

	/**
	 * Fires when server wants to send outgoing data.
	 */
	public void setOnSend(TSBSendEvent value) {
		value.fpcDeepCopy(this.FOnSend);
	}

	/**
	 * Fires when the Service Provider information is being updated.
	 */
	public void setOnServiceProviderInfoUpdate(TSBSAMLIdPServiceProviderInfoUpdateEvent value) {
		value.fpcDeepCopy(this.FOnServiceProviderInfoUpdate);
	}

	/**
	 * Fires when a new session is being established.
	 */
	public void setOnSessionCreate(TSBSAMLSessionEvent value) {
		value.fpcDeepCopy(this.FOnSessionCreate);
	}

	/**
	 * Fires when the session information changes.
	 */
	public void setOnSessionChanged(TSBSAMLSessionEvent value) {
		value.fpcDeepCopy(this.FOnSessionChanged);
	}

	/**
	 * Fires when the session is destroyed.
	 */
	public void setOnSessionDestroy(TSBSAMLSessionEvent value) {
		value.fpcDeepCopy(this.FOnSessionDestroy);
	}

	/**
	 * Fires when application involvement is needed to examine the request's session info.
	 */
	public void setOnSessionInfoNeeded(TSBSAMLSessionInfoNeededEvent value) {
		value.fpcDeepCopy(this.FOnSessionInfoNeeded);
	}

	/**
	 * Fires when a user's login attributes need to be verified.
	 */
	public void setOnVerifyCredentials(TSBSAMLVerifyCredentialsEvent value) {
		value.fpcDeepCopy(this.FOnVerifyCredentials);
	}

	/**
	 * Specifies whether the lists generated in events are managed and destroyed automatically.
	 */
	public void setOwnLists(boolean value) {
		// Only records the flag; this class does not read it.
		this.FOwnLists = value;
	}

	/**
	 * Binding to be used to transport the Single Logout response to its source.
	 */
	public void setPreferredSingleLogoutResponseBinding(short value) {
		this.FPreferredSingleLogoutResponseBinding = value;
	}

	/**
	 * Binding to be used to transport the Single Sign-on response to its source.
	 */
	public void setPreferredSingleSignOnResponseBinding(short value) {
		this.FPreferredSingleSignOnResponseBinding = value;
	}

	/**
	 * Sets the status code of the current response. Codes 400 and 500 carry an
	 * "Internal error" message; the OnResponseStatusCode handler may change the code,
	 * the message and whether the session is destroyed.
	 */
	public final void setResponseStatus(int value) {
		// The code, cancel flag and message are boxed so the status-code handler can change them
		// in place before they are applied.
		TSBInteger ResponseStatusCode = new TSBInteger();
		TSBBoolean ResponseCancel = new TSBBoolean();
		TSBString ResponseStatusMessage = new TSBString();
		// Only 400 and 500 count as errors. Other codes, such as 404, get no default message and
		// do not force the session to be destroyed.
		boolean isError = value == 400 || value == 500;

		// The cancel flag starts true if a session destruction is already pending or the code is
		// an error. It is later written back to FDestroySession, so a pending destruction stays
		// pending unless the handler clears the flag.
		TSBBoolean.assign(FDestroySession || isError).fpcDeepCopy(ResponseCancel);
		TSBInteger.assign(value).fpcDeepCopy(ResponseStatusCode);
		// Non-error codes start with an empty message, so nothing is written to the body for them
		// unless the handler supplies text.
		TSBString.assign(isError ? "Internal error" : "").fpcDeepCopy(ResponseStatusMessage);

		TSBSAMLResponseStatusCodeEvent event = FOnResponseStatusCode;
		// The handler is called only when one is assigned; otherwise the defaults above are
		// applied unchanged.
		if (event.method.code != null) {
			event.invoke(this, ResponseStatusCode, ResponseStatusMessage, ResponseCancel);
		}

		String message = TSBString.assign(ResponseStatusMessage);
		// The message goes into the response body only when the cancel flag is still set and the
		// text is non-empty. A handler that clears the flag therefore suppresses the body and
		// keeps the session. For example, 500 with no handler writes the UTF-8 bytes of "Internal
		// error", sets status 500 and marks the session for destruction.
		if (TSBBoolean.and(ResponseCancel, message != null && message.length() > 0)) {
			// The body is written before the buffer and the message are handed to the release
			// helpers; the holders only wrap them for those calls.
			byte[] b = SBStrUtils.strToUTF8(message);
			FResponse.write(b, 0, b != null ? b.length : 0);
			byte[][] bytesHolder = new byte[1][];
			ArrayHelper.initByteArrays(bytesHolder, 0);
			bytesHolder[0] = b;
			SBUtils.releaseArray(bytesHolder);
			String[] messageHolder = new String[1];
			ArrayHelper.initStrings(messageHolder, 0);
			messageHolder[0] = message;
			SBUtils.releaseString(messageHolder);
		}
		// The status comes from the boxed value, so a code changed by the handler replaces the one
		// passed in.
		FCurrentResponse.setStatusCode(TSBInteger.assign(ResponseStatusCode));
		// Whatever the handler left in the cancel flag becomes the session-destruction flag,
		// including setting it back to false.
		FDestroySession = TSBBoolean.assign(ResponseCancel);
	}

	/**
	 * Determines whether to sign the assertions.
	 */
	public void setSignAssertions(boolean value) {
		this.FSignAssertions = value;
	}

	/**
	 * Determines whether the responses must be signed by the identity provider.
	 */
	public void setSignResponse(boolean value) {
		this.FSignResponse = value;
	}

	/**
	 * URL of the Single Sign-On service endpoint of the identity provider.
	 */
	public void setSingleSignOnService(String value) {
		this.FSSO = value;
	}

	/**
	 * Allowed bindings for the Single Sign-On service.
	 */
	public void setSingleSignOnServiceBindings(short value) {
		this.FSSOBindings = value;
	}

	/**
	 * Sets the source ID; the given bytes are copied.
	 */
	public final void setSourceID(byte[] value) {
		// Later changes to the caller's array do not affect the stored source ID.
		this.FSourceID = SBStrUtils.sbCopy(value);
	}

	/**
	 * The &lt;SubjectConfirmationMethod&gt; value.
	 */
	public void setSubjectConfirmationMethod(String value) {
		this.FSubjectConfirmationMethod = value;
	}

	/**
	 * Determines whether the entity must require the requests to be signed.
	 */
	public void setWantAuthnRequestsSigned(boolean value) {
		this.FWantAuthnRequestsSigned = value;
	}

	/**
	 * Writes the entity's metadata to the current response as application/xml;
	 * answers with 404 when the metadata cannot be saved.
	 */
	public final void supplyMetadata() {
		int statusCode;

		// The debug trace is written only when a dumper exists and its level is above zero.
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
					"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SupplyMetadata",
					"Supply Metadata");
		}

		// The content type is set only when the metadata was saved. On failure the response keeps
		// its previous content type and gets 404.
		if (!saveMetadata(FResponse)) {
			statusCode = 404;
		} else {
			FCurrentResponse.setContentType("application/xml");
			statusCode = 200;
		}
		// 404 is not treated as an error by setResponseStatus, so a failed save adds no "Internal
		// error" text and leaves the session flag as it was, unless the status-code handler
		// changes them.
		setResponseStatus(statusCode);
	}

	/**
	 * Answers the current request with status 200.
	 */
	public final void supplyResource() {
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
					"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SupplyResource",
					"Supply Resource");
		}
		// With the default empty message for 200, nothing is written to the body unless the
		// status-code handler supplies text and the cancel flag stays set.
		setResponseStatus(200);
	}
}
