/*
 * Extends the XML signature job so that signing and verifying go through XAdES processors.
 * createSigner and attachResolver install a XAdES signer or verifier, configure it, and raise an
 * AfterPrepare event built from the XAdESSigner prefix. addTimestamp and verifySignature follow
 * one pattern: they resolve an entity label to an index and check that the verifier at that index
 * carries XAdES data. They do the work between beginOperation and endOperation, then point
 * currentEntity back at mainEntity. findElement sends counter signatures to a new container inside
 * an existing signature, and the listener callbacks forward only when setListener has stored a
 * listener.
 */
package app.signing;

import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.Security.TElXAdESSigner;
import obnorix.XML.Security.TElXAdESVerifier;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLSigner;
import obnorix.XML.Security.TElXMLVerifier;
import obnorix.XML.Security.TSBXMLResolveReferenceEvent;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNodeSet;

/**
 * Attaches XAdES processors to the XML signer and verifiers and routes their events to a
 * XAdESSignerEvents.
 */
public final class XAdESSignerPlugin extends XmlSignatureJob {
   /**
    * Ends the update that createSigner begins for XAdES forms, detaches the signer's XAdES
    * processor, then drops the signer; with no signer it only ends the update.
    */
   @Override
   public final void clearSigner() {
      this.endUpdate();
      if (this.xmlSigner != null && this.xmlSigner.getXAdESProcessor() != null) {
         this.xmlSigner.getXAdESProcessor();
         this.xmlSigner.setXAdESProcessor(null);
      }

      this.xmlSigner = null;
   }

   /**
    * Applies format 2 to the main entity; the constructor and reset5 both call this.
    */
   public final void initialize() {
      ((XmlSignatureConfig)this.mainEntity).setFormat(2);
   }

   /**
    * For the XAdES.CounterSignature type it returns a new counter-signature container inside the
    * first signature element found, or null. Every other type falls back to a plain element lookup
    * by name.
    */
   @Override
   public final TElXMLDOMElement findElement(TElXMLDOMDocument document, String name, V2Copy v2) {
      XAdESSignatureData properties = (XAdESSignatureData)this.mainEntity;
      if (SBStrUtils.stringEquals(this.signatureType, "XAdES.CounterSignature", true)) {
         TElXMLDOMElement container = null;
         TElXMLNodeSet nodes;
         // With no XPath configured, every signature node in the source document is a candidate;
         // otherwise the XPath is evaluated with the job's namespace map.
         if (ValueUtils.isNullOrEmpty(properties.signatureXPath)) {
            nodes = XmlSignatureUtils.selectSignatureNodes(this.sourceDocument);
         } else {
            nodes = XmlSignatureUtils.selectNodeSet(this.sourceDocument, properties.signatureXPath, this.namespaceMap);
         }

         if (nodes != null) {
            int count = nodes.getCount();
            // only the first signature element found receives the counter signature
            for(int i = 0; i < count; ++i) {
               TElXMLDOMNode node = nodes.getNode(i);
               if (node instanceof TElXMLDOMElement) {
                  // A separate verifier parses the existing signature so that its XAdES part can
                  // host the new container.
                  TElXMLVerifier verifier = new TElXMLVerifier(null);
                  TElXAdESVerifier xadesVerifier = new TElXAdESVerifier(null);
                  verifier.setXAdESProcessor(xadesVerifier);

                  try {
                     verifier.load(node instanceof TElXMLDOMElement ? (TElXMLDOMElement)node : null);
                     // A signature without XAdES properties can't take a counter signature, so
                     // this fails before any container or reference is added.
                     if (!xadesVerifier.getIsEnabled()) {
                        throw new EElXMLAdESError("Signature doesn't contain XAdES info");
                     }

                     container = xadesVerifier.addCounterSignatureContainer(null);

                     // without other references, the counter signature signs the SignatureValue element
                     if (this.pendingReferences.items.size() == 0 && this.xmlSigner.getReferences().getCount() == 0) {
                        // An existing Id on SignatureValue is reused; only when there is none is
                        // one assigned, preferring the configured signatureValueId, which is
                        // cleared after this single use.
                        String id = XmlSignatureUtils.findIdValue(verifier.getSignature().getSignatureValue().getXMLElement(), this.idAttributeName, this.idAttributeNamespace);
                        if (id == null || id.length() <= 0) {
                           if (!ValueUtils.isNullOrEmpty(properties.signatureValueId)) {
                              id = properties.signatureValueId;
                              properties.signatureValueId = "";
                           } else {
                              // Fallback Id: a random suffix appended to the prefix, e.g. 12345
                              // gives SignatureValue-12345.
                              String suffix = Integer.toString(SBRandom.sbRndGenerate(Integer.MAX_VALUE));
                              id = "SignatureValue-";
                              if (suffix != null) {
                                 id = "SignatureValue-".concat(suffix);
                              }
                           }

                           XmlSignatureUtils.setElementId(verifier.getSignature().getSignatureValue().getXMLElement(), id, this.idAttributeName, this.idAttributeNamespace);
                        }

                        // The reference names the element both by URI fragment and directly by
                        // node, e.g. Id abc gives the URI #abc.
                        TElXMLReference reference = new TElXMLReference();
                        this.xmlSigner.getReferences().add(reference);
                        reference.setURI(id != null && !id.equals((Object)null) ? "#".concat(id) : "#");
                        reference.setURINode(verifier.getSignature().getSignatureValue().getXMLElement());
                     }
                  } catch (Exception e) {
                     // Any failure while loading the signature or adding the reference is rethrown
                     // with a generic load-failure message.
                     CodeUtils.throwWithMessage(e, "Failed to load signature data");
                     throw null;
                  }
                  break;
               }
            }
         }

         // Stays null when no node matched or when none of the matches was an element.
         return container;
      } else {
         return XmlSignatureUtils.selectElement(document, name, v2);
      }
   }

