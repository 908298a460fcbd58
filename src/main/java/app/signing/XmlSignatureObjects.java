/*
 * Holds four indexed lists describing XML signature Object elements, their SignatureProperties
 * groups, single SignatureProperty items and Manifests; it reads them back by property name and
 * turns them into library objects. The ensure methods grow a list one entry at a time and create
 * object 0 first when a dependent entry needs it. Groups and manifests are stamped with numbers
 * from the shared nextIndex counter. getConfigProperty maps names such as ObjectID or
 * ManifestCount onto entry fields. buildXmlObjects walks every object and emits its matching
 * groups and manifests in stamped creation order.
 */
package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.TElXMLManifest;
import obnorix.XML.Security.TElXMLObject;
import obnorix.XML.Security.TElXMLObjectList;
import obnorix.XML.Security.TElXMLProperties;
import obnorix.XML.Security.TElXMLProperty;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLSignatureProperties;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;

public final class XmlSignatureObjects extends MessageBase {
   /**
    * Object entries as EntryInfo: label is the Id, hash the MimeType, uri the Encoding and comment
    * the XML content.
    */
   public final ArrayList objectEntries = new ArrayList();
   /**
    * Properties groups as Credentials: userLabel is the Id, userHash the XML content,
    * firstPropertyIndex the owning object's position and fileName the creation number.
    */
   public final ArrayList signaturePropertiesEntries = new ArrayList();
   /**
    * Single property records as TslRecord: name is the Id, value the Target, description the inner
    * XML and index the position of the owning group in signaturePropertiesEntries.
    */
   public final ArrayList signaturePropertyEntries = new ArrayList();
   /**
    * Manifests as ParseInfo: name is the Id, value the XML holding Reference elements, start the
    * owning object's position and offset the creation number.
    */
   public final ArrayList manifestEntries = new ArrayList();
   /**
    * Groups and manifests share this counter, so their creation numbers never collide. No method
    * here lowers it, and buildXmlObjects scans numbers 0 to nextIndex - 1.
    */
   public int nextIndex = 0;

