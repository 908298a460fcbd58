package obnorix.SAML.IDP;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLArtifactResolveElement;
import obnorix.SAML.TElSAMLArtifactResponseElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLSOAPBinding;
import obnorix.SAML.TElSAMLSession;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAML.TSBSAMLBindingMode;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLRequestPreparedEvent;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;
import obnorix.XML.TElXMLDOMDocument;

/**
 * Represents a client component of Identity Provider.
 */
public class TElSAMLIdentityProvider extends TElSAMLBaseProvider 
{
	protected TElHTTPServerResponseParams FCurrentResponse;
  protected TElSAMLIDPSession FCurrentSession;
  protected TElSAMLServiceProviderInfo FCurrentSP;
	protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
  protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
  protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
  protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
  protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
  protected TSBSAMLSessionInfoNeededEvent FOnSessionInfoNeeded = new TSBSAMLSessionInfoNeededEvent();

  protected TElMemoryStream FResponse = new TElMemoryStream();
  protected ArrayList FSPList;

  protected ArrayList FIdPSSOLinks;
  /**
   * Handles a sign-out request for the current or resolved session. The response bytes go to
   * Response[0], the session id goes back into Session, and the chosen binding goes to
   * useREDIRBinding.
   */
  public final TSBSAMLRequestProcessingResult processSignOutRequest(long IssueInstant, TSBString Session, byte[] Request, byte[][] Response, TSBBoolean useREDIRBinding) {
	  TSBString session = new TSBString();
	  String[] postData = new String[0]; ArrayHelper.initStrings(postData, 0);
	  TSBSAMLRequestProcessingResult ret = TSBSAMLRequestProcessingResult.srprUnknown;
	  TElSAMLRequestAbstractType Request2;
	  int StatusCode;
	  TElSAMLLogoutRequestElement LogoutRequest;
	  String sessionIdx;
	  TElSAMLSession s;
	  
	  TSBString.assign("").fpcDeepCopy(session);
	  
	  // The session id comes from the caller's value if it is non-empty, otherwise from the
	  // session-info handler if one is set, otherwise it stays empty.
	  if (Session.value != null && Session.value.length() > 0)
		  Session.fpcDeepCopy(session);
	  else
		  if (FOnSessionInfoNeeded.method.handler != null)
		  	FOnSessionInfoNeeded.invoke(this, session);
		  else TSBString.assign("").fpcDeepCopy(session);
	  
	  
	  FCurrentSession = (TElSAMLIDPSession)(findSession(TSBString.assign(session), true));
	  
	  // The id of the session that was found is written back into Session, so the caller sees
	  // which session was used.
	  TSBString.assign(FCurrentSession.getSession()).fpcDeepCopy(Session);
	  FCurrentResponse = new TElHTTPServerResponseParams();
	  try
	  {
  		String[] arrTmp1 = new String[1]; ArrayHelper.initStrings(arrTmp1, 0);
  		// loadRequest receives a single-element array holding FSLS.
  		postData = (String[])((String[])ArrayHelper.concatArrays(postData, arrTmp1, false, true)); postData[0] = FSLS;
  		try
  		{
  			TElSAMLRequestAbstractType[] arrTmp4 = {null}; int[] arrTmp5 = {0}; ret = loadRequest(postData, Request, arrTmp4, arrTmp5); Request2 = arrTmp4[0]; StatusCode = arrTmp5[0];
  		}
  		catch (Exception e)
  		{
  			reportError(749581, e.getMessage(), true, false);
				setResponseStatus(400);
  			return TSBSAMLRequestProcessingResult.srprTransportError;
  		}
  		
  		if ((Request2 == null) || !correctRequestType(Request2))
  		{
  			String[] arrTmp6 = new String[1]; ArrayHelper.initStrings(arrTmp6, 0); arrTmp6[0] = "";
  			String elementName = "<NULL>";
  			if (Request2 != null)
  				elementName = Request2.getElementName();
  			ArrayHelper.concatStrings("Unexpected request received: ", elementName, arrTmp6);
  					
  			reportError(749574, arrTmp6[0], true, false);
  			if (StatusCode <= 0)
  				setResponseStatus(400);
  			else
  				setResponseStatus(StatusCode);
  			// A result still at ordinal 0 after loading is reported as a transport error, so
  			// callers never get that value back for a rejected request.
  			if (ret.fpcOrdinal() == 0)
  				return TSBSAMLRequestProcessingResult.srprTransportError;
  			else return ret;
  		}
  		
  		if (!(Request2 instanceof TElSAMLLogoutRequestElement))
  		{
  			String[] arrTmp6 = new String[1]; ArrayHelper.initStrings(arrTmp6, 0); arrTmp6[0] = "";
  			ArrayHelper.concatStrings("Unexpected request received: ", Request2.getElementName(), arrTmp6);
  					
  			reportError(749574, arrTmp6[0], true, false);
  			
  			// A well-formed request of any other type gets a SAML Responder/RequestUnsupported
  			// status response instead of an HTTP error status.
  			ret = createResponse(
						"urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported");
  		}
  		else
  		{
  			// Process request.
  			ret = processLogoutRequest(null, (TElSAMLLogoutRequestElement)(Request2));
  			if ((ret.fpcOrdinal() == 2) || (ret.fpcOrdinal() == 1))
  			{
  				LogoutRequest = (TElSAMLLogoutRequestElement)(Request2);
  				
  				sessionIdx = "";
  				// Only the first session index is used to find the session, and an empty string is
  				// used when the request carries none.
  				if (LogoutRequest.getSessionIndexes().getCount() > 0)
  			  	sessionIdx = LogoutRequest.getSessionIndexes().getString(0);
  				
  				s = findSession(LogoutRequest.getNameID(), sessionIdx);
  				if (s != null)
  				{
  					destroySession(s);
  					// The current session is cleared once it is destroyed, so nothing after this
  					// point keeps a reference to it.
  					FCurrentSession = null;
  				}
  			}
  		}
  		// The buffered response is rewound so the copy starts at its first byte.
  		FResponse.setPosition(0);
  		Response[0] = SBXMLSAMLCore.streamToArray(FResponse);
  		// Status 302 means the response went out as a redirect, which the caller learns through
  		// useREDIRBinding.
  		TSBBoolean.assign(FCurrentResponse.getStatusCode() == 302).fpcDeepCopy(useREDIRBinding);
  		return ret;
	  }
	  finally
	  {
    	// This runs on every exit, including the early returns, so the per-call response
    	// parameters never outlive the call. The array wrapper lets freeAndNil hand back the
    	// cleared reference.
    	Object[] tObject2 = new Object[] {FCurrentResponse};
    	SBUtils.freeAndNil(tObject2);
    	FCurrentResponse = (TElHTTPServerResponseParams)(tObject2[0]);
	  }
  }
  public final void processUnknownRequest() {
  	// We do not process requests with unknown method.
  	setResponseStatus(400);
  }
  /**
   * Removes the IdP-initiated SSO link with the specified index from the IdP.
   *
   * @param LinkIndex Specifies the index of the IdP-initiated SSO link to remove.
   */
  public final void removeIdPSSOLink(int LinkIndex) {
  	// Indexes outside 0..Count-1 are ignored without an error.
  	if ((LinkIndex < 0) || (FIdPSSOLinks.getCount() <= LinkIndex))
	  {
  		return;
	  }
  	
	   // Delete the provided item from the collection.
  	FIdPSSOLinks.removeAt(LinkIndex);
  }
	/**
	 * Removes a service provider with the specified index from the IdP's list.
	 *
	 * @param SPIndex Specifies the index of the service provider to be removed.
	 */
  public final void removeServiceProvider(int SPIndex) {
	  // Delete the provided item from the collection.
  	if ((SPIndex < 0) || (FSPList.getCount() <= SPIndex))
		{
			// Indexes outside 0..Count-1 are ignored without an error.
			return;
		}
		FSPList.removeAt(SPIndex);
  }
  /**
   * Sends an ArtifactResolve to the current SP over SOAP and returns the outer XML of the resolved
   * message. The result is empty when the SP has no matching endpoint or the HTTP post fails.
   */
  public final String resolveArtifact(String artifact) {
		// Debug output is written only when a dumper exists and its level is non-zero.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] arrTmp1 = new String[1]; ArrayHelper.initStrings(arrTmp1, 0); arrTmp1[0] = "";
			ArrayHelper.concatStrings("Artifact: ", artifact, arrTmp1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", arrTmp1[0]);
		}
  	String ret = SBStrUtils.EmptyString;
  	// TODo check the SP support the artifact profile and the ArtifactResolution endpoint or find one that does
  	TElSAMLEndpoint endpoint = FCurrentSP.findArtifactResolutionServiceEP((short)2);
  	if (null == endpoint)
  		return ret;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] arrTmp2 = new String[1]; ArrayHelper.initStrings(arrTmp2, 0); arrTmp2[0] = "";
			ArrayHelper.concatStrings("Endpoint Location: ", endpoint.getLocation(), arrTmp2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", arrTmp2[0]);
		}
  	TElSAMLArtifactResolveElement request1 = createArtifactResolveRequest(artifact, endpoint.getLocation());
  	String binding1_loadRequestParam;
  	try {
	  	TSBSAMLRequestPreparedEvent  p = FOnRequestPrepared;
	  	if(p.method.handler != null)
	  		p.invoke(this, request1);
	  	
	  	TElXMLDOMDocument doc = new TElXMLDOMDocument();
	  	try
	  	{
		  	// The request is serialized as the document root before the binding wraps it.
		  	doc.appendChild(request1.saveToXML(doc));
		  	TElSAMLSOAPBinding binding1 = new TElSAMLSOAPBinding();
		  	try {
		  		binding1.setOnXMLPrepared(FOnBindingXMLPrepared);
					
					TSBSAMLBeforeBindingUseEvent e = FOnBeforeBindingUse;
					// invoke the event
					if (e.method.handler != null)
							e.invoke(this, binding1, TSBSAMLBindingMode.sbmOutgoingRequest);
			  	// binding1_loadRequestParam holds the serialized SOAP text. It is used after
			  	// request1, doc and binding1 have been freed.
			  	binding1_loadRequestParam = binding1.saveRequest(doc);
		  	}
		  	finally
		  	{
		    	Object[] tObject2 = new Object[] {binding1};
		    	SBUtils.freeAndNil(tObject2);
		    	binding1 = (TElSAMLSOAPBinding)(tObject2[0]);
		  	}
	  	}
	  	finally {
		  	Object[] tObject2 = new Object[] {doc};
		  	SBUtils.freeAndNil(tObject2);
		  	doc = (TElXMLDOMDocument)(tObject2[0]);
			}
  	}
  	finally {
    	Object[] tObject2 = new Object[] {request1};
    	SBUtils.freeAndNil(tObject2);
    	request1 = (TElSAMLArtifactResolveElement)(tObject2[0]);
  	}
  	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
  	{
  		String[] arrTmp3 = new String[1]; ArrayHelper.initStrings(arrTmp3, 0); arrTmp3[0] = "";
  		ArrayHelper.concatStrings("Req: ", binding1_loadRequestParam, arrTmp3);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", arrTmp3[0]);
  	}
  	// Send and wait for the response
  	TElHTTPSClient client = new TElHTTPSClient();
  	String responseStr;
  	try
  	{
		  TElStream clientResponse = new TElMemoryStream();
			try
			{
			  // The validation handler is bound by the method name doCertificateValidate and this
			  // exact parameter list, so renaming that method or changing its signature breaks the
			  // binding.
			  client.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", 
			  		new Class[] {DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}
			  		));
			  
