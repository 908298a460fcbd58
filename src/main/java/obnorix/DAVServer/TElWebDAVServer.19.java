package obnorix.DAVServer;

import runtime.EventSender;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.EElWebDAVServerError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVACE;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TElWebDAVPropertyInfo;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLUTF8Codec;

/**
 * Implements a WebDAV server.
 */
public class TElWebDAVServer extends TElTransportControlBase 
{	
    protected TElWebDAVPrincipal FPrincipal;
    protected TElHTTPSServer FHTTPSServer;
    
    protected TSBWebDAVBeforeRequestEvent FOnBeforeRequest = new TSBWebDAVBeforeRequestEvent();
    protected TSBWebDAVRequestEvent FOnRequest = new TSBWebDAVRequestEvent();
    
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected boolean FSendHeaders = true;
    protected boolean FSkipData;
    protected boolean FPutStarted;
    protected TSBString FPutURL = new TSBString();
    protected TSBBoolean FPutVCard = new TSBBoolean();
    protected TSBBoolean FPutCal = new TSBBoolean();
    protected long FUploaded;
    protected long FUploadLimit;
    protected TElWebDAVLock FCurrentLock;
    protected boolean FRedirectToCalendar;
    protected boolean FRedirectToAddressBook;
    protected TElCustomFileSystemAdapter FFSAdapter;
    protected EventSender FCurrentFile;
    
    protected TElMemoryStream FData = new TElMemoryStream();
    protected TElMemoryStream FResponse = new TElMemoryStream();
    protected TElHashFunction FCurrentHash;
    protected String FUsername = SBStrUtils.EmptyString;
    protected String FRespXML;

