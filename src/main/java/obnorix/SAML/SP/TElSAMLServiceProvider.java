package obnorix.SAML.SP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLEntitiesDescriptorElement;
import obnorix.SAML.TElSAMLEntityDescriptorElement;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLChooseMetadataDescriptorEvent;
import obnorix.SAML.TSBSAMLLogoutEvent;
import obnorix.SAML.TSBSAMLMessagePreparedEvent;
import obnorix.SAML.TSBSAMLMessageReceivedEvent;
import obnorix.SAML.TSBSAMLMetadataPreparedEvent;
import obnorix.SAML.TSBSAMLRequestPreparedEvent;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLRequestReceivedEvent;
import obnorix.SAML.TSBSAMLResponderErrorEvent;
import obnorix.SAML.TSBSAMLResponsePreparedEvent;
import obnorix.SAML.TSBSAMLResponseReceivedEvent;
import obnorix.SAML.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAML.TSBSAMLRetrieveSessionStateEvent;
import obnorix.SAML.TSBSAMLSaveSessionStateEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;

public class TElSAMLServiceProvider extends TElSAMLBaseProvider
{
	protected TSBString FErrorRedirectLocation = new TSBString();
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
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
	protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
	protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();
	protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();
	protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
	protected TSBSAMLRetrieveSessionStateEvent FOnRetrieveSessionState = new TSBSAMLRetrieveSessionStateEvent();
	protected TSBSAMLSaveSessionStateEvent FOnSaveSessionState = new TSBSAMLSaveSessionStateEvent();
	protected TSBSAMLSessionInfoNeededEvent FOnSessionInfoNeeded = new TSBSAMLSessionInfoNeededEvent();
	protected TSBSAMLSPAssertionReceivedEvent FOnAssertionReceived = new TSBSAMLSPAssertionReceivedEvent();
	protected TSBSAMLSPAuthnRequestPreparedEvent FOnAuthnRequestPrepared = new TSBSAMLSPAuthnRequestPreparedEvent();
	protected TSBSAMLSPLogoutRequestPreparedEvent FOnLogoutRequestPrepared = new TSBSAMLSPLogoutRequestPreparedEvent();
	protected TSBSAMLSPLogoutResponseReceivedEvent FOnLogoutResponseReceived = new TSBSAMLSPLogoutResponseReceivedEvent();
	protected TSBSAMLSPLogoutCompletedEvent FOnLogoutCompleted = new TSBSAMLSPLogoutCompletedEvent();
	protected TSBSAMLMessageReceivedEvent FOnSAMLMessageReceived = new TSBSAMLMessageReceivedEvent();
	protected TSBSAMLMessagePreparedEvent FOnSAMLMessagePrepared = new TSBSAMLMessagePreparedEvent();
	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElMemoryStream FResponse = new TElMemoryStream();
	protected TElCustomCertStorage FCertStorage;
	protected TElX509Certificate FIDPSigningCertificate;
	protected TElPublicKeyMaterial FIDPSigningKey;
	protected TElX509Certificate FIDPMetaSigningCertificate;
	protected TElX509Certificate FIDPEncryptionCertificate;
	protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;
	protected String FIssuer;
	protected String FIDPEntityID;
	protected String FRelayState;
	protected boolean FProtected;
	protected boolean FSupplyResource;
	protected boolean FAllowWriting;
	protected boolean FDestroySession;
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected TElSAMLSPSession FCurrentSession;
	protected TElSAMLMetadata FMetadata;
	protected TElHTTPSServer FHTTPSServer;
	protected byte[] FOutBuffer;
	protected int FOutOffset;
	protected byte[] FInBuffer;
	protected int FInOffset;
	protected int FSendBufferSize;
	protected int FlocalErrorCode;
	protected TElStringList FProtectedResources;
	protected ArrayList FIDPSingleSignOnServices;
	protected ArrayList FIDPSingleLogoutServices;
	protected ArrayList FIDPArtifactResolutionServices;
	protected ArrayList FIDPAttributeQueryServices;
	protected String FACS;
	protected String FLogoutPage;
	protected String FRedirectOnLogoutPage;
	protected byte[] FIDPSourceID;
	protected String FArtifact;
	protected byte[] FSourceID;
	protected String FRequestedPath;
	protected boolean FAutoIDPSourceID;
	protected boolean FRedirectToSuppliedResource;
	protected TElStringList FIDPNameIDFormats;
	protected int FIDPNameIDFormatIndex;
	protected String FIDPPreferredNameIDFormat;
	protected short FPreferredIDPToSPBinding;
	protected short FACSBindings;
	protected String FRequireAuthnContextClass;
	protected boolean FSignAuthnRequests;
	protected boolean FSignLogoutRequests;
	protected boolean FSignArtifactResolveRequests;
	protected boolean FWantAssertionsSigned;
	protected boolean FIDPAllowCreateIdentifier;
	protected boolean FOwnMetadata;
	protected boolean FOwnLists;
	protected boolean FCacheMetadata;
	protected boolean FUseZeroIndexForDefaultServices;
	protected String FCurrentRequestBody;