		    client.setOutputStream(clientResponse);
		    client.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
		    client.getRequestHeaders().add("Cache-Control: no-cache, no-store");
		    client.getRequestHeaders().add("Pragma: no-cache");
		    client.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
					TSBSAMLBeforeHTTPSClientUseEvent p2 = FOnBeforeHTTPSClientUse;
		      if (p2.method.handler != null)
					{
		      	p2.invoke(this, client);
					}
		  	int code = client.post(endpoint.getLocation(), binding1_loadRequestParam);
		  	// The request text is released once it has been posted.
		  	String[] arrTmp6 = new String[1]; ArrayHelper.initStrings(arrTmp6, 0); arrTmp6[0] = binding1_loadRequestParam; SBUtils.releaseString(arrTmp6);
		  	// Integer division makes every status from 200 to 399 count as success: 302 / 200 = 1,
		  	// while 199 / 200 = 0 and 404 / 200 = 2. Any other status returns the empty result
		  	// without reading the body.
		  	if (code / 200 != 1)
		  		return ret;
		  	
		  	// Parse the response
		  	TElSAMLSOAPBinding binding2 = new TElSAMLSOAPBinding();
		  	try
		  	{
		  		binding2.setOnXMLReceived(FOnBindingXMLReceived);
					TSBSAMLBeforeBindingUseEvent e = FOnBeforeBindingUse;
			    // invoke the event
			    if (e.method.handler != null)
			    	e.invoke(this, binding2, TSBSAMLBindingMode.sbmIncomingResponse);
		  		// The response stream is rewound after the client has written to it, so it is read
		  		// from the start.
		  		clientResponse.setPosition(0);
		  		String clientResponse1 = SBXMLSAMLCore.streamToStr(clientResponse);
				  responseStr = binding2.loadResponse(clientResponse1);
		  	}
		  	finally
		  	{
		    	Object[] tObject2 = new Object[] {binding2};
		    	SBUtils.freeAndNil(tObject2);
		    	binding2 = (TElSAMLSOAPBinding)(tObject2[0]);
		  	}
  		}
			finally
			{
		  	Object[] tObject2 = new Object[] {clientResponse};
		  	SBUtils.freeAndNil(tObject2);
		  	clientResponse = (TElMemoryStream)(tObject2[0]);
			}
  	}
  	finally
  	{
	  	Object[] tObject2 = new Object[] {client};
	  	SBUtils.freeAndNil(tObject2);
	  	client = (TElHTTPSClient)(tObject2[0]);
  	}
	  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	  {
	  	String[] arrTmp7 = new String[1]; ArrayHelper.initStrings(arrTmp7, 0); arrTmp7[0] = "";
	  	ArrayHelper.concatStrings("Resp: ", responseStr, arrTmp7);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", arrTmp7[0]);
	  }
  	// load response stream into the document object
	  TElXMLDOMDocument ardoc = new TElXMLDOMDocument();
  	try
  	{
		  TElMemoryStream ms = new TElMemoryStream();
		  try
		  {
		  	byte[] bytes = SBStrUtils.strToUTF8(responseStr);
		  	ms.write(bytes, 0, bytes == null ? 0 : bytes.length);
		  	ms.setPosition(0);
		  	// The bytes and the response string are released once their content sits in the
		  	// stream.
		  	byte[][] arrTmp12 = new byte[1][]; ArrayHelper.initByteArrays(arrTmp12, 0); arrTmp12[0] = bytes; SBUtils.releaseArray(arrTmp12);
			  String[] arrTmp13 = new String[1]; ArrayHelper.initStrings(arrTmp13, 0); arrTmp13[0] = responseStr; SBUtils.releaseString(arrTmp13);
		  	ardoc.loadFromStream(ms);
  	    TElSAMLArtifactResponseElement ar = new TElSAMLArtifactResponseElement();
  	    try
  	    {
		    // The response is verified with a signature handler only when the SP has a signing
		    // certificate. Otherwise it is loaded without one.
		    if (null != FCurrentSP.getSigningCertificate())
		    {
		 	    ar.setHandler(new TElSAMLSignatureHandler());
		 	    ((TElSAMLSignatureHandler)ar.getHandler()).setCertificate(FCurrentSP.getSigningCertificate());
		 	    doSignatureHandlerPrepared(((TElSAMLSignatureHandler)ar.getHandler()), true);
		    }
		  	ar.loadFromXML(ardoc.getDocumentElement());
		  	// The result is the outer XML of the element returned by getOptional on the artifact
		  	// response.
		  	ret = ar.getOptional().getOuterXML();
  	    }
  	    finally
  	    {
    				Object[] tObject2 = new Object[] {ar};
    				SBUtils.freeAndNil(tObject2);
    				ar = (TElSAMLArtifactResponseElement)(tObject2[0]);
    	    }
		  }
		  finally
	  	{
		  	Object[] tObject2 = new Object[] {ms};
    		SBUtils.freeAndNil(tObject2);
    		ms = (TElMemoryStream)(tObject2[0]);
	  	}
  	}
  	finally
  	{
    	Object[] tObject2 = new Object[] {ardoc};
    	SBUtils.freeAndNil(tObject2);
    	ardoc = (TElXMLDOMDocument)(tObject2[0]);
  	}
  	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
  	{
  		String[] arrTmp14 = new String[1]; ArrayHelper.initStrings(arrTmp14, 0); arrTmp14[0] = "";
  		ArrayHelper.concatStrings("Result: ", ret, arrTmp14);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", arrTmp14[0]);
  	}
		return ret;
  }
}