   /**
    * Timestamps the signature with the given entity label; a timestamp server is required.
    * outputData is emptied and changed is reset before the work, so endOperation receives only
    * what this call set.
    */
   public final void addTimestamp(String label, int mode) {
      if (ValueUtils.isNullOrEmpty(this.timestampServer)) {
         ValueUtils.throwHexError(1048578, "No timestamp server specified");
         throw null;
      } else {
         this.outputData = ValueUtils.resizeBytes(0, (byte[])null);

         try {
            this.changed = false;
            this.beginOperation();

            try {
               // The label goes through toSequenceName before lookup; an unknown label fails with
               // code 1048577.
               int index = this.entities.indexOf(CodecUtils.toSequenceName(label));
               if (index < 0) {
                  ValueUtils.throwHexError(1048577, "Invalid entity label");
                  throw null;
               }

               // The index must also fall within verifiers, which is indexed in step with
               // entities; an entity without a verifier is reported as a load failure.
               if (index >= 0 && index < this.verifiers.getCount()) {
                  this.currentEntity = this.entities.entityAt(index);
                  // The signature properties come from the session's entries at the same index;
                  // the cast requires entities to be a ProxySession.
                  XadesSignatureProperties signatureProperties = (XAdESSignatureData)((ProxySession)this.entities).entries.get(index);
                  Object item = this.verifiers.get(index);
                  TElXMLVerifier verifier = item instanceof TElXMLVerifier ? (TElXMLVerifier)item : null;
                  TElXAdESVerifier xadesVerifier = verifier.getXAdESProcessor();
                  if (xadesVerifier == null) {
                     ValueUtils.throwError("Unsupported signature type");
                     throw null;
                  }

                  // Even when a XAdES verifier is attached, the stored form must still be a
                  // supported code.
                  if (!CodecUtils.isSupportedCode(signatureProperties.xadesForm)) {
                     ValueUtils.throwHexError(1048579, "The signature is not a XAdES signature");
                     throw null;
                  }

                  this.configureVerifier(xadesVerifier);
                  this.applyTimestamp(xadesVerifier, signatureProperties, mode);
                  // Only with processMode above 1 is the entity at this index refreshed after the
                  // timestamp is applied.
                  if (this.processMode > 1) {
                     this.refreshEntity(index);
                  }
               } else {
                  ValueUtils.throwError("Failed to load signature data");
                  throw null;
               }
            } finally {
               // Runs on failure too, closing the operation and restoring mainEntity as the
               // current entity for later calls.
               this.endOperation(this.changed);
               this.currentEntity = this.mainEntity;
            }
         } catch (OperationException e) {
            throw e;
         } catch (Exception e) {
            CodeUtils.throwWithMessage(e, "Operation failed");
            throw null;
         }
      }
   }

   /**
    * Uses the same lookup and checks as addTimestamp but needs no timestamp server.
    * processSignature runs between beginUpdate and endUpdate, so the update is closed even when it
    * throws.
    */
   public final void verifySignature(String label, int mode) {
      this.outputData = ValueUtils.resizeBytes(0, (byte[])null);

      try {
         this.changed = false;
         this.beginOperation();

         try {
            int index = this.entities.indexOf(CodecUtils.toSequenceName(label));
            if (index < 0) {
               ValueUtils.throwHexError(1048577, "Invalid entity label");
               throw null;
            }

            if (index >= 0 && index < this.verifiers.getCount()) {
               this.currentEntity = this.entities.entityAt(index);
               XadesSignatureProperties signatureProperties = (XAdESSignatureData)((ProxySession)this.entities).entries.get(index);
               Object item = this.verifiers.get(index);
               TElXMLVerifier verifier = item instanceof TElXMLVerifier ? (TElXMLVerifier)item : null;
               TElXAdESVerifier xadesVerifier = verifier.getXAdESProcessor();
               if (xadesVerifier == null) {
                  ValueUtils.throwError("Unsupported signature type");
                  throw null;
               }

               if (!CodecUtils.isSupportedCode(signatureProperties.xadesForm)) {
                  ValueUtils.throwHexError(1048579, "The signature is not a XAdES signature");
                  throw null;
               }

               this.configureVerifier(xadesVerifier);
               this.beginUpdate();

               try {
                  this.processSignature(xadesVerifier, signatureProperties, mode);
               } finally {
                  this.endUpdate();
               }

               if (this.processMode > 1) {
                  this.refreshEntity(index);
               }
            } else {
               ValueUtils.throwError("Failed to load signature data");
               throw null;
            }
         } finally {
            this.endOperation(this.changed);
            this.currentEntity = this.mainEntity;
         }
      } catch (OperationException e) {
         throw e;
      } catch (Exception e) {
         CodeUtils.throwWithMessage(e, "Operation failed");
         throw null;
      }
   }