    /**
     * Starts a request: validates the configuration, resets all per-request state, runs
     * OnBeforeRequest, and either answers a rejected request at once or fires OnRequest for a
     * request without a body.
     */
    public final void intProcessHeaders(TElHTTPServerRequestParams request, boolean SendHeaders, TSBBoolean accepted)
    {
        TSBInteger StatusCode = new TSBInteger();
        TSBString Reason = new TSBString();
        String[] Msg;
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            if (request != null)
            {
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat(Msg, "RequestInfo URL: ", request.getURL());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                     "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders",
                     Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat(Msg, "RequestInfo RequireAuth: ", SBUtils.sbBoolToStr(request.getRequireAuth()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                     "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders",
                     Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat(Msg, "RequestInfo Authorization: ", request.getAuthorization());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                     "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders",
                     Msg[0]);
            }
            Msg = new String[1];
            ArrayHelper.initStrings(Msg, 0);
            Msg[0] = "";
            ArrayHelper.concat(Msg, "SendHeaders: ", SBUtils.sbBoolToStr(SendHeaders));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                 "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders",
                 Msg[0]);
        }
        // This is stored before the configuration checks below, so it is already updated if one of
        // them throws.
        FSendHeaders = SendHeaders;
        if (FFSAdapter == null)
        {
            throw new EElWebDAVServerError("FileSystemAdapter property is not set");
        }
        for (int I = 1; I <= 10; I++)
        {
            // The first ten entries of WebDAVStandardProperties must all be registered under the
            // "DAV:" namespace, otherwise no request is served.
            if (getProperty("DAV:", SBWebDAVCommon.WebDAVStandardProperties[I - 1]) == null)
            {
                throw new EElWebDAVServerError("Not all standard WebDAV property classes set");
            }
        }
        FCurrentRequest = request;
        FCurrentResponse = new TElHTTPServerResponseParams();
        // Handlers see the URL decoded and cut down to its path.
        FCurrentRequest.setURL(SBWebDAVCommon.urlExtractPath(SBEncoding.urlDecode(FCurrentRequest.getURL(), false)));
        FCurrentResponse.setContentLength(0);
        FCurrentResponse.setUseChunkedTransfer(false);
        // Both buffers are emptied so nothing from the previous request leaks into this one's body
        // or reply.
        FData.setLength(0);
        FResponse.setLength(0);
        FSkipData = false;
        FPutStarted = false;
        TSBString.assign("").fpcDeepCopy(FPutURL);
        TSBBoolean.assign(false).fpcDeepCopy(FPutVCard);
        TSBBoolean.assign(false).fpcDeepCopy(FPutCal);
        FUploaded = 0;
        FUploadLimit = -1;
        FRespXML = SBStrUtils.EmptyString;
        FCurrentFile = null;
        FCurrentLock = null;
        FRedirectToCalendar = false;
        FRedirectToAddressBook = false;
        // The hash is reset so a digest from an earlier request does not carry over.
        FCurrentHash.reset();
        // Defaults for OnBeforeRequest: accepted, but if the handler rejects without setting a
        // status the client gets 403 with an empty reason.
        TSBBoolean.assign(true).fpcDeepCopy(accepted);
        TSBInteger.assign(403).fpcDeepCopy(StatusCode);
        TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(Reason);
        // When auth is required but no Authorization header came, FUsername is passed through
        // releaseString. isAuthorized relies on FUsername being empty in that case.
        if (FCurrentRequest.getRequireAuth() && SBStrUtils.stringIsEmpty(FCurrentRequest.getAuthorization()))
        {
            String[] UserName = new String[1];
            ArrayHelper.initStrings(UserName, 0);
            UserName[0] = FUsername;
            SBUtils.releaseString(UserName);
            FUsername = UserName[0];
        }
        if (FOnBeforeRequest.method.code != null)
        {
            FOnBeforeRequest.invoke(this, FCurrentRequest, accepted, StatusCode, Reason);
        }
        Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
        {
            Msg = new String[1];
            ArrayHelper.initStrings(Msg, 0);
            Msg[0] = "";
            ArrayHelper.concat(Msg, "Accepted: ", SBUtils.sbBoolToStr(TSBBoolean.assign(accepted)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                 "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "IntProcessHeaders",
                 Msg[0]);
        }
        // A rejected request is answered here. FSkipData marks any body still arriving as data to
        // be skipped.
        if (TSBBoolean.not(accepted))
        {
            doStatusCode(TSBInteger.assign(StatusCode));
            FCurrentResponse.setReasonPhrase(TSBString.assign(Reason));
            sendResponse();
            FSkipData = true;
        }
        else if ((FOnRequest.method.code != null) && (FCurrentRequest.getContentLength() <= 0) && (!FCurrentRequest.getChunked()))
        {
            FOnRequest.invoke(this, FCurrentRequest, FData);
        }
    }


    /**
     * True when auth is not required, or when it is required and a non-empty user name is held. A
     * null name counts as empty.
     */
    public final boolean isAuthorized()
    {
        if (FCurrentRequest.getRequireAuth() && ((FUsername == null ? 0 : FUsername.length()) > 0)) return true;
        if (!FCurrentRequest.getRequireAuth()) return true;
        return false;
    }

    /**
     * Linear search of the abstract privileges. A null list yields false.
     */
    public final boolean isPrivilegeAbstract(short Privilege)
    {
        short[] Privileges = getACLOptions().FAbstractPrivileges;
        int Count = (Privileges != null ? Privileges.length : 0);
        for (int I = 1; I <= Count; I++)
        {
            if (getACLOptions().FAbstractPrivileges[I - 1] == Privilege) return true;
        }
        return false;
    }
    
    @Override
    public void open()
    {
        // Properties and MIME types are set up before the HTTP server starts, so the
        // standard-property check in intProcessHeaders passes for the first request.
        setupStandardProperties();
        setupStandardMimeTypes();
        FHTTPSServer.open();
    }