   /**
    * Text settings return the stored string, while index and count settings return a decimal
    * number. Every list reports a bad index through Utils.throwHexError with the same out-of-bound
    * message.
    */
   public final String getConfigProperty(String name) {
      try {
         String propertyName;
         int index;
         // A bracketed name is split by the Utils helpers into a property name and an entry index;
         // a plain name uses index 0, so ObjectID means the first object.
         if(Utils.hasBrackets(name)) {
            propertyName = Utils.stripBrackets(name);
            index = Utils.parseBracketValue(name);
         } else {
            propertyName = name;
            index = 0;
         }

         // The four object names read EntryInfo fields: ObjectXML from comment, ObjectID from
         // label, ObjectEncoding from uri and ObjectMimeType from hash.
         if(SBStrUtils.stringEquals(propertyName, "ObjectXML", true)) {
            // Valid indexes run from 0 to count - 1, so with two object entries index 2 is
            // rejected.
            if(index >= 0 && index < this.objectEntries.getCount()) {
               Object entry = this.objectEntries.get(index);
               return (entry instanceof EntryInfo?(EntryInfo)entry:null).comment;
            } else {
               Utils.throwHexError(1048580, "Property index out of bound");
               return null;
            }
         } else if(SBStrUtils.stringEquals(propertyName, "ObjectID", true)) {
            if(index >= 0 && index < this.objectEntries.getCount()) {
               Object entry = this.objectEntries.get(index);
               return (entry instanceof EntryInfo?(EntryInfo)entry:null).label;
            } else {
               Utils.throwHexError(1048580, "Property index out of bound");
               return null;
            }
         } else if(SBStrUtils.stringEquals(propertyName, "ObjectEncoding", true)) {
            if(index >= 0 && index < this.objectEntries.getCount()) {
               Object entry = this.objectEntries.get(index);
               return (entry instanceof EntryInfo?(EntryInfo)entry:null).uri;
            } else {
               Utils.throwHexError(1048580, "Property index out of bound");
               return null;
            }
         } else if(SBStrUtils.stringEquals(propertyName, "ObjectMimeType", true)) {
            if(index >= 0 && index < this.objectEntries.getCount()) {
               Object entry = this.objectEntries.get(index);
               return (entry instanceof EntryInfo?(EntryInfo)entry:null).hash;
            } else {
               Utils.throwHexError(1048580, "Property index out of bound");
               return null;
            }
         } else {
            // From here on, numeric answers are left in index and turned into text at the end of
            // the block, so count names ignore any bracketed index.
            if(SBStrUtils.stringEquals(propertyName, "ObjectCount", true)) {
               // With three object entries ObjectCount yields 3, whatever index was given.
               index = this.objectEntries.getCount();
            } else if(SBStrUtils.stringEquals(propertyName, "ObjectSignaturePropertiesXML", true)) {
               if(index >= 0 && index < this.signaturePropertiesEntries.getCount()) {
                  Object entry = this.signaturePropertiesEntries.get(index);
                  return (entry instanceof Credentials?(Credentials)entry:null).userHash;
               }

               Utils.throwHexError(1048580, "Property index out of bound");
            } else if(SBStrUtils.stringEquals(propertyName, "ObjectSignaturePropertiesID", true)) {
               if(index >= 0 && index < this.signaturePropertiesEntries.getCount()) {
                  Object entry = this.signaturePropertiesEntries.get(index);
                  return (entry instanceof Credentials?(Credentials)entry:null).userLabel;
               }

               Utils.throwHexError(1048580, "Property index out of bound");
            } else if(SBStrUtils.stringEquals(propertyName, "ObjectSignaturePropertiesObjectIndex", true)) {
               if(index >= 0 && index < this.signaturePropertiesEntries.getCount()) {
                  Object entry = this.signaturePropertiesEntries.get(index);
                  index = (entry instanceof Credentials?(Credentials)entry:null).firstPropertyIndex;
               } else {
                  Utils.throwHexError(1048580, "Property index out of bound");
               }
            } else if(SBStrUtils.stringEquals(propertyName, "ObjectSignaturePropertiesCount", true)) {
               index = this.signaturePropertiesEntries.getCount();
            } else if(SBStrUtils.stringEquals(propertyName, "ObjectSignaturePropertyXML", true)) {
               if(index >= 0 && index < this.signaturePropertyEntries.getCount()) {
                  Object entry = this.signaturePropertyEntries.get(index);
                  return (entry instanceof TslRecord?(TslRecord)entry:null).description;
               }

               Utils.throwHexError(1048580, "Property index out of bound");
            } else if(SBStrUtils.stringEquals(propertyName, "ObjectSignaturePropertyID", true)) {
               if(index >= 0 && index < this.signaturePropertyEntries.getCount()) {
                  Object entry = this.signaturePropertyEntries.get(index);
                  return (entry instanceof TslRecord?(TslRecord)entry:null).name;
               }

               Utils.throwHexError(1048580, "Property index out of bound");
            } else if(SBStrUtils.stringEquals(propertyName, "ObjectSignaturePropertyTarget", true)) {
               if(index >= 0 && index < this.signaturePropertyEntries.getCount()) {
                  Object entry = this.signaturePropertyEntries.get(index);
                  return (entry instanceof TslRecord?(TslRecord)entry:null).value;
               }

               Utils.throwHexError(1048580, "Property index out of bound");
            } else {
               // Every name except ObjectSignaturePropertyPropertiesIndex is handled and returned
               // inside this block; that one name skips to the lookup after it.
               if(!SBStrUtils.stringEquals(propertyName, "ObjectSignaturePropertyPropertiesIndex", true)) {
                  if(SBStrUtils.stringEquals(propertyName, "ObjectSignaturePropertyCount", true)) {
                     index = this.signaturePropertyEntries.getCount();
                     return Integer.toString(index);
                  }

                  // Manifest names read ParseInfo fields: ManifestXML from value, ManifestID from
                  // name and ManifestObjectIndex from start.
                  if(SBStrUtils.stringEquals(propertyName, "ManifestXML", true)) {
                     if(index >= 0 && index < this.manifestEntries.getCount()) {
                        Object entry = this.manifestEntries.get(index);
                        return (entry instanceof ParseInfo?(ParseInfo)entry:null).value;
                     }

                     Utils.throwHexError(1048580, "Property index out of bound");
                     return null;
                  }

                  if(SBStrUtils.stringEquals(propertyName, "ManifestID", true)) {
                     if(index >= 0 && index < this.manifestEntries.getCount()) {
                        Object entry = this.manifestEntries.get(index);
                        return (entry instanceof ParseInfo?(ParseInfo)entry:null).name;
                     }

                     Utils.throwHexError(1048580, "Property index out of bound");
                     return null;
                  }

                  if(!SBStrUtils.stringEquals(propertyName, "ManifestObjectIndex", true)) {
                     if(SBStrUtils.stringEquals(propertyName, "ManifestCount", true)) {
                        index = this.manifestEntries.getCount();
                        return Integer.toString(index);
                     }

                     // Unknown names end here, and when name is not null the message quotes it as
                     // requested, bracketed index included.
                     String message;
                     if(name != null) {
                        message = "Unknown config property name: " + name;
                     } else {
                        message = "Unknown config property name: ";
                     }

                     Utils.throwError(message);
                     return null;
                  }

                  // ManifestObjectIndex returns the owning object's position stored in start.
                  if(index >= 0 && index < this.manifestEntries.getCount()) {
                     Object entry = this.manifestEntries.get(index);
                     index = (entry instanceof ParseInfo?(ParseInfo)entry:null).start;
                  } else {
                     Utils.throwHexError(1048580, "Property index out of bound");
                  }

                  return Integer.toString(index);
               }

               // ObjectSignaturePropertyPropertiesIndex returns the group position stored in the
               // record's index field.
               if(index >= 0 && index < this.signaturePropertyEntries.getCount()) {
                  Object entry = this.signaturePropertyEntries.get(index);
                  index = (entry instanceof TslRecord?(TslRecord)entry:null).index;
               } else {
                  Utils.throwHexError(1048580, "Property index out of bound");
               }
            }

            return Integer.toString(index);
         }
      } catch (OperationException ex) {
         throw ex;
      } catch (Exception ex) {
         CodeUtils.throwError(1048580, "Invalid value", ex);
         return null;
      }
   }