	static
	{
		fpc_init_typed_consts_helper();
	}

	// Walks the (possibly nested) entity descriptors and keeps the first one accepted by the handler
	public static final void chooseIdPDescriptor(ConfigureFromIdPMetadataFrame frame, DestructibleObject sender,
			TElSAMLEntitiesDescriptorElement descriptors, TElSAMLEntityDescriptorElement[] chosen)
	{
		TSBBoolean accepted = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(accepted);
		int last = descriptors.getEntities().getCount() - 1;
		if (last >= 0)
		{
			int index = -1;
			do
			{
				index++;
				if (!(descriptors.getEntities().getItem(index) instanceof TElSAMLEntityDescriptorElement))
				{
					if (!(descriptors.getEntities().getItem(index) instanceof TElSAMLEntitiesDescriptorElement))
					{
						throw new EElSAMLSPError("Metadata is incomplete");
					}
					TElSAMLEntitiesDescriptorElement nestedDescriptors = (TElSAMLEntitiesDescriptorElement) descriptors
							.getEntities().getItem(index);
					TElSAMLEntityDescriptorElement[] nestedChosen = {chosen[0]};
					chooseIdPDescriptor(frame, sender, nestedDescriptors, nestedChosen);
					chosen[0] = nestedChosen[0];
				}
				else
				{
					frame.self.FOnChooseMetadataIDPDescriptor.invoke(sender,
							(TElSAMLEntityDescriptorElement) descriptors.getEntities().getItem(index), accepted);
					if (TSBBoolean.assign(accepted))
					{
						chosen[0] = (TElSAMLEntityDescriptorElement) descriptors.getEntities().getItem(index);
						return;
					}
				}
			}
			while (last > index);
		}
	}

	public final void doCertificateValidate(DestructibleObject Sender, TElX509Certificate Certificate,
											TElX509CertificateValidateResult ValidateResult)
	{
		ValidateResult.Validity = TSBCertificateValidity.cvOk;
	}

	public final void doCloseConnection(DestructibleObject sender, TSBCloseReason reason)
	{
		TSBCloseConnectionEvent event = FOnCloseConnection;
		if (event.method.method != null)
		{
			event.invoke(this, reason);
		}
	}

