/*
 * Wraps SAML XML in SOAP envelopes, unwraps it again, and guesses from a SOAP text whether it
 * carries a SAML request or a response. Loading parses the text into a temporary DOM document,
 * reads it as a SOAP message and hands the body's inner XML to doXMLReceived before returning it.
 * Saving canonicalizes the given document and lets doXMLPrepared rewrite it, then copies its root
 * into a new envelope built for the configured version and returns that envelope as canonical
 * text. The before-envelope event and the version are the state kept between calls, and each
 * temporary document, stream and message is freed in a finally block.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBString;
import obnorix.SOAP.TElXMLSOAPMessage;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLSOAPBinding extends TElSAMLBinding {
   /**
    * Event fired by save once the payload is in the envelope body; the binding creates it in the
    * constructor, and the getter and setter copy into or out of it rather than replacing it.
    */
   TSBSAMLBeforeSOAPEnvelope FOnBeforeEnvelope;
   /**
    * SOAP version handed to createEnvelope in save; the constructor sets it to 1.
    */
   short FVersion;
   /**
    * Returns sdtNone unless the text parses as a SOAP message whose body holds exactly one entry;
    * any exception, including a parse failure, is logged at debug level and also gives sdtNone.
    * The string argument is reset first and then receives the entry's node name as a side output.
    */
   public static TSBSAMLDataType detect(String xml, TSBString string) {
      TSBSAMLDataType sdtNone;
      TElXMLDOMDocument document;
      TElXMLDOMElement element;
      TElXMLSOAPMessage message;
      Object[] objects;
      string.fpcInitializeRec();
      sdtNone = TSBSAMLDataType.sdtNone;

      try {
         document = new TElXMLDOMDocument();

         try {
            element = SBXMLUtils.parseElementFromXMLString(xml, document);
            message = new TElXMLSOAPMessage(null);

            try {
               message.loadFromXML(element);
               // The kind of message is taken from the name of the single body entry
               if (message.getEnvelope().getBody().getEntryCount() == 1) {
                  TSBString.assign(message.getEnvelope().getBody().getEntry(0).getXMLElement().getNodeName())
                     .fpcDeepCopy(string);
                  // stringIndexOf results below 1 count as not found, and Response is checked
                  // first, so a name containing both Response and Request gives sdtResponse.
                  if (SBStrUtils.stringIndexOf(TSBString.assign(string), "Response") < 1) {
                     if (SBStrUtils.stringIndexOf(TSBString.assign(string), "Request") >= 1
                        || SBStrUtils.stringIndexOf(TSBString.assign(string), "Resolve") >= 1) {
                        sdtNone = TSBSAMLDataType.sdtRequest;
                     }
                  } else {
                     sdtNone = TSBSAMLDataType.sdtResponse;
                  }
               }
            } finally {
               // Runs even when loading the message fails, so the message is freed before the
               // outer finally frees the document.
               objects = new Object[]{message};
               SBUtils.freeAndNil(objects);
               message = (TElXMLSOAPMessage)objects[0];
            }
         } finally {
            objects = new Object[]{document};
            SBUtils.freeAndNil(objects);
            document = (TElXMLDOMDocument)objects[0];
         }
      } catch (Exception e) {
         if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SAMLCommon", "SBXMLSAMLBind", "TElSAMLSOAPBinding", "Detect", e);
         }
      }

      return sdtNone;
   }

   public static void fpc_init_typed_consts_helper() {
   }

   @Override
   public void Destroy() {
      super.Destroy();
   }

   @Override
   public String getName() {
      return "SOAP";
   }

   public TSBSAMLBeforeSOAPEnvelope getOnBeforeEnvelope() {
      TSBSAMLBeforeSOAPEnvelope envelope = new TSBSAMLBeforeSOAPEnvelope();
      this.FOnBeforeEnvelope.fpcDeepCopy(envelope);
      return envelope;
   }

   public short getVersion() {
      return this.FVersion;
   }

   /**
    * Shared by loadRequest and loadResponse, where request only tells doXMLReceived the direction.
    * Unlike detect, a failure in the fallback parse or in loading the SOAP message is not caught
    * here; it reaches the caller once the finally blocks have freed what was allocated.
    */
   public final String load(String xml, boolean request) {
      TElXMLSOAPMessage message;
      TSBString src;
      TElXMLDOMElement element;
      Object[] objects;
      src = new TSBString();
      TElXMLDOMDocument document = new TElXMLDOMDocument();

      String result;
      try {
         try {
            element = SBXMLUtils.parseElementFromXMLString(xml, document);
         } catch (Exception e) {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
               SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLCommon", "SBXMLSAMLBind", "TElSAMLSOAPBinding", "LoadRequest", e);
            }

            // Fall back to loading the raw bytes through a stream
            TElMemoryStream stream = new TElMemoryStream();

            try {
               byte[] array;
               byte[][] arrays;
               // The stream is rewound to 0 so loadFromStream reads from the first byte, and the
               // local byte array is released once it has been written.
               array = SBUtils.bytesOfString(xml);
               stream.write(array, 0, array != null ? array.length : 0);
               stream.setPosition(0L);
               arrays = new byte[1][];
               ArrayHelper.resetByteArrays(arrays, 0);
               arrays[0] = array;
               SBUtils.releaseArray(arrays);
               document.loadFromStream(stream);
               element = document.getDocumentElement();
            } finally {
               objects = new Object[]{stream};
               SBUtils.freeAndNil(objects);
               stream = (TElMemoryStream)objects[0];
            }
         }

         message = new TElXMLSOAPMessage(null);

         try {
            message.loadFromXML(element);
            TSBString.assign(message.getEnvelope().getBody().getXMLElement().getInnerXML()).fpcDeepCopy(src);
         } finally {
            objects = new Object[]{message};
            SBUtils.freeAndNil(objects);
            message = (TElXMLSOAPMessage)objects[0];
         }

         // Called after the message is freed; the returned string is whatever src holds once
         // doXMLReceived returns.
         this.doXMLReceived(request, src);
         result = TSBString.assign(src);
      } finally {
         objects = new Object[]{document};
         SBUtils.freeAndNil(objects);
         document = (TElXMLDOMDocument)objects[0];
      }

      return result;
   }

   @Override
   public String loadRequest(String xml) {
      return this.load(xml, true);
   }

   @Override
   public String loadResponse(String xml) {
      return this.load(xml, false);
   }

   /**
    * When doXMLPrepared changes the text, the caller's document is reloaded from that text in
    * place before its root is copied into the envelope. Canonical form 0 gives the text to
    * compare, and form 1 gives the returned envelope.
    */
   public final String save(TElXMLDOMDocument document, boolean request) {
      Object[] objects;
      TElMemoryStream stream;
      TSBString xmlText;
      xmlText = new TSBString();
      TElXMLSOAPMessage message = new TElXMLSOAPMessage(null);

      try {
         String canonicalXml = document.getDocumentElement().getOuterXMLCanonical((short)0);
         TSBString.assign(canonicalXml).fpcDeepCopy(xmlText);
         this.doXMLPrepared(request, document.getDocumentElement().getLocalName(), xmlText);
         // Comparing against the untouched canonical string means unchanged text skips the reload.
         if (!SBStrUtils.stringEquals(TSBString.assign(xmlText), canonicalXml)) {
            // The prepared XML was changed, so the document is reloaded from it
            stream = new TElMemoryStream();

            try {
               SBStreams.streamWrite(stream, SBUtils.bytesOfString(TSBString.assign(xmlText)));
               SBStreams.streamSetPosition(stream, 0L);
               document.loadFromStream(stream);
            } finally {
               objects = new Object[]{stream};
               SBUtils.freeAndNil(objects);
               stream = (TElMemoryStream)objects[0];
            }
         }

         SBUtils.releaseString(xmlText);
         String[] strings = new String[1];
         ArrayHelper.resetStrings(strings, 0);
         strings[0] = canonicalXml;
         SBUtils.releaseString(strings);

         TElXMLDOMDocument envelopeDocument = new TElXMLDOMDocument();

         try {
            message.createEnvelope(envelopeDocument, this.FVersion);
            message.getEnvelope().createHeader();
            message.getEnvelope().createBody();
            // The root is cloned into the envelope's owner document so that it can be appended
            // there.
            TElXMLDOMElement element = (TElXMLDOMElement)document.getDocumentElement().cloneNode(true, message.getEnvelope().getBody().getXMLElement().getOwnerDocument());
            message.getEnvelope().getBody().getXMLElement().appendChild(element);
            // Skipped when no method is assigned; when one is set, it receives the finished
            // envelope before serialization.
            if (this.FOnBeforeEnvelope.method.method != null) {
               this.FOnBeforeEnvelope.invoke(this, message);
            }

            // The string is built before the finally blocks free the envelope document and the
            // message.
            return message.getEnvelope().getXMLElement().getOuterXMLCanonical((short)1);
         } finally {
            objects = new Object[]{envelopeDocument};
            SBUtils.freeAndNil(objects);
            envelopeDocument = (TElXMLDOMDocument)objects[0];
         }
      } finally {
         objects = new Object[]{message};
         SBUtils.freeAndNil(objects);
         message = (TElXMLSOAPMessage)objects[0];
      }
   }

   @Override
   public String saveRequest(TElXMLDOMDocument doc) {
      return this.save(doc, true);
   }

   @Override
   public String saveResponse(TElXMLDOMDocument doc) {
      return this.save(doc, false);
   }

   public void setOnBeforeEnvelope(TSBSAMLBeforeSOAPEnvelope event) {
      event.fpcDeepCopy(this.FOnBeforeEnvelope);
   }

   public void setVersion(short value) {
      this.FVersion = value;
   }

   public TElSAMLSOAPBinding() {
      this.FOnBeforeEnvelope = new TSBSAMLBeforeSOAPEnvelope();
      this.FVersion = 1;
   }

   static {
      fpc_init_typed_consts_helper();
   }
}
