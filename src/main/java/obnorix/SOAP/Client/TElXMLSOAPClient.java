/*
 * Builds a SOAP request from typed parameters, posts it through an HTTP client and parses the
 * reply back into parameters or faults. Parameters are added to FRootParameter; generateMessage
 * builds the envelope, body and operation element in FXMLDocument and FSOAPMessage, or loadMessage
 * supplies a ready-made message instead. sendMessage or sendMessageWithAttachments serialises that
 * document and posts it to FURL, with FResponseStream as the HTTP output, then calls processReply.
 * processReply parses the reply step by step (raw stream, XML document, SOAP message) and stops at
 * FExpectedResponseType. A 2xx reply fills FResponseRootParameter, while a 5xx reply fills the
 * fault list, and an HTTP client must be assigned before any send.
 */
package obnorix.SOAP.Client;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.TElHTTPMultipartWriterList;
import obnorix.HTTP.TElHTTPMultipartWriterPart;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.HTTP.TSBHTTPMultipartMode;
import obnorix.SOAP.EElXMLSOAPError;
import obnorix.SOAP.TElXMLSOAPMessage;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.Security.TElXMLFormatter;
import obnorix.XML.Security.TSBXMLFormatElementEvent;
import obnorix.XML.Security.TSBXMLFormatTextEvent;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;

public class TElXMLSOAPClient extends TSBBaseObject
{
  /**
   * Not owned by this object: Destroy only drops the reference, and processReply also reads it to
   * detect multipart replies.
   */
  protected TElHTTPSClient FHTTPClient;
  /**
   * Both format handlers are held by value; the getters and setters copy them, and createFormatter
   * uses them only when one has a method assigned.
   */
  protected TSBXMLFormatElementEvent FOnFormatElement = new TSBXMLFormatElementEvent();
  protected TSBXMLFormatTextEvent FOnFormatText = new TSBXMLFormatTextEvent();
  /**
   * Request document and the message wrapping it; null in either makes the send methods call
   * generateMessage first.
   */
  protected TElXMLDOMDocument FXMLDocument = null;
  protected TElXMLSOAPMessage FSOAPMessage = null;
  /**
   * 1 selects a text/xml content type with a SOAPAction header when sending; any other value
   * selects application/soap+xml with an action parameter. It is also passed to createEnvelope.
   */
  protected short FSOAPVersion = 1;
  /**
   * When empty, createEnvelope is called without a prefix argument.
   */
  protected String FSOAPPrefix = SBXMLDefs.EmptyXMLString;
  /**
   * Each prefix/URI pair here is written as an xmlns:prefix attribute on the generated envelope.
   */
  protected TElXMLNamespaceMap FMessageNSMap = new TElXMLNamespaceMap(true, true);
  protected String FOperationName = SBXMLDefs.EmptyXMLString;
  protected String FOperationNamespaceURI = SBXMLDefs.EmptyXMLString;
  /**
   * When empty, processReply matches the response element by the operation name plus "Response" or
   * "Return" instead.
   */
  protected String FOperationResponseName = SBXMLDefs.EmptyXMLString;
  protected String FOperationResponseNamespaceURI = SBXMLDefs.EmptyXMLString;
  /**
   * Points into FResponseXMLDocument, so it is reset to null whenever that document is freed.
   */
  protected TElXMLDOMElement FOperationResponseXMLElement = null;
  protected String FEncoding = "utf-8";
  protected String FMimeType = "";
  protected String FSOAPAction = "";
  /**
   * Set by setSOAPAction, so even an empty action is still sent; clear resets it.
   */
  protected boolean FSOAPActionIsSet = false;
  protected TElXMLSOAPCompoundParameter FRootParameter = new TElXMLSOAPCompoundParameter();
  /**
   * Filled by processReply from the matched response element; cleared before each parse.
   */
  protected TElXMLSOAPCompoundParameter FResponseRootParameter = new TElXMLSOAPCompoundParameter();
  /**
   * Stays 0 until a reply arrives; processReply rejects anything outside 200–299 and 500–599.
   */
  protected int FHTTPStatusCode = 0;
  /**
   * processReply stops parsing as soon as FResponseType reaches this value.
   */
  protected TSBXMLSOAPResponseType FExpectedResponseType = TSBXMLSOAPResponseType.SOAPMessage;
  protected TSBXMLSOAPResponseType FResponseType = TSBXMLSOAPResponseType.None;
  /**
   * Receives the raw reply body during a send and is kept after parsing.
   */
  protected TElMemoryStream FResponseStream = null;
  protected TElXMLDOMDocument FResponseXMLDocument = null;
  protected TElXMLSOAPMessage FResponseSOAPMessage = null;
  /**
   * Owns its TElXMLSOAPFault objects; clearFaults frees them.
   */
  protected ArrayList FFaults = new ArrayList();
  protected String FURL = "";


  /**
   * Each add*Parameter method appends to FRootParameter, which generateMessage writes under the
   * operation element, and returns whatever the compound parameter's add method returns.
   */
  public final int addBase64BinaryParameter(
      String AName, String ATypeNS, byte[] AValue)
  {
    int Result;

    Result = FRootParameter.addBase64Binary(AName, ATypeNS, AValue);

    return Result;
  }


  /**
   * Reads the operation namespace at call time, so setOperationNamespaceURI must be called before
   * adding parameters through the short overloads.
   */
  public final int addBase64BinaryParameter(String AName, byte[] AValue)

  {
    return addBase64BinaryParameter(AName, this.getOperationNamespaceURI(), AValue);
  }


  public final int addBooleanParameter(String AName, String ATypeNS, boolean AValue)
  {
    int Result;

    Result = FRootParameter.addBoolean(AName, ATypeNS, AValue);

    return Result;
  }


  public final int addBooleanParameter(String AName, boolean AValue)

  {
    return addBooleanParameter(AName, this.getOperationNamespaceURI(), AValue);
  }


