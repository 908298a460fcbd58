package obnorix.SAMLSP;

import util.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.SBXMLSAMLCommon;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TSBSAMLAccessLevel;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLChooseMetadataDescriptorEvent;
import obnorix.SAMLCommon.TSBSAMLLogoutEvent;
import obnorix.SAMLCommon.TSBSAMLMetadataPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResourceCloseEvent;
import obnorix.SAMLCommon.TSBSAMLResourceOpenEvent;
import obnorix.SAMLCommon.TSBSAMLResourceReadEvent;
import obnorix.SAMLCommon.TSBSAMLResponderErrorEvent;
import obnorix.SAMLCommon.TSBSAMLResponsePreparedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;

/**
 * This is the SAML service-provider side of a transport control. Event setters copy handlers into
 * fields created at construction. Response status, body and session destruction are funnelled
 * through setResponseStatus.
 */
public class TElSAMLServiceProvider extends TElTransportControlBase
{
	protected TElHTTPServerResponseParams FCurrentResponse;

	protected boolean FDestroySession;

	protected TElX509Certificate FMetaSigningCertificate;

	protected TElSAMLMetadata FMetadata;

	protected TElCustomSessionManager FSessionMgr;

	protected TElX509Certificate FSigningCertificate;

	protected boolean FSupplyResource;

	protected TSBSAMLResourceOpenEvent FOnResourceOpen = new TSBSAMLResourceOpenEvent();

	protected TSBSAMLResourceReadEvent FOnResourceRead = new TSBSAMLResourceReadEvent();

	protected TSBSAMLResourceCloseEvent FOnResourceClose = new TSBSAMLResourceCloseEvent();

	protected TSBSendEvent FOnSend = new TSBSendEvent();

	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();

	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();

	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();

	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();

	protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();

	protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();

	protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();

	protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();

	protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();

	protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();

	protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();

	protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();

	protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();

	protected TSBSAMLChangeSPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeSPSessionStageEvent();

	protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();

	protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();

	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPreparedEvent = new TSBSAMLBindingXMLPreparedEvent();

	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();

	protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();

	protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();

	protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();

	/**
	 * Response bodies accumulate in this stream. Metadata output and status error texts are both
	 * written into it.
	 */
	protected TElMemoryStream FResponse = new TElMemoryStream();

	protected int FSendBufferSize;

	protected String FServerName;

	protected String FSLS;

	protected String FLogoutPage;

	protected String FMetadataURL;

	protected String FRedirectOnLogoutPage;

	protected byte[] FSourceID;

	protected String FRequestedPath;

	protected boolean FRedirectToSuppliedResource;

	protected String FURL;

	protected String FSessionCookieName;

	protected String FSAMLSessionCookieName;

	/**
	 * These two binding fields are plain shorts stored without range checks. Whatever value is set
	 * is kept as given.
	 */
	protected short FSPToIDPBinding;

	protected short FPreferredIDPToSPBinding;

	protected TSBSAMLAccessLevel FAccessLevel;

	protected int FSessionTTL;

	protected int FMaxIssueInstantTimeDiff;

	protected short FSLSBindings;

	protected boolean FSignMetadata;

	protected boolean FSignAuthnRequests;

	protected boolean FSignLogoutRequests;

	protected boolean FSignArtifactResolveRequests;

	protected boolean FOwnMetadata;

	protected boolean FOwnLists;

	public void setLogoutPage(String AValue)
	{
		FLogoutPage = AValue;
	}

	public void setMaxIssueInstantTimeDiff(int AValue)
	{
		FMaxIssueInstantTimeDiff = AValue;
	}

	public final void setMetaSigningCertificate(TElX509Certificate AValue)
	{
		// The field is passed in a one-element array so the helper can replace the reference. The
		// result is read back into the field.
		TElX509Certificate[] certificates = {FMetaSigningCertificate};
		SBXMLSAMLCommon.setCertificate(certificates, AValue);
		FMetaSigningCertificate = certificates[0];
	}

