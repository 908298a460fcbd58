package obnorix.SAML.SP;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SAML.TElSAMLBaseProvider;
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
import obnorix.SAML.TSBSAMLRequestReceivedEvent;
import obnorix.SAML.TSBSAMLResponderErrorEvent;
import obnorix.SAML.TSBSAMLResponsePreparedEvent;
import obnorix.SAML.TSBSAMLResponseReceivedEvent;
import obnorix.SAML.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAML.TSBSAMLRetrieveSessionStateEvent;
import obnorix.SAML.TSBSAMLSaveSessionStateEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;

// This part of the service provider class holds its event and property setters,
// the response status helper, and the metadata and resource supply routines.
// Members from other parts that this part uses:
//   boolean FSupplyResource
//   TElMemoryStream FResponse
//   byte[] FSourceID
//   String FRequestedPath
//   boolean FSignAuthnRequests
//   boolean FSignLogoutRequests
//   boolean FSignArtifactResolveRequests
//   boolean FWantAssertionsSigned
//   boolean FCacheMetadata
//   boolean FUseZeroIndexForDefaultServices
//   void configureFromIdPMetadata()
//   boolean getActive()
//   String getRequestedResourceURL()
//   boolean saveMetadata(TElStream stream)
public class TElSAMLServiceProvider extends TElSAMLBaseProvider {

  protected TElHTTPServerResponseParams FCurrentResponse;
  protected boolean FDestroySession;
  protected String FIssuer;
  protected String FLogoutPage;
  protected byte[] FIDPSourceID;
  protected TElSAMLMetadata FMetadata;
  protected boolean FRedirectToSuppliedResource;
  protected short FPreferredIDPToSPBinding;
  protected String FRequireAuthnContextClass;
  protected boolean FOwnMetadata;
  protected boolean FOwnLists;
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
  protected int FSendBufferSize;
  protected String FRedirectOnLogoutPage;

  
  /**
   * Stores a clone, so the caller keeps ownership of value. Passing the key already held is a
   * no-op, and any other value frees the previous key first.
   */
  public final void setIDPSigningKey(TElPublicKeyMaterial value)
  {
    if (FSigningKey != value) 
    {
      if (FSigningKey != null)
      {
        Object[] temp = {FSigningKey};
        SBUtils.freeAndNil(temp);
        FSigningKey = (TElPublicKeyMaterial) temp[0];
      }
      
      FSigningKey = (TElPublicKeyMaterial) value.clone();
    }
  }
  
//----------------------------------------------------------------------------

  public final void setIDPSourceID(byte[] value)
  {
    FIDPSourceID = SBStrUtils.sbCopy(value);
  }
  
  public void setIssuer(String value)
  {
    FIssuer = value;
  }
  
  public void setLogoutPage(String value)
  {
    FLogoutPage = value;
  }

  
  /**
   * A previous metadata object is freed only if this provider owned it. The new one is never owned
   * here, so the caller must keep it alive and free it.
   */
  public final void setMetadata(TElSAMLMetadata value)
  {
    if (FMetadata != null && FOwnMetadata)
    {
      Object[] temp = {FMetadata};
      SBUtils.freeAndNil(temp);
      FMetadata = (TElSAMLMetadata) temp[0];
    }
    FMetadata = value;
    FOwnMetadata = false;
    // Runs after FMetadata and the ownership flag are set, so the reconfiguration sees the new
    // metadata.
    configureFromIdPMetadata();
  }
  
  /**
   * Event setters copy the handler into the field's existing event object instead of replacing the
   * field. The fields therefore stay the objects created at construction and are never null.
   */
  public void setOnAssertionReceived(TSBSAMLSPAssertionReceivedEvent value)
  {
    value.fpcDeepCopy(FOnAssertionReceived);
  }
  
  public void setOnAuthnRequestPrepared(TSBSAMLSPAuthnRequestPreparedEvent value)
  {
    value.fpcDeepCopy(FOnAuthnRequestPrepared);
  }
  
  public void setOnBeforeBindingUse(TSBSAMLBeforeBindingUseEvent value)
  {
    value.fpcDeepCopy(FOnBeforeBindingUse);
  }
  
  public void setOnBeforeHTTPSClientUse(TSBSAMLBeforeHTTPSClientUseEvent value)
  {
    value.fpcDeepCopy(FOnBeforeHTTPSClientUse);
  }
  