   /**
    * Drops the newest group, or calls Utils.throwHexError on an empty list. Property records
    * pointing at the removed position are left as they are, and so is nextIndex.
    */
   public final void removeLastSignaturePropertiesEntry() {
      if(this.signaturePropertiesEntries.getCount() != 0) {
         int lastIndex = this.signaturePropertiesEntries.getCount() - 1;
         Object item = this.signaturePropertiesEntries.get(lastIndex);
         Credentials entry = null;
         if(item instanceof Credentials) {
            entry = (Credentials)item;
         }

         this.signaturePropertiesEntries.removeAt(lastIndex);
      } else {
         Utils.throwHexError(1048580, "Property index out of bound");
      }
   }

   /**
    * Drops the newest single property record, or calls Utils.throwHexError when the list is empty.
    */
   public final void removeLastSignaturePropertyEntry() {
      if(this.signaturePropertyEntries.getCount() != 0) {
         int lastIndex = this.signaturePropertyEntries.getCount() - 1;
         Object item = this.signaturePropertyEntries.get(lastIndex);
         TslRecord entry = null;
         if(item instanceof TslRecord) {
            entry = (TslRecord)item;
         }

         this.signaturePropertyEntries.removeAt(lastIndex);
      } else {
         Utils.throwHexError(1048580, "Property index out of bound");
      }
   }