	public final void doData(DestructibleObject sender, byte[] buffer)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoData", "Buffer:");
			SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoData", buffer, 0, buffer != null ? buffer.length : 0);
		}
		FData.write(buffer, 0, buffer != null ? buffer.length : 0);
	}

	// Hands out the next bytes of the local input buffer
	public final void doLocalReceive(DestructibleObject sender, byte[] buffer, int maxSize, TSBInteger received)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoLocalReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoLocalReceive", buffer, 0, maxSize);
		}
		byte[] inBuffer = FInBuffer;
		int inLength = inBuffer != null ? inBuffer.length : 0;
		int offset = FInOffset;
		if ((received.value = inLength - offset) > maxSize)
		{
			received.value = maxSize;
		}
		SBBufferUtils.sbMove(inBuffer, offset, buffer, 0, received.value);
		FInOffset += received.value;
	}

	public final void doLocalSSLError(DestructibleObject sender, int errorCode, boolean fatal, boolean remote)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String internalObjectID = getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatStrings("ErrorCode: ", SBStrUtils.intToStr(errorCode), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "SAMLSP",
					"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoLocalSSLError", message[0]);
		}
		FlocalErrorCode = errorCode;
		TSBErrorEvent event = FOnSSLError;
		if (event.method.method != null)
		{
			event.invoke(this, errorCode, fatal, remote);
		}
	}

	// Appends the buffer to the local output buffer
	public final void doLocalSend(DestructibleObject sender, byte[] buffer)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoLocalSend", "Buffer:");
			SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoLocalSend", buffer, 0, buffer != null ? buffer.length : 0);
		}
		byte[] outBuffer = FOutBuffer;
		int outLength = outBuffer != null ? outBuffer.length : 0;
		int length = buffer != null ? buffer.length : 0;
		FOutBuffer = (byte[]) ArrayHelper.resizeArray(outBuffer, new byte[length + outLength], false, true);
		SBBufferUtils.sbMove(buffer, 0, FOutBuffer, FOutOffset, length);
		FOutOffset = length + FOutOffset;
	}

	public final void doOpenConnection(DestructibleObject sender)
	{
		TSBOpenConnectionEvent event = FOnOpenConnection;
		if (event.method.method != null)
		{
			event.invoke(this);
		}
	}

	public final void doReceive(DestructibleObject sender, byte[] buffer, int maxSize, TSBInteger received)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoReceive", buffer, 0, maxSize);
		}
		TSBInteger.assign(0).fpcDeepCopy(received);
		TSBReceiveEvent event = FOnReceive;
		if (event.method.method != null)
		{
			event.invoke(this, buffer, maxSize, received);
		}
	}

	public final void doRequestBodyReceived(DestructibleObject sender, TElHTTPServerRequestParams args) throws Exception
	{
		FData.setPosition(0L);
		processRequest();
		sendResponse((TElHTTPSServer) sender);
	}

	public final void doRequestHeadersReceived(DestructibleObject sender, TElHTTPServerRequestParams args, TSBBoolean processBody)
			throws Exception
	{
		processHeaders((TElHTTPSServer) sender, args, processBody);
	}

	public void doSSLError(DestructibleObject sender, int errorCode, boolean fatal, boolean remote)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String internalObjectID = getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatStrings("ErrorCode: ", SBStrUtils.intToStr(errorCode), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "SAMLSP",
					"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoSSLError", message[0]);
		}
		TSBErrorEvent event = FOnSSLError;
		if (event.method.method != null)
		{
			event.invoke(this, errorCode, fatal, remote);
		}
	}

	public final void doSend(DestructibleObject sender, byte[] buffer)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoSend", "Buffer:");
			SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoSend", buffer, 0, buffer != null ? buffer.length : 0);
		}
		TSBSendEvent event = FOnSend;
		if (event.method.method != null)
		{
			event.invoke(this, buffer);
		}
	}

	public final TSBSAMLRequestProcessingResult createResponse(String samlRequest)
	{
		TSBSAMLRequestProcessingResult srprUnknown = TSBSAMLRequestProcessingResult.srprUnknown;
		return createResponse(samlRequest, SBStrUtils.EmptyString, false);
	}

	public final boolean destroySession()
	{
		destroySession(this.FCurrentSession);
		this.FCurrentSession = null;
		return false;
	}
}