  public void setOnBeforeHTTPSServerUse(TSBSAMLBeforeHTTPSServerUseEvent value)
  {
    value.fpcDeepCopy(FOnBeforeHTTPSServerUse);
  }
  
  public void setOnBindingXMLPrepared(TSBSAMLBindingXMLPreparedEvent value)
  {
    value.fpcDeepCopy(FOnBindingXMLPrepared);
  }
  
  public void setOnBindingXMLReceived(TSBSAMLBindingXMLReceivedEvent value)
  {
    value.fpcDeepCopy(FOnBindingXMLReceived);
  }
  
  public void setOnChangeSessionStage(TSBSAMLChangeSPSessionStageEvent value)
  {
    value.fpcDeepCopy(FOnChangeSessionStage);
  }
  
  public void setOnChooseMetadataIDPDescriptor(TSBSAMLChooseMetadataDescriptorEvent value)
  {
    value.fpcDeepCopy(FOnChooseMetadataIDPDescriptor);
  }
  
  public void setOnChooseNameIDPolicy(TSBSAMLChooseNameIDPolicyEvent value)
  {
    value.fpcDeepCopy(FOnChooseNameIDPolicy);
  }
  
  public void setOnCloseConnection(TSBCloseConnectionEvent value)
  {
    value.fpcDeepCopy(FOnCloseConnection);
  }
  
  public void setOnLogout(TSBSAMLLogoutEvent value)
  {
    value.fpcDeepCopy(FOnLogout);
  }
  
  public void setOnLogoutCompleted(TSBSAMLSPLogoutCompletedEvent value)
  {
    value.fpcDeepCopy(FOnLogoutCompleted);
  }
  
  public void setOnLogoutRequestPrepared(TSBSAMLSPLogoutRequestPreparedEvent value)
  {
    value.fpcDeepCopy(FOnLogoutRequestPrepared);
  }
  
  public void setOnLogoutResponseReceived(TSBSAMLSPLogoutResponseReceivedEvent value)
  {
    value.fpcDeepCopy(FOnLogoutResponseReceived);
  }
  
  public void setOnMetadataPrepared(TSBSAMLMetadataPreparedEvent value)
  {
    value.fpcDeepCopy(FOnMetadataPrepared);
  }
  
  public void setOnOpenConnection(TSBOpenConnectionEvent value)
  {
    value.fpcDeepCopy(FOnOpenConnection);
  }
  
  public void setOnReceive(TSBReceiveEvent value)
  {
    value.fpcDeepCopy(FOnReceive);
  }
  
  public void setOnRequestPrepared(TSBSAMLRequestPreparedEvent value)
  {
    value.fpcDeepCopy(FOnRequestPrepared);
  }
  
  public void setOnRequestReceived(TSBSAMLRequestReceivedEvent value)
  {
    value.fpcDeepCopy(FOnRequestReceived);
  }
  
  public void setOnResponderError(TSBSAMLResponderErrorEvent value)
  {
    value.fpcDeepCopy(FOnResponderError);
  }
  
  public void setOnResponsePrepared(TSBSAMLResponsePreparedEvent value)
  {
    value.fpcDeepCopy(FOnResponsePrepared);
  }
  
  public void setOnResponseReceived(TSBSAMLResponseReceivedEvent value)
  {
    value.fpcDeepCopy(FOnResponseReceived);
  }
  
  public void setOnResponseStatusCode(TSBSAMLResponseStatusCodeEvent value)
  {
    value.fpcDeepCopy(FOnResponseStatusCode);
  }
  
  public void setOnRetrieveSessionState(TSBSAMLRetrieveSessionStateEvent value)
  {
    value.fpcDeepCopy(FOnRetrieveSessionState);
  }
  
  public void setOnSAMLMessagePrepared(TSBSAMLMessagePreparedEvent value)
  {
    value.fpcDeepCopy(FOnSAMLMessagePrepared);
  }
  
  public void setOnSAMLMessageReceived(TSBSAMLMessageReceivedEvent value)
  {
    value.fpcDeepCopy(FOnSAMLMessageReceived);
  }
  
  public void setOnSSLError(TSBErrorEvent value)
  {
    value.fpcDeepCopy(FOnSSLError);
  }
  
