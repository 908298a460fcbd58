package obnorix.DAVServer;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.DAVCommon.TElWebDAVNamespacePrefixMap;
import obnorix.DAVCommon.TSBWebDAVDepth;
import obnorix.DAVCommon.TSBWebDAVLockScope;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElWebDAVServer extends TElTransportControlBase
{
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;

    protected TElWebDAVCustomLockList FGlobalLockList;

    protected TElMemoryStream FData = new TElMemoryStream();

    protected TElWebDAVNamespacePrefixMap FNSMap;
    
    protected TElWebDAVPrincipal FPrincipal;

    protected String FRespXML;

    protected long FDefaultLockTimeout;

    public final void processLockReq()
    {
    	TElDumper dbg = SBDumper.Dumper;
    	// Logging happens only when a dumper is installed and its level ordinal is not zero.
    	if (dbg != null && dbg.getLevel().fpcOrdinal() != 0)
    	{
    		String[] sv = new String[1];
    		ArrayHelper.allocate(sv, 0);
    		sv[0] = "";
    		ArrayHelper.concat(sv, "FCurrentRequest URL: ", FCurrentRequest.getURL());
    		dbg.writeString(TSBDumperDetailLevel.ddlDebug,
    			"DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessLockReq", sv[0]);
    	}
    	
        TSBString data = new TSBString();
        String scope = "shared";
        TElXMLDOMDocument lkrdoc;        
        long timeout;
        TSBWebDAVDepth depth = TSBWebDAVDepth.wddZero;
        TSBWebDAVLockScope lkscope = TSBWebDAVLockScope.wlsExclusive;
        String owner = SBStrUtils.EmptyString;
        TSBBoolean isreadonly = new TSBBoolean();
        String parent = "";
        TSBInteger privilege = new TSBInteger();
        // check if lock list exists
        
        if (FGlobalLockList == null)
        {
            // Without a lock list no locks can be checked or stored, so the request is refused
            // with 400.
            doStatusCode(400);
            return;
        }

        boolean exists = resourceExists(FCurrentRequest.getURL(), isreadonly);

        // a missing resource of this type cannot be locked
        if (!exists && resourceType(FCurrentRequest.getURL()).fpcOrdinal() == 2)
        {
            doStatusCode(404);
            return;
        }

        if (exists)
        {
            // When no privilege information is returned, the check is skipped and the lock goes
            // ahead. Every bit of wdpWriteContent must be set, not just some of them.
            if (doGetUserPrivileges(FCurrentRequest.getURL(), privilege) && 
            		(TSBInteger.not_equal(TSBInteger.and(privilege, SBWebDAVServer.wdpWriteContent), SBWebDAVServer.wdpWriteContent)))
            {
                reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteContent);
                return;
            }
        }
        else
        {
            // For a missing resource, the Bind privilege is checked on the parent collection, not
            // on the resource itself.
            parent = SBWebDAVCommon.urlExtractParent(FCurrentRequest.getURL());
            if (doGetUserPrivileges(parent, privilege) && 
            		(TSBInteger.not_equal(TSBInteger.and(privilege, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)))
            {
                reportNeedPrivileges(parent, SBWebDAVServer.wdpBind);
                return;
            }
        }     

        try
        {
            timeout = TElWebDAVLock.stringToTimeout(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Timeout"));
        }
        catch (Exception e)
        {
            // A Timeout header that fails to parse falls back to FDefaultLockTimeout, unless the
            // exception handler asks for a rethrow.
            if (SBBaseClasses.defaultExceptionHandler(e))
                throw e;
            timeout = FDefaultLockTimeout;
        }
        
        try
        {
            depth = SBWebDAVCommon.strToDepth(TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Depth"));
        }
        catch (Exception e)
        {
            // A Depth header that fails to parse falls back to infinite depth, not to the zero
            // depth set above.
            if (SBBaseClasses.defaultExceptionHandler(e))
                throw e;
            depth = TSBWebDAVDepth.wddInfinity;
        }

        lkrdoc = new TElXMLDOMDocument();
        try
        {
            try
            {
                lkrdoc.loadFromStream(FData);
            }
            catch (Exception e)
            {
                if (SBBaseClasses.defaultExceptionHandler(e))
                    throw e;
                doStatusCode(400);
                return;
            }

            TElXMLDOMElement lkrel = lkrdoc.getDocumentElement();
            TElWebDAVLock lk = null;
            // Only the local name is compared, so the lockinfo element is accepted whatever its
            // namespace prefix.
            if (lkrel != null && (ArrayHelper.compare(lkrel.getLocalName(), "lockinfo") == 0))
            {
                TElXMLDOMElement lktelem = SBXMLUtils.findChildElementByLocalName(lkrel, "locktype");
                // Only the write lock type is accepted. Any other type leaves lk null and ends in
                // 400.
                if (lktelem != null && (SBXMLUtils.findChildElementByLocalName(lktelem, "write") != null))
                {
                    // ok, we assume this is the only possible type
                    TElXMLDOMElement lksel = SBXMLUtils.findChildElementByLocalName(lkrel, "lockscope");
                    if (lksel != null)
                    {   
                        boolean scopeKnown = true;
                    	// Exclusive is checked first, so it wins when both children are present.
                    	// With neither child, lk stays null and the reply is 400.
                    	if (SBXMLUtils.findChildElementByLocalName(lksel, "exclusive") == null)
                        {
                    		if (SBXMLUtils.findChildElementByLocalName(lksel, "shared") == null)
                    			scopeKnown = false;
                        }
                        else
                        	scope = "exclusive";
                    	
                    	if (scopeKnown)
                    	{
                    		  lkscope = SBWebDAVCommon.strToScope(scope);

                        	  TElXMLDOMElement loelem = SBXMLUtils.findChildElementByLocalName(lkrel, "owner");

                        	  // a request without an owner is rejected
                        	  if (loelem != null)
                        	  {
                        		  // A nested href is preferred as the owner. Otherwise the whole
                        		  // inner XML of the owner element is used, and an empty value
                        		  // falls back to the principal URL when a principal is set.
                        		  lksel = SBXMLUtils.findChildElementByLocalName(loelem, "href");
                        		  if (lksel != null)
                        			  owner = lksel.getInnerXML();
                        		  else
                        			  owner = loelem.getInnerXML();
                        		  if (owner == null || owner.length() == 0)
                        			  if (FPrincipal != null)
                        				  owner = FPrincipal.getURL();

                        		  // ok now we can create lock
                        		  try
                        		  {
                        			  String[] sv = new String[1];
                        			  ArrayHelper.allocate(sv, 0);
                        			  sv[0] = "";
                        			  // Lock tokens take the form opaquelocktoken: followed by the
                        			  // generated token.
                        			  ArrayHelper.concat(sv, "opaquelocktoken:", generateLockToken());
                        			  lk = new TElWebDAVLock(FCurrentRequest.getURL(), owner, lkscope, depth, timeout, sv[0]);
                        		  }
                        		  catch (Exception e)
                        		  {
                        			  if (SBBaseClasses.defaultExceptionHandler(e))
                        				  throw e;
                        			  // A failure while building the lock returns before the list
                        			  // is entered, so no done() is owed.
                        			  doStatusCode(400);
                        			  return;
                        		  }
                        		  // The list is entered only after the lock object exists, so a
                        		  // non-null lk means enter was called and the done() call below
                        		  // is always matched. Every earlier exit returns before entering.
                        		  FGlobalLockList.enter(false);
                        	  }
                    	}
                    }
                }
            }

            if (lk == null)
            {
                doStatusCode(400);
                return;
            }

            // Result 2 marks the request as already answered with an error status. It stops both
            // the commit and the lockdiscovery reply.
            int result = 0;

            // The conflict search and the add run inside one enter/done section, so no other lock
            // can be added between the check and the commit.
            try
            {
                ArrayList alchecklocked = FGlobalLockList.findAll(FCurrentRequest.getURL());

                // check the list; if at least one lock was found for the resource in question
                // there might be a conflict
                if (alchecklocked.getCount() > 0)
                {
                    for (int i = 0; i <= alchecklocked.getCount() - 1; i++)
                    {
                        // every conflicting lock is added to the response
                        if (lk.conflictsWith((TElWebDAVLock)(alchecklocked.getItem(i))))
                        {
                            String[] sv = new String[1];
                            ArrayHelper.allocate(sv, 0);
                            sv[0] = FRespXML;
                            ArrayHelper.concatAll(sv, new String[] {
                                    FRespXML,
                                    "<D:response>",
                                    "<D:href>",
                                    ((TElWebDAVLock)(alchecklocked.getItem(i))).getURL(),
                                    "</D:href>",
                                    "<D:status>HTTP/1.1 423 Locked</D:status></D:response>"});
                            FRespXML = sv[0];
                        }
                    }

                    // Any collected conflict entry triggers the multistatus reply. A 424 entry for
                    // the requested URL is appended after the 423 entries, the body is wrapped in
                    // a DAV: multistatus root, and the lock is not added.
                    if (FRespXML != null && FRespXML.length() > 0)
                    {
                        String[] sv = new String[1];
                        ArrayHelper.allocate(sv, 0);
                        sv[0] = FRespXML;
                        ArrayHelper.concatAll(sv, new String[] {
                                FRespXML,
                                "<D:response><D:href>",
                                FCurrentRequest.getURL(),
                                "</D:href>",
                                "<D:status>HTTP/1.1 424 Failed Dependency</D:status></D:response>"});
                        FRespXML = sv[0];
                        sv = new String[1];
                        ArrayHelper.allocate(sv, 0);
                        sv[0] = FRespXML;
                        ArrayHelper.concatAll(sv, new String[] {
                                "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:multistatus xmlns:D=\"DAV:\">",
                                FRespXML,
                                "</D:multistatus>"});
                        FRespXML = sv[0];
                        doStatusCode(207);
                        result = 2;
                    }
                }

                if (result != 2)
                {
                    // a lock on a missing resource creates an empty file
                    if (!exists)
                    {
                        // The status from creating the empty file stays as the reply. The lock is
                        // committed only when that status is 201.
                        doStatusCode(createEmptyFile());

                        if (FCurrentResponse.getStatusCode() == 201)
                            // commit lock
                            FGlobalLockList.add(lk);
                        else
                            result = 2;
                    }
                    else
                    {
                        doStatusCode(200);
                        FGlobalLockList.add(lk);
                    }
                }
            }
            finally
            {
                FGlobalLockList.done();
            }

            if (result != 2)
            {
                // The lockdiscovery property is read only after the list section has ended and the
                // new lock was added.
                getProperty("DAV:", "lockdiscovery").read(FCurrentRequest.getURL(), data);
                TSBString s1 = new TSBString();
                TSBString s2 = new TSBString();
                TSBString s3 = new TSBString();
                TSBString s4 = new TSBString();
                TSBString s5 = new TSBString();
                TSBString s6 = new TSBString();
                String[] sv = new String[1];
                ArrayHelper.allocate(sv, 0);
                sv[0] = "";
                // The prefix mapped to DAV: is declared on the prop root and reused for the
                // lockdiscovery element.
                ArrayHelper.concatAll(sv, new String[] {
                        "<?xml version=\"1.0\" encoding=\"utf-8\" ?><",
                        FNSMap.getPrefix("DAV:"),
                        ":prop xmlns:",
                        FNSMap.getPrefix("DAV:"),
                        "=\"DAV:\"><",
                        FNSMap.getPrefix("DAV:"),
                        ":lockdiscovery>"});
                TSBString.plus(sv[0], data).fpcDeepCopy(s6);
                TSBString.plus(s6, "</").fpcDeepCopy(s5);
                TSBString.plus(s5, FNSMap.getPrefix("DAV:")).fpcDeepCopy(s4);
                TSBString.plus(s4, ":lockdiscovery></").fpcDeepCopy(s3);
                TSBString.plus(s3, FNSMap.getPrefix("DAV:")).fpcDeepCopy(s2);
                TSBString.plus(s2, ":prop>").fpcDeepCopy(s1);
                FRespXML = TSBString.assign(s1);
                TElStringList headers = FCurrentResponse.getCustomHeaders();
                sv = new String[1];
                ArrayHelper.allocate(sv, 0);
                sv[0] = "";
                // The Lock-Token header carries the string form of the new lock.
                ArrayHelper.concat(sv, "Lock-Token: ", lk.toString());
                headers.add(sv[0]);
            }
        }
        finally
        {
        	// This block runs on every exit after the document is created, including the early 400
        	// returns. It frees the document and releases the strings.
        	Object[] refObjects = {lkrdoc};
            SBUtils.freeAndNil(refObjects);
            lkrdoc = (TElXMLDOMDocument)refObjects[0];
            String[] sv = new String[1];
            ArrayHelper.allocate(sv, 0);
            sv[0] = parent;
            SBUtils.releaseString(sv);
            sv = new String[1];
            ArrayHelper.allocate(sv, 0);
            sv[0] = owner;
            SBUtils.releaseString(sv);
            SBUtils.releaseString(data);
        }
    }
    
}