   /**
    * Only supported XAdES forms give the base signer a XAdES processor. The job is then marked
    * active and an update begun, which clearSigner's endUpdate closes. Listeners can adjust the
    * processor through the raised event, e.g. XAdESSigner.AfterPrepareSigner.XAdESSigner with the
    * default prefix.
    */
   @Override
   public final TElXMLSigner createSigner() {
      TElXMLSigner signer = super.createSigner();
      XAdESSignatureData properties = (XAdESSignatureData)this.mainEntity;
      if (CodecUtils.isSupportedCode(properties.xadesForm)) {
         this.setActive(true);
         this.beginUpdate();
         signer.setXAdESProcessor(new TElXAdESSigner(null));
         this.configureSigner(signer.getXAdESProcessor(), properties.signerOptions);
         // A null prefix leaves just the suffix, which starts with a dot.
         String eventName = this.eventPrefix != null ? this.eventPrefix.concat(".AfterPrepareSigner.XAdESSigner") : ".AfterPrepareSigner.XAdESSigner";
         this.raiseEvent(0, eventName, signer.getXAdESProcessor());
      }

      return signer;
   }

   /**
    * Reapplies format 2 after the base reset, matching what the constructor does.
    */
   @Override
   public final void reset5() throws ClassNotFoundException {
      super.reset5();
      ((XmlSignatureConfig)this.mainEntity).setFormat(2);
   }

   /**
    * Clears eventTarget, then stores the listener only if it implements XAdESSignerEvents; any
    * other object leaves the earlier listener in place.
    */
   @Override
   public final void setListener(Object listener) {
      this.eventTarget = null;
      if (listener instanceof XAdESSignerEvents) {
         this.listener = (XAdESSignerEvents)listener;
      }

   }

   /**
    * Forwards to the listener with an empty string placed ahead of the three given strings.
    */
   @Override
   public final void onExternalSign(String first, String second, String third, String[] values) {
      if (this.listener != null) {
         (this.listener instanceof XAdESSignerEvents ? (XAdESSignerEvents)this.listener : null).fireExternalSign("", first, second, third, values);
      }

   }

   /**
    * Relays the request with the values and flags arrays passed through as they are.
    */
   @Override
   public final void fireTimestampRequest5(String first, String second, String[] values, boolean[] flags) {
      if (this.listener != null) {
         (this.listener instanceof XAdESSignerEvents ? (XAdESSignerEvents)this.listener : null).fireTimestampRequest(first, second, values, flags);
      }

   }

   /**
    * Each verifier prepared here gets this job as its reference resolver and a newly configured
    * XAdES verifier, which listeners can adjust through the AfterPrepareVerifier event.
    */
   @Override
   public final void attachResolver(TElXMLVerifier verifier) {
      verifier.setOnResolveReference(new TSBXMLResolveReferenceEvent(this));
      verifier.setXAdESProcessor(new TElXAdESVerifier(null));
      this.configureVerifier(verifier.getXAdESProcessor());
      String eventName = this.eventPrefix != null ? this.eventPrefix.concat(".AfterPrepareVerifier.XAdESVerifier") : ".AfterPrepareVerifier.XAdESVerifier";
      this.raiseEvent(0, eventName, verifier.getXAdESProcessor());
   }

   /**
    * Like the other forwarders, this does nothing when no listener is stored.
    */
   @Override
   public final void fireFormatText2(String[] text, int first, int second, String value) {
      if (this.listener != null) {
         (this.listener instanceof XAdESSignerEvents ? (XAdESSignerEvents)this.listener : null).fireFormatText(text, first, second, value);
      }

   }

   @Override
   public final void fireFormatElement2(String[] first, String[] second, int level, String value, boolean flag) {
      if (this.listener != null) {
         (this.listener instanceof XAdESSignerEvents ? (XAdESSignerEvents)this.listener : null).fireFormatElement(first, second, level, value, flag);
      }

   }

   /**
    * Sets the XAdESSigner prefix that createSigner and attachResolver use for event names, then
    * applies the default format.
    */
   public XAdESSignerPlugin(Object owner, Object entity) {
      super(owner, entity);
      this.eventPrefix = "XAdESSigner";
      this.initialize();
   }

   @Override
   public final void onPrepareSignature() {
      this.prepareSignature(this.xmlSigner);
   }

   /**
    * Prepares the signer, then applies XAdES settings to the processor that createSigner attached.
    */
   @Override
   public final void onBeforeSign() {
      this.prepareSigning(this.xmlSigner);
      this.applyXAdESSettings(this.xmlSigner, this.xmlSigner.getXAdESProcessor());
   }
}
