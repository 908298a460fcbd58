/*
 * Base key-info item whose loadFromXML does nothing and whose saveToXML returns null; subclasses
 * override both to read and write their own XML.
 */
package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoItem extends DestructibleObject {
   public void loadFromXML(TElXMLDOMNode node) {
   }

   public TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
      return null;
   }

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }
}
