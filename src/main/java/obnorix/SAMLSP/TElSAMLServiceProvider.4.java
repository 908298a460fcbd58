package obnorix.SAMLSP;

import runtime.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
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
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TSBSAMLAccessLevel;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLChooseMetadataDescriptorEvent;

//
// A SAML service provider component
//
public class TElSAMLServiceProvider extends TElTransportControlBase
{

	protected TElCustomArtifactStorage FArtifactStorage;
	protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;
	protected TElCustomCertStorage FCertStorage;
	protected TElSAMLSPSession FCurrentSession;
	protected TElX509Certificate FEncryptionCertificate;
	protected TElX509Certificate FIDPEncryptionCertificate;
	protected String FIDPEntityID;
	protected TElX509Certificate FIDPMetaSigningCertificate;
	protected TElX509Certificate FIDPSigningCertificate;
	protected String FIssuer;
	protected TElX509Certificate FMetaSigningCertificate;
	protected TElSAMLMetadata FMetadata;
	protected TElCustomSessionManager FSessionMgr;
	protected TSBSendEvent FOnSend = new TSBSendEvent();
	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
	protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
	protected TSBSAMLChangeSPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeSPSessionStageEvent();
	protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPreparedEvent = new TSBSAMLBindingXMLPreparedEvent();
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
	
	protected TElMemoryStream FData = new TElMemoryStream();
	protected TElHTTPSServer FHTTPSServer;

	protected ArrayList FIDPSingleSignOnServices;
	protected ArrayList FIDPSingleLogoutServices;
	protected ArrayList FIDPArtifactResolutionServices;
	protected ArrayList FIDPAttributeQueryServices;

