/*
 * Represents one Default entry of a package's content types, mapping a file extension to a content
 * type. loadFromXML checks the element and reads both values from its Extension and ContentType
 * attributes. saveToXML builds a new element that carries both values. The setters flag the entry
 * as modified, and clear resets both values and the flag.
 */
package obnorix.Office;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElOfficeOpenXMLDefault extends TElOfficeOpenXMLElement {
   String FExtension;
   String FContentType;

   public TElOfficeOpenXMLDefault() {
      this.FExtension = SBXMLDefs.EmptyXMLString;
      this.FContentType = SBXMLDefs.EmptyXMLString;
   }

   @Override
   public void Destroy() {
      // Each string is released through a one-element array, and the field takes back whatever the
      // helper left in the slot.
      String[] extension = new String[1];
      ArrayHelper.initStrings(extension, 0);
      extension[0] = this.FExtension;
      SBUtils.releaseString(extension);
      this.FExtension = extension[0];
      String[] contentType = new String[1];
      ArrayHelper.initStrings(contentType, 0);
      contentType[0] = this.FContentType;
      SBUtils.releaseString(contentType);
      this.FContentType = contentType[0];
      super.Destroy();
   }

   @Override
   public void clear() {
      super.clear();
      this.FExtension = SBXMLDefs.EmptyXMLString;
      this.FContentType = SBXMLDefs.EmptyXMLString;
   }

   public String getContentType() {
      return this.FContentType;
   }

   public String getExtension() {
      return this.FExtension;
   }

   @Override
   public void loadFromXML(TElXMLDOMElement element) {
      // Clearing before the checks means a failed load leaves an empty entry, not the previous
      // values.
      this.clear();
      if (element == null) {
         throw new EElOfficeXMLParseError(734211, "No XML element available");
      } else if (!(element instanceof TElXMLDOMElement) || !(0 == element.getLocalName().compareTo("Default")) || !(0 == element.getNamespaceURI().compareTo("http://schemas.openxmlformats.org/package/2006/content-types"))) {
         throw new EElOfficeXMLParseError(734210, "Invalid XML element");
      } else {
         this.FXMLElement = element;
         // Both values are taken straight from the attributes, with no check that the attributes
         // are present or non-empty.
         this.FExtension = element.getAttribStrings("Extension");
         this.FContentType = element.getAttribStrings("ContentType");
      }
   }

   public final void setContentType(String value) {
      this.FContentType = value;
      this.FModified = true;
   }

   public final void setExtension(String value) {
      this.FExtension = value;
      this.FModified = true;
   }

   @Override
   public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
      if (document == null) {
         throw new EElOfficeXMLError(734212, "No XML document available");
      } else {
         TElXMLDOMElement element = null;
         element = document.createElementNS("http://schemas.openxmlformats.org/package/2006/content-types", "Default");
         this.FXMLElement = element;
         // Both attributes are written even when empty, unlike the core properties, which skip
         // empty values. Saving leaves the modified flag untouched.
         element.setAttribStrings("Extension", this.FExtension);
         element.setAttribStrings("ContentType", this.FContentType);
         return element;
      }
   }

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }
}