  public final int addCompoundParameter(String AName, String ATypeNS)
  {
    int Result;

    Result = FRootParameter.addCompound(AName, ATypeNS);

    return Result;
  }


  public final int addCompoundParameter(String AName)

  {
    return addCompoundParameter(AName, this.getOperationNamespaceURI());
  }


  public final int addDateTimeParameter(String AName, String ATypeNS, Date AValue)
  {
    int Result;

    Result = FRootParameter.addDateTime(AName, ATypeNS, AValue);

    return Result;
  }


  public final int addDateTimeParameter(String AName, Date AValue)

  {
    return addDateTimeParameter(AName, this.getOperationNamespaceURI(), AValue);
  }


  public final int addDoubleParameter(String AName, String ATypeNS, double AValue)
  {
    int Result;

    Result = FRootParameter.addDouble(AName, ATypeNS, AValue);

    return Result;
  }


  public final int addDoubleParameter(String AName, double AValue)

  {
    return addDoubleParameter(AName, this.getOperationNamespaceURI(), AValue);
  }


  public final int addInt64Parameter(String AName, String ATypeNS, long AValue)
  {
    int Result;

    Result = FRootParameter.addInt64(AName, ATypeNS, AValue);

    return Result;
  }


  public final int addInt64Parameter(String AName, long AValue)

  {
    return addInt64Parameter(AName, this.getOperationNamespaceURI(), AValue);
  }


  public final int addIntegerParameter(String AName, String ATypeNS, int AValue)
  {
    int Result;

    Result = FRootParameter.addInteger(AName, ATypeNS, AValue);

    return Result;
  }


  public final int addIntegerParameter(String AName, int AValue)

  {
    return addIntegerParameter(AName, this.getOperationNamespaceURI(), AValue);
  }


  public final int addParameter(TElXMLSOAPCustomParameter AParameter)
  {
    int Result;

    Result = FRootParameter.add(AParameter);

    return Result;
  }


  /**
   * AEmitTypeAtr is passed through unchanged; the shorter string overloads always pass true.
   */
  public final int addStringParameter(String AName, String ATypeNS, String AValue, boolean AEmitTypeAtr)
  {
    int Result;

    Result = FRootParameter.addString(AName, ATypeNS, AValue, AEmitTypeAtr);

    return Result;
  }


  /**
   * Calls FRootParameter directly with the type attribute enabled.
   */
  public final int addStringParameter(String AName, String ATypeNS, String AValue)

  {
    return FRootParameter.addString(AName, ATypeNS, AValue, true);
  }


  public final int addStringParameter(String AName, String AValue)

  {
    return addStringParameter(AName, this.getOperationNamespaceURI(), AValue, true);
  }


  /**
   * Restores every request setting to its field initialiser value and frees request and reply
   * objects. The HTTP client, expected response type and format handlers are left as they are.
   */
  public final void clear()
  {
    this.clearMessage();
    this.clearResponse();
    FRootParameter.clear();
    FOperationName = SBXMLDefs.EmptyXMLString;
    FOperationNamespaceURI = SBXMLDefs.EmptyXMLString;
    FOperationResponseName = SBXMLDefs.EmptyXMLString;
    FOperationResponseNamespaceURI = SBXMLDefs.EmptyXMLString;
    FEncoding = "utf-8";
    FMimeType = "";
    FSOAPAction = "";
    FSOAPActionIsSet = false;
    FMessageNSMap.clear();
    FSOAPVersion = 1;
    FSOAPPrefix = SBXMLDefs.EmptyXMLString;
    FURL = "";
  }


  /**
   * Frees each fault and nulls its slot before emptying the list; with no faults, Last is -1 and
   * only clear runs.
   */
  public final void clearFaults()
  {
    int i;
    int Last;

    Last = FFaults.getCount() - 1;
    if (Last >= 0) 
    {
      for (i = 0; i <= Last; i ++ )
      {
        ((TElXMLSOAPFault)FFaults.getItem(i)).Free();
        FFaults.setItem(i, null);
      }
    }
    FFaults.clear();
  }


  /**
   * The message is freed before the document it was built in or loaded from; afterwards both
   * fields are null, so the next send regenerates.
   */
  public final void clearMessage()
  {
    // freeAndNil frees the object held in the array slot and clears the slot
    Object[] MessageRef = {FSOAPMessage};
    SBUtils.freeAndNil(MessageRef);
    FSOAPMessage = (TElXMLSOAPMessage)MessageRef[0];
    Object[] DocumentRef = {FXMLDocument};
    SBUtils.freeAndNil(DocumentRef);
    FXMLDocument = (TElXMLDOMDocument)DocumentRef[0];
  }


  /**
   * Resets everything a reply produced and clears the status code to 0.
   */
  public final void clearResponse()
  {
    this.clearFaults();
    FOperationResponseXMLElement = null;
    Object[] StreamRef = {FResponseStream};
    SBUtils.freeAndNil(StreamRef);
    FResponseStream = (TElMemoryStream)StreamRef[0];
    Object[] DocumentRef = {FResponseXMLDocument};
    SBUtils.freeAndNil(DocumentRef);
    FResponseXMLDocument = (TElXMLDOMDocument)DocumentRef[0];
    Object[] MessageRef = {FResponseSOAPMessage};
    SBUtils.freeAndNil(MessageRef);
    FResponseSOAPMessage = (TElXMLSOAPMessage)MessageRef[0];
    FResponseRootParameter.clear();
    FResponseType = TSBXMLSOAPResponseType.None;
    FHTTPStatusCode = 0;
    if (FHTTPClient != null) 
    {
      // Detaches the HTTP client from the response stream that was just freed.
      FHTTPClient.setOutputStream(null);
    }
  }


  /**
   * Index handling is left to the compound parameter's delete.
   */
  public final void deleteParameter(int AIndex)
  {
    FRootParameter.delete(AIndex);
  }