	protected String FACS;
	protected String FARS;
	protected String FLogoutPage;
	protected String FMetadataURL;
	protected byte[] FIDPSourceID;
	protected boolean FAutoIDPSourceID;
	protected TElStringList FIDPNameIDFormats;
	protected int FIDPNameIDFormatIndex;
	protected String FIDPPreferredNameIDFormat;
	protected TSBSAMLAccessLevel FAccessLevel;
	protected int FMaxIssueInstantTimeDiff;
	protected short FACSBindings;
	protected short FARSBindings;
	protected boolean FIDPAllowCreateIdentifier;

	
	public final void doCertificateValidate(EventSender Sender, 
		TElX509Certificate Certificate, TElX509CertificateValidateResult Result)
	{
		Result.Validity = TSBCertificateValidity.cvOk;
	}
	
	
	public final void doCloseConnection(EventSender Sender, TSBCloseReason Reason)
	{
		if (FOnCloseConnection.method.code != null)
		{
			FOnCloseConnection.invoke(this, Reason);
		}
	}
	
	
	public final void doData(EventSender /* object */ Sender, byte[] Buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoData", Buffer, 0, 
				Buffer == null ? 0 : Buffer.length);
		}
		FData.write(Buffer, 0, Buffer == null ? 0 : Buffer.length);
	}
	
	
	public final void doOpenConnection(EventSender Sender)
	{
		if (FOnOpenConnection.method.code != null)
		{
			FOnOpenConnection.invoke(this);
		}
	}
	
	
	public final void doReceive(EventSender /* object */ Sender, byte[] Buffer, int MaxSize, TSBInteger Written)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoReceive", Buffer, 0, 
				MaxSize);
		}
		TSBInteger.assign(0).fpcDeepCopy(Written);
		
		if (FOnReceive.method.code != null)
		{
			FOnReceive.invoke(this, Buffer, MaxSize, Written);
		}
	}
	
	
	public final void doRequestBodyReceived(EventSender /*object*/ Sender, 
		TElHTTPServerRequestParams Params) throws Exception
	{
		FData.setPosition(0L);
		processRequest();
		sendResponse();
	}
	
	
	public final void doRequestHeadersReceived(EventSender /*object*/ Sender, TElHTTPServerRequestParams Params, 
		TSBBoolean Ignore) throws Exception
	{
		processHeaders(Params, Ignore);
	}
	
	
	public void doSSLError(EventSender /* object */ Sender, int ErrorCode, boolean ErrorLevel, 
		boolean Fatal)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoSSLError", 
				"ErrorCode: " + SBStrUtils.intToStr(ErrorCode));
		}
		
		if (FOnSSLError.method.code != null)
		{
			FOnSSLError.invoke(this, ErrorCode, ErrorLevel, Fatal);
		}
	}
	
	
	public final void doSend(EventSender /* object */ Sender, byte[] Buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoSend", Buffer, 0, 
				Buffer == null ? 0 : Buffer.length);
		}
		if (FOnSend.method.code != null)
		{
			FOnSend.invoke(this, Buffer);
		}
	}

	/**
	 * <p>Finds session inside collection by SAML SessionId property and returns session index</p>
	 */
	public final int findBySAMLSession(String SAMLSession) 
	{
		int result;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "FindBySAMLSession", 
				"S: " + SAMLSession);
		}
		FSessionMgr.lock();
		try
		{
			result = -1;
			boolean ok = false;
			int last = FSessionMgr.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
					ok = SBStrUtils.stringEquals(SAMLSession, ((TElSAMLSPSession)FSessionMgr.getSession(i)).getSAMLSession());
					if (ok)
					{
						result = i;
						break;
					}
				}
				while (i < last);
			}
		}
		finally
		{
			FSessionMgr.unlock();
		}
		
		// the result is only logged when no session was found
		if (result == -1)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", 
					"SBSAMLServiceProvider", "TElSAMLServiceProvider", "FindBySAMLSession", 
					"Result: " + SBStrUtils.intToStr(result));
			}
		}
		return result;
	}
	
	
	public TSBSAMLAccessLevel getAccessLevel() 
	{
		TSBSAMLAccessLevel result = TSBSAMLAccessLevel.salDomain;
		 
		result = FAccessLevel;
		return result;
	}


	@Override
	public boolean getActive() 
	{
		boolean result = false;
		
		result = FHTTPSServer.getActive();
		return result;
	}


	public String getArtifactResolutionService() 
	{
		String result = null;
		
		result = FARS;
		return result;
	}


	public short getArtifactResolutionServiceBindings() 
	{
		short result = 0;
		 
		result = FARSBindings;
		return result;
	}


	public TElCustomArtifactStorage getArtifactStorage() 
	{
		TElCustomArtifactStorage result = null;
		
		result = FArtifactStorage;
		return result;
	}


	public String getAssertionConsumerService() 
	{
		String result = null;
		
		result = FACS;
		return result;
	}


	public short getAssertionConsumerServiceBindings() 
	{
		short result = 0;
		 
		result = FACSBindings;
		return result;
	}


	public TElSAMLCustomOneTimeUseCache getAssertionsOneTimeUseCache() 
	{
		TElSAMLCustomOneTimeUseCache result = null;
		
		result = FAssertionsOneTimeUseCache;
		return result;
	}


	public boolean getAutoIDPSourceID() 
	{
		boolean result = false;
		
		result = FAutoIDPSourceID;
		return result;
	}
	
	
	public TElCustomCertStorage getCertStorage()
	{
		TElCustomCertStorage Result;
	
		Result = FCertStorage;
		return Result;
	}


	public TElHTTPSServer getControl()
	{
		TElHTTPSServer Result;
		
		Result = FHTTPSServer;
		return Result;
	}


	public TElSAMLSPSession getCurrentSession() 
	{
		TElSAMLSPSession result = null;
		
		result = FCurrentSession;
		return result;
	}


	public TElX509Certificate getEncryptionCertificate() 
	{
		TElX509Certificate result = null;
		
		result = FEncryptionCertificate;
		return result;
	}


	public final TElSAMLEndpoint getIDPAQS(short Binding) 
	{
		TElSAMLEndpoint result = null;
		 
		boolean bbreak = false;
		int last = FIDPAttributeQueryServices.getCount() - 1;
		if (last >= 0)
		{
			int i = -1;
			do
			{
				i++;
				bbreak = ((TElSAMLEndpoint) FIDPAttributeQueryServices.getItem(i)).getBinding() == Binding;
				if (bbreak)
				{
					result = (TElSAMLEndpoint) FIDPAttributeQueryServices.getItem(i);
					break;
				}
			}
			while (i < last);
		}
		return result;
	}


	public final TElSAMLEndpoint getIDPARS(short Binding) 
	{
		TElSAMLEndpoint result = null;
		
		boolean bbreak = false;
		int last = FIDPArtifactResolutionServices.getCount() - 1;
		if (last >= 0)
		{
			int i = -1;
			do
			{
				i++;
				bbreak = ((TElSAMLEndpoint) FIDPArtifactResolutionServices.getItem(i)).getBinding() == Binding;
				if (bbreak)
				{
					result = (TElSAMLEndpoint) FIDPArtifactResolutionServices.getItem(i);
					break;
				}
			}
			while (i < last);
		}
		return result;
	}


	public boolean getIDPAllowCreateIdentifier() 
	{
		boolean result = false;
		 
		result = FIDPAllowCreateIdentifier;
		return result;
	}


	public final TElSAMLEndpoint getIDPArtifactResolutionService(int Index) 
	{
		TElSAMLEndpoint result = null;

		if ((Index < 0) || (FIDPArtifactResolutionServices.getCount() <= Index))
		{
			result = null;
		}
		else
		{
			result = (TElSAMLEndpoint) FIDPArtifactResolutionServices.getItem(Index); 
		}
		return result;
	}


	public final int getIDPArtifactResolutionServiceCount() 
	{
		int result = 0;
		 
		result = FIDPArtifactResolutionServices.getCount();
		return result;
	}


	public final TElSAMLEndpoint getIDPArtifactResolutionServices(int Index) 
	{
		TElSAMLEndpoint result = null;
		 
		result = getIDPArtifactResolutionService(Index);
		return result;
	}


	public final TElSAMLEndpoint getIDPAttributeQueryService(int Index) 
	{
		TElSAMLEndpoint result = null;
		
		if ((Index < 0) || (FIDPAttributeQueryServices.getCount() <= Index))
		{
			result = null;
		}
		else
		{
			result = (TElSAMLEndpoint) FIDPAttributeQueryServices.getItem(Index);
		}
		return result;
	}


	public final int getIDPAttributeQueryServiceCount() 
	{
		int result = 0;
		
		result = FIDPAttributeQueryServices.getCount();
		return result;
	}


	public final TElSAMLEndpoint getIDPAttributeQueryServices(int Index) 
	{
		TElSAMLEndpoint result = null;
		 
		result = getIDPAttributeQueryService(Index);
		return result;
	}


	public TElX509Certificate getIDPEncryptionCertificate() 
	{
		TElX509Certificate result = null;
		
		result = FIDPEncryptionCertificate;
		return result;
	}


	public String getIDPEntityID() 
	{
		String result = null;
		
		result = FIDPEntityID;
		return result;
	}


	public TElX509Certificate getIDPMetaSigningCertificate() 
	{
		TElX509Certificate result = null;
		
		result = FIDPMetaSigningCertificate;
		return result;
	}


	public int getIDPNameIDFormatIndex() 
	{
		int result = 0;
		
		result = FIDPNameIDFormatIndex;
		return result;
	}


	public TElStringList getIDPNameIDFormats() 
	{
		TElStringList result = null;
		 
		result = FIDPNameIDFormats;
		return result;
	}


	public String getIDPPreferredNameIDFormat() 
	{
		String result = null;
		 
		result = FIDPPreferredNameIDFormat;
		return result;
	}


	public final TElSAMLEndpoint getIDPSLO(short Binding) 
	{
		TElSAMLEndpoint result = null;
		
		boolean bbreak = false;
		int last = FIDPSingleLogoutServices.getCount() - 1;
		if (last >= 0)
		{
			int i = -1;
			do
			{
				i++;
				bbreak = ((TElSAMLEndpoint) FIDPSingleLogoutServices.getItem(i)).getBinding() == Binding;
				if (bbreak)
				{
					result = (TElSAMLEndpoint) FIDPSingleLogoutServices.getItem(i);
					break;
				}
			}
			while (i < last);
		}
		return result;
	}


	public final TElSAMLEndpoint getIDPSSO(short Binding)
	{
		TElSAMLEndpoint result = null;
		
		boolean bbreak = false;
		int last = FIDPSingleSignOnServices.getCount() - 1;
		if (last >= 0)
		{
			int i = -1;
			do
			{
				i++;
				bbreak = ((TElSAMLEndpoint) FIDPSingleSignOnServices.getItem(i)).getBinding() == Binding;
				if (bbreak)
				{
					result = (TElSAMLEndpoint) FIDPSingleSignOnServices.getItem(i);
					break;
				}
				
			}
			while (i < last);
		}
		return result;
	}


	public TElX509Certificate getIDPSigningCertificate() 
	{
		TElX509Certificate result = null;
		
		result = FIDPSigningCertificate;
		return result;
	}


	public final TElSAMLEndpoint getIDPSingleLogoutService(int Index) 
	{
		TElSAMLEndpoint result = null;
		
		if ((Index < 0) || (FIDPSingleLogoutServices.getCount() <= Index))
		{
			result = null;
		}
		else
		{
			result = (TElSAMLEndpoint) FIDPSingleLogoutServices.getItem(Index);
		}
		return result;
	}


	public final int getIDPSingleLogoutServiceCount() 
	{
		int result = 0;
		 
		result = FIDPSingleLogoutServices.getCount();
		return result;
	}


	public final TElSAMLEndpoint getIDPSingleLogoutServices(int Index) 
	{
		TElSAMLEndpoint result = null;

		result = getIDPSingleLogoutService(Index);
		return result;
	}


	public final TElSAMLEndpoint getIDPSingleSignOnService(int Index) 
	{
		TElSAMLEndpoint result = null;

		if ((Index < 0) || (FIDPSingleSignOnServices.getCount() <= Index))
		{
			result = null;
		}
		else
		{  
			result = (TElSAMLEndpoint) FIDPSingleSignOnServices.getItem(Index); 
		}
		return result;
	}


	public final int getIDPSingleSignOnServiceCount() 
	{
		int result = 0;
		 
		result = FIDPSingleSignOnServices.getCount();
		return result;
	}


	public final TElSAMLEndpoint getIDPSingleSignOnServices(int Index) 
	{
		TElSAMLEndpoint result = null;
		
		result = getIDPSingleSignOnService(Index);
		return result;
	}


	public byte[] getIDPSourceID()
	{
		byte[] result = null;
		
		result = FIDPSourceID;
		return result;
	}
	
	
	public String getIssuer()
	{
		String result = null;

		result = FIssuer;
		return result;
	}
	
	
	public String getLogoutPage()
	{
		String result = null;

		result = FLogoutPage;
		return result;
	}


	public int getMaxIssueInstantTimeDiff()
	{
		int result = 0;
		
		result = FMaxIssueInstantTimeDiff;
		return result;
	}


	public TElX509Certificate getMetaSigningCertificate()
	{
		TElX509Certificate result = null;

		result = FMetaSigningCertificate;
		return result;
	}


	public TElSAMLMetadata getMetadata()
	{
		TElSAMLMetadata result = null;
		
		result = FMetadata;
		return result;
	}


	public String getMetadataURL()
	{
		String result = null;

		result = FMetadataURL;
		return result;
	}


	public TSBSAMLBeforeBindingUseEvent getOnBeforeBindingUse()
	{
		TSBSAMLBeforeBindingUseEvent result = new TSBSAMLBeforeBindingUseEvent();
		
		FOnBeforeBindingUse.fpcDeepCopy(result);
		return result;
	}
	
	
	public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse()
	{
		TSBSAMLBeforeHTTPSClientUseEvent Result = new TSBSAMLBeforeHTTPSClientUseEvent();
		
		FOnBeforeHTTPSClientUse.fpcDeepCopy(Result);
		return Result;
	}
	
	
	public TSBSAMLBeforeHTTPSServerUseEvent getOnBeforeHTTPSServerUse()
	{
		TSBSAMLBeforeHTTPSServerUseEvent Result = null;

		Result = new TSBSAMLBeforeHTTPSServerUseEvent();
		FOnBeforeHTTPSServerUse.fpcDeepCopy(Result);
		return Result;
	}


	public TSBSAMLBindingXMLPreparedEvent getOnBindingXMLPrepared()
	{
		TSBSAMLBindingXMLPreparedEvent Result = null;
		
		Result = new TSBSAMLBindingXMLPreparedEvent();
		FOnBindingXMLPreparedEvent.fpcDeepCopy(Result);
		return Result;
	}
	
	
	public TSBSAMLChangeSPSessionStageEvent getOnChangeSessionStage()
	{
		TSBSAMLChangeSPSessionStageEvent Result = null;
		
		Result = new TSBSAMLChangeSPSessionStageEvent();
		FOnChangeSessionStage.fpcDeepCopy(Result);
		return Result;
	}
	
	
	public TSBSAMLChooseMetadataDescriptorEvent getOnChooseMetadataIDPDescriptor()
	{
		TSBSAMLChooseMetadataDescriptorEvent Result = null;
		
		Result = new TSBSAMLChooseMetadataDescriptorEvent();
		FOnChooseMetadataIDPDescriptor.fpcDeepCopy(Result);
		return Result;
	}
	
}