   /**
    * Drops the newest manifest; nextIndex is not lowered, so the next group or manifest still gets
    * a fresh creation number.
    */
   public final void removeLastManifestEntry() {
      if(this.manifestEntries.getCount() != 0) {
         int lastIndex = this.manifestEntries.getCount() - 1;
         Object item = this.manifestEntries.get(lastIndex);
         ParseInfo entry = null;
         if(item instanceof ParseInfo) {
            entry = (ParseInfo)item;
         }

         this.manifestEntries.removeAt(lastIndex);
      } else {
         Utils.throwHexError(1048580, "Property index out of bound");
      }
   }

   /**
    * Nulls every slot and then empties the list; groups and manifests keep their stored object
    * positions.
    */
   public final void clearObjectEntries() {
      int count = this.objectEntries.getCount();
      int lastIndex = count - 1;
      if(lastIndex >= 0) {
         int i = 0;

         EntryInfo entry;
         // The post-increment test runs the body for i = 0 through lastIndex, so three entries
         // give i = 0, 1, 2, and an empty list never enters the loop because lastIndex is -1.
         do {
            Object item = this.objectEntries.get(i);
            entry = null;
            if(item instanceof EntryInfo) {
               entry = (EntryInfo)item;
            }

            this.objectEntries.set(i, (Object)null);
         } while(i++ != lastIndex);
      }

      this.objectEntries.clear();
   }

   /**
    * Same pattern for groups; property records that point at group positions are not changed.
    */
   public final void clearSignaturePropertiesEntries() {
      int count = this.signaturePropertiesEntries.getCount();
      int lastIndex = count - 1;
      if(lastIndex >= 0) {
         int i = 0;

         Credentials entry;
         do {
            Object item = this.signaturePropertiesEntries.get(i);
            entry = null;
            if(item instanceof Credentials) {
               entry = (Credentials)item;
            }

            this.signaturePropertiesEntries.set(i, (Object)null);
         } while(i++ != lastIndex);
      }

      this.signaturePropertiesEntries.clear();
   }

   /**
    * Same pattern for single property records.
    */
   public final void clearSignaturePropertyEntries() {
      int count = this.signaturePropertyEntries.getCount();
      int lastIndex = count - 1;
      if(lastIndex >= 0) {
         int i = 0;

         TslRecord entry;
         do {
            Object item = this.signaturePropertyEntries.get(i);
            entry = null;
            if(item instanceof TslRecord) {
               entry = (TslRecord)item;
            }

            this.signaturePropertyEntries.set(i, (Object)null);
         } while(i++ != lastIndex);
      }

      this.signaturePropertyEntries.clear();
   }

   /**
    * Same pattern for manifests; nextIndex is not reset by any clear method.
    */
   public final void clearManifestEntries() {
      int count = this.manifestEntries.getCount();
      int lastIndex = count - 1;
      if(lastIndex >= 0) {
         int i = 0;

         ParseInfo entry;
         do {
            Object item = this.manifestEntries.get(i);
            entry = null;
            if(item instanceof ParseInfo) {
               entry = (ParseInfo)item;
            }

            this.manifestEntries.set(i, (Object)null);
         } while(i++ != lastIndex);
      }

      this.manifestEntries.clear();
   }

