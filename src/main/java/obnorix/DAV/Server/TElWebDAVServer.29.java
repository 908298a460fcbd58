package obnorix.DAV.Server;

import runtime.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBString;
import obnorix.DAV.EElWebDAVServerError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVACE;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TElWebDAVPropertyInfo;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLUTF8Codec;

/**
 *  WebDAV server component.
 */
public class TElWebDAVServer extends TElTransportControlBase
{
  protected TElHTTPServerResponseParams FCurrentResponse;
  
  protected DestructibleObject FCurrentFile;
  
  protected TElWebDAVLock FCurrentLock;
  
  protected boolean FPutStarted;
  
  protected String FRespXML;
  
  protected boolean FRedirectToCalendar;
  
  protected boolean FRedirectToAddressBook;
  
  protected TSBString FPutURL = new TSBString();
  
  protected TSBBoolean FPutVCard = new TSBBoolean();
  
  protected TSBBoolean FPutCal  = new TSBBoolean();
  
  protected long FUploaded;
  
  protected long FUploadLimit;
  
  protected TSBWebDAVBeforeRequestEvent FOnBeforeRequest = new TSBWebDAVBeforeRequestEvent();
  
  protected TSBWebDAVRequestEvent FOnRequest = new TSBWebDAVRequestEvent();
  
  protected TElHTTPSServer FHTTPSServer;
  
  protected boolean FSendHeaders = true;
  
  protected TElHTTPServerRequestParams FCurrentRequest;
  
  protected TElWebDAVPrincipal FPrincipal;
  
  protected TElCustomFileSystemAdapter FFSAdapter;
  
  protected TElHashFunction FCurrentHash;
  
  protected String FUsername = SBStrUtils.EmptyString;
  
  protected TElMemoryStream FData = new TElMemoryStream();
  
  protected TElMemoryStream FResponse = new TElMemoryStream();
  
  protected boolean FSkipData;