  /**
   * Discards any current request and rebuilds it from the operation name, namespace, namespace map
   * and parameters, so it must run after those are set. For example, prefix "ns1" mapped to
   * "urn:x" yields xmlns:ns1="urn:x" on the envelope.
   */
  public final void generateMessage()
  {
    // Carries this client into the static createFormatter.
    GenerateMessageVars v = new GenerateMessageVars();
    v.self = this;

    int i;
    int Last;

    this.clearMessage();
    v.self.FXMLDocument = new TElXMLDOMDocument();
    v.self.FSOAPMessage = new TElXMLSOAPMessage(null);
    if ((v.self.FSOAPPrefix != null) && (v.self.FSOAPPrefix.length() > 0)) 
      v.self.FSOAPMessage.createEnvelope(v.self.FXMLDocument, v.self.FSOAPVersion, v.self.FSOAPPrefix);
    else
      v.self.FSOAPMessage.createEnvelope(v.self.FXMLDocument, v.self.FSOAPVersion);

    // An empty namespace map gives Last = -1, so no xmlns attributes are added.
    Last = v.self.FMessageNSMap.getCount() - 1;
    for (i = 0; i <= Last; i ++ )
    {
      TElXMLDOMElement EnvelopeElement = v.self.FSOAPMessage.getEnvelope().getXMLElement();
      String[] AttrName = {""};
      // Builds the attribute name, e.g. prefix "ns1" gives "xmlns:ns1".
      ArrayHelper.concat("xmlns:", v.self.FMessageNSMap.getPrefix(i), AttrName);
      EnvelopeElement.setAttributeNS("", AttrName[0], v.self.FMessageNSMap.getURI(i));
    }

    // May be null when no format handler is set; appendElement and saveItemsToXML receive it as it
    // is.
    TElXMLCustomFormatter Formatter = createFormatter(v);
    try
    {
      v.self.FSOAPMessage.getEnvelope().createBody();
      // The encodingStyle attribute goes in the envelope's own namespace and always carries this
      // one encoding URI, whatever FSOAPVersion is.
      v.self.FSOAPMessage.getEnvelope().getBody().getXMLElement().setAttributeNS(v.self.FSOAPMessage.getEnvelope().getXMLElement().getNamespaceURI(), "encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
      TElXMLDOMElement RootElement = v.self.FXMLDocument.createElementNS(v.self.FOperationNamespaceURI, v.self.FOperationName);
      // The operation element is appended straight into the body's XML, so reloadEntries runs next
      // to make the body's entry list include it.
      TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, v.self.FSOAPMessage.getEnvelope().getBody().getXMLElement(), RootElement);
      v.self.FSOAPMessage.getEnvelope().getBody().reloadEntries();
      // Parameters are written only after the operation element is in the document.
      v.self.FRootParameter.saveItemsToXML(RootElement, v.self.FXMLDocument, Formatter);
    }
    finally
    {
      // The formatter is freed even when building the body fails, and freeAndNil is reached here
      // even when it is null.
      Object[] FormatterRef = {Formatter};
      SBUtils.freeAndNil(FormatterRef);
    }
  }


  public String getEncoding()
  {
    return FEncoding;
  }


  public TSBXMLSOAPResponseType getExpectedResponseType()
  {
    TSBXMLSOAPResponseType Result = TSBXMLSOAPResponseType.None;

    Result = FExpectedResponseType;

    return Result;
  }


  /**
   * Throws EElXMLSOAPError for a negative index or one at or past the fault count.
   */
  public final TElXMLSOAPFault getFault(int AIndex)
  {
    TElXMLSOAPFault Result;

    if ((AIndex < 0) || FFaults.getCount() <= AIndex) 
      throw new EElXMLSOAPError(724995, "Index out of bounds (%d).", AIndex);

    Result = (TElXMLSOAPFault)FFaults.getItem(AIndex);

    return Result;
  }


  /**
   * Like getFaultCode and getFaultString, this reads only the first fault and returns an empty
   * string when there are none.
   */
  public final String getFaultActor()
  {
    String Result;

    if (FFaults.getCount() > 0) 
      Result = getFault(0).getFaultActor();
    else
      Result = SBXMLDefs.EmptyXMLString;

    return Result;
  }


  public final String getFaultCode()
  {
    String Result;

    if (FFaults.getCount() > 0) 
      Result = getFault(0).getFaultCode();
    else
      Result = SBXMLDefs.EmptyXMLString;

    return Result;
  }


  public final int getFaultCount()
  {
    int Result;

    Result = FFaults.getCount();

    return Result;
  }


  public final String getFaultString()
  {
    String Result;

    if (FFaults.getCount() > 0) 
      Result = getFault(0).getFaultString();
    else
      Result = SBXMLDefs.EmptyXMLString;

    return Result;
  }


  /**
   * Same bounds check as getFault.
   */
  public final TElXMLSOAPFault getFaults(int AIndex)
  {
    TElXMLSOAPFault Result;

    Result = getFault(AIndex);

    return Result;
  }


  public TElHTTPSClient getHTTPClient()
  {
    return FHTTPClient;
  }


  public int getHTTPStatusCode()
  {
    int Result;

    Result = FHTTPStatusCode;

    return Result;
  }


  public TElXMLNamespaceMap getMessageNamespaces()
  {
    return FMessageNSMap;
  }


  public String getMimeType()
  {
    return FMimeType;
  }


  /**
   * Returns a copy, so changing the result has no effect until it is passed back through
   * setOnFormatElement.
   */
  public TSBXMLFormatElementEvent getOnFormatElement()
  {
    TSBXMLFormatElementEvent p = new TSBXMLFormatElementEvent();
    FOnFormatElement.fpcDeepCopy(p);
    return p;
  }
  /**
   * Returns a copy; changes take effect only through setOnFormatText.
   */
  public TSBXMLFormatTextEvent getOnFormatText()
  {
    TSBXMLFormatTextEvent p = new TSBXMLFormatTextEvent();
    FOnFormatText.fpcDeepCopy(p);
    return p;
  }

