package obnorix.SAMLSP;

import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLArtifactResponseElement;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLResponderErrorEvent;
import obnorix.XML.TElXMLDOMDocument;

public class TElSAMLServiceProvider extends TElTransportControlBase {
  protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
  protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
  protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPreparedEvent = new TSBSAMLBindingXMLPreparedEvent();
  protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
  protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();
  protected int FMaxIssueInstantTimeDiff;
  protected TElX509Certificate FIDPSigningCertificate;

  /**
   * Resolves an artifact by posting a SOAP ArtifactResolve to the identity provider endpoint. It
   * returns the outer XML of the response's optional element, or an empty string on any failure.
   */
  public final String resolveArtifact(String artifact) {
    try {
    TSBInteger errCode;
    TSBString errMessage;
    TElXMLDOMDocument reqDoc;
    TElXMLDOMDocument respDoc;
    TElSAMLSOAPBinding httpBinding;
    TElSAMLEndpoint Endpoint;
    int httpCode;
    int resultCode;
    TElMemoryStream respStream;
    String result;
    TElSAMLArtifactResponseElement resp;
    TElMemoryStream xmlStream;
    TElSAMLArtifactResolveElement req;
    TElHTTPSClient cln;
    String requestID;
    String xmlStr;
    String respStr;
    String soapStr;

    errCode = new TSBInteger();
    errMessage = new TSBString();

    if ((SBDumper.Dumper != null) && 
          (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] msg = new String[1];
      ArrayHelper.prepareString(msg, 0);
      msg[0] = "";
      ArrayHelper.concatInto(msg, "Artifact: ", artifact);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", 
          "ResolveArtifact", msg[0]);
    }
    result = SBStrUtils.EmptyString;
    // Without an endpoint nothing is sent and the empty result is returned.
    Endpoint = getIDPARS((short)2);
    if ((Endpoint) != null) {
    }
    else {
      return result;
    }
    req = createArtifactResolveRequest(artifact, Endpoint.getLocation());
    try {
    // InResponseTo is compared with this substring of the ID, not with the raw ID.
    requestID = SBStrUtils.stringSubstring(req.getID(), 1);
    if ((SBDumper.Dumper != null) && 
          (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] msg = new String[1];
      ArrayHelper.prepareString(msg, 0);
      msg[0] = "";
      ArrayHelper.concatInto(msg, "RequestID: ", requestID);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", 
          "ResolveArtifact", msg[0]);
    }
    // The handler runs before serialisation, so changes it makes to the request reach the wire.
    if (FOnRequestPrepared.method.target != null) 
      FOnRequestPrepared.invoke(this, req);
    reqDoc = new TElXMLDOMDocument();
    try {
    reqDoc.appendChild(req.saveToXML(reqDoc));
    httpBinding = new TElSAMLSOAPBinding();
    try {
    httpBinding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
    if (FOnBeforeBindingUse.method.target != null) 
      FOnBeforeBindingUse.invoke(this, httpBinding, TSBSAMLBindingMode.sbmOutgoingRequest);
    xmlStr = httpBinding.saveRequest(reqDoc);
    }
    finally {
    Object[] os = {httpBinding};
    SBUtils.freeAndNil(os);
    httpBinding = (TElSAMLSOAPBinding) os[0];
    }
    }
    finally {
    Object[] os = {reqDoc};
    SBUtils.freeAndNil(os);
    reqDoc = (TElXMLDOMDocument) os[0];
    }
    }
    finally {
    // The handler is freed separately, before the request that holds it.
    if (req.getHandler() != null) {
      Object[] os = {req.getHandler()};
      SBUtils.freeAndNil(os);
    }
    Object[] os = {req};
    SBUtils.freeAndNil(os);
    req = (TElSAMLArtifactResolveElement) os[0];
    }
    if ((SBDumper.Dumper != null) && 
          (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] msg = new String[1];
      ArrayHelper.prepareString(msg, 0);
      msg[0] = "";
      ArrayHelper.concatInto(msg, "Req: ", xmlStr);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", 
          "ResolveArtifact", msg[0]);
    }
    cln = new TElHTTPSClient();
    try {
    respStream = new TElMemoryStream();
    try {
    // Server certificate checks are routed to this object's doCertificateValidate handler.
    cln.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
    cln.setOutputStream(respStream);
    cln.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
    cln.getRequestHeaders().add("Cache-Control: no-cache, no-store");
    cln.getRequestHeaders().add("Pragma: no-cache");
    cln.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
    // This hook runs after the default headers and content type are set, so the handler can
    // override them.
    if (FOnBeforeHTTPSClientUse.method.target != null) 
      FOnBeforeHTTPSClientUse.invoke(this, cln);
    // The raw response body lands in respStream, leaving its position at the end.
    httpCode = cln.post(Endpoint.getLocation(), xmlStr);
    String[] reqHolder = new String[1];
    ArrayHelper.prepareString(reqHolder, 0);
    reqHolder[0] = xmlStr;
    SBUtils.releaseString(reqHolder);
    // Integer division accepts 200 to 399. For example, 204/200 = 1 and 399/200 = 1 pass, while
    // 199/200 = 0 and 400/200 = 2 fail.
    if (!(httpCode / 200 == 1)) {
      respStr = "";
      resultCode = 2;
    }
    else {
      httpBinding = new TElSAMLSOAPBinding();
      try {
      httpBinding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
      // The same hook as for the request, told this time that the binding is reading an incoming
      // response.
      if (FOnBeforeBindingUse.method.target != null) 
        FOnBeforeBindingUse.invoke(this, httpBinding, TSBSAMLBindingMode.sbmIncomingResponse);
      // The stream must be rewound, or streamToStr would start reading at the end of the body.
      respStream.setPosition(0);
      soapStr = SBXMLSAMLCore.streamToStr(respStream);
      respStr = httpBinding.loadRequest(soapStr);
      String[] soapHolder = new String[1];
      ArrayHelper.prepareString(soapHolder, 0);
      soapHolder[0] = soapStr;
      SBUtils.releaseString(soapHolder);
      }
      finally {
      Object[] os = {httpBinding};
      SBUtils.freeAndNil(os);
      httpBinding = (TElSAMLSOAPBinding) os[0];
      }
      resultCode = 0;
    }
    }
    finally {
    Object[] os = {respStream};
    SBUtils.freeAndNil(os);
    respStream = (TElMemoryStream) os[0];
    }
    }
    finally {
    Object[] os = {cln};
    SBUtils.freeAndNil(os);
    cln = (TElHTTPSClient) os[0];
    }
    // A non-success HTTP status or failed SOAP unwrap yields the empty result.
    if (!(resultCode == 0)) 
      return result;
    if ((SBDumper.Dumper != null) && 
          (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] msg = new String[1];
      ArrayHelper.prepareString(msg, 0);
      msg[0] = "";
      ArrayHelper.concatInto(msg, "Resp: ", respStr);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", 
          "ResolveArtifact", msg[0]);
    }
    respDoc = new TElXMLDOMDocument();
    try {
    xmlStream = new TElMemoryStream();
    try {
    byte[] respBytes = SBUtils.bytesOfString(respStr);
    xmlStream.write(respBytes, 0, respBytes != null ? respBytes.length : 0);
    xmlStream.setPosition(0);
    byte[][] bytesHolder = new byte[1][];
    ArrayHelper.prepareBytes(bytesHolder, 0);
    bytesHolder[0] = respBytes;
    SBUtils.releaseArray(bytesHolder);
    String[] respHolder = new String[1];
    ArrayHelper.prepareString(respHolder, 0);
    respHolder[0] = respStr;
    SBUtils.releaseString(respHolder);
    respDoc.loadFromStream(xmlStream);
    resp = new TElSAMLArtifactResponseElement();
    try {
    // The signature handler is attached only when an IdP signing certificate is set. Without one,
    // the response is loaded without it.
    if ((FIDPSigningCertificate) != null) {
      resp.setHandler(new TElSAMLSignatureHandler());
      ((TElSAMLSignatureHandler)(resp.getHandler())).setCertificate(FIDPSigningCertificate);
      ((TElSAMLSignatureHandler)(resp.getHandler())).setValidateReferences(true);
    }
    resp.loadFromXML(respDoc.getDocumentElement());
    // The result starts as failure, so any version other than "2.0" is rejected.
    resultCode = 2;
    if ((SBStrUtils.stringEquals(resp.getVersion(), "2.0"))) {
      resultCode = 0;
      // The clock-skew check works in seconds, in both directions. With a limit of 60, a response
      // issued 90 s in the past or future is rejected.
      if (Math.abs(SBUtils.dateTimeToUnixTime(resp.getIssueInstant()) - 
      SBUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime())) > FMaxIssueInstantTimeDiff) 
        resultCode = 2;
      if (resultCode == 0) {
        String inResponseTo = resp.getInResponseTo();
        // An empty InResponseTo is accepted. Only a non-empty value that differs from requestID
        // fails.
        if (((inResponseTo == null ? 0 : inResponseTo.length()) > 0) &&
        (!SBStrUtils.stringEquals(resp.getInResponseTo(), requestID))) 
          resultCode = 2;
      }
      if (resultCode == 0) {
        if ((SBStrUtils.stringEquals(resp.getStatus().getStatusCode().getValue(), "urn:oasis:names:tc:SAML:2.0:status:Success"))) {
          // Only a Success status code yields the optional element's XML as the result.
          result = resp.getOptional().getOuterXML();
          resultCode = 0;
        }
        else {
          resultCode = 2;
          if (FOnResponderError.method.target != null) {
            // The out parameters are reset to 0 and empty before each responder-error callback.
            TSBInteger.assign(0).fpcDeepCopy(errCode);
            TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(errMessage);
            FOnResponderError.invoke(this, resp.getStatus(), errCode, errMessage);
          }
        }
      }
    }
    }
    finally {
    Object[] os = {resp};
    SBUtils.freeAndNil(os);
    resp = (TElSAMLArtifactResponseElement) os[0];
    }
    }
    finally {
    Object[] os = {xmlStream};
    SBUtils.freeAndNil(os);
    xmlStream = (TElMemoryStream) os[0];
    }
    }
    finally {
    Object[] os = {respDoc};
    SBUtils.freeAndNil(os);
    respDoc = (TElXMLDOMDocument) os[0];
    String[] idHolder = new String[1];
    ArrayHelper.prepareString(idHolder, 0);
    idHolder[0] = requestID;
    SBUtils.releaseString(idHolder);
    }
    // Any failed version, time, InResponseTo or status check returns the empty result.
    if (!(resultCode == 0)) 
      return result;
    if ((SBDumper.Dumper != null) && 
          (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] msg = new String[1];
      ArrayHelper.prepareString(msg, 0);
      msg[0] = "";
      ArrayHelper.concatInto(msg, "Result: ", result);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", 
          "ResolveArtifact", msg[0]);
    }
    return result;
    }
    catch (Throwable thrown) {
      // Every exception, including those from the HTTP post and XML parsing, leaves through
      // rethrow rather than as an empty result.
      throw rethrow(thrown);
    }
  }

}
