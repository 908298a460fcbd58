/*
 * Models the service-provider SSO descriptor of SAML 2.0 metadata: two optional signing flags plus
 * lists of assertion consumer services and attribute consuming services. loadFromXML reads the
 * attributes and the md-namespaced child elements after the base class has read its part, and
 * saveToXML writes them after the base element is built. Each flag has a companion Use flag that
 * records whether the attribute is present, so false and absent stay distinct both ways. Loading
 * and saving both require at least one assertion consumer service and raise EElSAMLError 725009
 * otherwise.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElSAMLSPSSODescriptorElement extends TElSAMLSSODescriptorType {
   /**
    * Holds TElSAMLAssertionConsumerServiceElement items; it is created in the constructor and is
    * set to null only by Destroy.
    */
   protected ArrayList FAssertionConsumerServices;
   /**
    * Holds TElSAMLAttributeConsumingServiceElement items, written after the consumer services; it
    * may be empty.
    */
   protected ArrayList FAttributeConsumingServices;
   protected boolean FAuthnRequestsSigned;
   /**
    * When false, saveToXML omits AuthnRequestsSigned whatever FAuthnRequestsSigned holds.
    */
   protected boolean FUseAuthnRequestsSigned;
   protected boolean FWantAssertionsSigned;
   protected boolean FUseWantAssertionsSigned;
   /**
    * Shared by clear and Destroy: it resets all four flags and passes both lists to
    * SBXMLSAMLCore.freeList, but it leaves the list fields pointing at the same objects.
    */
   private void cleanup() {
      this.FAuthnRequestsSigned = false;
      this.FUseAuthnRequestsSigned = false;
      this.FWantAssertionsSigned = false;
      this.FUseWantAssertionsSigned = false;
      SBXMLSAMLCore.freeList(this.FAssertionConsumerServices);
      SBXMLSAMLCore.freeList(this.FAttributeConsumingServices);
   }

   public static void fpc_init_typed_consts_helper() {
   }

   @Override
   public void Destroy() {
      // cleanup runs first so that freeList handles the list contents before freeAndNil frees the
      // lists themselves; the base Destroy runs last.
      this.cleanup();
      Object[] consumerServices = new Object[]{this.FAssertionConsumerServices};
      SBUtils.freeAndNil(consumerServices);
      this.FAssertionConsumerServices = (ArrayList)consumerServices[0];
      Object[] consumingServices = new Object[]{this.FAttributeConsumingServices};
      SBUtils.freeAndNil(consumingServices);
      this.FAttributeConsumingServices = (ArrayList)consumingServices[0];
      String[] elementName = new String[1];
      ArrayHelper.resetStrings(elementName, 0);
      elementName[0] = this.FElementName;
      SBUtils.releaseString(elementName);
      this.FElementName = elementName[0];
      super.Destroy();
   }

   @Override
   public void clear() {
      this.cleanup();
      super.clear();
   }

   public ArrayList getAssertionConsumerServices() {
      return this.FAssertionConsumerServices;
   }

   public ArrayList getAttributeConsumingServices() {
      return this.FAttributeConsumingServices;
   }

   public boolean getAuthnRequestsSigned() {
      return this.FAuthnRequestsSigned;
   }

   public boolean getUseAuthnRequestsSigned() {
      return this.FUseAuthnRequestsSigned;
   }

   public boolean getUseWantAssertionsSigned() {
      return this.FUseWantAssertionsSigned;
   }

   public boolean getWantAssertionsSigned() {
      return this.FWantAssertionsSigned;
   }

   /**
    * The order is base class, then the optional attributes, then consumer services, then consuming
    * services. When no consumer service is found, the error is raised only after the attributes
    * and flags have been read, so the object is left partly filled.
    */
   @Override
   public void loadFromXML(TElXMLDOMElement element) {
      TElXMLNodeSet nodes;
      Object[] objects;
      super.loadFromXML(element);
      TElXMLDOMAttr attribute = (TElXMLDOMAttr)element.getAttributes().getNamedItem("AuthnRequestsSigned");
      if (attribute != null) {
         // The Use flag records presence, so an attribute whose value is false still sets
         // FUseAuthnRequestsSigned to true.
         this.FAuthnRequestsSigned = SBXMLSAMLCore.xmlStrToBool(attribute.getValue());
         this.FUseAuthnRequestsSigned = true;
      }

      attribute = (TElXMLDOMAttr)element.getAttributes().getNamedItem("WantAssertionsSigned");
      if (attribute != null) {
         this.FWantAssertionsSigned = SBXMLSAMLCore.xmlStrToBool(attribute.getValue());
         this.FUseWantAssertionsSigned = true;
      }

      TElXMLNamespaceMap namespaces = new TElXMLNamespaceMap();
      nodes = null;

      try {
         namespaces.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
         // The md prefix is mapped to the metadata namespace for selectNodes; a null result or a
         // count of zero skips the loop.
         nodes = element.selectNodes("md:AssertionConsumerService", namespaces);
         int lastIndex;
         // lastIndex is the count minus 1 and index starts at -1, so with 3 nodes the loop visits
         // 0, 1 and 2 and stops once index reaches lastIndex.
         if (nodes != null && (lastIndex = nodes.getCount() - 1) >= 0) {
            int index = -1;

            while (true) {
               ++index;
               TElSAMLIndexedEndpointType endpoint = new TElSAMLAssertionConsumerServiceElement();
               endpoint.loadFromXML((TElXMLDOMElement)nodes.getNode(index));
               this.FAssertionConsumerServices.add_2(endpoint);
               if (lastIndex <= index) {
                  break;
               }
            }
         }
      } finally {
         // The node set and the namespace map are both freed even if a child fails to load, and
         // then that failure propagates.
         objects = new Object[]{nodes};
         SBUtils.freeAndNil(objects);
         nodes = (TElXMLNodeSet)objects[0];
         objects = new Object[]{namespaces};
         SBUtils.freeAndNil(objects);
         namespaces = (TElXMLNamespaceMap)objects[0];
      }

      // At least one assertion consumer service is required
      if (this.FAssertionConsumerServices.getCount() < 1) {
         throw new EElSAMLError(725009, "Invalid XML element.");
      } else {
         TElXMLNamespaceMap consumingNamespaces = new TElXMLNamespaceMap();

         try {
            consumingNamespaces.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
            nodes = element.selectNodes("md:AttributeConsumingService", consumingNamespaces);
            int lastIndex;
            // Attribute consuming services are optional, and this do-while visits indexes 0 to
            // lastIndex in the same way as the loop above.
            if (nodes != null && (lastIndex = nodes.getCount() - 1) >= 0) {
               int index = -1;

               do {
                  ++index;
                  TElSAMLAttributeConsumingServiceElement service = new TElSAMLAttributeConsumingServiceElement();
                  service.loadFromXML((TElXMLDOMElement)nodes.getNode(index));
                  this.FAttributeConsumingServices.add_2(service);
               } while (lastIndex > index);
            }
         } finally {
            objects = new Object[]{nodes};
            SBUtils.freeAndNil(objects);
            nodes = (TElXMLNodeSet)objects[0];
            objects = new Object[]{consumingNamespaces};
            SBUtils.freeAndNil(objects);
            consumingNamespaces = (TElXMLNamespaceMap)objects[0];
         }
      }
   }

   /**
    * Writes each attribute whose Use flag is set, then every consumer service and then every
    * consuming service as children in list order. The error for an empty consumer list is raised
    * after the attributes are already on the element.
    */
   @Override
   public TElXMLDOMElement saveToXML(TElXMLDOMDocument owner, TElXMLCustomFormatter customFormatter) {
      TElXMLDOMElement element = super.saveToXML(owner, customFormatter);
      if (this.FUseAuthnRequestsSigned) {
         element.setAttribute("AuthnRequestsSigned", SBXMLSAMLCore.boolToXMLStr(this.FAuthnRequestsSigned));
      }

      if (this.FUseWantAssertionsSigned) {
         element.setAttribute("WantAssertionsSigned", SBXMLSAMLCore.boolToXMLStr(this.FWantAssertionsSigned));
      }

      if (this.FAssertionConsumerServices.getCount() < 1) {
         throw new EElSAMLError(725009, "Invalid XML element.");
      } else {
         int lastIndex = this.FAssertionConsumerServices.getCount() - 1;
         int index = -1;
         if (lastIndex >= 0) {
            while (true) {
               // index counts from 0, so with FAutoAssignIndexes on, the service at position 2
               // that has no explicit index is saved with index 3; explicit indexes are left as
               // they are.
               ++index;
               // Services without an explicit index get one-based indexes by position
               if (this.FAutoAssignIndexes && !((TElSAMLAssertionConsumerServiceElement)this.FAssertionConsumerServices.getItem(index)).getExplicitIndex()) {
                  ((TElSAMLAssertionConsumerServiceElement)this.FAssertionConsumerServices.getItem(index)).set_Index(index + 1);
               }

               element.appendChild(((TElSAMLElement)this.FAssertionConsumerServices.getItem(index)).saveToXML(owner));
               if (lastIndex <= index) {
                  break;
               }
            }
         }

         lastIndex = this.FAttributeConsumingServices.getCount() - 1;
         index = -1;
         if (lastIndex >= 0) {
            do {
               ++index;
               element.appendChild(((TElSAMLElement)this.FAttributeConsumingServices.getItem(index)).saveToXML(owner));
            } while (lastIndex > index);
         }

         // Logs the element's inner XML at trace level only when a dumper exists and its level is
         // non-zero; the element is returned in either case.
         if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && element != null) {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlTrace;
            String[] result = new String[1];
            ArrayHelper.resetStrings(result, 0);
            result[0] = "";
            ArrayHelper.concat("Result: ", element.getInnerXML(), result);
            dumper.writeString(level, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLSPSSODescriptorElement", "SaveToXML", result[0]);
         }

         return element;
      }
   }

   public void setAuthnRequestsSigned(boolean value) {
      this.FAuthnRequestsSigned = value;
   }

   public void setUseAuthnRequestsSigned(boolean value) {
      this.FUseAuthnRequestsSigned = value;
   }

   public void setUseWantAssertionsSigned(boolean value) {
      this.FUseWantAssertionsSigned = value;
   }

   public void setWantAssertionsSigned(boolean value) {
      this.FWantAssertionsSigned = value;
   }

   public TElSAMLSPSSODescriptorElement() {
      // All flags start false, so a new element writes neither attribute, and the lists start
      // empty, so saveToXML fails until a consumer service is added.
      this.FElementName = "SPSSODescriptor";
      this.FAuthnRequestsSigned = false;
      this.FUseAuthnRequestsSigned = false;
      this.FWantAssertionsSigned = false;
      this.FUseWantAssertionsSigned = false;
      this.FAssertionConsumerServices = new ArrayList();
      this.FAttributeConsumingServices = new ArrayList();
   }

   static {
      fpc_init_typed_consts_helper();
   }
}