  public String getOperationName()
  {
    return FOperationName;
  }


  public String getOperationNamespaceURI()
  {
    return FOperationNamespaceURI;
  }


  public String getOperationResponseName()
  {
    return FOperationResponseName;
  }


  public String getOperationResponseNamespaceURI()
  {
    return FOperationResponseNamespaceURI;
  }


  public TElXMLDOMElement getOperationResponseXMLElement()
  {
    return FOperationResponseXMLElement;
  }


  /**
   * Index checking is left to FRootParameter.getItems.
   */
  public final TElXMLSOAPCustomParameter getParameter(int Index)
  {
    TElXMLSOAPCustomParameter Result;

    Result = FRootParameter.getItems(Index);

    return Result;
  }


  public final int getParameterCount()
  {
    int Result;

    Result = FRootParameter.getCount();

    return Result;
  }


  public final String getParameterName(int Index)
  {
    String Result;

    Result = FRootParameter.getItems(Index).getParameterName();

    return Result;
  }


  public final String getParameterNames(int Index)
  {
    String Result;

    Result = getParameterName(Index);

    return Result;
  }


  /**
   * Only TElXMLSOAPBaseParameter items have a string value; compound or other parameters yield an
   * empty string.
   */
  public final String getParameterValue(int Index)
  {
    String Result;

    TElXMLSOAPCustomParameter xmlParameter = FRootParameter.getItems(Index);
    Result = xmlParameter instanceof TElXMLSOAPBaseParameter ? ((TElXMLSOAPBaseParameter)xmlParameter).getStringValue() : SBXMLDefs.EmptyXMLString;

    return Result;
  }


  public final String getParameterValues(int Index)
  {
    String Result;

    Result = getParameterValue(Index);

    return Result;
  }


  public final TElXMLSOAPCustomParameter getParameters(int Index)
  {
    TElXMLSOAPCustomParameter Result;

    Result = getParameter(Index);

    return Result;
  }


  /**
   * Reads the parameters that processReply loaded from the last reply.
   */
  public final TElXMLSOAPCustomParameter getResponseParameter(int Index)
  {
    TElXMLSOAPCustomParameter Result;

    Result = FResponseRootParameter.getItems(Index);

    return Result;
  }


  public final int getResponseParameterCount()
  {
    int Result;

    Result = FResponseRootParameter.getCount();

    return Result;
  }


  public final String getResponseParameterName(int Index)
  {
    String Result;

    Result = FResponseRootParameter.getItems(Index).getParameterName();

    return Result;
  }


  public final String getResponseParameterNames(int Index)
  {
    String Result;

    Result = getResponseParameterName(Index);

    return Result;
  }


  /**
   * Same rule as getParameterValue: non-base response parameters give an empty string.
   */
  public final String getResponseParameterValue(int Index)
  {
    String Result;

    TElXMLSOAPCustomParameter xmlParameter = FResponseRootParameter.getItems(Index);
    Result = xmlParameter instanceof TElXMLSOAPBaseParameter ? ((TElXMLSOAPBaseParameter)xmlParameter).getStringValue() : SBXMLDefs.EmptyXMLString;

    return Result;
  }


  public final String getResponseParameterValues(int Index)
  {
    String Result;

    Result = getResponseParameterValue(Index);

    return Result;
  }


  public final TElXMLSOAPCustomParameter getResponseParameters(int Index)
  {
    TElXMLSOAPCustomParameter Result;

    Result = getResponseParameter(Index);

    return Result;
  }


  /**
   * Returns the live object, which the next processReply or clearResponse empties.
   */
  public TElXMLSOAPCompoundParameter getResponseRootParameter()
  {
    return FResponseRootParameter;
  }


  public TElXMLSOAPMessage getResponseSOAPMessage()
  {
    return FResponseSOAPMessage;
  }


  public TElMemoryStream getResponseStream()
  {
    return FResponseStream;
  }


  public TSBXMLSOAPResponseType getResponseType()
  {
    TSBXMLSOAPResponseType Result = TSBXMLSOAPResponseType.None;

    Result = FResponseType;

    return Result;
  }


  public TElXMLDOMDocument getResponseXMLDocument()
  {
    return FResponseXMLDocument;
  }


  public TElXMLSOAPCompoundParameter getRootParameter()
  {
    return FRootParameter;
  }


  public String getSOAPAction()
  {
    return FSOAPAction;
  }


  public TElXMLSOAPMessage getSOAPMessage()
  {
    return FSOAPMessage;
  }


  public String getSOAPPrefix()
  {
    return FSOAPPrefix;
  }


  public short getSOAPVersion()
  {
    return FSOAPVersion;
  }


  public String getURL()
  {
    return FURL;
  }


  public TElXMLDOMDocument getXMLDocument()
  {
    return FXMLDocument;
  }


  /**
   * Replaces the request with the parsed file; because both request fields are then set, the send
   * methods post it as loaded without calling generateMessage.
   */
  public final void loadMessage(String AFileName)
  {
    this.clearMessage();
    FXMLDocument = new TElXMLDOMDocument();
    FSOAPMessage = new TElXMLSOAPMessage(null);
    FXMLDocument.loadFromFile(AFileName);
    FSOAPMessage.loadFromXML(FXMLDocument);
  }

  /**
   * Same as the file overload but reads from the stream's current position.
   */
  public final void loadMessage(TElStream AStream)

  {
    this.clearMessage();
    FXMLDocument = new TElXMLDOMDocument();
    FSOAPMessage = new TElXMLSOAPMessage(null);
    FXMLDocument.loadFromStream(AStream);
    FSOAPMessage.loadFromXML(FXMLDocument);
  }