  public void setOnSaveSessionState(TSBSAMLSaveSessionStateEvent value)
  {
    value.fpcDeepCopy(FOnSaveSessionState);
  }
  
  public void setOnSend(TSBSendEvent value)
  {
    value.fpcDeepCopy(FOnSend);
  }
  
  public void setOnSessionCreate(TSBSAMLSessionEvent value)
  {
    value.fpcDeepCopy(FOnSessionCreate);
  }
  
  public void setOnSessionDestroy(TSBSAMLSessionEvent value)
  {
    value.fpcDeepCopy(FOnSessionDestroy);
  }
  
  public void setOnSessionInfoNeeded(TSBSAMLSessionInfoNeededEvent value)
  {
    value.fpcDeepCopy(FOnSessionInfoNeeded);
  }
  
  public void setOwnLists(boolean value)
	{
		FOwnLists = value;
	}
  
  public void setPreferredIDPToSPBinding(short value)
  {
    FPreferredIDPToSPBinding = value;
  }
 
//----------------------------------------------------------------------------

  public void setRedirectOnLogoutPage(String value)
  {
    FRedirectOnLogoutPage = value;
  }
  
  public void setRedirectToSuppliedResource(boolean value)
  {
    FRedirectToSuppliedResource = value;
  }
  
  public void setRequireAuthnContextClass(String value)
  {
    FRequireAuthnContextClass = value;
  }

//----------------------------------------------------------------------------

  public final void setResponseStatus(int HTTPResponse)
  {
	  TSBInteger StatusCode = new TSBInteger();
	  TSBBoolean Disconnect = new TSBBoolean();
	  TSBString StatusText = new TSBString();
	  
    // Only 400 and 500 default to dropping the session. Any other code, such as 200, 403 or 404,
    // keeps the session and writes no body text unless the handler turns Disconnect on.
    TSBBoolean.assign(HTTPResponse == 400 || HTTPResponse == 500).fpcDeepCopy(Disconnect);
    TSBInteger.assign(HTTPResponse).fpcDeepCopy(StatusCode);
    // The default text is the same whatever the code. With 500 and no handler, the 14 UTF-8 bytes
    // of "Internal error" are appended to the response body.
    TSBString.assign("Internal error").fpcDeepCopy(StatusText);
    
    // the handler may change the status code, the text and whether the session is dropped
    if (FOnResponseStatusCode.method.target != null) FOnResponseStatusCode.invoke(this, StatusCode, StatusText, Disconnect);
    
    String StatusText_temp = TSBString.assign(StatusText);
  	// Body text is written only when the session is being dropped and the text is non-empty. A
  	// handler that clears the text still gets the disconnect, but with an empty body.
  	if (TSBBoolean.and(Disconnect, StatusText_temp != null && StatusText_temp.length() > 0))
  	{
  		byte[] UTF8StatusText = SBStrUtils.strToUTF8(StatusText_temp);

      // This appends at the stream's current position. Any output already written before this call
      // stays ahead of the text.
      FResponse.write(
        UTF8StatusText, 
        0, 
        ((UTF8StatusText != null) ? (int) UTF8StatusText.length : 0));
      
      // The release helpers take a one-element holder array, so the buffer and the string are
      // wrapped before being passed.
      byte[][] UTF8StatusTextHolder = new byte[1][];
      ArrayHelper.initByteArrays(UTF8StatusTextHolder, 0);
      UTF8StatusTextHolder[0] = UTF8StatusText;
      SBUtils.releaseArray(UTF8StatusTextHolder);
      String[] StatusTextHolder = new String[1];
      ArrayHelper.initStrings(StatusTextHolder, 0);
      StatusTextHolder[0] = StatusText_temp;
      SBUtils.releaseString(StatusTextHolder);
  	}
    
    // The status code and the session flag are taken after the handler ran, so its changes win
    // over the HTTPResponse argument.
    FCurrentResponse.setStatusCode(TSBInteger.assign(StatusCode));
    FDestroySession = TSBBoolean.assign(Disconnect);
  }

//----------------------------------------------------------------------------

  public void setSendBufferSize(int value)
  {
    FSendBufferSize = value;
  }
  
  public void setSignArtifactResolveRequests(boolean value)
  {
    FSignArtifactResolveRequests = value;
  }
  
