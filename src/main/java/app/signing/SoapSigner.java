/*
 * Builds an XML signature over a SOAP envelope, either directly or as a two-step asynchronous
 * exchange. signMessage picks a WS-Security handler when the settings mode is 1 and a SOAP-SEC
 * handler for any other nonzero mode. It attaches that handler to soapMessage, registers this
 * object for the handler's prepare, before-sign and after-sign callbacks, and adds either the
 * collected references or a single Body reference. It then signs with the certificate storage or
 * an HMAC key or, when hashing is external, starts an asynchronous sign and returns its state. The
 * prepare callback picks the signature, MAC and canonicalization methods and installs the
 * format-text, format-element and resolve-reference hooks. saveAsyncState serializes the
 * asynchronous state, and extractAsyncData and completeAsyncSign load it back later to read its
 * data or finish the last handler.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElMessageSigner;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDCAsyncSignMethod;
import obnorix.Base.TSBDCRequestedCertificatesOption;
import obnorix.Base.TSBRemoteSignatureType;
import obnorix.DC.SBDCJSONEnc;
import obnorix.DC.SBDCXMLEnc;
import obnorix.DC.TElDCClientPSKRequestSignatureHandler;
import obnorix.DC.TElDCParameters;
import obnorix.SOAP.Security.SBXMLWSSCore;
import obnorix.SOAP.Security.TElXMLSOAPSignatureHandler;
import obnorix.SOAP.Security.TElXMLWSSESecurityTokenReference;
import obnorix.SOAP.Security.TElXMLWSSSignatureHandler;
import obnorix.SOAP.Security.TElXMLWSUTimestamp;
import obnorix.SOAP.Security.TSBXMLWSSETokenType;
import obnorix.SOAP.Security.TSBXMLWSSEmbedCertificate;
import obnorix.SOAP.TElXMLSOAPBaseSignatureHandler;
import obnorix.SOAP.TElXMLSOAPCustomSignatureHandler;
import obnorix.SOAP.TElXMLSOAPMessage;
import obnorix.SOAP.TSBXMLSOAPAfterSignEvent;
import obnorix.SOAP.TSBXMLSOAPBeforeSignEvent;
import obnorix.SOAP.TSBXMLSOAPPrepareSignatureEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXMLFormatElementParams;
import obnorix.XML.Security.TElXMLKeyInfoHMACData;
import obnorix.XML.Security.TElXMLKeyInfoItem;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.Security.TSBXMLFormatElementEvent;
import obnorix.XML.Security.TSBXMLFormatTextEvent;
import obnorix.XML.Security.TSBXMLRemoteSignEvent;
import obnorix.XML.Security.TSBXMLResolveReferenceEvent;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TSBXMLDateTimeFormat;
import app.crypto.support.EventSender;

/**
 * Signs a SOAP message with a WS-Security handler in mode 1 or a SOAP-SEC handler in any other
 * nonzero mode. Every event goes to eventListener when it is set. The SOAPQuickSignerEvents field is
 * used only when eventListener is null.
 */