   /**
    * An index below the count does nothing, an index equal to the count appends one new group, and
    * any other index goes to Utils.throwHexError. Entries must therefore be created as 0, 1, 2
    * without gaps.
    */
   public final void ensureSignaturePropertiesEntry(int index) {
      if(index >= 0 && index <= this.signaturePropertiesEntries.getCount()) {
         if(index >= this.signaturePropertiesEntries.getCount()) {
            // A group needs an object to belong to, so object 0 is created first when the object
            // list is empty.
            this.ensureObjectEntry(0);
            this.signaturePropertiesEntries.add_2(new Credentials());
            // The assignment below stores the current counter in the new group's fileName and then
            // advances it: with nextIndex at 2, the group gets 2 and nextIndex becomes 3.
            Object last = this.signaturePropertiesEntries.get(this.signaturePropertiesEntries.getCount() - 1);
            // Record the creation order, used when building the XML objects
            this.nextIndex = ((last instanceof Credentials?(Credentials)last:null).fileName = this.nextIndex) + 1;
         }

      } else {
         Utils.throwHexError(1048580, "Property index out of bound");
      }
   }

   /**
    * Same growth rule as the other ensure methods. A new record takes no creation number, and
    * object 0 and group 0 are created first so the record has a group to link to.
    */
   public final void ensureSignaturePropertyEntry(int index) {
      if(index >= 0 && index <= this.signaturePropertyEntries.getCount()) {
         if(index >= this.signaturePropertyEntries.getCount()) {
            this.ensureObjectEntry(0);
            this.ensureSignaturePropertiesEntry(0);
            this.signaturePropertyEntries.add_2(new TslRecord());
         }

      } else {
         Utils.throwHexError(1048580, "Property index out of bound");
      }
   }

   /**
    * Same growth rule. The new manifest's offset comes from the counter shared with groups, so a
    * group created after it gets a higher number.
    */
   public final void ensureManifestEntry(int index) {
      if(index >= 0 && index <= this.manifestEntries.getCount()) {
         if(index >= this.manifestEntries.getCount()) {
            this.ensureObjectEntry(0);
            this.manifestEntries.add_2(new ParseInfo());
            Object last = this.manifestEntries.get(this.manifestEntries.getCount() - 1);
            // Record the creation order, used when building the XML objects
            this.nextIndex = ((last instanceof ParseInfo?(ParseInfo)last:null).offset = this.nextIndex) + 1;
         }

      } else {
         Utils.throwHexError(1048580, "Property index out of bound");
      }
   }

   /**
    * Drops the newest object. Groups and manifests that point at its position stay in their lists
    * and are not emitted unless a later object takes that position again.
    */
   public final void removeLastObjectEntry() {
      if(this.objectEntries.getCount() != 0) {
         int lastIndex = this.objectEntries.getCount() - 1;
         Object item = this.objectEntries.get(lastIndex);
         EntryInfo entry = null;
         if(item instanceof EntryInfo) {
            entry = (EntryInfo)item;
         }

         this.objectEntries.removeAt(lastIndex);
      } else {
         Utils.throwHexError(1048580, "Property index out of bound");
      }
   }