	public final void setMetadata(TElSAMLMetadata AValue)
	{
		// The old metadata object is freed only when this component owns it. An object handed in
		// by the caller is never freed here.
		TElSAMLMetadata oldMetadata = FMetadata;
		if (oldMetadata != null &&  FOwnMetadata)
		{
			{
				Object[] metadataRef = {oldMetadata};
				SBUtils.freeAndNil(metadataRef);
				FMetadata = (TElSAMLMetadata) metadataRef[0];
			}
		}
		// The new object stays owned by the caller, so ownership is cleared. The component is then
		// reconfigured from the newly assigned metadata.
		FMetadata = AValue;
		FOwnMetadata = false;
		configureFromMetadata();
	}

	public void setMetadataURL(String AValue)
	{
		FMetadataURL = AValue;
	}

	public void setOnBeforeBindingUse(TSBSAMLBeforeBindingUseEvent AValue)
	{
		// The handler is copied into the existing event object rather than replacing it, so the
		// field never becomes null. A null argument throws NullPointerException here.
		AValue.fpcDeepCopy(FOnBeforeBindingUse);
	}

	public void setOnBeforeHTTPSClientUse(TSBSAMLBeforeHTTPSClientUseEvent AValue)
	{
		AValue.fpcDeepCopy(FOnBeforeHTTPSClientUse);
	}

	public void setOnBeforeHTTPSServerUse(TSBSAMLBeforeHTTPSServerUseEvent AValue)
	{
		AValue.fpcDeepCopy(FOnBeforeHTTPSServerUse);
	}

	public void setOnBindingXMLPrepared(TSBSAMLBindingXMLPreparedEvent AValue)
	{
		AValue.fpcDeepCopy(FOnBindingXMLPreparedEvent);
	}

	public void setOnChangeSessionStage(TSBSAMLChangeSPSessionStageEvent AValue)
	{
		AValue.fpcDeepCopy(FOnChangeSessionStage);
	}

	public void setOnChooseMetadataIDPDescriptor(TSBSAMLChooseMetadataDescriptorEvent AValue)
	{
		AValue.fpcDeepCopy(FOnChooseMetadataIDPDescriptor);
	}

	public void setOnChooseNameIDPolicy(TSBSAMLChooseNameIDPolicyEvent AValue)
	{
		AValue.fpcDeepCopy(FOnChooseNameIDPolicy);
	}

	public void setOnCloseConnection(TSBCloseConnectionEvent AValue)
	{
		AValue.fpcDeepCopy(FOnCloseConnection);
	}

	public void setOnLogout(TSBSAMLLogoutEvent AValue)
	{
		AValue.fpcDeepCopy(FOnLogout);
	}

	public void setOnMetadataPrepared(TSBSAMLMetadataPreparedEvent AValue)
	{
		AValue.fpcDeepCopy(FOnMetadataPrepared);
	}

	public void setOnOpenConnection(TSBOpenConnectionEvent AValue)
	{
		AValue.fpcDeepCopy(FOnOpenConnection);
	}

	public void setOnReceive(TSBReceiveEvent AValue)
	{
		AValue.fpcDeepCopy(FOnReceive);
	}

	public void setOnRequestPrepared(TSBSAMLRequestPreparedEvent AValue)
	{
		AValue.fpcDeepCopy(FOnRequestPrepared);
	}

	public void setOnRequestReceived(TSBSAMLRequestReceivedEvent AValue)
	{
		AValue.fpcDeepCopy(FOnRequestReceived);
	}

	public void setOnResourceClose(TSBSAMLResourceCloseEvent AValue)
	{
		AValue.fpcDeepCopy(FOnResourceClose);
	}

	public void setOnResourceOpen(TSBSAMLResourceOpenEvent AValue)
	{
		AValue.fpcDeepCopy(FOnResourceOpen);
	}