  /**
   *  Internal method for parsing request headers
   *  @param params request parameters
   *  @param sendHeaders whether headers are to be sent
   *  @param accepted receives whether the request was accepted
   */
  public final void intProcessHeaders(TElHTTPServerRequestParams params, boolean sendHeaders, TSBBoolean accepted)
  {
    TSBInteger statusCode = new TSBInteger();
    TSBString reason = new TSBString();
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
    	if (params != null)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders", 
          "RequestInfo URL: " + params.getURL());
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders", 
          "RequestInfo RequireAuth: " + SBUtils.sbBoolToStr(params.getRequireAuth()));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders", 
          "RequestInfo Authorization: " + params.getAuthorization());
    	}
    	
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders", 
        "SendHeaders: " + SBUtils.sbBoolToStr(sendHeaders));
    }
    
    FSendHeaders = sendHeaders;
    
    if (FFSAdapter == null)
      throw new EElWebDAVServerError("FileSystemAdapter property is not set");
    else
    {
      int I;
      
      // Indices 0 to 9 of the standard property table must all be registered under "DAV:". A
      // missing one aborts the request with an exception.
      for (I = 0; I <= 9; I++)
      {
        if (getProperty("DAV:", SBWebDAVCommon.WebDAVStandardProperties[I]) == null)
          throw new EElWebDAVServerError("Not all standard WebDAV property classes set");
      }
    };
    
    // Every per-request field is reset here because one server instance serves successive
    // requests. Leftover upload, lock or response state would otherwise leak into the next
    // request.
    FCurrentRequest = params;
    FCurrentResponse = new TElHTTPServerResponseParams();
    // The URL is decoded before the path is extracted, so all later handling sees the plain path.
    FCurrentRequest.setURL(SBWebDAVCommon.urlExtractPath(SBEncoding.urlDecode(FCurrentRequest.getURL(), false)));
    FCurrentResponse.setContentLength(0);
    FCurrentResponse.setUseChunkedTransfer(false);
    FData.setLength(0);
    FResponse.setLength(0);
    FSkipData = false;
    FPutStarted = false;
    TSBString emptyUrl = new TSBString();
    TSBString.assign("").fpcDeepCopy(emptyUrl);
    emptyUrl.fpcDeepCopy(FPutURL);
    TSBBoolean.assign(false).fpcDeepCopy(FPutVCard);
    TSBBoolean.assign(false).fpcDeepCopy(FPutCal);
    FUploaded = 0;
    FUploadLimit = -1;
    FRespXML = SBStrUtils.EmptyString;
    FCurrentFile = null;
    FCurrentLock = null;
    FRedirectToCalendar = false;
    FRedirectToAddressBook = false;
    // FCurrentHash must already exist, because it is reset rather than created.
    FCurrentHash.reset();
    
    TSBBoolean.assign(true).fpcDeepCopy(accepted);
    
    // 403 is the default status used if OnBeforeRequest rejects without setting its own.
    TSBInteger.assign(403).fpcDeepCopy(statusCode);
    TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(reason);
    
    // When authentication is required but no Authorization header arrived, the stored username is
    // released. isAuthorized then reports false for this request.
    if (FCurrentRequest.getRequireAuth() && SBStrUtils.stringIsEmpty(FCurrentRequest.getAuthorization()))
    {
    	String[] usernameRef = new String[] { FUsername };
    	SBUtils.releaseString(usernameRef);
    	FUsername = usernameRef[0];
    }
    
    if (FOnBeforeRequest.method.handler != null)
      FOnBeforeRequest.invoke(this, FCurrentRequest, accepted, statusCode, reason);
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders", 
        "Accepted: " + SBUtils.sbBoolToStr(TSBBoolean.assign(accepted)));
    }
    
    // This branch runs when accepted is still true after the handler.
    if (!TSBBoolean.not(accepted))
    {
      // OnRequest fires here only for requests without a body: content length zero or less and not
      // chunked. Requests that carry a body do not reach the handler from this point.
      if ((FOnRequest.method.handler != null) && (FCurrentRequest.getContentLength() <= 0) && !FCurrentRequest.getChunked())
      {
        FOnRequest.invoke(this, FCurrentRequest, FData);
      };
    }
    else
    {
      // On rejection the response goes out at once, with 403 unless the handler changed the
      // status. FSkipData is set afterwards so this request is marked to skip its data.
      doStatusCode(TSBInteger.assign(statusCode));
      FCurrentResponse.setReasonPhrase(TSBString.assign(reason));
      sendResponse();
      FSkipData = true;
    }
  }
  
  public final boolean isAuthorized()
  {
    // True when authentication is not required, or when it is required and a non-empty username is
    // set.
    return ((FCurrentRequest.getRequireAuth()) && (FUsername != null) && (FUsername.length() > 0)) || 
      !FCurrentRequest.getRequireAuth();
  }
  
  public final boolean isPrivilegeAbstract(short privilege)
  {
	boolean result = false;
    result = false;
    int I = 0;
    
    // A null list counts as empty, so the method returns false.
    short[] privileges = getACLOptions().FAbstractPrivileges;
    int stop = (privileges != null ? privileges.length : 0) - 1;
    if (I <= stop)
    {
      int i = I;
      do
      {
        if (getACLOptions().FAbstractPrivileges[i] == privilege)
        {
          result = true;
          return result;
        };
        
        i++;
      } while (i != stop + 1);
    };
    
    return result;
  }
  
  /**
   *  Opens WebDAV server.
   */
  @Override
  public void open()
  {
    // Standard properties have to be registered before the listener opens, since intProcessHeaders
    // refuses requests without them.
    setupStandardProperties();
    setupStandardMimeTypes();
    
    FHTTPSServer.open();
  }
  
  /**
   *  This internal method processes the ACL principal property set report.
   *  @param depth Request depth.
   *  @param xmlstringument Request XML element.
   */
  public final void processACLPrincipalPropSetReport(TSBWebDAVDepth depth, TElXMLDOMElement xmlstringument)
  {
    // state shared with the nested response builder
    ProcessACLPrincipalPropSetReportVars vars = new ProcessACLPrincipalPropSetReportVars();
    TSBBoolean accepted = new TSBBoolean();
    TSBString s = new TSBString();
    TSBBoolean readOk = new TSBBoolean();
    vars.self = this;
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"ProcessACLPrincipalPropSetReport",
				"Depth: " + SBStrUtils.intToStr(depth.fpcOrdinal()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"ProcessACLPrincipalPropSetReport",
				"Base: " + xmlstringument.getInnerXML());
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", 
				"ProcessACLPrincipalPropSetReport",
				"FCurrentRequest URL: " + FCurrentRequest.getURL());
    }
    
    TElStringList values = new TElStringList();
    
    try {
    	ArrayList aces = new ArrayList();
    	try {
    		// accepted starts false, so if the handler leaves it unchanged the collected ACE
    		// objects are not freed individually.
    		TSBBoolean.assign(false).fpcDeepCopy(accepted);
    		
    		this.getACLOptions().getOnGetACL().invoke(this, FCurrentRequest.getURL(), FPrincipal, aces, accepted);
    		
    		int P = 0;
    		
    		int stop = aces.getCount() - 1;
    		if (P <= stop)
    		{
    			for (int i = P; i < stop + 1; i++)
    			{
    				// principal given directly by the entry's value
    				if (((TElWebDAVACE)aces.getItem(i)).getPrincipalType().fpcOrdinal() == 5)
    				{
    					// Principals are de-duplicated by value, so each one produces exactly one
    					// response element.
    					if (values.indexOf(((TElWebDAVACE)aces.getItem(i)).getValue()) < 0)
    						values.add (((TElWebDAVACE)aces.getItem(i)).getValue());
    				}
    				// owner principal
    				else if (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal() == 7)
    				{
    					// s and readOk are reused across entries. A failed read ends the report
    					// with 500 and no body, while the finally blocks still free aces and
    					// values.
    					doOwnerReadValue(this, FCurrentRequest.getURL(), SBStrUtils.EmptyString, 
    						SBStrUtils.EmptyString, 1, s, null, readOk);
    					
    					if (TSBBoolean.not(readOk))
    					{
    						doStatusCode(500);
    						return;
    					};
    					
    					if (values.indexOf(TSBString.assign(s)) < 0)
    					{
    						String temp = TSBString.assign(s);
    						values.add(temp);
    					}
    				}
    				// group principal
    				else if (((TElWebDAVACE) aces.getItem(i)).getPrincipalType().fpcOrdinal() == 8)
    				{
    					doGroupReadValue(this, FCurrentRequest.getURL(), SBStrUtils.EmptyString, 
    						SBStrUtils.EmptyString, 1, s, null, readOk);
    					
    					if (TSBBoolean.not(readOk))
    					{
    						doStatusCode(500);
    						return;
    					};
    					
    					if (values.indexOf(TSBString.assign(s)) < 0)
    					{
    						String temp = TSBString.assign(s);
    						values.add(temp);
    					}
    				};
    			};
    		};
    	} finally {
    		// The ACE objects are freed only when the handler left accepted true. Otherwise only
    		// the list itself is released below.
    		if (TSBBoolean.assign(accepted))
    		{
    			int I = aces.getCount() - 1;
    			if (I >= 0)
    			{
    				int i = -1;
    				do
    				{
    					i++;
    					((TElWebDAVACE)aces.getItem(i)).Free();
    				} while (I != i);
    			}
    		};
    		
    		Object[] acesRef = {aces};
    		SBUtils.freeAndNil(acesRef);
    		aces = (ArrayList) acesRef[0];
    	}
    	
    	// The prop element is checked only after principals are collected. A report without it
    	// gets 400 and no body.
    	if (SBXMLUtils.findChildElementByLocalName(xmlstringument, "prop") == null)
    	{
    		doStatusCode(400);
    		return;
    	};
    	
    	TElXMLDOMDocument document = new TElXMLDOMDocument();
        TElXMLCodec codec = new TElXMLUTF8Codec();
    	// The response XML is written as UTF-8 without a byte order mark.
    	codec.setWriteBOM(false);
    	
    	try {
    		TElXMLDOMNode node = document.createElementNS("DAV:", appendPrefix("DAV:", "multistatus"));
    		document.appendChild(node);
    		
    		for (int i = 0; i <= values.getCount() - 1; i++)
    		{
    			ArrayList props = new ArrayList();
    			TSBObjectList infos = new TSBObjectList();
    			try {
    				// The requested property list is re-read for every principal, so props and
    				// infos are rebuilt and freed on each pass.
    				TElXMLDOMNode xmlnode = SBXMLUtils.findChildElementByLocalName(xmlstringument, "prop").getFirstChild();
    				
    				while (xmlnode != null)
    				{
    					// only element nodes are requested properties
    					if (xmlnode.getNodeType() != 1)
    					{
    						xmlnode = xmlnode.getNextSibling();
    						continue;
    					};
    					
    					TElWebDAVProperty property = getProperty(xmlnode.getNamespaceURI(), xmlnode.getLocalName());
    					
    					// Unregistered properties are passed on as info entries with an empty
    					// value instead of being dropped.
    					if (property == null)
    						infos.add_2(new TElWebDAVPropertyInfo(xmlnode.getNamespaceURI(), xmlnode
    							.getLocalName(), ""));
    					else
    						props.add_2(property);
    					
    					xmlnode = xmlnode.getNextSibling();
    				};
    				
    				node.appendChild(buildResponseElement(vars, document, values.getString(i), props, infos));
    			} finally {
    				Object[] propsRef = {props};
    				SBUtils.freeAndNil(propsRef);
    				props = (ArrayList) propsRef[0];
    				Object[] infosRef = {infos};
    				SBUtils.freeAndNil(infosRef);
    				infos = (TSBObjectList) infosRef[0];
    			}
    		};
    		
    		// The multistatus body is written to FResponse before the status is set to 207.
    		document.saveToStream(FResponse, (short) 0, codec);
    		
    		doStatusCode(207);
    		
    	} finally {
    		Object[] codecRef = {codec};
    		SBUtils.freeAndNil(codecRef);
    		codec = (TElXMLCodec) codecRef[0];
    		Object[] documentRef = {document};
    		SBUtils.freeAndNil(documentRef);
    		document = (TElXMLDOMDocument) documentRef[0];
    	};
    } finally {
    	Object[] valuesRef = {values};
    	SBUtils.freeAndNil(valuesRef);
    	values = (TElStringList) valuesRef[0];
    }
    
  }

}
