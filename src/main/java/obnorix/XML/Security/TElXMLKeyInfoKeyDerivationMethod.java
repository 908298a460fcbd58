/*
 * Reads and writes an xenc11 KeyDerivationMethod element, keeping only its Algorithm attribute in
 * FAlgorithm. loadFromXML accepts the element by namespace or by the "xenc11" prefix, while
 * saveToXML always writes it in the xenc11 namespace. derive in this class returns an empty array
 * for any data and size.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLKeyInfoKeyDerivationMethod extends TElXMLCustomElement {
   /**
    * Starts as SBStrUtils.EmptyString rather than null, so saveToXML and getAlgorithm have a
    * string value before any load.
    */
   protected String FAlgorithm = SBStrUtils.EmptyString;

   public byte[] derive(byte[] data, int size) {
      return new byte[0];
   }

   @Override
   public void loadFromXML(TElXMLDOMElement element) {
      if (element != null) {
         if (element.getLocalName().equals("KeyDerivationMethod") && (element.getNamespaceURI().equals("http://www.w3.org/2009/xmlenc11#") || element.getPrefix().equals("xenc11"))) {
            // Only the Algorithm attribute is kept; child elements of KeyDerivationMethod are not
            // read.
            this.FAlgorithm = element.getAttribStrings("Algorithm");
         } else {
            throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "xenc11", "KeyDerivationMethod");
         }
      } else {
         throw new EElXMLError(725003, "No XML element available.");
      }
   }

   @Override
   public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
      if (document != null) {
         TElXMLDOMElement element = document.createElementNS("http://www.w3.org/2009/xmlenc11#", "KeyDerivationMethod");
         // The element is written with only the stored Algorithm attribute and no children.
         element.setAttribute("Algorithm", this.FAlgorithm);
         return element;
      } else {
         throw new EElXMLError(725002, "No XML document available.");
      }
   }

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }

   @Override
   public void Destroy() {
      // Releases FAlgorithm through a one-element array and writes slot 0 back before the base
      // Destroy runs.
      String[] algorithm = new String[1];
      ArrayHelper.initStrings(algorithm, 0);
      algorithm[0] = this.FAlgorithm;
      SBUtils.releaseString(algorithm);
      this.FAlgorithm = algorithm[0];
      super.Destroy();
   }

   public String getAlgorithm() {
      return this.FAlgorithm;
   }
}