	public void setOnResourceRead(TSBSAMLResourceReadEvent AValue)
	{
		AValue.fpcDeepCopy(FOnResourceRead);
	}

	public void setOnResponderError(TSBSAMLResponderErrorEvent AValue)
	{
		AValue.fpcDeepCopy(FOnResponderError);
	}

	public void setOnResponsePrepared(TSBSAMLResponsePreparedEvent AValue)
	{
		AValue.fpcDeepCopy(FOnResponsePrepared);
	}

	public void setOnResponseReceived(TSBSAMLResponseReceivedEvent AValue)
	{
		AValue.fpcDeepCopy(FOnResponseReceived);
	}

	public void setOnResponseStatusCode(TSBSAMLResponseStatusCodeEvent AValue)
	{
		AValue.fpcDeepCopy(FOnResponseStatusCode);
	}

	public void setOnSSLError(TSBErrorEvent AValue)
	{
		AValue.fpcDeepCopy(FOnSSLError);
	}

	public void setOnSend(TSBSendEvent AValue)
	{
		AValue.fpcDeepCopy(FOnSend);
	}

	public void setOnSessionCreate(TSBSAMLSessionEvent AValue)
	{
		AValue.fpcDeepCopy(FOnSessionCreate);
	}

	public void setOnSessionDestroy(TSBSAMLSessionEvent AValue)
	{
		AValue.fpcDeepCopy(FOnSessionDestroy);
	}

	public void setOwnLists(boolean AValue)
	{
		FOwnLists = AValue;
	}

	public void setPreferredIDPToSPBinding(short AValue)
	{
		FPreferredIDPToSPBinding = AValue;
	}

	public void setRedirectOnLogoutPage(String AValue)
	{
		FRedirectOnLogoutPage = AValue;
	}

	public void setRedirectToSuppliedResource(boolean AValue)
	{
		FRedirectToSuppliedResource = AValue;
	}

	public final void setResponseStatus(int AValue)
	{
		TSBInteger status = new TSBInteger();
		TSBBoolean destroySess = new TSBBoolean();
		TSBString errorMessage = new TSBString();
		// The session is flagged for destruction by default only for 400 and 500. The handler
		// below may clear or set this flag, change the status code and replace the message before
		// any of it is applied.
		TSBBoolean.assign(AValue == 400 || AValue == 500).fpcDeepCopy(destroySess);
		TSBInteger.assign(AValue).fpcDeepCopy(status);
		TSBString.assign("Internal error").fpcDeepCopy(errorMessage);
		{
			TSBSAMLResponseStatusCodeEvent tempVar = FOnResponseStatusCode;
			// With no handler assigned, the defaults stand: the given status, "Internal error",
			// and destruction only for 400 and 500.
			if (tempVar.method.target != null)
				tempVar.invoke(this, status, errorMessage, destroySess);
		}
		String msg = TSBString.assign(errorMessage);
		// The message goes into the response body only when the session is to be destroyed and the
		// message is non-empty. A 200 from supplyMetadata therefore gets no appended text unless
		// the handler sets the destroy flag.
		if (TSBBoolean.and(destroySess, (msg == null ? 0 : msg.length()) > 0))
		{
			// The message is appended to FResponse after anything already written there, such as
			// metadata saved earlier.
			byte[] buf = SBStrUtils.strToUTF8(msg);
			FResponse.write(buf, 0, buf != null ? buf.length : 0);
			byte[][] buffer = new byte[1][];
			ArrayHelper.initBytesSlot(buffer, 0);
			buffer[0] = buf;
			SBUtils.releaseArray(buffer);
			String[] msglocal = new String[1];
			ArrayHelper.initStringSlot(msglocal, 0);
			msglocal[0] = msg;
			SBUtils.releaseString(msglocal);
		}
		// This is applied after the handler so that its overrides win. FCurrentResponse must
		// already be set, or this throws NullPointerException.
		FCurrentResponse.setStatusCode(TSBInteger.assign(status));
		FDestroySession = TSBBoolean.assign(destroySess);
	}