    /**
     * Builds a 207 multistatus with the requested properties for each distinct principal found in
     * the ACL of the current URL. Answers 500 if an owner or group lookup fails, and 400 if the
     * report has no prop element.
     */
    public final void processACLPrincipalPropSetReport(TSBWebDAVDepth Depth, TElXMLDOMElement Base)
    {
        try
        {
            ProcessACLPrincipalPropSetReportNestedVars Vars = new ProcessACLPrincipalPropSetReportNestedVars();
            TElXMLDOMDocument Report = null;
            TElXMLDOMNode MultiStatus = null;
            TElStringList HRefSet = null;
            ArrayList ACEList = null;
            int I = 0;
            TSBBoolean ProcessSubscribers = new TSBBoolean();
            TSBString PrincipalURL = new TSBString();
            boolean IsFailed = false;
            TSBBoolean Accepted = new TSBBoolean();
            TSBWebDAVGetACLEvent GetACLEvent = null;
            TElXMLCodec Codec = null;
            TElXMLDOMNode PropElement = null;
            TElXMLDOMNode PropertyVar = null;
            TElWebDAVProperty Property = null;
            TElWebDAVACE ACEReference = null;
            TSBObjectList NotFound = null;
            ArrayList PropSet = null;
            Object[] Ref;
            String[] Msg;
            // The nested context gives buildResponseElement access to this server.
            Vars.$self = this;
            TElDumper Dumper = SBDumper.Dumper;
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
            {
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat(Msg, "Depth: ", SBStrUtils.intToStr(Depth.fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                     "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessACLPrincipalPropSetReport",
                     Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat(Msg, "Base: ", Base.getInnerXML());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,
                     "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessACLPrincipalPropSetReport",
                     Msg[0]);
                Msg = new String[1];
                ArrayHelper.initStrings(Msg, 0);
                Msg[0] = "";
                ArrayHelper.concat(Msg, "FCurrentRequest URL: ", Vars.$self.FCurrentRequest.getURL());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                     "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessACLPrincipalPropSetReport",
                     Msg[0]);
            }
            HRefSet = new TElStringList();
            try
            {
                ACEList = new ArrayList();
                try
                {
                    // The OnGetACL handler sets this to true to hand the ACE objects to the
                    // server, which then frees them below. Otherwise they stay with the handler.
                    TSBBoolean.assign(false).fpcDeepCopy(ProcessSubscribers);
                    GetACLEvent = getACLOptions().getOnGetACL();
                    GetACLEvent.invoke(this, FCurrentRequest.getURL(), FPrincipal, ACEList, ProcessSubscribers);
                    ACELoop:
                    for (I = 1; I <= ACEList.getCount(); I++)
                    {
                        ACEReference = (TElWebDAVACE)ACEList.getItem(I - 1);
                        // Only owner, group and href principals add entries. ACEs of any other
                        // principal type are ignored.
                        switch (ACEReference.getPrincipalType().fpcOrdinal())
                        {
                            case 7: // owner principal
                                // The owner's principal URL is resolved through the owner read
                                // handler for the current URL.
                                doOwnerReadValue(this,
                                     FCurrentRequest.getURL(), SBStrUtils.EmptyString, SBStrUtils.EmptyString, PrincipalURL, null, Accepted);

                                if (TSBBoolean.not(Accepted))
                                {
                                    // IsFailed stops the loop and suppresses the report, so no
                                    // partial multistatus follows the 500.
                                    IsFailed = true;
                                    doStatusCode(500);
                                    break ACELoop;
                                }

                                // Duplicate URLs are dropped. Each principal appears once, in
                                // order of first appearance.
                                if (HRefSet.indexOf(TSBString.assign(PrincipalURL)) < 0) HRefSet.add(TSBString.assign(PrincipalURL));
                                break;

                            case 8: // group principal
                                doGroupReadValue(this, FCurrentRequest.getURL(), SBStrUtils.EmptyString, SBStrUtils.EmptyString, PrincipalURL, null, Accepted);

                                if (TSBBoolean.not(Accepted))
                                {
                                    IsFailed = true;
                                    doStatusCode(500);
                                    break ACELoop;
                                }
                                if (HRefSet.indexOf(TSBString.assign(PrincipalURL)) < 0) HRefSet.add(TSBString.assign(PrincipalURL));
                                break;

                            case 5: // principal given by href
                                if (HRefSet.indexOf(ACEReference.getValue()) < 0) HRefSet.add(ACEReference.getValue());
                                break;
                        }
                    }
                }
                finally
                {
                    // This runs even when OnGetACL throws, so owned ACEs are never left unfreed.
                    if (TSBBoolean.assign(ProcessSubscribers))
                    {
                        for (I = 1; I <= ACEList.getCount(); I++)
                        {
                            ((TElWebDAVACE)ACEList.getItem(I - 1)).Free();
                        }
                    }
                    // freeAndNil takes the reference through a one-element array, and the local
                    // takes back whatever it leaves in the slot.
                    Ref = new Object[] {ACEList};
                    SBUtils.freeAndNil(Ref);
                    ACEList = (ArrayList)Ref[0];
                }
                if (!IsFailed)
                {
                    // This is checked only after the principal lookups. An empty HRefSet still
                    // yields 207 with an empty multistatus.
                    PropElement = SBXMLUtils.findChildElementByLocalName(Base, "prop");
                    if (PropElement == null)
                    {
                        doStatusCode(400);
                    }
                    else
                    {
                        Report = new TElXMLDOMDocument();
                        Codec = new TElXMLUTF8Codec();
                        // The XML body is written without a byte order mark.
                        Codec.setWriteBOM(false);
                        try
                        {
                            MultiStatus = Report.createElementNS("DAV:", appendPrefix("DAV:", "multistatus"));
                            Report.appendChild(MultiStatus);
                            for (I = 1; I <= HRefSet.getCount(); I++)
                            {
                                PropSet = new ArrayList();
                                NotFound = new TSBObjectList();
                                try
                                {
                                    // The prop element is looked up again for each principal, and
                                    // the same property list is evaluated for every href.
                                    for (PropertyVar = SBXMLUtils.findChildElementByLocalName(Base, "prop").getFirstChild(); PropertyVar != null; PropertyVar = PropertyVar.getNextSibling())
                                    {
                                        // element nodes only
                                        if (PropertyVar.getNodeType() == 1)
                                        {
                                            Property = getProperty(PropertyVar.getNamespaceURI(), PropertyVar.getLocalName());
                                            // Unknown properties are listed in NotFound rather
                                            // than failing the report.
                                            if (Property == null)
                                                 NotFound.add_2(new TElWebDAVPropertyInfo(PropertyVar.getNamespaceURI(),
                                                                                          PropertyVar.getLocalName(), ""));
                                            else PropSet.add_2(Property);
                                        }
                                    }

                                    // PropSet and NotFound are rebuilt for every principal and
                                    // freed in the finally block, even if building the response
                                    // throws.
                                    MultiStatus.appendChild(buildResponseElement(Vars, Report, HRefSet.getString(I - 1), PropSet, NotFound));
                                }
                                finally
                                {
                                    Ref = new Object[] {PropSet};
                                    SBUtils.freeAndNil(Ref);
                                    PropSet = (ArrayList)Ref[0];
                                    Ref = new Object[] {NotFound};
                                    SBUtils.freeAndNil(Ref);
                                    NotFound = (TSBObjectList)Ref[0];
                                }
                            }
                            // The report goes into FResponse, which was emptied in
                            // intProcessHeaders. The 207 status is set only after serialization
                            // succeeds.
                            Report.saveToStream(FResponse, (short) 0, Codec);
                            doStatusCode(207);
                        }
                        finally
                        {
                            Ref = new Object[] {Codec};
                            SBUtils.freeAndNil(Ref);
                            Codec = (TElXMLCodec)Ref[0];
                            Ref = new Object[] {Report};
                            SBUtils.freeAndNil(Ref);
                            Report = (TElXMLDOMDocument)Ref[0];
                        }
                    }
                }
            }
            finally
            {
                Ref = new Object[] {HRefSet};
                SBUtils.freeAndNil(Ref);
                HRefSet = (TElStringList)Ref[0];
            }
        }
        catch (Throwable Thrown)
        {
            // Every throwable, including checked ones, leaves through rethrow$, after the finally
            // blocks have released the lists, codec and document.
            throw rethrow$(Thrown);
        }
    }

}