  /**
   * Deep-clones every top-level node into a new document, so ADocument stays with the caller and
   * later changes to it do not reach the request.
   */
  public final void loadMessage(TElXMLDOMDocument ADocument)

  {
    TElXMLDOMNode Node;

    this.clearMessage();
    FXMLDocument = new TElXMLDOMDocument();
    FSOAPMessage = new TElXMLSOAPMessage(null);
    Node = ADocument.getFirstChild();
    while (Node != null)
    {
      FXMLDocument.appendChild(Node.cloneNode(true, FXMLDocument));
      Node = Node.getNextSibling();
    }
    FSOAPMessage.loadFromXML(FXMLDocument);
  }

  /**
   * Copies a non-null reply stream into a new memory stream owned by this client; a null stream
   * keeps the existing FResponseStream. Parsing then follows with the given status code.
   */
  public final void processReply(int AnHTTPStatusCode, TElStream AResponseStream)

  {
    FHTTPStatusCode = AnHTTPStatusCode;
    if (AResponseStream != null) 
    {
      Object[] StreamRef = {FResponseStream};
      SBUtils.freeAndNil(StreamRef);
      FResponseStream = (TElMemoryStream)StreamRef[0];
      FResponseStream = new TElMemoryStream();
      SBStreams.copyStream(AResponseStream, FResponseStream, 0, SBStreams.streamSize(AResponseStream), true);
    }
    this.processReply();
  }

  /**
   * Parses the stored reply again. FResponseStream and FHTTPStatusCode are kept; faults, the
   * response document, the SOAP message and the response parameters are rebuilt.
   */
  public final void processReply()

  {
    int i;
    int Last;
    TElXMLDOMElement Element = null;
    TElStream MemoryStream = null;

    this.clearFaults();
    FOperationResponseXMLElement = null;
    Object[] OldDocumentRef = {FResponseXMLDocument};
    SBUtils.freeAndNil(OldDocumentRef);
    FResponseXMLDocument = (TElXMLDOMDocument)OldDocumentRef[0];
    Object[] OldMessageRef = {FResponseSOAPMessage};
    SBUtils.freeAndNil(OldMessageRef);
    FResponseSOAPMessage = (TElXMLSOAPMessage)OldMessageRef[0];
    FResponseRootParameter.clear();
    // The raw stream is the first level reached; with ExpectedResponseType Stream, parsing ends
    // here and only FResponseStream holds the reply.
    FResponseType = TSBXMLSOAPResponseType.Stream;
    // only 2xx replies and 5xx SOAP faults are accepted
    if ((FHTTPStatusCode < 200) || ((FHTTPStatusCode > 299) && (FHTTPStatusCode < 500)) || (FHTTPStatusCode > 599)) 
      throw new EElXMLSOAPError(729857, FHTTPStatusCode, "Unexpected HTTP status code: %d", FHTTPStatusCode);

    if (FExpectedResponseType.fpcOrdinal() != FResponseType.fpcOrdinal()) 
    {
      // For a multipart reply the HTTP client's processed output is parsed instead of the raw
      // body, so FHTTPClient must be set even when processReply is called directly.
      boolean IsMultipart = FHTTPClient.getIsResponseMultipart();
      if (IsMultipart) 
      {
        MemoryStream = new TElMemoryStream();
        FHTTPClient.getProcessedOutput(MemoryStream);
      }
      else
      {
        MemoryStream = FResponseStream;
      }
      try
      {
        FResponseXMLDocument = new TElXMLDOMDocument();
        try
        {
          // Rewinds so the document is read from the start, whatever position the stream was left
          // at.
          MemoryStream.setPosition(0);
          FResponseXMLDocument.loadFromStream(MemoryStream);
        }
        catch (Throwable E)
        {
          // On a parse error the partial document is freed and the error rethrown, leaving
          // FResponseType at Stream.
          Object[] DocumentRef = {FResponseXMLDocument};
          SBUtils.freeAndNil(DocumentRef);
          FResponseXMLDocument = (TElXMLDOMDocument)DocumentRef[0];
          throw E;
        }
        // With ExpectedResponseType XMLDocument, parsing stops after this step.
        FResponseType = TSBXMLSOAPResponseType.XMLDocument;
        if (FExpectedResponseType.fpcOrdinal() != FResponseType.fpcOrdinal()) 
        {
          FResponseSOAPMessage = new TElXMLSOAPMessage(null);
          try
          {
            FResponseSOAPMessage.loadFromXML(FResponseXMLDocument);
          }
          catch (Throwable E)
          {
            // On failure the message is freed and FResponseType stays XMLDocument.
            Object[] MessageRef = {FResponseSOAPMessage};
            SBUtils.freeAndNil(MessageRef);
            FResponseSOAPMessage = (TElXMLSOAPMessage)MessageRef[0];
            throw E;
          }
          FResponseType = TSBXMLSOAPResponseType.SOAPMessage;
          // Statuses 200–299 are treated as a normal response and 500–599 as faults.
          if (FHTTPStatusCode < 500) 
          {
            // the last body entry matching the expected response element wins
            Last = FResponseSOAPMessage.getEnvelope().getBody().getEntryCount() - 1;
            if (Last >= 0) 
            {
              for (i = 0; i <= Last; i ++ )
              {
                Element = FResponseSOAPMessage.getEnvelope().getBody().getEntry(i).getXMLElement();
                // An entry matches by namespace when it equals FOperationResponseNamespaceURI or,
                // only if that is empty, FOperationNamespaceURI.
                if (!Element.getNamespaceURI().equals(FOperationResponseNamespaceURI)) 
                {
                  if (((FOperationResponseNamespaceURI != null) && (FOperationResponseNamespaceURI.length() != 0)) || !Element.getNamespaceURI().equals(FOperationNamespaceURI)) 
                    continue;
                }
                // By name, an entry matches FOperationResponseName or, only if that is empty, the
                // operation name plus "Response" or "Return". For example, operation "GetQuote"
                // accepts "GetQuoteResponse" or "GetQuoteReturn".
                if (!Element.getLocalName().equals(FOperationResponseName)) 
                {
                  if ((FOperationResponseName != null) && (FOperationResponseName.length() != 0)) 
                    continue;

                  String[] ResponseName = {""};
                  ArrayHelper.concat(FOperationName, "Response", ResponseName);
                  if (!Element.getLocalName().equals(ResponseName[0])) 
                  {
                    String[] ReturnName = {""};
                    ArrayHelper.concat(FOperationName, "Return", ReturnName);
                    if (!Element.getLocalName().equals(ReturnName[0])) 
                      continue;
                  }
                }
                this.FOperationResponseXMLElement = Element;
              }
            }
            // Falls back to the first body entry when nothing matched, so any non-empty body
            // yields a response element.
            if ((this.FOperationResponseXMLElement == null) && (FResponseSOAPMessage.getEnvelope().getBody().getEntryCount() > 0)) 
              this.FOperationResponseXMLElement = FResponseSOAPMessage.getEnvelope().getBody().getEntry(0).getXMLElement();

            // An empty body leaves FResponseRootParameter empty.
            if (this.FOperationResponseXMLElement != null) 
              FResponseRootParameter.loadItemsFromXML(this.FOperationResponseXMLElement);

          }
          else
          {
            // Every body entry is tried as a fault; entries that fail to load are freed and
            // skipped unless the default exception handler asks for a rethrow.
            Last = FResponseSOAPMessage.getEnvelope().getBody().getEntryCount() - 1;
            if (Last >= 0) 
            {
              for (i = 0; i <= Last; i ++ )
              {
                Element = FResponseSOAPMessage.getEnvelope().getBody().getEntry(i).getXMLElement();
                // Each fault uses the reply's SOAP version and envelope namespace, not the
                // request's.
                TElXMLSOAPFault tmpSOAPFault = new TElXMLSOAPFault(FResponseSOAPMessage.getSOAPVersion(), FResponseSOAPMessage.getEnvelope().getNamespaceURI());
                try
                {
                  tmpSOAPFault.loadFromXML(Element);
                  FFaults.add_2(tmpSOAPFault);
                }
                catch (Exception E0)
                {
                  if (SBBaseClasses.defaultExceptionHandler(E0, this.getInternalObjectID())) 
                    throw E0;

                  Object[] FaultRef = {tmpSOAPFault};
                  SBUtils.freeAndNil(FaultRef);
                }

              }
            }
          }
        }
      }
      finally
      {
        // Only the multipart stream was created here; otherwise MemoryStream is FResponseStream,
        // which the client keeps.
        if (IsMultipart) 
        {
          Object[] StreamRef = {MemoryStream};
          SBUtils.freeAndNil(StreamRef);
        }
      }
    }
  }