  public void setSignAuthnRequests(boolean value)
  {
    FSignAuthnRequests = value;
  }
  
  public void setSignLogoutRequests(boolean value)
  {
    FSignLogoutRequests = value;
  }

  public final void setSourceID(byte[] value)
  {
    FSourceID = SBStrUtils.sbCopy(value);
  }
  
  public void setUseZeroIndexForDefaultServices(boolean value)
  {
    FUseZeroIndexForDefaultServices = value;
  }
  
  public void setWantAssertionsSigned(boolean value)
  {
    FWantAssertionsSigned = value;
  }

//----------------------------------------------------------------------------

  public final void supplyMetadata()
  {
    byte[] Data = null;
    TElMemoryStream temp = null;
    String CurrentDumperMessage;
    boolean Done;
    
    // Logging happens only when a dumper exists and its level ordinal is nonzero.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      CurrentDumperMessage = "Supply Metadata";
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SupplyMetadata", CurrentDumperMessage);
    }
    
    // Caching is used only when the provider is active, caching is on and a session manager
    // exists. Otherwise the metadata is written straight into the response on every request.
    if (getActive() && FCacheMetadata && FSessionMgr != null)
    {
      FSessionMgr.lock();
      try
      {
        Data = FSessionMgr.getCachedMetadata();
      }
      finally
      {
        FSessionMgr.unlock();
      }

      // An empty cached array counts as not cached, so it is regenerated rather than served as an
      // empty document.
      boolean genNewMetadata = Data == null || Data.length == 0;
      if (genNewMetadata)
      {
        // Generation runs outside the session manager lock. Two requests may each build the
        // metadata and store it, and the last store is the one kept.
        temp = new TElMemoryStream();
        try
        {
          Done = saveMetadata(temp);
          if (!Done)
          {
            // On failure nothing is cached and the content type is not set. The finally block
            // still frees the temporary stream after this return.
            setResponseStatus(404);
            return;
          }
          
          // saveMetadata leaves the position after the written data, so it must go back to 0
          // before reading. A 3000-byte stream gives a 3000-byte Data array read from offset 0.
          temp.setPosition(0);
          Data = (byte[]) ArrayHelper.resizeArray(Data, new byte[(int) SBStreams.streamSize(temp)], false, true);
          temp.read(Data, 0, ((Data != null) ? (int) Data.length : 0));
        }
        finally
        {
        	Object[] tempHolder = {temp};
        	SBUtils.freeAndNil(tempHolder);
        	temp = (TElMemoryStream) tempHolder[0];
        }
        
        // The new metadata is stored under the lock so readers above never see a half-set cache.
        FSessionMgr.lock();
        try
        {
          FSessionMgr.setCachedMetadata(Data);
        }
        finally
        {
          FSessionMgr.unlock();
        }
      }
      
      FResponse.write(
        Data, 
        0, 
        ((Data != null) ? (int) Data.length : 0));
    }
    else
    {
      Done = saveMetadata(FResponse);
      if (!Done)
      {
        setResponseStatus(404);
        return;
      }
    }
    
    // The content type and the 200 status are reached only after the metadata was written, on
    // either path.
    FCurrentResponse.setContentType("application/xml");
    setResponseStatus(200);
  }

//----------------------------------------------------------------------------

  public final void supplyResource()
  {
    String CurrentDumperMessage;
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      CurrentDumperMessage = "Supply Resource";
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SupplyResource", CurrentDumperMessage);
    }
    
    // Only at access level ordinal 1 must the requested resource URL equal FRequestedPath. A
    // mismatch answers 403 and leaves FSupplyResource unchanged.
    if (FAccessLevel.fpcOrdinal() == 1)
    {
      String str = getRequestedResourceURL();
      try
      {
        boolean Done = !SBStrUtils.stringEquals(str, FRequestedPath);
        if (Done)
        {
          setResponseStatus(403);
          return;
        }
      }
      finally
      {
        // Runs on the 403 return as well, so the URL string is released on both outcomes.
        String[] strHolder = new String[1];
        ArrayHelper.initStrings(strHolder, 0);
        strHolder[0] = str;
        SBUtils.releaseString(strHolder);
      }
    }
    
    // Reached only when the access check was skipped or passed.
    FSupplyResource = true;
  }
};
