/*
 * Holds one SOAP envelope together with the WS-Security header blocks and XML signature handlers
 * found in it or added to it. A message is either built fresh with createEnvelope or parsed with
 * loadFromXML. Parsing checks the Envelope root, picks SOAP 1.1 or 1.2 from its namespace, then
 * collects Security headers and then signature elements. Each of these entry points calls clear
 * first, so the old envelope, owned handlers and security headers are freed before new state is
 * built. Handlers sit in one list for lookup and, when the message owns them, in a second list
 * that decides which ones get freed.
 */
package obnorix.SOAP;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TSBBaseObject;
import obnorix.SOAP.Security.TElXMLWSSESecurity;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElXMLSOAPMessage extends TSBBaseObject  {

  /**
   * Adds a handler that the caller keeps owning; see the two-argument form.
   */
  public final int addSignature(TElXMLSOAPCustomSignatureHandler handler)  {
    return addSignature(handler, false);
  }

  /**
   * Every handler attached to the message, in the order it was added or found; getSignatureHandler
   * and removeSignature take indexes into this list.
   */
  ArrayList FSignatureHandlers = new ArrayList(); // of TElXMLSOAPCustomSignatureHandler
  /**
   * Subset of FSignatureHandlers that the message frees itself: parsed handlers and those added
   * with own set to true.
   */
  ArrayList FOwnSignatureHandlers = new ArrayList(); // of TElXMLSOAPCustomSignatureHandler
  /**
   * Security headers owned by the message; clear frees each entry.
   */
  ArrayList FSecurityHeaders = new ArrayList(); // of TElXMLWSSESecurity
  /**
   * Null until createEnvelope or loadFromXML succeeds, and null again after clear; most methods
   * throw "not loaded" while it is null.
   */
  TElXMLSOAPEnvelope FEnvelope = null;

  public final void createEnvelope(TElXMLDOMDocument document, short version)  {
    // Version 1 (SOAP 1.1) uses the prefix SOAP-ENV; any other version uses env.
    createEnvelope(document, version, (version != 1 ? "env" : "SOAP-ENV"));
  }

  public final void loadFromXML(TElXMLDOMDocument document) {
    // A null document also empties the message before the error is thrown, matching the element
    // overload, which clears first.
    if (document == null)  {
      clear();
      throw new EElXMLSOAPError(725002, "No XML document available.");
    }

    loadFromXML(document.getDocumentElement());
  }

  /**
   * Returns the handler's index in FSignatureHandlers. Requires a loaded envelope and, when a
   * license key is set, a license that includes the package checked below.
   */
  public final int addSignature(TElXMLSOAPCustomSignatureHandler handler, boolean own)  {
    if (FEnvelope == null || FEnvelope.getXMLElement() == null)
      throw new EElXMLSOAPError(729105, "SOAP message is not loaded");

    SBUtils.checkLicenseKey();

    if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(4))
      throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

    // The handler is reset and bound to this message before it is listed.
    handler.reset();
    handler.FSOAPMessage = this;
    int result = FSignatureHandlers.add_2(handler);
    // Only owned handlers go into FOwnSignatureHandlers, and that list is what clear and
    // removeSignature free.
    if (own)
      FOwnSignatureHandlers.add(handler);
    return result;
  }

  public final void createEnvelope(TElXMLDOMDocument document, short version, String envPrefix)  {
    // Clearing comes before the checks, so a failed call still leaves the message empty.
    clear();

    if (document == null)
      throw new EElXMLSOAPError(725002, "No XML document available.");
    
    // The new envelope must become the document root, so a document that already has a root is
    // rejected.
    if (document.getDocumentElement() != null)
      throw new EElXMLSOAPError(729099, "The XML document already contains a DocumentElement");

    FEnvelope = new TElXMLSOAPEnvelope(document, version, "");

    // Binds envPrefix to the SOAP 1.2 envelope namespace for any version other than 1, and to the
    // SOAP 1.1 namespace otherwise.
    if (version != 1)
      SBXMLUtils.addPrefixes(FEnvelope.getXMLElement(), envPrefix, SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.getDefaultVersion());
    else
      SBXMLUtils.addPrefixes(FEnvelope.getXMLElement(), envPrefix, "http://schemas.xmlsoap.org/soap/envelope/");
  }

  public final void loadFromXML(TElXMLDOMElement element) {
    clear();

    if (element == null)
      throw new EElXMLSOAPError(725003, "No XML element available.");

    if (!element.getLocalName().equals("Envelope")) 
      throw new EElXMLSOAPError(725009, "Invalid XML element.");

    // Defaults to 1 for the SOAP 1.1 namespace; the 1.2 namespace sets 2, and any other namespace
    // is rejected.
    short version = 1;
    if (!element.getNamespaceURI().equals("http://schemas.xmlsoap.org/soap/envelope/")) {
      if (SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.isEqual(element.getNamespaceURI()))
          version = 2;
      else
        throw new EElXMLSOAPError(725009, "Invalid XML element.");
    }

    FEnvelope = new TElXMLSOAPEnvelope(version, element.getNamespaceURI());

    // Headers and signatures are extracted only after the envelope is parsed, because both read
    // from it.
    FEnvelope.loadFromXML(element);

    extractSecurityHeaders();
    
    extractSignatures();
  }

  public final void createEnvelope(TElXMLDOMElement element, short version)  {
    createEnvelope(element, version, (version != 1 ? "env" : "SOAP-ENV"));
  }

  /**
   * Wraps an existing element instead of a document root, so unlike the document overload there is
   * no root check.
   */
  public final void createEnvelope(TElXMLDOMElement element, short version, String envPrefix)  {
    clear();

    if (element == null)
      throw new EElXMLSOAPError(725003, "No XML element available.");

    FEnvelope = new TElXMLSOAPEnvelope(element, version, "");

    if (version != 1)
      SBXMLUtils.addPrefixes(FEnvelope.getXMLElement(), envPrefix, SBXMLDefs.xmlSOAPEnvelopeNamespace_v1_2.getDefaultVersion());
    else
      SBXMLUtils.addPrefixes(FEnvelope.getXMLElement(), envPrefix, "http://schemas.xmlsoap.org/soap/envelope/");
  }

  /**
   * Walks the header blocks in order and keeps a TElXMLWSSESecurity for each Security block in the
   * WS-Security 1.0 namespace; blocks with any other name or namespace are skipped.
   */
  private final void extractSecurityHeaders() {
    TElXMLWSSESecurity c = null;   
    
    if (FEnvelope == null || FEnvelope.getXMLElement() == null)
      throw new EElXMLSOAPError(729105, "SOAP message is not loaded");

    if (FEnvelope.getHeader() != null)
    {
      // stop_ is the count minus one, so a header with no blocks runs no iterations.
      for (int i = 0, stop_ = FEnvelope.getHeader().getBlockCount() - 1; i <= stop_; i++)
      {
        TElXMLDOMElement elem = FEnvelope.getHeader().getBlock(i).getXMLElement();
        if (elem != null)
        {
          if (!elem.getLocalName().equals("Security") || !elem.getNamespaceURI().equals("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd"))
            continue;
          c = new TElXMLWSSESecurity();
          try
          {
            c.loadFromHeaderBlock(FEnvelope.getHeader().getBlock(i));
            FSecurityHeaders.add(c);
            c = null;
          }
          finally
          {
            // frees the header only when loading or adding it failed
            Object[] os = {c};
            SBUtils.freeAndNil(os);
            c = (TElXMLWSSESecurity)os[0];
          }
        }
      }
    }
  }

  /**
   * Wraps each element matched by the XPath //ds:Signature in a handler that the message owns.
   */
  private final void extractSignatures() {
    if (FEnvelope == null || FEnvelope.getXMLElement() == null)
      throw new EElXMLSOAPError(729105, "SOAP message is not loaded");
              
    TElXMLNamespaceMap nsmap = new  TElXMLNamespaceMap();
    try
    {
      // Maps the ds prefix used in the query to the XML Signature namespace.
      nsmap.addNamespace("ds", "http://www.w3.org/2000/09/xmldsig#");
      
      TElXMLNodeSet nodes = FEnvelope.getXMLElement().selectNodes("//ds:Signature", nsmap);
      for (int i = 0, stop_ = nodes.getCount() - 1; i <= stop_; i++)
      {
        // Nodes that are not elements are skipped.
        if (!(nodes.getNode(i) instanceof TElXMLDOMElement))
          continue;

        // getSOAPSignatureHandler may return null; a base handler is used in that case.
        TElXMLSOAPCustomSignatureHandler s = SBXMLSOAP.getSOAPSignatureHandler((TElXMLDOMElement)nodes.getNode(i));

        if (s == null)
          s = new TElXMLSOAPBaseSignatureHandler(null);

        try
        {
          s.loadFromXML((TElXMLDOMElement)nodes.getNode(i), this);
          FSignatureHandlers.add(s);
          // Parsed handlers go into both lists, so clear frees them.
          FOwnSignatureHandlers.add(s);
          s = null;
        }
        finally
        {
          // frees the handler only when loading or adding it failed
          Object[] os = {s};
          SBUtils.freeAndNil(os);
          s = (TElXMLSOAPCustomSignatureHandler)os[0];
        }
      }
      Object[] nodesHolder = {nodes};
      SBUtils.freeAndNil(nodesHolder);
      nodes = (TElXMLNodeSet)nodesHolder[0];
    }
    finally
    {
      Object[] os = {nsmap};
      SBUtils.freeAndNil(os);
      nsmap = (TElXMLNamespaceMap)os[0];
    }
  }

  public TElXMLSOAPMessage() {
    super();
  }

  public TElXMLSOAPMessage(TSBBaseObject object) {
  }

  @Override
  public void Destroy() {
    clear();
    Object[] os = {FSignatureHandlers};
    SBUtils.freeAndNil(os);
    FSignatureHandlers = (ArrayList)os[0];
    Object[] os1 = {FOwnSignatureHandlers};
    SBUtils.freeAndNil(os1);
    FOwnSignatureHandlers = (ArrayList)os1[0];
    Object[] os2 = {FSecurityHeaders};
    SBUtils.freeAndNil(os2);
    FSecurityHeaders = (ArrayList)os2[0];
    super.Destroy();
  }

  /**
   * Creates the header if needed, appends a new Security block to it and returns the new entry's
   * index in FSecurityHeaders.
   */
  public final int addSecurityHeader() {
    int result = 0;

    if (FEnvelope == null || FEnvelope.getXMLElement() == null)
      throw new EElXMLSOAPError(729105, "SOAP message is not loaded");

    if (FEnvelope.getHeader() == null)
      FEnvelope.createHeader();

    TElXMLWSSESecurity c = null;
    c = new TElXMLWSSESecurity(FEnvelope.getHeader().getXMLElement());

    result = FSecurityHeaders.add_2(c);
    
    // Registers the new Security element as a header block and links that block back to the
    // object.
    c.setHeaderBlock(FEnvelope.getHeader().loadBlockFromXML(c.getXMLElement()));

    return result;
  }

  /**
   * Frees the envelope, each owned handler and each security header, then empties all three lists;
   * handlers added with own set to false are only delisted, not freed.
   */
  public final void clear() {
    Object[] os = {FEnvelope};
    SBUtils.freeAndNil(os);
    FEnvelope = (TElXMLSOAPEnvelope)os[0];

    for (int i = 0, stop_ = FOwnSignatureHandlers.getCount() - 1; i <= stop_; i++)
    {
      ((TElXMLSOAPCustomSignatureHandler)FOwnSignatureHandlers.getItem(i)).Free();
      // Each slot is nulled right after Free, so the list holds no freed object before it is
      // cleared.
      FOwnSignatureHandlers.setItem(i, null);
    }

    FOwnSignatureHandlers.clear();

    FSignatureHandlers.clear();

    for (int i = 0, stop_ = FSecurityHeaders.getCount() - 1; i <= stop_; i++)
    {
      ((TElXMLWSSESecurity)FSecurityHeaders.getItem(i)).Free();
      FSecurityHeaders.setItem(i, null);
    }

    FSecurityHeaders.clear();
  }

  /**
   * Forwards to the handler without any checks of its own.
   */
  public final void completeAsyncSign(TElXMLSOAPCustomSignatureHandler handler, TElDCAsyncState asyncState) {
    handler.completeAsyncSign(asyncState);
  }

  public TElXMLSOAPEnvelope getEnvelope() {
    return FEnvelope;
  }

  /**
   * True once at least one handler is listed, whether it was parsed or added.
   */
  public final boolean getIsSigned() {
    return getSignatureHandlerCount() > 0;
  }

  public final short getSOAPVersion() {
    if (FEnvelope == null)
      throw new EElXMLSOAPError(729105, "SOAP message is not loaded");

    return FEnvelope.getSOAPVersion();
  }

  public final TElXMLWSSESecurity getSecurityHeader(int index) {
    // Valid indexes run from 0 to count minus one; with two headers, index 2 throws.
    if (index < 0 || FSecurityHeaders.getCount() <= index)
      throw new EElXMLSOAPError(724995, "Index out of bounds (%d).", index);

    return (TElXMLWSSESecurity)FSecurityHeaders.getItem(index);
  }

  public final int getSecurityHeaderCount() {
    return FSecurityHeaders.getCount();
  }

  public final TElXMLSOAPCustomSignatureHandler getSignatureHandler(int index) {
    if (index < 0 || FSignatureHandlers.getCount() <= index)
      throw new EElXMLSOAPError(724995, "Index out of bounds (%d).", index);

    return (TElXMLSOAPCustomSignatureHandler)FSignatureHandlers.getItem(index);
  }

  public final int getSignatureHandlerCount() {
    return FSignatureHandlers.getCount();
  }

  /**
   * Detaches the Security element from its parent, then reparses the whole envelope, so every list
   * is rebuilt and clear frees the owned handler and header objects held before.
   */
  public final void removeSecurityHeader(int index) {
    TElXMLWSSESecurity element = getSecurityHeader(index);
    if (element.getXMLElement() != null && element.getXMLElement().getParentNode() != null)
      element.getXMLElement().getParentNode().removeChild(element.getXMLElement());
    // The envelope element is read as the argument before loadFromXML clears the envelope.
    loadFromXML(FEnvelope.getXMLElement());
  }

  /**
   * The signature element is detached from the DOM only when the handler reports it as calculated.
   */
  public final void removeSignature(int index) {
    TElXMLSOAPCustomSignatureHandler handler = getSignatureHandler(index);
    
    if (handler.getIsCalculated() && handler.getXMLElement() != null && handler.getXMLElement().getParentNode() != null)
      handler.getXMLElement().getParentNode().removeChild(handler.getXMLElement());
    
    FSignatureHandlers.removeAt(index);
    // Membership in FOwnSignatureHandlers decides freeing; a caller-owned handler is only delisted
    // and stays usable.
    int ind = FOwnSignatureHandlers.indexOf(handler);
    if (ind >= 0) {
      FOwnSignatureHandlers.removeAt(ind);
      Object[] os = {handler};
      SBUtils.freeAndNil(os);
      handler = (TElXMLSOAPCustomSignatureHandler)os[0];
    }
  }

  /**
   * Empty hook that the static initializer runs once when the class loads.
   */
  public static void fpc_init_typed_consts_helper() {	
    
  }

  static {
    fpc_init_typed_consts_helper();
  }

}