  /**
   * Generates the request only if none exists, so parameters changed after an earlier send are not
   * included until clearMessage or generateMessage runs. The previous reply is cleared before
   * posting.
   */
  public final void sendMessage()
  {
    TElStream MemoryStream = null;
    String MIMEType = "";

    if ((FXMLDocument == null) || (FSOAPMessage == null)) 
      this.generateMessage();

    this.clearResponse();
    if (FHTTPClient == null) 
      throw new EElXMLSOAPError(729858, "HTTPClient is missing");

    MemoryStream = new TElMemoryStream();
    try
    {
      // The request is serialised in FEncoding, and the same encoding is named in the charset of
      // the content type.
      FXMLDocument.saveToStream(MemoryStream, (short)0, FEncoding);
      MemoryStream.setPosition(0);
      FResponseStream = new TElMemoryStream();
      try
      {
        FHTTPClient.setOutputStream(FResponseStream);
        // Example for version 2 with an empty MIME type, "utf-8" and action "urn:op":
        // application/soap+xml; charset=utf-8; action="urn:op".
        if (FSOAPVersion != 1) 
        {
          if ((FMimeType != null) && (FMimeType.length() > 0)) 
            MIMEType = FMimeType;
          else
            MIMEType = "application/soap+xml";

          if ((FEncoding != null) && (FEncoding.length() > 0)) 
          {
            String[] Joined = {MIMEType};
            ArrayHelper.concatAll(Joined, new String[] {MIMEType, "; charset=", FEncoding});
            MIMEType = Joined[0];
          }

          // Because FSOAPActionIsSet counts, setSOAPAction("") still sends action="".
          if (FSOAPActionIsSet || ((FSOAPAction != null) && (FSOAPAction.length() > 0))) 
          {
            String[] Joined = {MIMEType};
            ArrayHelper.concatAll(Joined, new String[] {MIMEType, "; action=\"", FSOAPAction, "\""});
            MIMEType = Joined[0];
          }

          FHTTPClient.getRequestParameters().setContentType(MIMEType);
        }
        else
        {
          // Version 1 example: text/xml; charset=utf-8, with the action carried in a separate
          // SOAPAction header.
          if ((FMimeType != null) && (FMimeType.length() > 0)) 
            MIMEType = FMimeType;
          else
            MIMEType = "text/xml";

          if ((FEncoding != null) && (FEncoding.length() > 0)) 
          {
            String[] Joined = {MIMEType};
            ArrayHelper.concatAll(Joined, new String[] {MIMEType, "; charset=", FEncoding});
            MIMEType = Joined[0];
          }

          FHTTPClient.getRequestParameters().setContentType(MIMEType);
          if ((FSOAPActionIsSet) || ((FSOAPAction != null) && (FSOAPAction.length() > 0))) 
            TElHTTPUtils.setHeaderByName(FHTTPClient.getRequestParameters().getCustomHeaders(), "SOAPAction", FSOAPAction);
        }
        // The status is stored for processReply, which runs only after a successful post.
        FHTTPStatusCode = FHTTPClient.post(FURL, MemoryStream, false);
      }
      catch (Throwable E)
      {
        // On any failure the partially filled response stream is freed and the error propagates
        // without parsing.
        Object[] ResponseStreamRef = {FResponseStream};
        SBUtils.freeAndNil(ResponseStreamRef);
        FResponseStream = (TElMemoryStream)ResponseStreamRef[0];
        throw E;
      }
    }
    finally
    {
      // The serialised request is always freed here.
      Object[] StreamRef = {MemoryStream};
      SBUtils.freeAndNil(StreamRef);
      String[] MIMETypeRef = {MIMEType};
      SBUtils.releaseString(MIMETypeRef);
    }
    this.processReply();
  }


