package obnorix.DAV.Server;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCodec;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLUTF8Codec;

public class TElWebDAVServer  extends TElTransportControlBase 
{
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElCustomFileSystemAdapter FFSAdapter;
    protected TElWebDAVPrincipal FPrincipal;
    protected String FRespXML;
    protected TSBWebDAVBeforeCreateCalendarEvent FOnBeforeCreateCalendar = new TSBWebDAVBeforeCreateCalendarEvent();
    protected TSBWebDAVCreateCalendarEvent FOnCreateCalendar = new TSBWebDAVCreateCalendarEvent();
    protected TSBWebDAVAfterCreateCalendarEvent FOnAfterCreateCalendar = new TSBWebDAVAfterCreateCalendarEvent();
    protected TElMemoryStream FData = new TElMemoryStream();
    protected TElMemoryStream FResponse = new TElMemoryStream();

    /*
     * Handles a MKCALENDAR request: creates the calendar collection (through the
     * file system adapter or the OnCreateCalendar handler), stores its initial
     * properties, reads the request body and writes the mkcalendar-response.
     */
    public final void processMkCalendarReq() {
        try {
            WebDAVServerState fpcThis = new WebDAVServerState();
            TSBBoolean dirExists = new TSBBoolean();
            TSBInteger dirUserPrivileges = new TSBInteger();
            TSBBoolean calAllowed = new TSBBoolean();
            TSBInteger calAdapterRes = new TSBInteger();
            TSBInteger calendarStatus = new TSBInteger();
            TSBInteger result = new TSBInteger();
            boolean needDelete;
            TElXMLDOMDocument doc = null;
            TElXMLDOMDocument respDoc = null;
            ArrayList props = null;
            TElStringList propValues = null;
            fpcThis.owner = this;
            TElDumper dumper = SBDumper.Dumper;
            if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) { SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, fpcThis.owner.getInternalObjectID(), "DAVServer", "SBWebDAVServer", "TElWebDAVServer",
              "ProcessMkCalendarReq", "FCurrentRequest URL: " + fpcThis.owner.FCurrentRequest.getURL()); }
            // MKCALENDAR is refused with 400 while CalDAV support is switched off.
            if (!fpcThis.owner.getCalDAVOptions().getUseCalDAV()) {
                fpcThis.owner.doStatusCode(400);
                return;
            }
            // An empty request body is refused before any collection is created.
            if (SBStreams.streamSize(fpcThis.owner.FData) == 0) {
                fpcThis.owner.doStatusCode(400);
                return;
            }
            // Defaults to 1. OnBeforeCreateCalendar may change it: 3 refuses with 503, and 2 hands
            // creation to OnCreateCalendar instead of the file system adapter.
            TSBInteger.assign(1).fpcDeepCopy(calendarStatus);
            if (fpcThis.owner.FOnBeforeCreateCalendar.method.code != null) {
                fpcThis.owner.FOnBeforeCreateCalendar.invoke(fpcThis.owner, fpcThis.owner.FCurrentRequest.getURL(), calendarStatus);
                if (TSBInteger.equal(calendarStatus, 3)) {
                    fpcThis.owner.doStatusCode(503);
                    return;
                }
            }
            needDelete = false;
            // Every return from here on passes through the finally, which calls
            // OnAfterCreateCalendar and sends result with doStatusCode. The earlier exits (400,
            // 503) skip that handler.
            try
            {
                if (TSBInteger.equal(calendarStatus, 2)) {
                    if (fpcThis.owner.FOnCreateCalendar.method.code != null) {
                        TSBInteger.assign(0).fpcDeepCopy(calAdapterRes);
                        fpcThis.owner.FOnCreateCalendar.invoke(fpcThis.owner, fpcThis.owner.FCurrentRequest.getURL(), calAdapterRes);
                    }
                    else {
                        // With status 2 and no OnCreateCalendar handler this nonzero code is not
                        // 103427, so the request ends with 500.
                        TSBInteger.assign(103474).fpcDeepCopy(calAdapterRes);
                    }
                }
                else {
                    // An existing resource is refused with 423 and a resource-must-be-null error
                    // body before anything is created.
                    if (fpcThis.owner.resourceExists(fpcThis.owner.FCurrentRequest.getURL(), dirExists)) {
                        fpcThis.owner.FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:resource-must-be-null/></D:error>";
                        TSBInteger.assign(423).fpcDeepCopy(result);
                        return;
                    }
                    String parentURL = SBWebDAVCommon.urlExtractParent(fpcThis.owner.FCurrentRequest.getURL());
                    short dirUPrivs = 0;
                    try
                    {
                        // The Bind check applies only when privileges for the parent could be
                        // obtained. If doGetUserPrivileges returns false, creation goes ahead.
                        if (fpcThis.owner.doGetUserPrivileges(parentURL, dirUserPrivileges) && TSBInteger.not_equal(TSBInteger.and(dirUserPrivileges, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind)) {
                            fpcThis.owner.reportNeedPrivileges(parentURL, SBWebDAVServer.wdpBind);
                            dirUPrivs = 2;
                        }
                    }
                    finally
                    {
                        SBUtils.releaseString(new String[] { parentURL });
                    }
                    if ((dirUPrivs & 0x2) != 0) {
                        return;
                    }
                    TSBInteger.assign(fpcThis.owner.FFSAdapter.directoryMake(fpcThis.owner.FCurrentRequest.getURL())).fpcDeepCopy(calAdapterRes);
                }
                // A failed creation leaves needDelete false, so nothing is removed. Adapter code
                // 103427 gives 409, and any other nonzero code gives 500.
                if (TSBInteger.not_equal(calAdapterRes, 0)) {
                    if (TSBInteger.equal(calAdapterRes, 103427)) {
                        TSBInteger.assign(409).fpcDeepCopy(result);
                    }
                    else {
                        TSBInteger.assign(500).fpcDeepCopy(result);
                    }
                    return;
                }
                // From here on, any return or exception before the end of the block removes the
                // new collection in the finally below, unless it was created through
                // OnCreateCalendar (status 2).
                needDelete = true;
                fpcThis.owner.getProperty("DAV:", "getcontenttype").write(fpcThis.owner.FCurrentRequest.getURL(), TSBInteger.assign(calendarStatus), "httpd/unix-directory");
                fpcThis.owner.getProperty("DAV:", "getcontentlanguage").write(fpcThis.owner.FCurrentRequest.getURL(), TSBInteger.assign(calendarStatus), TElHTTPUtils.getHeaderByName(fpcThis.owner.FCurrentRequest.getCustomHeaders(), "Content-Language"));
                // The etag is a fresh 20-character random string for each new collection.
                fpcThis.owner.getProperty("DAV:", "getetag").write(fpcThis.owner.FCurrentRequest.getURL(), TSBInteger.assign(calendarStatus), SBWebDAVCommon.generateRandomStr(20));
                fpcThis.owner.getProperty("DAV:", "displayname").write(fpcThis.owner.FCurrentRequest.getURL(), TSBInteger.assign(calendarStatus), SBWebDAVCommon.urlExtractResourceName(fpcThis.owner.FCurrentRequest.getURL()));
                // Stays 201 when buildResponseElement returns null, and the collection is then
                // kept without a response body.
                TSBInteger.assign(201).fpcDeepCopy(result);
                doc = new  TElXMLDOMDocument();
                TElXMLDOMElement domElement = null;
                TElXMLDOMNode docElement = null;
                TElXMLDOMElement responseElement = null;
                respDoc = new  TElXMLDOMDocument();
                props = new  ArrayList();
                propValues = new  TElStringList();
                try
                {
                    doc.loadFromStream(fpcThis.owner.FData);
                }
                catch (Exception e)
                {
                    // The exception is rethrown when the default handler asks for it. Otherwise
                    // the body is rejected with 400.
                    if (SBBaseClasses.defaultExceptionHandler(e, fpcThis.owner.getInternalObjectID())) {
                        throw e;
                    }
                    TSBInteger.assign(400).fpcDeepCopy(result);
                    return;
                }
                domElement = doc.getDocumentElement();
                // The root must be mkcalendar in the CalDAV namespace. Otherwise 400, and the
                // collection is removed.
                if ((domElement == null) || (!domElement.getLocalName().equals("mkcalendar")) || (!domElement.getNamespaceURI().equals("urn:ietf:params:xml:ns:caldav"))) {
                    TSBInteger.assign(400).fpcDeepCopy(result);
                    return;
                }
                docElement = respDoc.createElementNS("urn:ietf:params:xml:ns:caldav", fpcThis.owner.appendPrefix("urn:ietf:params:xml:ns:caldav", "mkcalendar-response"));
                respDoc.appendChild(docElement);
                domElement = SBXMLUtils.findChildElementByLocalName(domElement, "set");
                if (domElement != null) {
                    if (domElement != null) {
                        TElXMLDOMNode propNode = SBXMLUtils.findChildElementByLocalName(domElement, "prop").getFirstChild();
                        while (propNode != null) {
                            TElWebDAVProperty prop = fpcThis.owner.getProperty(propNode.getNamespaceURI(), propNode.getLocalName());
                            // Only these four DAV: properties are collected; anything else in the
                            // set is skipped. props and propValues stay index-aligned for
                            // buildResponseElement.
                            if ((prop != null) && SBStrUtils.stringEquals(prop.getNS(), "DAV:") && (SBStrUtils.stringEquals(prop.getName(), "getcontentlanguage") || (SBStrUtils.stringEquals(prop.getName(), "getetag") || (SBStrUtils.stringEquals(prop.getName(), "displayname") || (SBStrUtils.stringEquals(prop.getName(), "resourcetype")))))) {
                                props.add_2(prop);
                                propValues.add(((TElXMLDOMElement) propNode).getInnerXML());
                            }
                            propNode = propNode.getNextSibling();
                        }
                    }
                }
                else {
                    TSBInteger.assign(400).fpcDeepCopy(result);
                    return;
                }
                // A handler that leaves calAllowed false vetoes the calendar with 500, and the
                // collection is removed.
                if (fpcThis.owner.getCalDAVOptions().getOnSetAsCalendar().method.code != null) {
                    fpcThis.owner.getCalDAVOptions().getOnSetAsCalendar().invoke(fpcThis.owner, fpcThis.owner.FCurrentRequest.getURL(), fpcThis.owner.FPrincipal, calAllowed);
                    if (TSBBoolean.not(calAllowed)) {
                        TSBInteger.assign(500).fpcDeepCopy(result);
                        return;
                    }
                }
                responseElement = buildResponseElement(fpcThis, respDoc, fpcThis.owner.FCurrentRequest.getURL(), TSBInteger.assign(calendarStatus), props, propValues);
                if (responseElement != null) {
                    // The response is written as UTF-8 without a byte order mark.
                    TElXMLCodec codec = new  TElXMLUTF8Codec();
                    codec.setWriteBOM(false);
                    try
                    {
                        docElement.appendChild(responseElement);
                        respDoc.saveToStream(fpcThis.owner.FResponse, (short)0, codec);
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] { codec });
                    }
                    // A built response element turns the result into 207.
                    TSBInteger.assign(207).fpcDeepCopy(result);
                }
                // Cleared only after every step has succeeded, so the collection is kept just for
                // a complete request.
                needDelete = false;
            }
            finally
            {
                // The nested finally makes sure the after-handler and doStatusCode still run when
                // removing the collection or freeing objects throws.
                try
                {
                    // the collection created for this request is dropped again when it could not be completed
                    if (needDelete) {
                        if (TSBInteger.not_equal(calendarStatus, 2)) {
                            fpcThis.owner.FFSAdapter.directoryRemove(fpcThis.owner.FCurrentRequest.getURL());
                        }
                    }
                    SBUtils.freeAndNil(new Object[] { doc });
                    SBUtils.freeAndNil(new Object[] { respDoc });
                    SBUtils.freeAndNil(new Object[] { props });
                    SBUtils.freeAndNil(new Object[] { propValues });
                }
                finally
                {
                    if (fpcThis.owner.FOnAfterCreateCalendar.method.code != null) {
                        fpcThis.owner.FOnAfterCreateCalendar.invoke(fpcThis.owner, fpcThis.owner.FCurrentRequest.getURL(), result);
                    }
                    fpcThis.owner.doStatusCode(TSBInteger.assign(result));
                }
            }
        } catch (Throwable undeclared) {
            // Everything thrown, checked exceptions included, is passed to rethrow, so the method
            // declares no throws clause.
            throw rethrow(undeclared);
        }
    }
}
