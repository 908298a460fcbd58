package obnorix.DAV.Server;

import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.DAV.TElWebDAVLock;
import obnorix.DAV.TElWebDAVNamespacePrefixMap;
import obnorix.DAV.TSBWebDAVDepth;
import obnorix.DAV.TSBWebDAVLockScope;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * WebDAV server; the F-prefixed request, response, body and reply fields hold state for the
 * request currently being handled.
 */
public class TElWebDAVServer extends TElTransportControlBase
{
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected TElWebDAVCustomLockList FGlobalLockList;
    protected TElWebDAVPrincipal FPrincipal;
    protected String FRespXML;
    protected TSBWebDAVBeforeLockResourceEvent FOnBeforeLockResource = new TSBWebDAVBeforeLockResourceEvent();
    protected TSBWebDAVLockResourceEvent FOnLockResource = new TSBWebDAVLockResourceEvent();
    protected TSBWebDAVAfterLockResourceEvent FOnAfterLockResource = new TSBWebDAVAfterLockResourceEvent();
    protected TElMemoryStream FData = new TElMemoryStream();
    protected TElWebDAVNamespacePrefixMap FNSMap;
    /**
     * Used as the lock timeout when the Timeout header of a LOCK request is missing or cannot be
     * parsed.
     */
    protected long FDefaultLockTimeout;