  /**
   * Wraps one attachment in a temporary parts list; ACloseStream is handed to the part, and the
   * list itself is freed after sending.
   */
  public final void sendMessageWithAttachment(String ARootContentID, String AContentID, String AContentType, TElStream AContentStream, boolean ACloseStream)
  {
    TElHTTPMultipartWriterList PartsList = null;

    PartsList = new TElHTTPMultipartWriterList();
    try
    {
      PartsList.addContentStream(AContentID, AContentType, AContentStream, ACloseStream);
      this.sendMessageWithAttachments(ARootContentID, "", "", PartsList);
    }
    finally
    {
      Object[] PartsListRef = {PartsList};
      SBUtils.freeAndNil(PartsListRef);
    }
  }


  /**
   * Posts a multipart/related request whose first part is the SOAP XML, followed by the caller's
   * parts. The full content type, including charset and action, goes on that root part rather than
   * on the request parameters.
   */
  public final void sendMessageWithAttachments(String ARootContentID, String AContentLocation, String AContentType, TElHTTPMultipartWriterList APartsList)
  {
    TElStream RootContent = null;
    String RootContentType = null;
    TElHTTPMultipartWriterPart Part = null;
    String MIMEType = "";

    if ((FXMLDocument == null) || (FSOAPMessage == null)) 
      this.generateMessage();

    this.clearResponse();
    if (FHTTPClient == null) 
      throw new EElXMLSOAPError(729858, "HTTPClient is missing");

    if (APartsList == null) 
      throw new EElXMLSOAPError(729859, "Invalid PartsList parameter");

    RootContent = new TElMemoryStream();
    try
    {
      FXMLDocument.saveToStream(RootContent, (short)0, FEncoding);
      RootContent.setPosition(0);
      FResponseStream = new TElMemoryStream();
      try
      {
        FHTTPClient.setOutputStream(FResponseStream);
        if (FSOAPVersion != 1) 
        {
          if ((FMimeType != null) && (FMimeType.length() > 0)) 
            MIMEType = FMimeType;
          else
            MIMEType = "application/soap+xml";

          // RootContentType is fixed before charset and action are appended. For example, with no
          // AContentType and version 1 it is "text/xml", while the part gets "text/xml;
          // charset=utf-8".
          if ((AContentType != null) && (AContentType.length() != 0)) 
            RootContentType = AContentType;
          else
            RootContentType = MIMEType;

          if ((FEncoding != null) && (FEncoding.length() > 0)) 
          {
            String[] Joined = {MIMEType};
            ArrayHelper.concatAll(Joined, new String[] {MIMEType, "; charset=", FEncoding});
            MIMEType = Joined[0];
          }

          if (FSOAPActionIsSet || ((FSOAPAction != null) && (FSOAPAction.length() > 0))) 
          {
            String[] Joined = {MIMEType};
            ArrayHelper.concatAll(Joined, new String[] {MIMEType, "; action=\"", FSOAPAction, "\""});
            MIMEType = Joined[0];
          }

        }
        else
        {
          if ((FMimeType != null) && (FMimeType.length() > 0)) 
            MIMEType = FMimeType;
          else
            MIMEType = "text/xml";

          if ((AContentType != null) && (AContentType.length() != 0)) 
            RootContentType = AContentType;
          else
            RootContentType = MIMEType;

          if ((FEncoding != null) && (FEncoding.length() > 0)) 
          {
            String[] Joined = {MIMEType};
            ArrayHelper.concatAll(Joined, new String[] {MIMEType, "; charset=", FEncoding});
            MIMEType = Joined[0];
          }

          if (FSOAPActionIsSet || ((FSOAPAction != null) && (FSOAPAction.length() > 0))) 
            TElHTTPUtils.setHeaderByName(FHTTPClient.getRequestParameters().getCustomHeaders(), "SOAPAction", FSOAPAction);

        }
        Part = new TElHTTPMultipartWriterPart();
        // The root part is inserted at index 0 only for this call and removed in the finally
        // block, so the caller's list keeps its own contents.
        APartsList.insert(0, Part);
        Part.setContentID(ARootContentID);
        Part.setContentType(MIMEType);
        Part.setContentTransferEncoding("8bit");
        Part.setStream(RootContent);
        // The part must not close RootContent, because the outer finally frees it.
        Part.setCloseStream(false);
        try
        {
          FHTTPStatusCode = FHTTPClient.postMultipart(FURL, TSBHTTPMultipartMode.hmpRelated, ARootContentID, AContentLocation, RootContentType, APartsList);
        }
        finally
        {
          APartsList.delete(0);
        }
      }
      catch (Throwable E)
      {
        // Same cleanup as sendMessage: the response stream is discarded and no parsing happens.
        Object[] ResponseStreamRef = {FResponseStream};
        SBUtils.freeAndNil(ResponseStreamRef);
        FResponseStream = (TElMemoryStream)ResponseStreamRef[0];
        throw E;
      }
    }
    finally
    {
      Object[] RootContentRef = {RootContent};
      SBUtils.freeAndNil(RootContentRef);
      String[] MIMETypeRef = {MIMEType};
      SBUtils.releaseString(MIMETypeRef);
      String[] RootContentTypeRef = {RootContentType};
      SBUtils.releaseString(RootContentTypeRef);
    }
    this.processReply();
  }


