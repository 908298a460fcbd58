package obnorix.DAVServer;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLUTF8Codec;

public class TElWebDAVServer extends TElTransportControlBase
{

    protected TElWebDAVPrincipal FPrincipal;

    protected TElCustomFileSystemAdapter FFSAdapter;

    protected TElHTTPServerRequestParams FCurrentRequest;

    protected TElMemoryStream FData = new TElMemoryStream();

    protected TElMemoryStream FResponse = new TElMemoryStream();

    protected String FRespXML;

    public final void processMkCalendarReq() {
        MkCalendarNestedVars o;
        TSBInteger privs;
        String parentName;
        TElWebDAVProperty dbgProp; 
        TElXMLDOMElement mkCalReq, el; 
        TElXMLDOMNode respNode, child;
        TElXMLDOMDocument doc, respEl; 
        TElXMLUTF8Codec UTF8Writer; 
        ArrayList calProps;
        TElStringList propValues;
        int i;
        TSBBoolean exists, accepted; 

o = new MkCalendarNestedVars();

exists = new TSBBoolean();

privs = new TSBInteger();

accepted = new TSBBoolean();

// state shared with the nested response builder
o.self = this;

TElDumper dumper = SBDumper.Dumper;
if (dumper != null  && 
  dumper.getLevel().fpcOrdinal() != 0)
{
  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "DAVServer", "SBWebDAVServer", 
    "TElWebDAVServer", "ProcessMkCalendarReq",
    "" +
    "FCurrentRequest URL: " + FCurrentRequest.getURL());
}

// check if CalDAV is enabled
if (!getCalDAVOptions().getUseCalDAV() ||
  FData.getLength() == 0)
{
  // Rejected before any filesystem change when CalDAV is off or the body is empty.
  doStatusCode(400);
  return;
}

// An existing target is refused with 423 and a resource-must-be-null error before anything is
// created.
if (resourceExists(FCurrentRequest.getURL(),exists))
{
  FRespXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:error xmlns:D=\"DAV:\"><D:resource-must-be-null/></D:error>";
  doStatusCode(423);
  return;
}

// the calendar is created inside its parent collection, 
// so the privileges of that collection are checked.
parentName = SBWebDAVCommon.urlExtractParent(FCurrentRequest.getURL());
try 
{
  // The Bind check applies only when doGetUserPrivileges returns true; otherwise creation proceeds
  // unchecked.
  if (doGetUserPrivileges(parentName,privs) &&
    TSBInteger.not_equal(TSBInteger.and(privs, SBWebDAVServer.wdpBind), SBWebDAVServer.wdpBind))
  {
    reportNeedPrivileges(parentName, SBWebDAVServer.wdpBind);
    return;
  }
} finally {
  // Runs on the early return as well.
  SBUtils.releaseString(new String[] {parentName});
}
// A result of 0 means created, 103427 maps to 409 and any other value to 500; the failure cases
// return before a collection exists to roll back.
i = FFSAdapter.directoryMake(FCurrentRequest.getURL());
switch (i)
{
  case 0:
    // set initial properties
    getProperty("DAV:","getcontenttype").write(FCurrentRequest.getURL(), "httpd/unix-directory");
    getProperty("DAV:","getcontentlanguage").write(
      FCurrentRequest.getURL(), TElHTTPUtils.getHeaderByName(FCurrentRequest.getCustomHeaders(), "Content-Language"));
    getProperty("DAV:","getetag").write(FCurrentRequest.getURL(), SBWebDAVCommon.generateRandomStr(20));
    getProperty("DAV:",  "displayname").write(FCurrentRequest.getURL(), 
      SBWebDAVCommon.urlExtractResourceName(FCurrentRequest.getURL()));
    // 201 is set before the body is read, so the body handling below can still issue 207, 400 or
    // 500.
    doStatusCode(201);
    break;
  case 103427:
    doStatusCode(409);
    return;
  default:
    doStatusCode(500);
    return;
}
// request processing
doc = new TElXMLDOMDocument();
respEl = new TElXMLDOMDocument();
UTF8Writer = new TElXMLUTF8Codec();
UTF8Writer.setWriteBOM(false);
calProps = new ArrayList();
propValues = new TElStringList();
// From here i is a failure flag: any return or exception before it is cleared makes the finally
// block remove the collection just created, so a failed body never leaves an orphan directory.
i=1;
try {
  try {
    // A parse failure gives 400 unless the default handler asks to rethrow; the collection is
    // removed either way.
    doc.loadFromStream(FData);
  } catch (Exception e) {
    if (SBBaseClasses.defaultExceptionHandler(e)) throw e;
    doStatusCode(400);
    return;
  }
  mkCalReq = doc.getDocumentElement();
  if (mkCalReq != null &&
    (ArrayHelper.compareStrings(mkCalReq.getLocalName(),"mkcalendar"))==(0) &&
    (ArrayHelper.compareStrings(mkCalReq.getNamespaceURI(),"urn:ietf:params:xml:ns:caldav"))==(0))
  {
    //create response element
    respNode = respEl.createElementNS("urn:ietf:params:xml:ns:caldav", appendPrefix("urn:ietf:params:xml:ns:caldav", "mkcalendar-response"));
    respEl.appendChild(respNode);
    // apply properties
    el = SBXMLUtils.findChildElementByLocalName(mkCalReq,"set");
    if (el != null)
    {
      if (el != null)
      {
        for (child = SBXMLUtils.findChildElementByLocalName(el,"prop").getFirstChild();
          child != null; child = child.getNextSibling())
        {
          dbgProp = getProperty(child.getNamespaceURI(),child.getLocalName());
          // Only these four DAV: properties are collected; others are skipped. calProps and
          // propValues stay index-aligned.
          if (dbgProp != null &&
            SBStrUtils.stringEquals(dbgProp.getNS(),"DAV:") &&
            (SBStrUtils.stringEquals(dbgProp.getName(),"getcontentlanguage") ||
            SBStrUtils.stringEquals(dbgProp.getName(),"getetag") ||
            SBStrUtils.stringEquals(dbgProp.getName(),"displayname") ||
            SBStrUtils.stringEquals(dbgProp.getName(),"resourcetype")))
          {
            calProps.add_2(dbgProp);
            propValues.add(((TElXMLDOMElement) child).getInnerXML());
          }
        }
      }
      // fire "OnSetAsCalendar" event;
      if (getCalDAVOptions().getOnSetAsCalendar().method.target!=null)
      {
        getCalDAVOptions().getOnSetAsCalendar().invoke(
          this, FCurrentRequest.getURL(), FPrincipal, accepted);
        if (TSBBoolean.not(accepted))
        {
          doStatusCode(500);
          return;
        }
      }
      el = buildResponseElement(o,
        respEl,
       FCurrentRequest.getURL(), calProps, propValues);
      if (el != null)
      {
        respNode.appendChild(el);
        respEl.saveToStream(FResponse,(short) 0,UTF8Writer);
        doStatusCode(207);
      }
      // Cleared once the set element is processed, keeping the collection even if
      // buildResponseElement returned null and no 207 was set.
      i = 0;
    }
    else
    {
      doStatusCode(400);
    }
  }
  else
  {
    doStatusCode(400);
  }
} finally {
  if (i > 0)
  {
    // remove collection, since request processing failed.
    FFSAdapter.directoryRemove(FCurrentRequest.getURL());
  }
  SBUtils.freeAndNil(new Object[] {doc});
  SBUtils.freeAndNil(new Object[] {respEl});
  SBUtils.freeAndNil(new Object[] {UTF8Writer});
  SBUtils.freeAndNil(new Object[] {calProps});
  SBUtils.freeAndNil(new Object[] {propValues});
}
}

}