   /**
    * Appends one TElXMLObject to objects for each object entry, in list order. Stored XML is
    * parsed against document so the new nodes belong to it. Each data list gets the content nodes
    * first, then the object's groups and manifests by creation number.
    */
   public final void buildXmlObjects(TElXMLObjectList objects, TElXMLDOMDocument document) {
      int objectCount = this.objectEntries.getCount();
      int lastObject = objectCount - 1;
      if(lastObject >= 0) {
         int objectIndex = 0;

         do {
            Object item = this.objectEntries.get(objectIndex);
            EntryInfo entry = null;
            if(item instanceof EntryInfo) {
               entry = (EntryInfo)item;
            }

            TElXMLObject xmlObject = new TElXMLObject();
            objects.add(xmlObject);
            xmlObject.setID(entry.label);
            xmlObject.setMimeType(entry.hash);
            xmlObject.setEncoding(entry.uri);
            // Empty content adds no nodes. Otherwise each parsed top-level node is deep-cloned
            // into the data list, and a null node list is skipped.
            if(!Utils.isNullOrEmpty(entry.comment)) {
               TElXMLDOMNodeList nodes = SBXMLUtils.parseNodeListFromXMLString(entry.comment, document);
               if(nodes != null) {
                  int nodeCount = nodes.getLength();
                  int lastNode = nodeCount - 1;
                  if(lastNode >= 0) {
                     int nodeIndex = 0;

                     do {
                        TElXMLDOMNode node = nodes.getItem(nodeIndex);
                        xmlObject.getDataList().add_2(node.cloneNode(true));
                     } while(nodeIndex++ != lastNode);
                  }
               }
            }

            // Signature properties and manifests are appended in the order they were created
            int lastCreated = this.nextIndex - 1;
            // Each creation number is tried against every group and manifest, so the work grows
            // with objects times creation numbers times entries. When nextIndex is 0, only content
            // nodes are added.
            if(lastCreated >= 0) {
               int creationIndex = 0;

               do {
                  int propertiesCount = this.signaturePropertiesEntries.getCount();
                  int lastProperties = propertiesCount - 1;
                  if(lastProperties >= 0) {
                     int propertiesIndex = 0;

                     do {
                        Object propertiesItem = this.signaturePropertiesEntries.get(propertiesIndex);
                        Credentials propertiesEntry = null;
                        if(propertiesItem instanceof Credentials) {
                           propertiesEntry = (Credentials)propertiesItem;
                        }

                        // A group is emitted only for its own object and at its own creation
                        // number. With groups stamped 0 and 2 and a manifest stamped 1, all on
                        // object 0, the data list gets group, manifest, group.
                        if(propertiesEntry.firstPropertyIndex == objectIndex && propertiesEntry.fileName == creationIndex) {
                           TElXMLProperties properties = new TElXMLSignatureProperties();
                           xmlObject.getDataList().add_2(properties);
                           properties.setID(propertiesEntry.userLabel);
                           // Only top-level SignatureProperty elements (DOM node type 1) in the
                           // XML-DSig namespace become properties; text nodes and elements with
                           // other names or namespaces are dropped.
                           if(!Utils.isNullOrEmpty(propertiesEntry.userHash)) {
                              TElXMLDOMNodeList nodes = SBXMLUtils.parseNodeListFromXMLString(propertiesEntry.userHash, document);
                              if(nodes != null) {
                                 int nodeCount = nodes.getLength();
                                 int lastNode = nodeCount - 1;
                                 if(lastNode >= 0) {
                                    int nodeIndex = 0;

                                    do {
                                       TElXMLDOMNode node = nodes.getItem(nodeIndex);
                                       if(node.getNodeType() == 1) {
                                          String localName = node.getLocalName();
                                          if(localName != null && localName.equals("SignatureProperty")) {
                                             String namespaceURI = node.getNamespaceURI();
                                             if(namespaceURI != null && namespaceURI.equals("http://www.w3.org/2000/09/xmldsig#")) {
                                                TElXMLDOMElement element = node instanceof TElXMLDOMElement?(TElXMLDOMElement)node:null;
                                                TElXMLProperty property = new TElXMLProperty();
                                                properties.add(property);
                                                // Id and Target come from the element's attributes,
                                                // and a deep clone of the element becomes the
                                                // property node, marked as owned by the property.
                                                property.setID(element.getAttribStrings("Id"));
                                                property.setTarget(element.getAttribStrings("Target"));
                                                TElXMLDOMNode copy = element.cloneNode(true);
                                                property.setPropertyNode(copy instanceof TElXMLDOMElement?(TElXMLDOMElement)copy:null);
                                                property.setOwnPropertyNode(true);
                                             }
                                          }
                                       }
                                    } while(nodeIndex++ != lastNode);
                                 }
                              }
                           }

                           // After the parsed properties come, in list order, the single records
                           // whose index equals this group's position.
                           int propertyCount = this.signaturePropertyEntries.getCount();
                           int lastProperty = propertyCount - 1;
                           if(lastProperty >= 0) {
                              int propertyIndex = 0;

                              do {
                                 Object propertyItem = this.signaturePropertyEntries.get(propertyIndex);
                                 TslRecord propertyEntry = null;
                                 if(propertyItem instanceof TslRecord) {
                                    propertyEntry = (TslRecord)propertyItem;
                                 }

                                 if(propertyEntry.index == propertiesIndex) {
                                    TElXMLProperty property = new TElXMLProperty();
                                    properties.add(property);
                                    property.setID(propertyEntry.name);
                                    property.setTarget(propertyEntry.value);
                                    // The description becomes the inner XML of a placeholder
                                    // element named temp created from document; a property without
                                    // a description is given no node here.
                                    if(!Utils.isNullOrEmpty(propertyEntry.description)) {
                                       property.setPropertyNode(document.createElement("temp"));
                                       property.setOwnPropertyNode(true);
                                       property.getPropertyNode().setInnerXML(propertyEntry.description);
                                    }
                                 }
                              } while(propertyIndex++ != lastProperty);
                           }
                        }
                     } while(propertiesIndex++ != lastProperties);
                  }

                  // Manifests for the same creation number come after the groups; a manifest
                  // matches when start equals the object position and offset equals the creation
                  // number.
                  int manifestCount = this.manifestEntries.getCount();
                  int lastManifest = manifestCount - 1;
                  if(lastManifest >= 0) {
                     int manifestIndex = 0;

                     do {
                        Object manifestItem = this.manifestEntries.get(manifestIndex);
                        ParseInfo manifestEntry = null;
                        if(manifestItem instanceof ParseInfo) {
                           manifestEntry = (ParseInfo)manifestItem;
                        }

                        if(manifestEntry.start == objectIndex && manifestEntry.offset == creationIndex) {
                           TElXMLManifest manifest = new TElXMLManifest();
                           xmlObject.getDataList().add_2(manifest);
                           manifest.setID(manifestEntry.name);
                           // Only top-level Reference elements in the XML-DSig namespace are
                           // loaded, each into its own TElXMLReference; other nodes in the
                           // manifest XML are ignored.
                           if(!Utils.isNullOrEmpty(manifestEntry.value)) {
                              TElXMLDOMNodeList nodes = SBXMLUtils.parseNodeListFromXMLString(manifestEntry.value, document);
                              if(nodes != null) {
                                 int nodeCount = nodes.getLength();
                                 int lastNode = nodeCount - 1;
                                 if(lastNode >= 0) {
                                    int nodeIndex = 0;

                                    do {
                                       TElXMLDOMNode node = nodes.getItem(nodeIndex);
                                       if(node.getNodeType() == 1) {
                                          String localName = node.getLocalName();
                                          if(localName != null && localName.equals("Reference")) {
                                             String namespaceURI = node.getNamespaceURI();
                                             if(namespaceURI != null && namespaceURI.equals("http://www.w3.org/2000/09/xmldsig#")) {
                                                TElXMLReference reference = new TElXMLReference();
                                                manifest.add(reference);
                                                reference.loadFromXML(node instanceof TElXMLDOMElement?(TElXMLDOMElement)node:null);
                                             }
                                          }
                                       }
                                    } while(nodeIndex++ != lastNode);
                                 }
                              }
                           }
                        }
                     } while(manifestIndex++ != lastManifest);
                  }
               } while(creationIndex++ != lastCreated);
            }
         } while(objectIndex++ != lastObject);
      }
   }

   /**
    * Appends a new EntryInfo when index equals the count, does nothing for an existing index, and
    * sends any other index to Utils.throwHexError. Unlike groups and manifests, objects take no
    * creation number.
    */
   public final void ensureObjectEntry(int index) {
      if(index >= 0 && index <= this.objectEntries.getCount()) {
         if(index >= this.objectEntries.getCount()) {
            this.objectEntries.add_2(new EntryInfo());
         }

      } else {
         Utils.throwHexError(1048580, "Property index out of bound");
      }
   }
}