public class SoapSigner extends SoapSignatureDocument
    implements TSBXMLSOAPAfterSignEvent.Callback, TSBXMLSOAPBeforeSignEvent.Callback,
               TSBXMLSOAPPrepareSignatureEvent.Callback, TSBXMLFormatElementEvent.Callback,
               TSBXMLFormatTextEvent.Callback
{
  /**
   * Set by setEventListener, which the constructor calls with its manager argument, so a manager
   * that is a SOAPQuickSignerEvents becomes this fallback receiver.
   */
  public SOAPQuickSignerEvents listener;
  
  /**
   * Certificate placement passed to the certificate-based WS-Security sign and initiateAsyncSign
   * calls in signMessage; initializeDefaults sets wecInBinarySecurityToken.
   */
  public TSBXMLWSSEmbedCertificate embedCertificate;
  
  /**
   * Existing security header to reuse; -1 by default. signMessage uses it only when it lies
   * between 0 and getSecurityHeaderCount()-1, otherwise a new header is added. For example, with
   * two headers 1 selects the second, while 2 or -1 makes signMessage add a header.
   */
  public int securityHeaderIndex;
  
  /**
   * Applied to the security header block's mustUnderstand only when non-empty.
   */
  public String mustUnderstand;
  
  /**
   * XML fragment cloned into the formatter's current node when a Signature element is formatted;
   * empty means nothing is inserted.
   */
  public String prependCustomXml;
  
  /**
   * Any value other than "wsse" makes signMessage remove the xmlns:wsse declaration from a newly
   * added header and declare the normalized prefix instead; a reused header is left as it is.
   */
  public String wssePrefix;
  
  /**
   * Prefix declared on the timestamp element for the WS-Security utility namespace.
   */
  public String wsuPrefix;
  
  /**
   * ID given to the timestamp token, which exists only when timestampCreated or timestampExpires
   * is non-empty.
   */
  public String timestampId;
  
  /**
   * Parsed as a date and rewritten with createdFormat and createdTimeZoneOffset; if that throws,
   * the text is written as given.
   */
  public String timestampCreated;
  
  /**
   * Handled like timestampCreated, using expiresFormat and expiresTimeZoneOffset.
   */
  public String timestampExpires;
  
  /**
   * Output format for Created; setProperty fills it through parseDateFormat.
   */
  public TSBXMLDateTimeFormat createdFormat;
  
  public TSBXMLDateTimeFormat expiresFormat;
  
  /**
   * Offset passed to dateTimeToXMLString for Created; setProperty parses it as a long and narrows
   * it to int.
   */
  public int createdTimeZoneOffset;
  
  public int expiresTimeZoneOffset;
  
  /**
   * Written as the token type of the first SecurityTokenReference key-info item in the before-sign
   * callback; empty skips that step.
   */
  public String tokenReferenceType;
  
  /**
   * wttUnknown lets signMessage choose: X509v3 from the single certificate when storage holds
   * exactly one, PKCS7 over the whole storage otherwise. Any other value is used for every
   * certificate-based WS-Security signature.
   */
  public TSBXMLWSSETokenType binaryTokenType;
  
  /**
   * Builds a reference using the settings' hash algorithm and namespacePrefix as exclusive prefix,
   * adds it to references and returns what addReference returns. Mode 2 sets canonicalization 1
   * and mode 1 sets 3; other modes keep the reference default. Once any reference exists,
   * signMessage processes these instead of adding the default Body reference.
   */
  public final int sendSignRequest(final String encoding, final String mimetype, boolean autoInsert) {
    SignatureReference r = new SignatureReference();
    r.setDigestAlgorithm(this.settings.hashAlgorithm);
    r.exclusivePrefix = this.namespacePrefix;
    SoapSignatureSettings soapSettings = (SoapSignatureSettings)this.settings;
    if (soapSettings.mode == 2) {
      r.setCanonicalizationMethod2(1);
    }
    else if (soapSettings.mode == 1) {
      r.setCanonicalizationMethod2(3);
    }
    r.defaultEncoding = encoding;
    r.defaultMimeType = mimetype;
    r.autoInsert = autoInsert;
    int res = this.references.addReference(r);
    return res;
  }
  
  /**
   * Set from signMessage's prepareOnly argument; the prepare callback reads it to decide whether
   * to install remote signing. initializeDefaults resets it to false.
   */
  public boolean asyncSigning;
  
  /**
   * Resolve-reference events go to eventListener as a MessageEventListener when it is set,
   * otherwise to listener; with neither set the event is dropped.
   */
  @Override
  public final void notifyResolveReference(int localId, final String oid) {
    SignatureEventSink sink = this.eventListener;
    if (sink != null) {
      (sink instanceof MessageEventListener ? (MessageEventListener)sink : null).fireResolveReference(localId, oid);
    }
    else {
      SOAPQuickSignerEvents pdfListener = listener;
      if (pdfListener != null) {
        pdfListener.fireResolveReference(localId, oid);
      }
    }
  }
  
  /**
   * Maps the content-type code through mapCanonicalMethodId and stores it in the settings. The
   * prepare callback applies it to the signer, and for values 3 or 4 it also passes the inclusive
   * namespace prefix list.
   */
  public final void setCanonicalization(int aContentType) {
    XadesSignatureProperties properties = (SoapSignatureSettings)this.settings;
    properties.canonicalizationMethod = (short)XmlSignatureUtils.mapCanonicalMethodId(aContentType);
  }
  
  /**
   * Second step of asynchronous signing. It loads the state produced by saveAsyncState, passing
   * the same level==4 flag that saveAsyncState uses to pick JSON over XML, and completes the last
   * signature handler on soapMessage. saveMessage always runs, with ok false when anything failed.
   * OperationException is rethrown unchanged, while other exceptions are wrapped with a message.
   */
  public final void completeAsyncSign(final String asyncState) {
    try {
      beginOperation();
      boolean ok = false;
      try {
        // Only the last handler is completed, so signMessage must already have added a handler to
        // this message; with none, an error is reported.
        if (this.soapMessage.getSignatureHandlerCount() <= 0) {
          ValueUtils.throwHexError(33554435, "No signature found to complete the asynchronous signing");
        }
        TElDCAsyncState state = AsyncStateParser.loadAsyncState(asyncState, this.protocolSettings.tag, this.protocolSettings.level == 4);
        try {
          TElXMLSOAPMessage message = this.soapMessage;
          // The last index is count-1, so a message with one handler completes handler 0.
          TElXMLSOAPCustomSignatureHandler signatureHandler = message.getSignatureHandler(message.getSignatureHandlerCount() - 1);
          final String eventName = this.componentTag;
          // The event name is componentTag plus the suffix, or the bare suffix when componentTag
          // is null; the handler is passed along with the event.
          this.raiseEvent(0, (eventName != null ? eventName.concat(".BeforeCompleteAsyncSign.SignatureHandler") : ".BeforeCompleteAsyncSign.SignatureHandler"), signatureHandler);
          if (signatureHandler instanceof TElXMLSOAPBaseSignatureHandler) {
            TElXMLSOAPBaseSignatureHandler bh = (signatureHandler instanceof TElXMLSOAPBaseSignatureHandler ? (TElXMLSOAPBaseSignatureHandler)signatureHandler : null);
            // Same processor setup as in signMessage: a processor from createXAdESProcessor, owned
            // by the handler, is attached before completion.
            bh.setOwnXAdESProcessor(true);
            bh.setXAdESProcessor(this.createXAdESProcessor());
          }
          this.soapMessage.completeAsyncSign(signatureHandler, state);
        }
        catch (Exception e) {
          ExceptionUtils.throwWithMessage(e, "Failed to sign the message");
        }
        finally {
          // Pairs with beginOperation; runs even when completion throws, before ok can become
          // true.
          this.endOperation();
        }
        ok = true;
      }
      finally {
        this.saveMessage(ok);
      }
    }
    catch (OperationException oe) {
      throw oe;
    }
    catch (Exception e) {
      ExceptionUtils.throwWithMessage(e, "Operation failed");
    }
  }
  
  /**
   * Loads a saved async state with the same JSON/XML choice as completeAsyncSign, raises an event
   * with it, and returns its additional data decoded from UTF-8. The trailing return null is
   * reached only if throwWithMessage returns without throwing.
   */
  public final String extractAsyncData(final String asyncState) {
    try {
      TElDCAsyncState state = AsyncStateParser.loadAsyncState(asyncState, this.protocolSettings.tag, this.protocolSettings.level == 4);
      final String eventName = this.componentTag;
      this.raiseEvent(0, (eventName != null ? eventName.concat(".BeforeExtractAsyncData.AsyncState") : ".BeforeExtractAsyncData.AsyncState"), state);
      return SBStrUtils.utf8ToStr(TElMessageSigner.extractAdditionalDataFromAsyncState(null, state));
    }
    catch (OperationException oe) {
      throw oe;
    }
    catch (Exception e) {
      ExceptionUtils.throwWithMessage(e, "Operation failed");
    }
    return null;
  }
  
  @Override
  public final void tsbxmlFormatElementEventCallback(EventSender Sender, TElXMLDOMElement e, int elementType, String indentation, TElXMLFormatElementParams FormatParams) {
    if (elementType == 1) {
      final String oid = e.getLocalName();
      if ((oid != null) && oid.equals("Signature")) {
        // Key info from keyInfoXml is merged into the Signature element only when that text is
        // non-empty.
        if (!ValueUtils.isNullOrEmpty(this.keyInfoXml)) {
          XmlSignatureUtils.mergeKeyInfo(e, this.keyInfoXml);
        }
        if (!ValueUtils.isNullOrEmpty(this.prependCustomXml)) {
          // The custom XML goes into the current node chosen in the before-sign callback, not into
          // the Signature element. It is parsed against e's owner document so that the clones
          // belong to the same document.
          if (this.formatter.currentNode instanceof TElXMLDOMElement) {
            TElXMLDOMNodeList nodeList = SBXMLUtils.parseNodeListFromXMLString(this.prependCustomXml, e.getOwnerDocument());
            if (nodeList != null) {
              TElXMLDOMNode customEl = nodeList.getFirstNode();
              // keep a trailing whitespace-only text node last
              if ((this.formatter.currentNode.getLastChild() != null) && ((this.formatter.currentNode.getLastChild().getNodeType() == 3) && ValueUtils.isNullOrEmpty(ValueUtils.trimNullable((this.formatter.currentNode.getLastChild().getNodeValue()))))) {
                // Each node is deep-cloned and placed before the trailing whitespace text, so
                // indentation stays at the end; for example, children [A, "\n  "] become [A, X,
                // "\n  "].
                while (customEl != null) {
                  this.formatter.currentNode.insertBefore(customEl.cloneNode(true), this.formatter.currentNode.getLastChild());
                  customEl = nodeList.getNextNode(customEl);
                }
              }
              else {
                // With no trailing whitespace-only text node, the clones are appended in order.
                while (customEl != null) {
                  this.formatter.currentNode.appendChild(customEl.cloneNode(true));
                  customEl = nodeList.getNextNode(customEl);
                }
              }
            }
          }
        }
      }
    }
    // The formatter fills FormatParams before listeners see it, so any value a listener writes
    // back overrides the formatter's choice.
    this.formatter.formatElement(e, elementType, FormatParams);
    /* Arrays for string out/in/ref params */
    String[] FormatParams_StartTagWhitespaceRef = new String[1];
    FormatParams_StartTagWhitespaceRef[0] = FormatParams.StartTagWhitespace;
    String[] FormatParams_EndTagWhitespaceRef = new String[1];
    FormatParams_EndTagWhitespaceRef[0] = FormatParams.EndTagWhitespace;
    boolean hasChildElements = XmlSignatureUtils.hasChildElement(e);
    /* Fire the event */
    SignatureEventSink sink = this.eventListener;
    if (sink != null) {
      DocumentEventListener documentListener = (sink instanceof DocumentEventListener ? (DocumentEventListener)sink : null);
      documentListener.fireFormatElement(FormatParams_StartTagWhitespaceRef, FormatParams_EndTagWhitespaceRef, elementType, indentation, hasChildElements);
    }
    else {
      SOAPQuickSignerEvents pdfListener = this.listener;
      if (pdfListener != null) {
        pdfListener.fireFormatElement(FormatParams_StartTagWhitespaceRef, FormatParams_EndTagWhitespaceRef, elementType, indentation, hasChildElements);
      }
    }
    /* Apply values written by the callback to out/ref params */
    FormatParams.StartTagWhitespace = ValueUtils.unwrap(FormatParams_StartTagWhitespaceRef);
    FormatParams.EndTagWhitespace = ValueUtils.unwrap(FormatParams_EndTagWhitespaceRef);
    // Start whitespace is also written into the output only for element type 1, when it is
    // non-empty, the formatter allows indenting and the current node is an element.
    if ((elementType == 1) && (((FormatParams.StartTagWhitespace != null) && (FormatParams.StartTagWhitespace.length() > 0) && this.formatter.canIndent(true)) && (this.formatter.currentNode instanceof TElXMLDOMElement))) {
      // When there is no last child, or it is not whitespace-only text, the start whitespace is
      // appended followed by a newline and the level-0 indent; an indent of two spaces gives "\n
      // ".
      if ((this.formatter.currentNode.getLastChild() == null) || (this.formatter.currentNode.getLastChild().getNodeType() != 3) || !ValueUtils.isNullOrEmpty(ValueUtils.trimNullable((this.formatter.currentNode.getLastChild().getNodeValue())))) {
        SBXMLUtils.addTextToXMLElement(FormatParams.StartTagWhitespace, (this.formatter.currentNode instanceof TElXMLDOMElement ? (TElXMLDOMElement)this.formatter.currentNode : null));
        String indentStr = this.formatter.indentAt(0);
        String lineBreak;
        if (indentStr != null) {
          lineBreak = "\n".concat(indentStr);
        }
        else {
          // A null indent string still yields a line break.
          lineBreak = "\n";
        }
        SBXMLUtils.addTextToXMLElement(lineBreak, (this.formatter.currentNode instanceof TElXMLDOMElement ? (TElXMLDOMElement)this.formatter.currentNode : null));
      }
      else {
        // A whitespace-only text node already ends the current node, so the start whitespace goes
        // before it and that node stays last.
        SBXMLUtils.insertTextBeforeXMLElement(FormatParams.StartTagWhitespace, (this.formatter.currentNode instanceof TElXMLDOMElement ? (TElXMLDOMElement)this.formatter.currentNode : null), this.formatter.currentNode.getLastChild());
      }
    }
  }
  
  @Override
  public final String tsbxmlFormatTextEventCallback(EventSender Sender, String text, short c, int codeSet, String indent) {
    /* Arrays for string out/in/ref params */
    String[] text_TextRef = new String[1];
    text_TextRef[0] = this.formatter.formatText(text, (short)c, codeSet);
    /* Fire the event */
    SignatureEventSink sink = this.eventListener;
    if (sink != null) {
      DocumentEventListener documentListener = (sink instanceof DocumentEventListener ? (DocumentEventListener)sink : null);
      documentListener.fireFormatText(text_TextRef, c, codeSet, indent);
    }
    else {
      SOAPQuickSignerEvents pdfListener = this.listener;
      if (pdfListener != null) {
        pdfListener.fireFormatText(text_TextRef, c, codeSet, indent);
      }
    }
    return ValueUtils.unwrap(text_TextRef);
  }
  
  @Override
  public final void tsbxmlsoapBeforeSignEventCallback(EventSender Sender, TElXMLSigner signer) {
    SoapSignatureSettings soapSettings = (SoapSignatureSettings)this.settings;
    this.bindSigner(signer);
    TElXMLDOMNode signatureParent = null;
    if (!ValueUtils.isNullOrEmpty(soapSettings.securityTokenReference)) {
      int i = 0;
      // kiCount is the last index. The do-while visits 0..kiCount and stops at the first token
      // reference, so with three items and a match at index 1, item 2 is never checked. An empty
      // key info gives -1 and skips the loop.
      int kiCount = signer.getSignature().getKeyInfo().getCount() - 1;
      if (kiCount >= 0) {
        do {
          if (signer.getSignature().getKeyInfo().getItem(i) instanceof TElXMLWSSESecurityTokenReference) {
            TElXMLKeyInfoItem kitem = signer.getSignature().getKeyInfo().getItem(i);
            TElXMLWSSESecurityTokenReference tr = (kitem instanceof TElXMLWSSESecurityTokenReference ? (TElXMLWSSESecurityTokenReference)kitem : null);
            tr.setID(soapSettings.securityTokenReference);
            break;
          }
        } while (++i != (kiCount + 1));
      }
    }
    // Same scan as above, so both the ID and the token type land on the same first matching item.
    if (!ValueUtils.isNullOrEmpty(this.tokenReferenceType)) {
      int i = 0;
      int kiCount = signer.getSignature().getKeyInfo().getCount() - 1;
      if (kiCount >= 0) {
        do {
          if (signer.getSignature().getKeyInfo().getItem(i) instanceof TElXMLWSSESecurityTokenReference) {
            TElXMLKeyInfoItem kitem = signer.getSignature().getKeyInfo().getItem(i);
            TElXMLWSSESecurityTokenReference tr = (kitem instanceof TElXMLWSSESecurityTokenReference ? (TElXMLWSSESecurityTokenReference)kitem : null);
            tr.setTokenType(this.tokenReferenceType);
            break;
          }
        } while (++i != (kiCount + 1));
      }
    }
    // signatureParent stays null when the WS-Security handler has no security header, or when the
    // handler is of neither type.
    if (this.currentHandler instanceof TElXMLWSSSignatureHandler) {
      if ((this.currentHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)this.currentHandler : null).getSecurityHeader() != null) {
        signatureParent = (this.currentHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)this.currentHandler : null).getSecurityHeader().getXMLElement();
      }
    }
    else if (this.currentHandler instanceof TElXMLSOAPSignatureHandler) {
      signatureParent = this.soapMessage.getEnvelope().getHeader().getXMLElement();
      if (signatureParent != null) {
        // find the last SOAP-SEC Signature element in the header
        signatureParent = signatureParent.getLastChild();
        // Walks backward from the last header child and ends at null if no element named Signature
        // in the SOAP-SEC namespace exists.
        while (signatureParent != null) {
          if (signatureParent.getNodeType() == 1) {
            final String oid = signatureParent.getLocalName();
            if ((oid != null) && oid.equals("Signature")) {
              final String namespaceUri = signatureParent.getNamespaceURI();
              if ((namespaceUri != null) && namespaceUri.equals("http://schemas.xmlsoap.org/soap/security/2000-12")) {
                break;
              }
            }
          }
          signatureParent = signatureParent.getPreviousSibling();
        }
      }
    }
    // Formatting hooks during signing insert whitespace and custom XML relative to this node; a
    // null parent is passed on as it is.
    this.formatter.setCurrentNode(signatureParent, null);
    this.onBeforeSign(signer);
  }
  
  /**
   * Extension point called as the last step of the prepare callback, after every signer setting
   * and hook is installed; empty here.
   */
  public void onPrepareSignature(TElXMLSigner signer) {
    
  }
  
  @Override
  public final void tsbxmlsoapPrepareSignatureEventCallback(EventSender Sender, TElXMLSigner signer) {
    boolean as = this.asyncSigning;
    XadesSignatureProperties properties = (XadesSignatureProperties)this.settings;
    if (properties.useHmacSigning) {
      // HMAC uses method type 1 and a MAC method derived from the settings' hash name, going from
      // hash id to digest method to MAC method.
      signer.setSignatureMethodType((short)1);
      signer.setMACMethod((short)SBXMLSec.getMACMethodFromDigestMethod((short)SBXMLSec.hashAlgorithmToDigestMethod(CryptoMappings.hashIdFromName(properties.hashAlgorithm))));
    }
    else {
      // Public-key signing uses method type 0 and an algorithm id built from the first certificate
      // with a private key, the hash id and the PSS flag.
      signer.setSignatureMethodType((short)0);
      TElMemoryCertStorage certStorage = this.certStorage;
      int hid = CryptoMappings.hashIdFromName(properties.hashAlgorithm);
      boolean usePss = properties.usePss;
      TElX509Certificate stCert = null;
      int i = 0;
      int upperBound = certStorage.getCount();
      // first certificate that has a private key
      if ((upperBound - 1) >= 0) {
        // Visits indices 0..count-1. stCert stays null when the storage is empty or no certificate
        // has a private key.
        do {
          if (certStorage.getCertificate(i).getPrivateKeyExists()) {
            stCert = certStorage.getCertificate(i);
            break;
          }
        } while (++i != ((upperBound - 1) + 1));
      }
      signer.setSignatureMethod((short)XmlSignatureUtils.getSignatureAlgorithmId(stCert, hid, usePss));
    }
    signer.setCanonicalizationMethod((short)properties.canonicalizationMethod);
    // The inclusive prefix list is passed only for canonicalization methods 3 and 4.
    if ((properties.canonicalizationMethod == 3) || (properties.canonicalizationMethod == 4)) {
      signer.setInclusiveNamespacesPrefixList(properties.inclusiveNamespacesPrefixList);
    }
    // asyncSigning mirrors signMessage's prepareOnly. Only protocol mode 0 is supported: PKCS#1
    // remote signing, with the remote-sign event routed back to this object. Any other mode
    // reports an error.
    if (as) {
      if (this.protocolSettings.mode == 0) {
        signer.getRemoteSigningParams().setSignatureType(TSBRemoteSignatureType.rstPKCS1);
        // Whether the hash is computed externally follows protocolSettings.enabled.
        signer.getRemoteSigningParams().setExternalHashCalculation(this.protocolSettings.enabled);
        signer.setOnRemoteSign(new TSBXMLRemoteSignEvent(this));
      }
      else {
        ValueUtils.throwHexError(1048578, "Unsupported async sign method");
      }
    }
    // Fresh event objects, each bound to this instance, are installed on every prepare call.
    signer.setOnFormatText((new TSBXMLFormatTextEvent(this)));
    signer.setOnFormatElement((new TSBXMLFormatElementEvent(this)));
    signer.setOnResolveReference((new TSBXMLResolveReferenceEvent(this)));
    this.onPrepareSignature(signer);
  }
  
  /**
   * First step of asynchronous signing. It calls signMessage with prepareOnly false and
   * externalHash true, which takes the initiateAsyncSign path and returns the state. The state is
   * written to memory as JSON when protocol level is 4 and as XML otherwise, and the stream
   * content is returned as UTF-8 text.
   */
  public final String saveAsyncState() {
    try {
      TElDCAsyncState state = this.signMessage(false, true);
      TElMemoryStream stream = new TElMemoryStream();
      state.saveToStream(stream, (this.protocolSettings.level == 4) ? SBDCJSONEnc.dcjsonEncoding() : SBDCXMLEnc.dcxmlEncoding());
      return SBStrUtils.utf8ToStr(SBStreams.streamReadAll(stream));
    }
    catch (OperationException oe) {
      throw oe;
    }
    catch (Exception e) {
      ExceptionUtils.throwWithMessage(e, "Failed to sign data");
    }
    return null;
  }
  
  /**
   * Sets token version 1 and mode 1 (WS-Security) on the settings and gives every signer-specific
   * field its default; called by the constructor and by reset5.
   */
  public final void initializeDefaults() {
    SoapSignatureSettings soapSettings = (SoapSignatureSettings)this.settings;
    soapSettings.tokenVersion = 1;
    soapSettings.setMode(1);
    this.embedCertificate = TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken;
    this.securityHeaderIndex = -1;
    this.mustUnderstand = "";
    this.prependCustomXml = "";
    this.wssePrefix = "wsse";
    this.wsuPrefix = "wsu";
    this.timestampId = "";
    this.timestampCreated = "";
    this.timestampExpires = "";
    this.expiresFormat = TSBXMLDateTimeFormat.xdfDateTimeWithSecondFraction;
    // Both formats share the same default, xdfDateTimeWithSecondFraction.
    this.createdFormat = this.expiresFormat;
    this.createdTimeZoneOffset = 0;
    this.expiresTimeZoneOffset = 0;
    this.tokenReferenceType = "";
    this.binaryTokenType = TSBXMLWSSETokenType.wttUnknown;
    this.asyncSigning = false;
  }
  
  /**
   * Stores the mode. signMessage rejects 0, uses WS-Security for 1 and SOAP-SEC for any other
   * value.
   */
  public final void applySignatureType(int aSignatureType) {
    SoapSignatureSettings soapSettings = (SoapSignatureSettings)this.settings;
    soapSettings.setMode(aSignatureType);
  }
  
  @Override
  public final void reset5() throws ClassNotFoundException {
      // The base reset runs first, then this class's defaults are applied.
      super.reset5();
      this.initializeDefaults();
  }

  /**
   * Sets the certificate embedding method from its numeric value;
   * unknown values select wecInBinarySecurityToken.
   */
  public final void setEmbedCertificate(int value) {
      // The default branch matches case 1, so for example 7 behaves like 1.
      switch (value) {
          case 0
              : this.embedCertificate = TSBXMLWSSEmbedCertificate.wecInSignature;
              break;
          case 1
              : this.embedCertificate = TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken;
              break;
          case 2
              : this.embedCertificate = TSBXMLWSSEmbedCertificate.wecInSignedBinarySecurityToken;
              break;
          case 3
              : this.embedCertificate = TSBXMLWSSEmbedCertificate.wecInBinarySecurityTokenAndSignature;
              break;
          case 4
              : this.embedCertificate = TSBXMLWSSEmbedCertificate.wecNone;
              break;
          default
              : this.embedCertificate = TSBXMLWSSEmbedCertificate.wecInBinarySecurityToken;
              break;
      }
  }
  
  /**
   * Main signing path. prepareOnly sets asyncSigning. externalHash chooses initiateAsyncSign over
   * a direct sign and is the only path that can return a non-null state. Work is bracketed by
   * beginOperation/endOperation, and saveMessage runs in every case with ok telling whether the
   * whole sequence finished.
   */
  public final TElDCAsyncState signMessage(boolean prepareOnly, boolean externalHash) {
    boolean ok = false;
    // Output buffer, settings state, signature buffer and current handler from any earlier run are
    // cleared before validation.
    this.buffer = ValueUtils.resizeBytes(0, (byte[])null);
    SoapSignatureSettings soapSettings = (SoapSignatureSettings)this.settings;
    soapSettings.reset5();
    soapSettings.signatureBuffer = ValueUtils.resizeBytes(0, (byte[])null);
    this.currentHandler = null;
    this.asyncSigning = prepareOnly;
    // Mode 0 means no signature type; it is rejected before any handler is created.
    if (soapSettings.mode == 0) {
      ValueUtils.throwHexError(1048578, "No signature type is specified");
    }
    // Certificate checks apply only to a direct, non-HMAC signature; prepareOnly, externalHash or
    // HMAC each skip them. The certificate spec must exist, hold a certificate, and that
    // certificate must have a private key.
    if (!prepareOnly && (!externalHash && !soapSettings.useHmacSigning)) {
      if (this.signingCertSpec == null) {
        ValueUtils.throwHexError(1048578, "No signing certificate is provided");
      }
      if (this.signingCertSpec.certificate == null) {
        ValueUtils.throwHexError(1048578, "No signing certificate is provided");
      }
      if (!this.signingCertSpec.certificate.getPrivateKeyExists()) {
        ValueUtils.throwHexError(1048581, "The certificate does not have an associated private key");
      }
    }
    this.beginOperation();
    TElDCAsyncState tempAsyncState = null;
    try {
      SoapSignatureSettings currentSettings = (SoapSignatureSettings)this.settings;
      TElXMLSOAPBaseSignatureHandler signatureHandler;
      // Mode 1 gives WS-Security; every other mode, including 2, gives SOAP-SEC.
      if (currentSettings.mode == 1) {
        signatureHandler = new TElXMLWSSSignatureHandler(null);
      }
      else {
        signatureHandler = new TElXMLSOAPSignatureHandler(null);
      }
      signatureHandler.setKeyName(currentSettings.keyName);
      // The before-sign callback reads currentHandler to find where formatted output goes.
      this.currentHandler = signatureHandler;
      try {
        this.soapMessage.addSignature(signatureHandler, true);
        // This object receives the handler's three callbacks, and the prepare callback then hooks
        // the signer's format and resolve events.
        signatureHandler.setOnPrepareSignature(new TSBXMLSOAPPrepareSignatureEvent(this));
        signatureHandler.setOnBeforeSign(new TSBXMLSOAPBeforeSignEvent(this));
        signatureHandler.setOnAfterSign(new TSBXMLSOAPAfterSignEvent(this));
        if (signatureHandler instanceof TElXMLWSSSignatureHandler) {
          // An in-range index reuses that header; otherwise, or when the chosen header is null, a
          // new header is added below.
          if ((this.securityHeaderIndex >= 0) && (this.securityHeaderIndex < this.soapMessage.getSecurityHeaderCount())) {
            (signatureHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)signatureHandler : null).setSecurityHeader(this.soapMessage.getSecurityHeader(this.securityHeaderIndex));
          }
          if ((signatureHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)signatureHandler : null).getSecurityHeader() == null) {
            int headerIndex = this.soapMessage.addSecurityHeader();
            (signatureHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)signatureHandler : null).setSecurityHeader(this.soapMessage.getSecurityHeader(headerIndex));
            // A non-default prefix is swapped in only on a header created here.
            if (!SBStrUtils.stringEquals(this.wssePrefix, "wsse")) {
              (signatureHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)signatureHandler : null).getSecurityHeader().getXMLElement().removeAttributeNS("", "xmlns:wsse");
              SBXMLUtils.addPrefixes((signatureHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)signatureHandler : null).getSecurityHeader().getXMLElement(), XmlSignatureUtils.normalizeSpecifier(this.wssePrefix), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd");
            }
          }
          if (!ValueUtils.isNullOrEmpty(this.mustUnderstand)) {
            (signatureHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)signatureHandler : null).getSecurityHeader().getHeaderBlock().setMustUnderstand(this.mustUnderstand);
          }
        }
        // A timestamp is added only for WS-Security and only when created or expires is set;
        // timestampId alone adds nothing.
        if ((signatureHandler instanceof TElXMLWSSSignatureHandler) && ((!ValueUtils.isNullOrEmpty(this.timestampCreated)) || (!ValueUtils.isNullOrEmpty(this.timestampExpires)))) {
          TElXMLWSUTimestamp ts = new TElXMLWSUTimestamp();
          (signatureHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)signatureHandler : null).getSecurityHeader().addToken(ts);
          SBXMLUtils.addPrefixes(ts.getXMLElement(), XmlSignatureUtils.normalizeSpecifier(this.wsuPrefix), "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd");
          ts.setID(this.timestampId);
          if (!ValueUtils.isNullOrEmpty(this.timestampCreated)) {
            ts.createCreated();
            try {
              // Parsing and formatting both sit inside the try, so a failure in either keeps the
              // raw text.
              ts.getCreated().setValue(SBXMLUtils.dateTimeToXMLString(ValueUtils.parseDateTime(this.timestampCreated), this.createdFormat, this.createdTimeZoneOffset));
            }
            catch (Throwable e) {
              // not a parsable date: use the value as given
              ts.getCreated().setValue(this.timestampCreated);
            }
          }
          if (!ValueUtils.isNullOrEmpty(this.timestampExpires)) {
            ts.createExpires();
            try {
              ts.getExpires().setValue(SBXMLUtils.dateTimeToXMLString(ValueUtils.parseDateTime(this.timestampExpires), this.expiresFormat, this.expiresTimeZoneOffset));
            }
            catch (Throwable e) {
              // not a parsable date: use the value as given
              ts.getExpires().setValue(this.timestampExpires);
            }
          }
        }
        // References collected through sendSignRequest are processed against the document when
        // present; otherwise only the SOAP Body is referenced, with the digest method from the
        // settings' hash.
        if (this.references.items.size() > 0) {
          String soapNS = "http://schemas.xmlsoap.org/soap/security/2000-12";
          // References use the SOAP-SEC namespace by default and the WS-Security utility namespace
          // in mode 1.
          if (soapSettings.mode == 1) {
            soapNS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";
          }
          // A temporary "soap_cur_ver" entry maps to the envelope's namespace during processing;
          // the finally removes the last entry, restoring the list even when processing throws.
          this.namespaces.appendItem(new StringPair("soap_cur_ver", this.soapMessage.getEnvelope().getNamespaceURI()));
          try {
            XmlSignatureUtils.processReferences(this.references, signatureHandler.getReferences(), this.xmlDocument, ValueUtils.resizeBytes(0, (byte[])null), this.namespaces, "", soapNS, "");
          }
          finally {
            this.namespaces.deleteAt(this.namespaces.items.size() - 1);
          }
        }
        else {
          // addReference returns the new reference's index, which is used to set its digest
          // method.
          int dgType = signatureHandler.addReference(this.soapMessage.getEnvelope().getBody(), true);
          signatureHandler.getReferences().getReference(dgType).setDigestMethod((short)SBXMLSec.hashAlgorithmToDigestMethod(CryptoMappings.hashIdFromName(soapSettings.hashAlgorithm)));
        }
        // The handler is prepared and given its own XAdES processor before the BeforeSign event,
        // so listeners see it fully configured.
        this.prepareHandler(true);
        signatureHandler.setOwnXAdESProcessor(true);
        signatureHandler.setXAdESProcessor(this.createXAdESProcessor());
        final String eventName = this.componentTag;
        this.raiseEvent(0, (eventName != null ? eventName.concat(".BeforeSign.SignatureHandler") : ".BeforeSign.SignatureHandler"), signatureHandler);
        // Direct signing: WS-Security signs with HMAC key data when HMAC is on and with
        // certificates otherwise; SOAP-SEC signs with the storage, signature namespace, algorithm
        // and flags.
        if (!externalHash) {
          if (soapSettings.mode == 1) {
            if (soapSettings.useHmacSigning) {
              TElXMLKeyInfoHMACData hmacData = new TElXMLKeyInfoHMACData(true);
              hmacData.getKey().setKey(SBBufferUtils.cloneArray(this.hmacKey));
              (signatureHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)signatureHandler : null).sign(hmacData, (short)3, false);
            }
            else if (this.binaryTokenType == TSBXMLWSSETokenType.wttUnknown) {
              // With wttUnknown, exactly one stored certificate gives an X509v3 token from that
              // certificate, and any other count gives PKCS7 over the whole storage; for example,
              // a chain of three certificates gives PKCS7.
              if (this.certStorage.getCount() == 1) {
                (signatureHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)signatureHandler : null).sign(this.certStorage.getCertificate(0), this.embedCertificate, TSBXMLWSSETokenType.wttX509v3, soapSettings.binarySecurityToken);
              }
              else {
                (signatureHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)signatureHandler : null).sign(this.certStorage, this.embedCertificate, TSBXMLWSSETokenType.wttPKCS7, soapSettings.binarySecurityToken);
              }
            }
            else {
              (signatureHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)signatureHandler : null).sign(this.certStorage, this.embedCertificate, this.binaryTokenType, soapSettings.binarySecurityToken);
            }
          }
          else {
            (signatureHandler instanceof TElXMLSOAPSignatureHandler ? (TElXMLSOAPSignatureHandler)signatureHandler : null).sign(this.certStorage, this.signatureNamespace, this.signatureAlgorithm, (short)this.signatureFlags);
          }
        }
        else {
          // External hash starts an asynchronous sign through a PSK-authenticated request handler,
          // requesting PKCS#1 and the full certificate chain. Only protocol mode 0 is handled;
          // other modes report an error.
          TSBDCAsyncSignMethod tempMethod = TSBDCAsyncSignMethod.asmPKCS1;
          if (this.protocolSettings.mode == 0) {
            TElDCClientPSKRequestSignatureHandler handler = new TElDCClientPSKRequestSignatureHandler();
            TElDCParameters dcParams = new TElDCParameters();
            // The alias parameter is added only when the alias is non-empty.
            if ((this.protocolSettings.alias != null) && (this.protocolSettings.alias.length() > 0)) {
              dcParams.getParameters().add(SBStrUtils.strToUTF8("neocps"), SBStrUtils.strToUTF8(this.protocolSettings.alias), (byte)0);
            }
            // Key ID and secret come from protocolSettings.title and subject.
            handler.setKeyID(this.protocolSettings.title);
            handler.setKeySecret(this.protocolSettings.subject);
            dcParams.setAsyncSignMethod(tempMethod);
            dcParams.setRequestedCertificates(TSBDCRequestedCertificatesOption.rcoChain);
            dcParams.getSecurityParameters().setSignatureHandler(handler);
            dcParams.getSecurityParameters().setUseAuthenticatedRequests(true);
            dcParams.getSecurityParameters().setHashAlgorithm(this.protocolSettings.code);
            dcParams.setPublicKeyAlgorithm(this.protocolSettings.limit);
            dcParams.setDocumentID(this.protocolSettings.tag);
            // Token choice mirrors the direct path, and the label is passed as UTF-8 bytes into
            // the async state.
            if (soapSettings.mode == 1) {
              if (this.binaryTokenType == TSBXMLWSSETokenType.wttUnknown) {
                if (this.certStorage.getCount() == 1) {
                  tempAsyncState = (signatureHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)signatureHandler : null).initiateAsyncSign(dcParams, this.certStorage.getCertificate(0), this.embedCertificate, TSBXMLWSSETokenType.wttX509v3, soapSettings.binarySecurityToken, SBStrUtils.strToUTF8(this.protocolSettings.label));
                }
                else {
                  tempAsyncState = (signatureHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)signatureHandler : null).initiateAsyncSign(dcParams, this.certStorage, this.embedCertificate, TSBXMLWSSETokenType.wttPKCS7, soapSettings.binarySecurityToken, SBStrUtils.strToUTF8(this.protocolSettings.label));
                }
              }
              else {
                tempAsyncState = (signatureHandler instanceof TElXMLWSSSignatureHandler ? (TElXMLWSSSignatureHandler)signatureHandler : null).initiateAsyncSign(dcParams, this.certStorage, this.embedCertificate, this.binaryTokenType, soapSettings.binarySecurityToken, SBStrUtils.strToUTF8(this.protocolSettings.label));
              }
            }
            else {
              tempAsyncState = (signatureHandler instanceof TElXMLSOAPSignatureHandler ? (TElXMLSOAPSignatureHandler)signatureHandler : null).initiateAsyncSign(dcParams, this.certStorage, this.signatureNamespace, this.signatureAlgorithm, (short)this.signatureFlags, SBStrUtils.strToUTF8(this.protocolSettings.label));
            }
          }
          else {
            ValueUtils.throwHexError(1048578, "Unsupported async sign method");
          }
        }
      }
      catch (Exception e) {
        ExceptionUtils.throwWithMessage(e, "Failed to sign the message");
      }
      finally {
        this.endOperation();
      }
      // When pendingCount exceeds 1, the signature of the last handler, the one just added, is
      // loaded back.
      if (this.pendingCount > 1) {
        this.loadSignature(this.soapMessage.getSignatureHandlerCount() - 1);
      }
      ok = true;
    }
    finally {
      this.saveMessage(ok);
    }
    // Null unless the external-hash path started an asynchronous sign.
    return tempAsyncState;
  }
  
  /**
   * Only a SOAPQuickSignerEvents is stored. Any other object leaves the listener unchanged.
   */
  public void setEventListener(final Object el) {
    if (el instanceof SOAPQuickSignerEvents) {
      listener = (SOAPQuickSignerEvents)el;
    }
  }
  
  @Override
  public final void notifyError(int aErrorCode, final String explanation) {
    SignatureEventSink sink = this.eventListener;
    if (sink != null) {
      sink.fireError(aErrorCode, explanation);
    }
    else {
      SOAPQuickSignerEvents pdfListener = listener;
      if (pdfListener != null) {
        pdfListener.fireError(aErrorCode, explanation);
      }
    }
  }
  
  @Override
  public final void tsbxmlsoapAfterSignEventCallback(EventSender Sender, TElXMLSigner signer) {
    
  }
  
  /**
   * Extension point called at the end of the before-sign callback, after the formatter's current
   * node has been set; empty here.
   */
  public void onBeforeSign(TElXMLSigner signer) {
    
  }
  
  @Override
  public final void setProperty(final String propName, final String propValue) {
    if (ValueUtils.equalsIgnoreCaseNullable(propName, "PrependCustomXML")) {
      this.prependCustomXml = propValue;
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SecurityHeaderMustUnderstand")) {
      this.mustUnderstand = propValue;
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSSEPrefix")) {
      this.wssePrefix = propValue;
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUPrefix")) {
      this.wsuPrefix = propValue;
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUTimestampID")) {
      this.timestampId = propValue;
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUTimestampCreated")) {
      this.timestampCreated = propValue;
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUTimestampExpires")) {
      this.timestampExpires = propValue;
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUTimestampCreatedFormat")) {
      this.createdFormat = SoapSigner.parseDateFormat(propValue);
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUTimestampExpiresFormat")) {
      this.expiresFormat = SoapSigner.parseDateFormat(propValue);
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUTimestampCreatedTimeZoneOffset")) {
      long llv;
      try {
        llv = ValueUtils.parseLongValue(propValue);
      }
      catch (Throwable e) {
        ValueUtils.throwFormatted("Invalid Int32 value (%s)",
            new Object[]{propValue});
        // If throwFormatted returns, this return leaves the offset unchanged.
        return;
      }
      this.createdTimeZoneOffset = (int)llv;
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUTimestampExpiresTimeZoneOffset")) {
      long llv;
      try {
        llv = ValueUtils.parseLongValue(propValue);
      }
      catch (Throwable e) {
        ValueUtils.throwFormatted("Invalid Int32 value (%s)",
            new Object[]{propValue});
        return;
      }
      this.expiresTimeZoneOffset = (int)(llv);
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SecurityTokenReferenceTokenType")) {
      // short token type names are stored as their URIs
      String tokenType;
      // For example, "x509v3" in any case becomes the X509v3 token URI; any other value, including
      // a full URI, is stored verbatim.
      if (ValueUtils.equalsIgnoreCaseNullable(propValue, "X509v3")) {
        tokenType = SBXMLWSSCore.wsseTokenTypeToURI(TSBXMLWSSETokenType.wttX509v3);
      }
      else if (ValueUtils.equalsIgnoreCaseNullable(propValue, "X509PKIPathv1")) {
        tokenType = SBXMLWSSCore.wsseTokenTypeToURI(TSBXMLWSSETokenType.wttX509PKIPathv1);
      }
      else if (ValueUtils.equalsIgnoreCaseNullable(propValue, "PKCS7")) {
        tokenType = SBXMLWSSCore.wsseTokenTypeToURI(TSBXMLWSSETokenType.wttPKCS7);
      }
      else {
        tokenType = propValue;
      }
      this.tokenReferenceType = tokenType;
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(propName, "BinarySecurityTokenType")) {
      TSBXMLWSSETokenType tokenType;
      // Accepts a short name in any case or the exact token URI. "Default", null or empty gives
      // wttUnknown, which lets signMessage choose by certificate count; anything else reports an
      // error.
      if (ValueUtils.equalsIgnoreCaseNullable(propValue, "X509v3") || ((propValue != null) && propValue.equals(SBXMLWSSCore.wsseTokenTypeToURI(TSBXMLWSSETokenType.wttX509v3)))) {
        tokenType = TSBXMLWSSETokenType.wttX509v3;
      }
      else if (ValueUtils.equalsIgnoreCaseNullable(propValue, "X509PKIPathv1") || ((propValue != null) && propValue.equals(SBXMLWSSCore.wsseTokenTypeToURI(TSBXMLWSSETokenType.wttX509PKIPathv1)))) {
        tokenType = TSBXMLWSSETokenType.wttX509PKIPathv1;
      }
      else if (ValueUtils.equalsIgnoreCaseNullable(propValue, "PKCS7") || ((propValue != null) && propValue.equals(SBXMLWSSCore.wsseTokenTypeToURI(TSBXMLWSSETokenType.wttPKCS7)))) {
        tokenType = TSBXMLWSSETokenType.wttPKCS7;
      }
      else if (ValueUtils.equalsIgnoreCaseNullable(propValue, "Default") || ValueUtils.isNullOrEmpty(propValue)) {
        tokenType = TSBXMLWSSETokenType.wttUnknown;
      }
      else {
        // Java's definite-assignment rule needs a value here, since the compiler treats
        // throwHexError as a call that may return.
        tokenType = TSBXMLWSSETokenType.wttX509v3;
        ValueUtils.throwHexError(1048580, "Invalid value");
      }
      this.binaryTokenType = tokenType;
    }
    else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SecurityHeaderIndex")) {
      long llv;
      try {
        llv = ValueUtils.parseLongValue(propValue);
      }
      catch (Throwable e) {
        ValueUtils.throwFormatted("Invalid Int32 value (%s)",
            new Object[]{propValue});
        return;
      }
      // Stored without range checks; signMessage ignores any value outside the existing headers
      // and adds a new one.
      this.securityHeaderIndex = (int)llv;
    }
    else {
      super.setProperty(propName, propValue);
    }
  }
  
  /**
   * Factory for the XAdES processor that signMessage and completeAsyncSign hand to the handler; it
   * returns null here and a subclass may override it.
   */
  public TElXAdESSigner createXAdESProcessor() {
    return null;
  }
  
  @Override
  public final void handleRemoteSignResult(final String id, final String hash, final String signature, final String[] Certificates) {
    SignatureEventSink sink = this.eventListener;
    if (sink != null) {
      DocumentEventListener documentListener;
      if (sink instanceof DocumentEventListener) {
        documentListener = (DocumentEventListener)sink;
      }
      else {
        documentListener = null;
      }
      documentListener.fireExternalSign("", id, hash, signature, Certificates);
    }
    else {
      SOAPQuickSignerEvents pdfListener = listener;
      if (pdfListener != null) {
        pdfListener.fireExternalSign("", id, hash, signature, Certificates);
      }
    }
  }
  
  @Override
  public final String getProperty(final String propName) {
      if (ValueUtils.equalsIgnoreCaseNullable(propName, "PrependCustomXML")) {
          return this.prependCustomXml;
      } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "SecurityHeaderMustUnderstand")) {
          return this.mustUnderstand;
      } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSSEPrefix")) {
          return this.wssePrefix;
      } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUPrefix")) {
          return this.wsuPrefix;
      } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUTimestampID")) {
          return this.timestampId;
      } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUTimestampCreated")) {
          return this.timestampCreated;
      } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUTimestampExpires")) {
          return this.timestampExpires;
      } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUTimestampCreatedFormat")) {
          return SBXMLUtils.dateTimeFormatToString(this.createdFormat);
      } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUTimestampExpiresFormat")) {
          return SBXMLUtils.dateTimeFormatToString(this.expiresFormat);
      } else {
          if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUTimestampCreatedTimeZoneOffset")) {
              return Long.toString(createdTimeZoneOffset);
          } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "WSUTimestampExpiresTimeZoneOffset")) {
              return Long.toString(expiresTimeZoneOffset);
          } else {
              if (ValueUtils.equalsIgnoreCaseNullable(propName, "SecurityTokenReferenceTokenType")) {
                  return this.tokenReferenceType;
              } else if (ValueUtils.equalsIgnoreCaseNullable(propName, "BinarySecurityTokenType")) {
                  String tokenTypeName;
                  if (this.binaryTokenType == TSBXMLWSSETokenType.wttX509v3) {
                      tokenTypeName = "X509v3";
                  } else if (this.binaryTokenType == TSBXMLWSSETokenType.wttX509PKIPathv1) {
                      tokenTypeName = "X509PKIPathv1";
                  } else if (this.binaryTokenType == TSBXMLWSSETokenType.wttPKCS7) {
                      tokenTypeName = "PKCS7";
                  } else {
                      tokenTypeName = "Default";
                  }
                  return tokenTypeName;
              } else {
                  if (ValueUtils.equalsIgnoreCaseNullable(propName, "SecurityHeaderIndex")) {
                      return Long.toString(securityHeaderIndex);
                  } else {
                      return super.getProperty(propName);
                  }
              }
          }
      }
  }
  
  /**
   * Makes manager the fallback listener when it is a SOAPQuickSignerEvents, names events with the
   * "SOAPSigner" prefix, and applies the signer defaults.
   */
  public SoapSigner(Object manager, Object envelope) {
    super(manager, envelope);
    setEventListener(manager);
    componentTag = "SOAPSigner";
    initializeDefaults();
  }
  
  /**
   * Maps one of seven exact pattern strings to a date-time format; for example, "YYYY-MM-DD" gives
   * xdfFullDate. Any other string reports an error after format is set, which keeps the variable
   * definitely assigned.
   */
  public static TSBXMLDateTimeFormat parseDateFormat(final String fmtStr) {
    TSBXMLDateTimeFormat format;
    if (SBStrUtils.stringEquals(fmtStr, "YYYY-MM-DDThh:mm:ss.sssTZD")) format = TSBXMLDateTimeFormat.xdfFullDateTime;
    else if (SBStrUtils.stringEquals(fmtStr, "YYYY-MM-DDThh:mm:ss.sTZD")) format = TSBXMLDateTimeFormat.xdfDateTimeWithSecondFraction;
    else if (SBStrUtils.stringEquals(fmtStr, "YYYY-MM-DD")) format = TSBXMLDateTimeFormat.xdfFullDate;
    else if (SBStrUtils.stringEquals(fmtStr, "YYYY")) format = TSBXMLDateTimeFormat.xdfYear;
    else if (SBStrUtils.stringEquals(fmtStr, "YYYY-MM")) format = TSBXMLDateTimeFormat.xdfYearMonth;
    else if (SBStrUtils.stringEquals(fmtStr, "YYYY-MM-DDThh:mmTZD")) format = TSBXMLDateTimeFormat.xdfDateHoursMinutes;
    else if (SBStrUtils.stringEquals(fmtStr, "YYYY-MM-DDThh:mm:ssTZD")) format = TSBXMLDateTimeFormat.xdfDateTimeWithSeconds;
    else {
      format = TSBXMLDateTimeFormat.xdfYear;
      ValueUtils.throwHexError(1048580, "Invalid value");
    }
    return format;
  }
  
  public final void setDigestSha256(String value) {
    this.settings.setHashAlgorithm("SHA256");
  }
  
  @Override
  public final void notify(final String eventType, final String eventDetails) {
    SignatureEventSink sink = this.eventListener;
    if (sink != null) {
      sink.fireNotification(eventType, eventDetails);
    }
    else {
      SOAPQuickSignerEvents pdfListener = listener;
      if (pdfListener != null) {
        pdfListener.fireNotification(eventType, eventDetails);
      }
    }
  }
  
  public final void resetSecurityHeaderIndex(int index) {
    this.securityHeaderIndex = -1;
  }
}
