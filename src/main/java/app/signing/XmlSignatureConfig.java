/*
 * Exposes the object, manifest and signature-properties parts of an XML signature as named,
 * optionally indexed configuration strings, on top of the inherited properties. Names that
 * isManifestOrObjectRef accepts are handled here, and every other name goes to the superclass.
 * Reads come from the xmlObjects list when it is set and from store2 otherwise. Writes always land
 * in store2 entries, so a value just written is read back only while xmlObjects is null. Bad
 * indexes and unknown names raise an out-of-bound or unknown-property error, and other exceptions
 * are rewrapped as invalid values.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.XML.Security.TElXMLManifest;
import obnorix.XML.Security.TElXMLObject;
import obnorix.XML.Security.TElXMLObjectList;
import obnorix.XML.Security.TElXMLProperties;
import obnorix.XML.Security.TElXMLProperty;
import obnorix.XML.Security.TElXMLSignatureProperties;

public class XmlSignatureConfig extends XadesSignatureProperties {
   /**
    * Default 4; getMode and setMode keep 1 and 2 distinct and map every other value to 4.
    */
   public short mode = 4;
   public short flags = 0;
   public String text = "";
   /**
    * Holds four entry lists (objects, signature-properties, signature-property, manifests).
    * setConfig grows them through its ensure calls and shrinks them through the Count properties.
    */
   public final XmlSignatureObjects store2 = new XmlSignatureObjects();
   /**
    * When non-null, getConfig walks this list and each object's data list instead of consulting
    * store2.
    */
   public TElXMLObjectList xmlObjects = null;

   @Override
   public CloneableState newInstance() {
      return new XmlSignatureState();
   }

   /**
    * Splits a name carrying a bracketed index into a base name and an index. It then walks the
    * objects in list order, and each object's data list in order, to find the indexed element.
    * Indexes for manifests, signature-properties elements and signature properties run across all
    * objects, not per object.
    */
   @Override
   public final String getConfig(String propName) {
      String result;
      if (XmlSignatureUtils.isManifestOrObjectRef(propName)) {
         // With no objects loaded, the value comes straight from store2.getConfigProperty.
         if (this.xmlObjects == null) {
            result = this.store2.getConfigProperty(propName);
         } else {
            // Stays empty if the name starts with none of the prefixes tested below, i.e. neither
            // Object nor Manifest.
            result = "";

            try {
               int idx = 0;
               String name;
               // Without brackets the index stays 0, so a bare ObjectID reads the first object.
               if (ValueUtils.hasBrackets(propName)) {
                  name = ValueUtils.stripBrackets(propName);
                  idx = ValueUtils.parseBracketValue(propName);
               } else {
                  name = propName;
               }

               // Longer prefixes are tested first because ObjectSignatureProperty is itself a
               // prefix of ObjectSignatureProperties, and Object is a prefix of both. Reversing
               // the order would send every property name into the plain Object branch.
               if (!SBStrUtils.stringStartsWith(propName, "ObjectSignatureProperties", true)) {
                  if (!SBStrUtils.stringStartsWith(propName, "ObjectSignatureProperty", true)) {
                     if (SBStrUtils.stringStartsWith(propName, "Object", true)) {
                        if (SBStrUtils.stringEquals(name, "ObjectCount", true)) {
                           // The count ignores any index in the name.
                           result = Integer.toString(this.xmlObjects.getCount());
                        } else {
                           // Objects are indexed directly, so this check covers both ends. The
                           // manifest and property branches check only idx < 0 and report a
                           // too-large index when their search finds nothing.
                           if (idx < 0 || idx >= this.xmlObjects.getCount()) {
                              ValueUtils.throwHexError(1048580, "Property index out of bound");
                           }

                           TElXMLObject obj = this.xmlObjects.getObject(idx);
                           if (SBStrUtils.stringEquals(name, "ObjectXML", true)) {
                              result = obj.getXMLElement().getInnerXML();
                           } else if (SBStrUtils.stringEquals(name, "ObjectID", true)) {
                              result = obj.getID();
                           } else if (SBStrUtils.stringEquals(name, "ObjectEncoding", true)) {
                              result = obj.getEncoding();
                           } else if (SBStrUtils.stringEquals(name, "ObjectMimeType", true)) {
                              result = obj.getMimeType();
                           } else {
                              ValueUtils.throwError("Unknown config property name: " + (propName != null ? "" + propName : ""));
                           }
                        }
                     } else if (SBStrUtils.stringStartsWith(propName, "Manifest", true)) {
                        if (SBStrUtils.stringEquals(name, "ManifestCount", true)) {
                           // Counts only data-list items that are both a DataElement and a
                           // TElXMLManifest, summed over all objects; e.g. objects holding two and
                           // one manifests give 3.
                           int cnt = this.xmlObjects.getCount();
                           int total = 0;

                           for(int i = 0; i <= cnt - 1; ++i) {
                              TElXMLObject obj = this.xmlObjects.getObject(i);

                              for(int j = 0; j <= obj.getDataList().getCount() - 1; ++j) {
                                 Object item = obj.getDataList().get(j);
                                 if (item instanceof XmlElements.DataElement && item instanceof TElXMLManifest) {
                                    total++;
                                 }
                              }
                           }

                           result = Integer.toString(total);
                        } else {
                           if (idx < 0) {
                              ValueUtils.throwHexError(1048580, "Property index out of bound");
                           }

                           // found numbers manifests across objects in list order. With two
                           // manifests in object 0 and one in object 1, idx 2 skips both in object
                           // 0 (found becomes 2) and matches object 1's first, so
                           // ManifestObjectIndex returns 1.
                           int found = 0;
                           int objind = 0;
                           TElXMLObject obj = null;
                           TElXMLManifest manif = null;
                           int cnt = this.xmlObjects.getCount();

                           for(int i = 0; i <= cnt - 1; ++i) {
                              obj = this.xmlObjects.getObject(i);

                              for(int j = 0; j <= obj.getDataList().getCount() - 1; ++j) {
                                 Object item = obj.getDataList().get(j);
                                 if (item instanceof XmlElements.DataElement && item instanceof TElXMLManifest) {
                                    if (found == idx) {
                                       objind = i;
                                       manif = (TElXMLManifest)item;
                                       break;
                                    }

                                    found++;
                                 }
                              }

                              // The inner break leaves only the data-list loop, so this second
                              // check is what stops the object loop once a match is set.
                              if (manif != null) {
                                 break;
                              }
                           }

                           // A null manif here means idx was at or past the total manifest count.
                           if (manif != null) {
                              if (SBStrUtils.stringEquals(name, "ManifestXML", true)) {
                                 result = manif.getXMLElement().getInnerXML();
                              } else if (SBStrUtils.stringEquals(name, "ManifestID", true)) {
                                 result = manif.getID();
                              } else if (SBStrUtils.stringEquals(name, "ManifestObjectIndex", true)) {
                                 result = Integer.toString(objind);
                              } else {
                                 ValueUtils.throwError("Unknown config property name: " + (propName != null ? "" + propName : ""));
                              }
                           } else {
                              ValueUtils.throwHexError(1048580, "Property index out of bound");
                           }
                        }
                     }
                  } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertyCount", true)) {
                     // Sums the properties inside every signature-properties element rather than
                     // counting the elements; e.g. elements holding 3 and 2 properties give 5.
                     int cnt = this.xmlObjects.getCount();
                     int total = 0;

                     for(int i = 0; i <= cnt - 1; ++i) {
                        TElXMLObject obj = this.xmlObjects.getObject(i);

                        for(int j = 0; j <= obj.getDataList().getCount() - 1; ++j) {
                           Object item = obj.getDataList().get(j);
                           if (item instanceof XmlElements.DataElement && item instanceof TElXMLSignatureProperties) {
                              TElXMLSignatureProperties prop = (TElXMLSignatureProperties)obj.getDataList().get(j);
                              total += prop.getCount();
                           }
                        }
                     }

                     result = Integer.toString(total);
                  } else {
                     if (idx < 0) {
                        ValueUtils.throwHexError(1048580, "Property index out of bound");
                     }

                     // counts the signature-properties elements passed before the one holding the property
                     int propsind = 0;
                     // passed holds how many properties earlier elements contributed; propind is
                     // the position inside the element whose range contains idx.
                     int propind = 0;
                     int cnt = this.xmlObjects.getCount();
                     TElXMLProperty prop = null;
                     int passed = 0;

                     for(int i = 0; i <= cnt - 1; ++i) {
                        TElXMLObject obj = this.xmlObjects.getObject(i);

                        for(int j = 0; j <= obj.getDataList().getCount() - 1; ++j) {
                           Object item = obj.getDataList().get(j);
                           if (item instanceof XmlElements.DataElement && item instanceof TElXMLSignatureProperties) {
                              TElXMLProperties props = (TElXMLSignatureProperties)obj.getDataList().get(j);
                              // e.g. elements of sizes 3 and 2 with idx 4: the first fails 3 > 4,
                              // leaving passed 3 and propsind 1. The second passes 2 + 3 > 4,
                              // giving propind 1 (its second property) and a PropertiesIndex of 1.
                              if (props.getCount() + passed > idx) {
                                 propind = idx - passed;
                                 prop = props.getProperty(propind);
                                 break;
                              }

                              passed += props.getCount();
                              ++propsind;
                           }
                        }

                        if (prop != null) {
                           break;
                        }
                     }

                     if (prop != null) {
                        if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertyXML", true)) {
                           result = prop.getPropertyNode().getInnerXML();
                        } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertyID", true)) {
                           result = prop.getID();
                        } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertyTarget", true)) {
                           result = prop.getTarget();
                        } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertyPropertiesIndex", true)) {
                           // propsind is a position among all signature-properties elements, not
                           // the index of the containing object.
                           result = Integer.toString(propsind);
                        } else {
                           ValueUtils.throwError("Unknown config property name: " + (propName != null ? "" + propName : ""));
                        }
                     } else {
                        ValueUtils.throwHexError(1048580, "Property index out of bound");
                     }
                  }
               } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertiesCount", true)) {
                  // Counts signature-properties elements themselves, whereas
                  // ObjectSignaturePropertyCount counts the properties inside them.
                  int cnt = this.xmlObjects.getCount();
                  int total = 0;

                  for(int i = 0; i <= cnt - 1; ++i) {
                     TElXMLObject obj = this.xmlObjects.getObject(i);

                     for(int j = 0; j <= obj.getDataList().getCount() - 1; ++j) {
                        Object item = obj.getDataList().get(j);
                        if (item instanceof XmlElements.DataElement && item instanceof TElXMLSignatureProperties) {
                           total++;
                        }
                     }
                  }

                  result = Integer.toString(total);
               } else {
                  if (idx < 0) {
                     ValueUtils.throwHexError(1048580, "Property index out of bound");
                  }

                  int objind = 0;
                  int cnt = this.xmlObjects.getCount();
                  TElXMLSignatureProperties props = null;
                  int found = 0;

                  // Same cross-object search as for manifests, with objind recording which object
                  // holds the matched element.
                  for(int i = 0; i <= cnt - 1; ++i) {
                     TElXMLObject obj = this.xmlObjects.getObject(i);

                     for(int j = 0; j <= obj.getDataList().getCount() - 1; ++j) {
                        Object item = obj.getDataList().get(j);
                        if (item instanceof XmlElements.DataElement && item instanceof TElXMLSignatureProperties) {
                           if (found == idx) {
                              objind = i;
                              props = (TElXMLSignatureProperties)obj.getDataList().get(j);
                              break;
                           }

                           found++;
                        }
                     }

                     if (props != null) {
                        break;
                     }
                  }

                  if (props != null) {
                     if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertiesXML", true)) {
                        result = props.getXMLElement().getInnerXML();
                     } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertiesID", true)) {
                        result = props.getID();
                     } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertiesObjectIndex", true)) {
                        result = Integer.toString(objind);
                     } else {
                        ValueUtils.throwError("Unknown config property name: " + (propName != null ? "" + propName : ""));
                     }
                  } else {
                     ValueUtils.throwHexError(1048580, "Property index out of bound");
                  }
               }
            } catch (OperationException e) {
               // OperationException passes through unchanged; any other exception raised while
               // parsing or reading is rewrapped below with the invalid-value code.
               throw e;
            } catch (Exception e) {
               ErrorUtils.throwWrapped(1048580, "Invalid value", e);
            }
         }
      } else {
         // Names outside the object and manifest family are resolved by the inherited properties.
         result = super.getConfig(propName);
      }

      return result;
   }

   /**
    * Parses the base name and bracketed index the same way as getConfig but matches full names
    * only, with no prefix nesting. Each indexed name first calls the matching ensure method on
    * store2, then casts the entry at idx and sets one field.
    */
   @Override
   public final void setConfig(String propName, String szValue) {
      if (!XmlSignatureUtils.isManifestOrObjectRef(propName)) {
         super.setConfig(propName, szValue);
      } else {
         try {
            int idx = 0;
            String name;
            if (ValueUtils.hasBrackets(propName)) {
               name = ValueUtils.stripBrackets(propName);
               idx = ValueUtils.parseBracketValue(propName);
            } else {
               name = propName;
            }

            // Object entries keep ObjectXML in comment, ObjectID in label, ObjectEncoding in uri
            // and ObjectMimeType in hash.
            if (SBStrUtils.stringEquals(name, "ObjectXML", true)) {
               this.store2.ensureObjectEntry(idx);
               ((EntryInfo)this.store2.objectEntries.get(idx)).comment = szValue;
            } else if (SBStrUtils.stringEquals(name, "ObjectID", true)) {
               this.store2.ensureObjectEntry(idx);
               ((EntryInfo)this.store2.objectEntries.get(idx)).label = szValue;
            } else if (SBStrUtils.stringEquals(name, "ObjectEncoding", true)) {
               this.store2.ensureObjectEntry(idx);
               ((EntryInfo)this.store2.objectEntries.get(idx)).uri = szValue;
            } else if (SBStrUtils.stringEquals(name, "ObjectMimeType", true)) {
               this.store2.ensureObjectEntry(idx);
               ((EntryInfo)this.store2.objectEntries.get(idx)).hash = szValue;
            } else if (SBStrUtils.stringEquals(name, "ObjectCount", true)) {
               // The parsed long is narrowed to int, then must lie between 0 and one more than the
               // current count. With 3 entries, 5 is rejected, while 4 passes but adds nothing,
               // since only the loop below changes the size and it only removes.
               int cnt = (int)ValueUtils.parseLongValue(szValue);
               if (cnt < 0 || cnt > this.store2.objectEntries.getCount() + 1) {
                  ValueUtils.throwHexError(1048580, "Property index out of bound");
               }

               // Zero empties all four lists, not just the object list.
               if (cnt == 0) {
                  this.store2.clearObjectEntries();
                  this.store2.clearSignaturePropertiesEntries();
                  this.store2.clearSignaturePropertyEntries();
                  this.store2.clearManifestEntries();
               }

               // Drops entries from the end; e.g. 3 entries and a count of 1 removes two.
               while(cnt < this.store2.objectEntries.getCount()) {
                  this.store2.removeLastObjectEntry();
               }
            } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertiesXML", true)) {
               // Signature-properties entries keep XML in password, ID in user and ObjectIndex,
               // parsed as a number, in type.
               this.store2.ensureSignaturePropertiesEntry(idx);
               ((Credentials)this.store2.signaturePropertiesEntries.get(idx)).password = szValue;
            } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertiesID", true)) {
               this.store2.ensureSignaturePropertiesEntry(idx);
               ((Credentials)this.store2.signaturePropertiesEntries.get(idx)).user = szValue;
            } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertiesObjectIndex", true)) {
               this.store2.ensureSignaturePropertiesEntry(idx);
               ((Credentials)this.store2.signaturePropertiesEntries.get(idx)).type = (int)ValueUtils.parseLongValue(szValue);
            } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertiesCount", true)) {
               int cnt = (int)ValueUtils.parseLongValue(szValue);
               if (cnt < 0 || cnt > this.store2.signaturePropertiesEntries.getCount() + 1) {
                  ValueUtils.throwHexError(1048580, "Property index out of bound");
               }

               // Zero also empties the signature-property list, but leaves the object and manifest
               // lists alone.
               if (cnt == 0) {
                  this.store2.clearSignaturePropertiesEntries();
                  this.store2.clearSignaturePropertyEntries();
               }

               while(cnt < this.store2.signaturePropertiesEntries.getCount()) {
                  this.store2.removeLastSignaturePropertiesEntry();
               }
            } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertyXML", true)) {
               // Signature-property entries keep XML in description, ID in name, Target in value
               // and PropertiesIndex, parsed as a number, in index.
               this.store2.ensureSignaturePropertyEntry(idx);
               ((TslRecord)this.store2.signaturePropertyEntries.get(idx)).description = szValue;
            } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertyID", true)) {
               this.store2.ensureSignaturePropertyEntry(idx);
               ((TslRecord)this.store2.signaturePropertyEntries.get(idx)).name = szValue;
            } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertyTarget", true)) {
               this.store2.ensureSignaturePropertyEntry(idx);
               ((TslRecord)this.store2.signaturePropertyEntries.get(idx)).value = szValue;
            } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertyPropertiesIndex", true)) {
               this.store2.ensureSignaturePropertyEntry(idx);
               ((TslRecord)this.store2.signaturePropertyEntries.get(idx)).index = (int)ValueUtils.parseLongValue(szValue);
            } else if (SBStrUtils.stringEquals(name, "ObjectSignaturePropertyCount", true)) {
               int cnt = (int)ValueUtils.parseLongValue(szValue);
               if (cnt < 0 || cnt > this.store2.signaturePropertyEntries.getCount() + 1) {
                  ValueUtils.throwHexError(1048580, "Property index out of bound");
               }

               // Only this list is cleared; bounds and trimming match the other count setters.
               if (cnt == 0) {
                  this.store2.clearSignaturePropertyEntries();
               }

               while(cnt < this.store2.signaturePropertyEntries.getCount()) {
                  this.store2.removeLastSignaturePropertyEntry();
               }
            } else if (SBStrUtils.stringEquals(name, "ManifestXML", true)) {
               // Manifest entries keep XML in value, ID in name and ObjectIndex, parsed as a
               // number, in start.
               this.store2.ensureManifestEntry(idx);
               ((ParseInfo)this.store2.manifestEntries.get(idx)).value = szValue;
            } else if (SBStrUtils.stringEquals(name, "ManifestID", true)) {
               this.store2.ensureManifestEntry(idx);
               ((ParseInfo)this.store2.manifestEntries.get(idx)).name = szValue;
            } else if (SBStrUtils.stringEquals(name, "ManifestObjectIndex", true)) {
               this.store2.ensureManifestEntry(idx);
               ((ParseInfo)this.store2.manifestEntries.get(idx)).start = (int)ValueUtils.parseLongValue(szValue);
            } else if (SBStrUtils.stringEquals(name, "ManifestCount", true)) {
               int cnt = (int)ValueUtils.parseLongValue(szValue);
               if (cnt < 0 || cnt > this.store2.manifestEntries.getCount() + 1) {
                  ValueUtils.throwHexError(1048580, "Property index out of bound");
               }

               if (cnt == 0) {
                  this.store2.clearManifestEntries();
               }

               while(cnt < this.store2.manifestEntries.getCount()) {
                  this.store2.removeLastManifestEntry();
               }
            } else {
               // Any other name that isManifestOrObjectRef let through but that is not listed
               // above is rejected as unknown.
               ValueUtils.throwError("Unknown config property name: " + (propName != null ? "" + propName : ""));
            }
         } catch (OperationException e) {
            throw e;
         } catch (Exception e) {
            // Any exception other than OperationException is rewrapped with the invalid-value
            // code.
            ErrorUtils.throwWrapped(1048580, "Invalid value", e);
         }
      }
   }

   /**
    * Accepts only another XmlSignatureConfig. It copies mode, flags and text, then delegates to
    * the superclass; this override does not copy store2 or xmlObjects.
    */
   @Override
   public void copyFrom(CloneableState x) {
      XmlSignatureConfig src;
      if (x instanceof XmlSignatureConfig) {
         src = (XmlSignatureConfig)x;
         this.mode = src.mode;
         this.flags = src.flags;
         this.text = src.text;
         super.copyFrom(x);
      } else {
         ValueUtils.throwInvalidObjectType();
      }

   }

   /**
    * True when the inherited properties recognise the name; otherwise the answer comes from
    * isManifestOrObjectRef.
    */
   @Override
   public final boolean isConfigProperty(String propName) {
      boolean result = super.isConfigProperty(propName);
      return result ? true : XmlSignatureUtils.isManifestOrObjectRef(propName);
   }

   /**
    * Normalises the stored mode: 1 and 2 come back as is, and any other value, including one
    * assigned directly to the public field, reads as 4.
    */
   public final int getMode() {
      int result = 4;
      switch(this.mode) {
         case 1:
            result = 1;
            break;
         case 2:
            result = 2;
      }

      return result;
   }

   /**
    * Stores 1 or 2 as given and 4 for anything else; e.g. setMode(3) and setMode(0) both store 4.
    */
   public final void setMode(int __value_) {
      short v = 4;
      switch(__value_) {
         case 1:
            v = 1;
            break;
         case 2:
            v = 2;
      }

      this.mode = v;
   }
}