	public void setSAMLSessionCookieName(String AValue)
	{
		FSAMLSessionCookieName = AValue;
	}

	public void setSPToIDPBinding(short AValue)
	{
		FSPToIDPBinding = AValue;
	}

	public void setSendBufferSize(int AValue)
	{
		FSendBufferSize = AValue;
	}

	public void setServerName(String AValue)
	{
		FServerName = AValue;
	}

	public void setSessionCookieName(String AValue)
	{
		FSessionCookieName = AValue;
	}

	public void setSessionManager(TElCustomSessionManager AValue)
	{
		FSessionMgr = AValue;
	}

	public void setSessionTTL(int AValue)
	{
		FSessionTTL = AValue;
	}

	public void setSignArtifactResolveRequests(boolean AValue)
	{
		FSignArtifactResolveRequests = AValue;
	}

	public void setSignAuthnRequests(boolean AValue)
	{
		FSignAuthnRequests = AValue;
	}

	public void setSignLogoutRequests(boolean AValue)
	{
		FSignLogoutRequests = AValue;
	}

	public void setSignMetadata(boolean AValue)
	{
		FSignMetadata = AValue;
	}

	public final void setSigningCertificate(TElX509Certificate AValue)
	{
		// This follows the same pattern as setMetaSigningCertificate: the helper may swap the
		// reference, and the field takes whatever it leaves in the slot.
		TElX509Certificate[] certificates = {FSigningCertificate};
		SBXMLSAMLCommon.setCertificate(certificates, AValue);
		FSigningCertificate = certificates[0];
	}

	public void setSingleLogoutService(String AValue)
	{
		FSLS = AValue;
	}

	public void setSingleLogoutServiceBindings(short AValue)
	{
		FSLSBindings = AValue;
	}

	public final void setSourceID(byte[] AValue)
	{
		FSourceID = SBStrUtils.sbCopy(AValue);
	}

	public void setURL(String AValue)
	{
		FURL = AValue;
	}

	public final void supplyMetadata()
	{
		TElDumper LDumper = SBDumper.Dumper;
		// A dumper level with ordinal 0 suppresses debug output, so the message is only written
		// when a dumper exists and its level is non-zero.
		if (LDumper != null && LDumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlDebug,
				"SAMLSP",
				"SBSAMLServiceProvider",
				"TElSAMLServiceProvider", "SupplyMetadata", "Supply Metadata");

		// Metadata is written into the shared response stream before the status is set.
		// setResponseStatus may append an error text after it if a handler asks for session
		// destruction.
		saveMetadata(FResponse);
		FCurrentResponse.setContentType("application/xml");
		setResponseStatus(200);
	}

	public final void supplyResource()
	{
		TElDumper LDumper = SBDumper.Dumper;
		if (LDumper != null && LDumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlDebug,
				"SAMLSP",
				"SBSAMLServiceProvider",
				"TElSAMLServiceProvider", "SupplyResource", "Supply Resource");

		if (FAccessLevel.fpcOrdinal() == 1)
		{
			// In this access level only the configured requested path may be
			// supplied; anything else is answered with 403.
			String path = getRequestedResourceURL();
			try
			{
				// The paths must match exactly. A request for any other resource ends here without
				// setting FSupplyResource.
				if (!SBStrUtils.stringEquals(path, FRequestedPath))
				{
					setResponseStatus(403);
					return;
				}
			}
			finally
			{
				// This runs on both the 403 return and the normal path, so the local path string
				// is released either way.
				String[] pathlocal = new String[1];
				ArrayHelper.initStringSlot(pathlocal, 0);
				pathlocal[0] = path;
				SBUtils.releaseString(pathlocal);
			}
		}
		// Reached only when the access level is not ordinal 1, or the requested path matched
		// FRequestedPath.
		FSupplyResource = true;
	}
}