  /**
   * Sends with an empty content location and the default root content type.
   */
  public final void sendMessageWithAttachments(String ARootContentID, TElHTTPMultipartWriterList APartsList)

  {
    this.sendMessageWithAttachments(ARootContentID, "", "", APartsList);
  }

  /**
   * Same as sendMessage.
   */
  public final void sendSOAPMessage()

  {
    this.sendMessage();
  }

  // A formatter is only created when a formatting handler is assigned
  public static final TElXMLCustomFormatter createFormatter(GenerateMessageVars v)
  {
    TElXMLCustomFormatter Result = null;

    // Either handler alone is enough to create the formatter, and both are passed to it, assigned
    // or not.
    if ((v.self.FOnFormatText.method.method != null) || (v.self.FOnFormatElement.method.method != null)) 
    {
      {
        Result = new TElXMLFormatter();
        ((TElXMLFormatter)Result).setOnFormatElement(v.self.FOnFormatElement);
        ((TElXMLFormatter)Result).setOnFormatText(v.self.FOnFormatText);
      }
    }

    return Result;
  }

  public void setEncoding(String Value)
  {
    FEncoding = Value;
  }


  public void setExpectedResponseType(TSBXMLSOAPResponseType Value)
  {
    FExpectedResponseType = Value;
  }


  /**
   * Stores only a reference; this client never frees the HTTP client.
   */
  public final void setHTTPClient(TElHTTPSClient Value)
  {
    if (FHTTPClient != Value) 
      FHTTPClient = Value;
  }


  public void setMimeType(String Value)
  {
    FMimeType = Value;
  }


  public void setOnFormatElement(TSBXMLFormatElementEvent p)
  {
    p.fpcDeepCopy(this.FOnFormatElement);
  }
  public void setOnFormatText(TSBXMLFormatTextEvent p)
  {
    p.fpcDeepCopy(this.FOnFormatText);
  }

  public void setOperationName(String Value)
  {
    FOperationName = Value;
  }


  public void setOperationNamespaceURI(String Value)
  {
    FOperationNamespaceURI = Value;
  }


  public void setOperationResponseName(String Value)
  {
    FOperationResponseName = Value;
  }


  public void setOperationResponseNamespaceURI(String Value)
  {
    FOperationResponseNamespaceURI = Value;
  }


  /**
   * Marks the action as set even when Value is empty, which forces an action to be sent.
   */
  public final void setSOAPAction(String Value)
  {
    FSOAPAction = Value;
    FSOAPActionIsSet = true;
  }


  public void setSOAPPrefix(String Value)
  {
    FSOAPPrefix = Value;
  }


  public void setSOAPVersion(short Value)
  {
    FSOAPVersion = Value;
  }


  public void setURL(String Value)
  {
    FURL = Value;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public TElXMLSOAPClient()
  {
  }

  public TElXMLSOAPClient(TSBBaseObject AOwner)
  {
    super();
  }

  /**
   * clear runs first to free request and reply objects and faults; then the owned containers are
   * freed, and the HTTP client is only dropped.
   */
  @Override
  public void Destroy()
  {
    this.clear();
    Object[] NSMapRef = {FMessageNSMap};
    SBUtils.freeAndNil(NSMapRef);
    FMessageNSMap = (TElXMLNamespaceMap)NSMapRef[0];
    Object[] RootParameterRef = {FRootParameter};
    SBUtils.freeAndNil(RootParameterRef);
    FRootParameter = (TElXMLSOAPCompoundParameter)RootParameterRef[0];
    Object[] ResponseRootParameterRef = {FResponseRootParameter};
    SBUtils.freeAndNil(ResponseRootParameterRef);
    FResponseRootParameter = (TElXMLSOAPCompoundParameter)ResponseRootParameterRef[0];
    Object[] FaultsRef = {FFaults};
    SBUtils.freeAndNil(FaultsRef);
    FFaults = (ArrayList)FaultsRef[0];
    FHTTPClient = null;
    String[] SOAPPrefixRef = {FSOAPPrefix};
    SBUtils.releaseString(SOAPPrefixRef);
    FSOAPPrefix = SOAPPrefixRef[0];
    String[] OperationNameRef = {FOperationName};
    SBUtils.releaseString(OperationNameRef);
    FOperationName = OperationNameRef[0];
    String[] OperationNamespaceURIRef = {FOperationNamespaceURI};
    SBUtils.releaseString(OperationNamespaceURIRef);
    FOperationNamespaceURI = OperationNamespaceURIRef[0];
    String[] OperationResponseNameRef = {FOperationResponseName};
    SBUtils.releaseString(OperationResponseNameRef);
    FOperationResponseName = OperationResponseNameRef[0];
    String[] OperationResponseNamespaceURIRef = {FOperationResponseNamespaceURI};
    SBUtils.releaseString(OperationResponseNamespaceURIRef);
    FOperationResponseNamespaceURI = OperationResponseNamespaceURIRef[0];
    FOperationResponseXMLElement = null;
    String[] EncodingRef = {FEncoding};
    SBUtils.releaseString(EncodingRef);
    FEncoding = EncodingRef[0];
    String[] MimeTypeRef = {FMimeType};
    SBUtils.releaseString(MimeTypeRef);
    FMimeType = MimeTypeRef[0];
    String[] SOAPActionRef = {FSOAPAction};
    SBUtils.releaseString(SOAPActionRef);
    FSOAPAction = SOAPActionRef[0];
    String[] URLRef = {FURL};
    SBUtils.releaseString(URLRef);
    FURL = URLRef[0];
    super.Destroy();
  }

}


/**
 * Holder that passes the client instance to the static createFormatter.
 */
class GenerateMessageVars
{
  public TElXMLSOAPClient self;

}