    // Handles a LOCK request: reads the request body and headers, checks privileges and
    // existing locks, creates the lock, and writes the multistatus or lockdiscovery reply.
    public final void processLockReq() {
        try
        {
            String ownerHref = "";
            String lockScopeStr = "shared";
            ProcessLockState st = new ProcessLockState();
            TSBString lockOwner = new TSBString();
            TSBBoolean resourceExists = new TSBBoolean();
            TSBInteger cumulatedPrivileges = new TSBInteger();
            TSBInteger eventResp = new TSBInteger();
            TSBInteger statusCode = new TSBInteger();
            TSBString lockToken = new TSBString();
            long lockTimeout;
            TSBWebDAVDepth lockDepth = TSBWebDAVDepth.wddZero;
            TSBWebDAVLockScope lockScope = TSBWebDAVLockScope.wlsExclusive;
            int parseResult;
            st.server = this;
            TElDumper dumper = SBDumper.Dumper;
            if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
            {
                String[] message = { "" };
                ArrayHelper.concat("FCurrentRequest URL: ", st.server.FCurrentRequest.getURL(), message);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, st.server.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessLockReq", message[0]);
            }

            //  First of all, we must check whether LOCK request contains Timeout header
            TSBInteger.assign(0).fpcDeepCopy(statusCode);
            try
            {
                lockTimeout = TElWebDAVLock.stringToTimeout(TElHTTPUtils.getHeaderByName(st.server.FCurrentRequest.getCustomHeaders(), "Timeout"));
            }
            catch(Exception exc_temp)
            {
                // When the handler returns true the exception propagates; otherwise the request
                // falls back to FDefaultLockTimeout.
                if(SBBaseClasses.defaultExceptionHandler(exc_temp, st.server.getInternalObjectID()))
                {
                    throw exc_temp;
                }
                lockTimeout = st.server.FDefaultLockTimeout;
            }

            try
            {
                lockDepth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(st.server.FCurrentRequest.getCustomHeaders(), "Depth"));
            }
            catch(Exception exc_temp)
            {
                // When the handler returns true the exception propagates; otherwise an unparsable
                // Depth header locks with infinite depth.
                if(SBBaseClasses.defaultExceptionHandler(exc_temp, st.server.getInternalObjectID()))
                {
                    throw exc_temp;
                }
                lockDepth = TSBWebDAVDepth.wddInfinity;
            }

            //  check for the locktype "write"
            //  extract the owner of the requested lock
            //  and check whether lockinfo suits us
            TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
            try
            {
                boolean lockInfoValid = false;
                boolean loaded;
                try
                {
                    // FData holds the request body; a body that fails to parse is treated like an
                    // invalid lockinfo and gets 400.
                    xmlDoc.loadFromStream(st.server.FData);
                    loaded = true;
                }
                catch(Exception exc_temp)
                {
                    if(SBBaseClasses.defaultExceptionHandler(exc_temp, st.server.getInternalObjectID()))
                    {
                        throw exc_temp;
                    }
                    loaded = false;
                }
                if(loaded)
                {
                    TElXMLDOMElement lockInfoXML = xmlDoc.getDocumentElement();
                    // The body is accepted only if the root is lockinfo, locktype contains write,
                    // lockscope contains exclusive or shared, and an owner element is present. Any
                    // other shape gives 400.
                    if((lockInfoXML != null) && (ArrayHelper.compare(lockInfoXML.getLocalName(), "lockinfo") == 0))
                    {
                        TElXMLDOMElement lockTypeXML = SBXMLUtils.findChildElementByLocalName(lockInfoXML, "locktype");
                        if((lockTypeXML != null) && (SBXMLUtils.findChildElementByLocalName(lockTypeXML, "write") != null))
                        {
                            TElXMLDOMElement lockScopeXML = SBXMLUtils.findChildElementByLocalName(lockInfoXML, "lockscope");
                            if(lockScopeXML != null)
                            {
                                //  check lock scope: should be either <shared> or <exclusive>
                                boolean scopeFound = true;
                                // Exclusive is checked first, so a lockscope listing both
                                // exclusive and shared becomes exclusive.
                                if(SBXMLUtils.findChildElementByLocalName(lockScopeXML, "exclusive") == null)
                                {
                                    if(SBXMLUtils.findChildElementByLocalName(lockScopeXML, "shared") == null)
                                    {
                                        scopeFound = false;
                                    }
                                }
                                else
                                {
                                    lockScopeStr = "exclusive";
                                }
                                if(scopeFound)
                                {
                                    lockScope = SBWebDAVCommon.strToScope(lockScopeStr);
                                    TElXMLDOMElement ownerXML = SBXMLUtils.findChildElementByLocalName(lockInfoXML, "owner");
                                    if(ownerXML != null)
                                    {
                                        TElXMLDOMElement ownerHrefXML = SBXMLUtils.findChildElementByLocalName(ownerXML, "href");
                                        if(ownerHrefXML != null)
                                        {
                                            // The href inside owner is preferred; without it the
                                            // whole owner content is used. If both are empty, the
                                            // principal URL is used, and ownerHref can still end
                                            // up empty.
                                            ownerHref = ownerHrefXML.getInnerXML();
                                        }
                                        else
                                        {
                                            ownerHref = ownerXML.getInnerXML();
                                        }
                                        if((ownerHref == null) || (ownerHref.length() == 0))
                                        {
                                            if(st.server.FPrincipal != null)
                                            {
                                                ownerHref = st.server.FPrincipal.getURL();
                                            }
                                        }
                                        lockInfoValid = true;
                                    }
                                }
                            }
                        }
                    }
                }
                if(lockInfoValid)
                {
                    parseResult = 0;
                }
                else
                {
                    // The 400 is sent here. parseResult 2 skips all later steps, including
                    // OnAfterLockResource.
                    st.server.doStatusCode(400);
                    ownerHref = "";
                    parseResult = 2;
                }
            }
            finally
            {
                // Frees the DOM document whether or not parsing succeeded.
                SBUtils.freeAndNil(new Object[] { xmlDoc });
            }

            if(parseResult == 0)
            {
                //  we consult with BeforeLockResource for permission
                TSBInteger.assign(1).fpcDeepCopy(eventResp);
                if(st.server.FOnBeforeLockResource.method.code != null)
                {
                    st.server.FOnBeforeLockResource.invoke(st.server, st.server.FCurrentRequest.getURL(), eventResp);
                    if(TSBInteger.equal(eventResp, 3))
                    {
                        st.server.doStatusCode(503);
                        // This return comes before the try block, so OnAfterLockResource is not
                        // fired for a 503.
                        return;
                    }
                }
                try
                {
                    boolean discoverLock = false;
                    if(!TSBInteger.equal(eventResp, 2))
                    {
                        //  if the handler of OnBeforeLockResource allows satisfying LOCK request
                        //  obtain the requested lock resource
                        if(st.server.FGlobalLockList == null)
                        {
                            // Without a global lock list the server cannot record the lock and
                            // answers 400.
                            TSBInteger.assign(400).fpcDeepCopy(statusCode);
                        }
                        else
                        {
                            boolean exists = st.server.resourceExists(st.server.FCurrentRequest.getURL(), resourceExists);
                            // enter this block if not resource found
                            if(!exists && (st.server.resourceType(st.server.FCurrentRequest.getURL()).fpcOrdinal() == 2))
                            {
                                TSBInteger.assign(404).fpcDeepCopy(statusCode);
                            }
                            else
                            {
                                // needUpdateGLCopy set to true means the lock is refused (missing
                                // privilege or failed file creation), so it is not added to the
                                // list.
                                boolean needUpdateGLCopy;
                                if(exists)
                                {
                                    // Locking an existing resource needs wdpWriteContent. If
                                    // doGetUserPrivileges returns false, no check is applied and
                                    // the lock proceeds.
                                    if(st.server.doGetUserPrivileges(st.server.FCurrentRequest.getURL(), cumulatedPrivileges) && (TSBInteger.not_equal(TSBInteger.and(cumulatedPrivileges, SBWebDAVServer.wdpWriteContent), SBWebDAVServer.wdpWriteContent)))
                                    {
                                        st.server.reportNeedPrivileges(st.server.FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteContent);
                                        needUpdateGLCopy = true;
                                    }
                                    else
                                    {
                                        needUpdateGLCopy = false;
                                    }
                                }
                                else
                                {
                                    // Locking a resource that does not exist needs wdpBind on its
                                    // parent collection.
                                    String href = SBWebDAVCommon.urlExtractParent(st.server.FCurrentRequest.getURL());
                                    try
                                    {
                                        if(st.server.doGetUserPrivileges(href, cumulatedPrivileges) && (TSBInteger.not_equal(TSBInteger.and(cumulatedPrivileges, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)))
                                        {
                                            st.server.reportNeedPrivileges(href, SBWebDAVServer.wdpBind);
                                            needUpdateGLCopy = true;
                                        }
                                        else
                                        {
                                            needUpdateGLCopy = false;
                                        }
                                    }
                                    finally
                                    {
                                        // Releases the parent href after the privilege check,
                                        // including when the check throws.
                                        SBUtils.releaseString(new String[] { href });
                                    }
                                }
                                if(!needUpdateGLCopy)
                                {
                                    TElWebDAVLock lock = null;
                                    try
                                    {
                                        String url = st.server.FCurrentRequest.getURL();
                                        String[] tokenRef = { "" };
                                        // Lock tokens take the form "opaquelocktoken:" followed by
                                        // the generated token.
                                        ArrayHelper.concat("opaquelocktoken:", st.server.generateLockToken(), tokenRef);
                                        lock = new TElWebDAVLock(url, ownerHref, lockScope, lockDepth, lockTimeout, tokenRef[0]);
                                    }
                                    catch(Exception exc_temp)
                                    {
                                        if(SBBaseClasses.defaultExceptionHandler(exc_temp, st.server.getInternalObjectID()))
                                        {
                                            throw exc_temp;
                                        }
                                        // If the lock cannot be built, the request gets 400 and
                                        // lock stays null, so nothing is added.
                                        TSBInteger.assign(400).fpcDeepCopy(statusCode);
                                    }
                                    if(lock != null)
                                    {
                                        // The conflict search, file creation and add all happen
                                        // between enter and done, so no other lock can be added in
                                        // between. done runs in finally.
                                        st.server.FGlobalLockList.enter(false);
                                        try
                                        {
                                            boolean conflicts = false;
                                            // Each existing lock on this URL that conflicts with
                                            // the new one is appended as a 423 response entry.
                                            ArrayList lockList = st.server.FGlobalLockList.findAll(st.server.FCurrentRequest.getURL());
                                            if(lockList.getCount() > 0)
                                            {
                                                int last = lockList.getCount() - 1;
                                                for(int index = 0; index <= last; index++)
                                                {
                                                    TElWebDAVLock wdLock = (TElWebDAVLock) lockList.getItem(index);
                                                    if(lock.conflictsWith(wdLock))
                                                    {
                                                        String[] respRef = { st.server.FRespXML };
                                                        ArrayHelper.concatAll(respRef, new String[] { st.server.FRespXML, "<D:response>", "<D:href>", wdLock.getURL(), "</D:href>", "<D:status>HTTP/1.1 423 Locked</D:status></D:response>" });
                                                        st.server.FRespXML = respRef[0];
                                                    }
                                                }
                                                // Conflict is decided by FRespXML being non-empty
                                                // after the loop. The requested URL is then reported
                                                // as 424, the entries are wrapped in a 207
                                                // multistatus, and the new lock is dropped.
                                                String respXML = st.server.FRespXML;
                                                if((respXML != null) && (respXML.length() > 0))
                                                {
                                                    String[] respRef = { st.server.FRespXML };
                                                    ArrayHelper.concatAll(respRef, new String[] { st.server.FRespXML, "<D:response><D:href>", st.server.FCurrentRequest.getURL(), "</D:href>", "<D:status>HTTP/1.1 424 Failed Dependency</D:status></D:response>" });
                                                    st.server.FRespXML = respRef[0];
                                                    String[] multistatusRef = { st.server.FRespXML };
                                                    ArrayHelper.concatAll(multistatusRef, new String[] { "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:multistatus xmlns:D=\"DAV:\">", st.server.FRespXML, "</D:multistatus>" });
                                                    st.server.FRespXML = multistatusRef[0];
                                                    TSBInteger.assign(207).fpcDeepCopy(statusCode);
                                                    conflicts = true;
                                                }
                                            }
                                            if(!conflicts)
                                            {
                                                if(!exists)
                                                {
                                                    // The empty file is created only after the conflict
                                                    // check. Any status other than 201 cancels the lock
                                                    // and is returned as is.
                                                    TSBInteger.assign(createEmptyFile(st)).fpcDeepCopy(statusCode);
                                                    if(TSBInteger.not_equal(statusCode, 201))
                                                    {
                                                        needUpdateGLCopy = true;
                                                    }
                                                }
                                                else
                                                {
                                                    // Locking an existing resource answers 200.
                                                    TSBInteger.assign(200).fpcDeepCopy(statusCode);
                                                }
                                                if(!needUpdateGLCopy)
                                                {
                                                    // The lock is added only after any needed file
                                                    // creation succeeded. Its token is returned in the
                                                    // Lock-Token header.
                                                    st.server.FGlobalLockList.add(lock);
                                                    String[] headerRef = { "" };
                                                    ArrayHelper.concat("Lock-Token: ", lock.toString(), headerRef);
                                                    st.server.FCurrentResponse.getCustomHeaders().add(headerRef[0]);
                                                    discoverLock = true;
                                                }
                                            }
                                        }
                                        finally
                                        {
                                            st.server.FGlobalLockList.done();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // the application locks the resource itself in OnLockResource
                        String[] lockTokenReplicated = { "" };
                        // The server proposes a token. OnLockResource may replace it or clear it,
                        // and an empty token after the handler gives 400.
                        ArrayHelper.concat("opaquelocktoken:", st.server.generateLockToken(), lockTokenReplicated);
                        TSBString.assign(lockTokenReplicated[0]).fpcDeepCopy(lockToken);
                        if(st.server.FOnLockResource.method.code != null)
                        {
                            st.server.FOnLockResource.invoke(st.server, st.server.FCurrentRequest.getURL(), ownerHref, lockScope, lockDepth, lockTimeout, lockToken);
                        }
                        if(!SBStrUtils.stringIsEmpty(TSBString.assign(lockToken)))
                        {
                            TSBInteger.assign(200).fpcDeepCopy(statusCode);
                            st.server.FCurrentResponse.getCustomHeaders().add(TSBString.assign(TSBString.plus("Lock-Token: ", lockToken)));
                            discoverLock = true;
                        }
                        else
                        {
                            TSBInteger.assign(400).fpcDeepCopy(statusCode);
                        }
                    }

                    // here we return lockdiscovery in response to LOCK
                    if(discoverLock)
                    {
                        // Builds the lockdiscovery reply from the property reader, which fills
                        // lockOwner. With a DAV: prefix of "D" the body is <D:prop
                        // xmlns:D="DAV:"><D:lockdiscovery>...</D:lockdiscovery></D:prop>.
                        TElWebDAVProperty temp2 = st.server.getProperty("DAV:", "lockdiscovery");
                        String url = st.server.FCurrentRequest.getURL();
                        int temp1 = TSBInteger.assign(eventResp);
                        temp2.read(url, temp1, lockOwner);
                        String[] headRef = { "" };
                        ArrayHelper.concatAll(headRef, new String[] { "<?xml version=\"1.0\" encoding=\"utf-8\" ?><", st.server.FNSMap.getPrefix("DAV:"), ":prop xmlns:", st.server.FNSMap.getPrefix("DAV:"), "=\"DAV:\"><", st.server.FNSMap.getPrefix("DAV:"), ":lockdiscovery>" });
                        st.server.FRespXML = TSBString.assign(TSBString.plus(TSBString.plus(TSBString.plus(TSBString.plus(TSBString.plus(TSBString.plus(headRef[0], lockOwner), "</"), st.server.FNSMap.getPrefix("DAV:")), ":lockdiscovery></"), st.server.FNSMap.getPrefix("DAV:")), ":prop>"));
                    }
                }
                finally
                {
                    // This runs on every path after the 503 check, including exceptions.
                    // OnAfterLockResource sees the final status code before it is sent.
                    if(st.server.FOnAfterLockResource.method.code != null)
                    {
                        st.server.FOnAfterLockResource.invoke(st.server, st.server.FCurrentRequest.getURL(), statusCode);
                    }
                    st.server.doStatusCode(TSBInteger.assign(statusCode));
                    SBUtils.releaseString(new String[] { ownerHref });
                    SBUtils.releaseString(lockOwner);
                }
            }
        }
        catch(Throwable undeclared)
        {
            // Passes any throwable on through rethrow, so checked exceptions can leave this method
            // without being declared.
            throw rethrow(undeclared);
        }
    }
}
