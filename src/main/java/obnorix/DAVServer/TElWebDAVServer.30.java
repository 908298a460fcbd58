package obnorix.DAVServer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObjectList;
import obnorix.DAVCommon.TElWebDAVLock;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLUTF8Codec;

public class TElWebDAVServer extends TElTransportControlBase 
{
    protected TElMemoryStream FData = new TElMemoryStream();

    protected TElMemoryStream FResponse = new TElMemoryStream();

    protected TElHTTPServerRequestParams FCurrentRequest;

    protected String FRespXML;

	protected TElWebDAVCustomLockList FGlobalLockList;

    /**
     * Handles a PROPPATCH request for the current URL. The outcome is 404, a privilege report, 423
     * or the status code from the lock check, 400 for an unusable body, or 207 with a multistatus
     * document written to FResponse.
     */
    public final void processProppatchReq()
    {
        try
        {
            TElXMLDOMDocument doc, RespS;
            ArrayList properties;
            TElStringList values;
            TSBObjectList stubProperties;
            TElXMLUTF8Codec codec;
            TElWebDAVProperty prop;
            String headerIf;
            TElWebDAVLock blockingLock = null;
            int jota;
            ArrayList Locks;
            TSBBoolean Exists = new TSBBoolean();
            TSBInteger accessRights = new TSBInteger();

            // State shared with the nested helper routines of this request handler
            $SBWebDAVServer$$_fpc_nestedvars$1208 nestedVars = new $SBWebDAVServer$$_fpc_nestedvars$1208();
            nestedVars.$self = this;

            TElDumper dumper = SBDumper.Dumper;
            if((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
            {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", "TElWebDAVServer", "ProcessProppatchReq", "FCurrentRequest URL: " + FCurrentRequest.getURL());
            }

            // Existence is checked before privileges, so a missing resource gives 404 even to a
            // user without write rights.
            if(!resourceExists(FCurrentRequest.getURL(), Exists))
            {
                doStatusCode(404);
                return;
            }

            // Rights are enforced only when the privilege lookup reports an answer. Otherwise the
            // request goes on unchecked.
            if(doGetUserPrivileges(FCurrentRequest.getURL(), accessRights))
            {
                // Every bit of wdpWriteProps must be present in the granted mask. A partial
                // overlap is refused.
                if(TSBInteger.not_equal(TSBInteger.and(accessRights, SBWebDAVServer.wdpWriteProps), SBWebDAVServer.wdpWriteProps))
                {
                    reportNeedPrivileges(FCurrentRequest.getURL(), SBWebDAVServer.wdpWriteProps);
                    return;
                }
            }

            doc = new TElXMLDOMDocument();
            RespS = new TElXMLDOMDocument();
            codec = new TElXMLUTF8Codec();
            // The multistatus output is written as UTF-8 without a byte order mark.
            codec.setWriteBOM(false);
            properties = new ArrayList();
            values = new TElStringList();
            stubProperties = new TSBObjectList();

            try
            {
                // The If header and locks are checked only when a global lock list is configured.
                if(FGlobalLockList != null)
                {
                    headerIf = TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "If");
                    FGlobalLockList.enter(false);
                    Locks = null;
                    try
                    {
                        // One-element arrays act as out parameters. Their contents are copied back
                        // right after the call.
                        ArrayList[] refLocks = {null};
                        TElWebDAVLock[] refBlockingLock = {null};
                        int[] refCode = {0};
                        String[] refRespXML = {this.FRespXML};

                        boolean unlocked = unlockURL(FCurrentRequest.getURL(), headerIf, refLocks, refBlockingLock, refCode, refRespXML);

                        Locks = refLocks[0];
                        blockingLock = refBlockingLock[0];
                        jota = refCode[0];
                        FRespXML = refRespXML[0];

                        // When the URL cannot be unlocked, the status code chosen by unlockURL is
                        // returned unchanged.
                        if(unlocked)
                        {
                            // beginUse marks the blocking lock as in use for this request, and
                            // endUse in the outer finally releases it. If it cannot be taken, the
                            // request gets 423.
                            if((blockingLock != null) && !blockingLock.beginUse())
                            {
                                doStatusCode(423);
                                return;
                            }
                        }
                        else
                        {
                            doStatusCode(jota);
                            return;
                        }
                    }
                    finally
                    {
                        // The list is left on every path, including the early returns above. Locks
                        // is freed only after that.
                        FGlobalLockList.done();
                        SBUtils.freeAndNil(new Object[]{Locks});
                    }
                }

                try
                {
                    doc.loadFromStream(FData);
                }
                catch(Exception e)
                {
                    // A body that cannot be parsed gives 400, unless the default handler asks for
                    // the exception to propagate.
                    if(SBBaseClasses.defaultExceptionHandler(e)) throw e;
                    doStatusCode(400);
                    return;
                }

                TElXMLDOMElement documentElement = doc.getDocumentElement();
                // Only a DAV:propertyupdate root is accepted. Any other root falls through to 400
                // below.
                if((documentElement != null) && ("propertyupdate".equals(documentElement.getLocalName()) && "DAV:".equals(documentElement.getNamespaceURI())))
                {
                    TElXMLDOMNode Root = RespS.createElementNS("DAV:", appendPrefix("DAV:", "multistatus"));
                    RespS.appendChild(Root);

                    TElXMLDOMNode SetElement = SBXMLUtils.findChildElementByLocalName(documentElement, "set");
                    TElXMLDOMNode RemoveElement = SBXMLUtils.findChildElementByLocalName(documentElement, "remove");

                    // At most one set and one remove element are processed. A body with neither
                    // gives 400.
                    if((SetElement != null) || (RemoveElement != null))
                    {
                        if(SetElement != null)
                        {
                            TElXMLDOMNode Node = SBXMLUtils.findChildElementByLocalName(((TElXMLDOMElement)(SetElement)), "prop");
                            Node = Node.getFirstChild();
                            while(Node != null)
                            {
                                // Unknown properties become stubs so they still get an entry in
                                // the multistatus. Known ones are paired by index with their inner
                                // XML.
                                prop = getProperty(Node.getNamespaceURI(), Node.getLocalName());
                                if(prop == null)
                                    stubProperties.add_2($processProppatchReq$3549$createStubProperty(nestedVars, Node.getNamespaceURI(), Node.getLocalName()));
                                else
                                {
                                    properties.add_2(prop);
                                    values.add(((TElXMLDOMElement)(Node)).getInnerXML());
                                }
                                Node = Node.getNextSibling();
                            }
                        }

                        if(RemoveElement == null)
                        {
                            Root.appendChild($processProppatchReq$3549$buildResponseElement(nestedVars, RespS, FCurrentRequest.getURL(), properties, values, stubProperties));
                            RespS.saveToStream(FResponse, (short)(0), codec);
                            doStatusCode(207);
                            return;
                        }

                        // Removed properties go into the same list without values. Set entries
                        // come first, so values is shorter than properties.
                        TElXMLDOMNode Node = SBXMLUtils.findChildElementByLocalName(((TElXMLDOMElement)(RemoveElement)), "prop");
                        Node = Node.getFirstChild();

                        while(Node != null)
                        {
                            prop = getProperty(Node.getNamespaceURI(), Node.getLocalName());
                            if(prop == null)
                                stubProperties.add_2($processProppatchReq$3549$createStubProperty(nestedVars, Node.getNamespaceURI(), Node.getLocalName()));
                            else
                                properties.add_2(prop);
                            Node = Node.getNextSibling();
                        }
                        Root.appendChild($processProppatchReq$3549$buildResponseElement(nestedVars, RespS, FCurrentRequest.getURL(), properties, values, stubProperties));
                        RespS.saveToStream(FResponse, (short)(0), codec);
                        doStatusCode(207);
                        return;
                    }
                }
                doStatusCode(400);
            }
            finally
            {
                // endUse runs under the lock list, the same as beginUse did.
                if((FGlobalLockList != null) && (blockingLock != null))
                {
                    FGlobalLockList.enter(false);
                    try
                    {
                        blockingLock.endUse();
                    }
                    finally
                    {
                        FGlobalLockList.done();
                    }
                }
                SBUtils.freeAndNil(new Object[]{doc});
                SBUtils.freeAndNil(new Object[]{RespS});
                SBUtils.freeAndNil(new Object[]{codec});
                SBUtils.freeAndNil(new Object[]{properties});
                SBUtils.freeAndNil(new Object[]{values});
                SBUtils.freeAndNil(new Object[]{stubProperties});
            }
        }
        catch(Throwable ex)
        {
            throw rethrow$(ex);
        }
	}
}
