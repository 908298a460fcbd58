/*
 * Keeps XML signing settings on top of XAdESSignerBase and exposes them as named string
 * properties. setProperty parses text into fields and getProperty formats them back, and both pass
 * unknown keys to the superclass. initDefaults3 restores the default values; it runs from the
 * constructor and after super.reset5. activeStore points either at defaultStore or at the store of
 * a named signature-properties entry: applyOptions can switch it, and resetSelection returns it to
 * defaultStore.
 */
package app.signing;

import obnorix.Base.SBStrUtils;
import obnorix.XML.Security.TElXMLReference;
import obnorix.XML.Security.TElXMLReferenceList;
import obnorix.XML.TElXMLDOMDocument;

/**
 * Base class for operations that work with XML data
 */
public abstract class XmlSignatureSettings extends XAdESSignerBase 
{
   public boolean includeKey;
   public boolean includeKeyValue;
   /**
    * Bit mask that setProperty and getProperty map to names: 8 certificate, 1 issuerserial, 4
    * subjectname, 2 ski, 0x10 crl.
    */
   public short keyInfoDetails;
   public String keyInfoCustomXml;
   public TElXMLDOMDocument xmlDocument = null;
   public XmlIndentSettings formatting = null;
   public final V2Copy copyStore = new V2Copy();
   public final SignatureReferenceList defaultStore = new SignatureReferenceList();
   public SignatureReferenceList activeStore = defaultStore;
   public int pendingCount;
   public String keyName;
   public boolean writeBom;
   public boolean normalizeNewLine;
   public boolean stripWhitespace;
   
   
   public final void initDefaults3()
   {
      xmlDocument = new TElXMLDOMDocument();
      formatting = new XmlIndentSettings();
      copyStore.onClear();
      copyStore.clearElements();
      defaultStore.onClear();
      defaultStore.clearElements();
      keyInfoCustomXml = "";
      keyName = "";
      // 0 == 0 evaluates to true and 0 != 0 to false. So BOM writing, newline normalization and
      // both key-inclusion flags default on, and whitespace stripping defaults off.
      writeBom = 0 == 0;
      normalizeNewLine = 0 == 0;
      stripWhitespace = 0 != 0;
      includeKey = 0 == 0;
      includeKeyValue = 0 == 0;
      pendingCount = 0;
      // The default 8 is the certificate bit alone, so getProperty("KeyInfoDetails") returns
      // "certificate" after the defaults are set.
      keyInfoDetails = (short)8;
   }
   
   
   public final void clearKeyName()
   {
      keyName = "";
   }


   /**
   * Appends copies of the given references to the store of the given signature properties.
   * @param sig The signature properties receiving the references.
   * @param xmlRefs The references to copy; nothing is done when null.
   */
   public static void addReferences(XadesSignatureProperties sig, TElXMLReferenceList xmlRefs)
   {
      TElXMLReference lref;
      SignatureReference sref;
      int l;
      int i;
      if(xmlRefs != null)
      {
         l = xmlRefs.getCount();
         for (i = 0; i <l; i++)
         {
            lref = xmlRefs.getReference(i);
            sref = new SignatureReference(); 
            if(sref.reference != null)
               sref.reference = null;
            sref.reference = lref.clone_2();
            // Each reference in the list becomes its own SignatureReference, appended in list
            // order.
            sig.store.appendItem(sref);
         }
      }
   }
   
   
   @Override
   public void setProperty(String key, String value)
   {
      String list;
      short flag;
      short parsed;
      int sep;
      if(CopyList2.equalsIgnoreCaseNullable(key, "IncludeKey"))
         includeKey = Conversion.parseBoolean(value);
      else if(CopyList2.equalsIgnoreCaseNullable(key, "IncludeKeyValue"))
         includeKeyValue = Conversion.parseBoolean(value);
      else if(CopyList2.equalsIgnoreCaseNullable(key, "KeyInfoDetails"))
      {
         // flag starts from the current mask and is written back at the end, so a failed parse
         // stores the same mask again.
         flag = (short)keyInfoDetails;
         // comma-separated list of key info details; an invalid item keeps the previous value
         list = CopyList2.toLowerNullable(CopyList2.trimNullable(value));
         // An empty value, or "none" in any letter case, clears every bit.
         if(CopyList2.isNullOrEmpty(list) || SBStrUtils.stringEquals(list, "none", true))
            flag = 0;
         else
         {
            parsed = 0;
            try
            {
               // Worked example: "Certificate, SKI" is lowered to "certificate, ski". The first
               // pass takes "certificate" (bit 8) and leaves "ski", and the second pass adds bit
               // 2, giving 10. The value parameter is reused to hold the current item.
               while(!CopyList2.isNullOrEmpty(list))
               {
                  sep = CopyList2.indexOfString(list, ",");
                  if(sep >= 0)
                  {
                     value = CopyList2.trimNullable(CopyList2.substringRange(0, sep, list)); 
                     list = CopyList2.trimNullable(CopyList2.substringFrom(sep + 1, list));
                  } else
                  {
                     value = list;
                     list = "";
                  }
                  if(SBStrUtils.stringEquals(value, "certificate", true))
                     parsed |= 8;
                  else if(SBStrUtils.stringEquals(value, "issuerserial", true))
                     parsed |= 1;
                  else if(SBStrUtils.stringEquals(value, "subjectname", true))
                     parsed |= 4;
                  else if(SBStrUtils.stringEquals(value, "ski", true))
                     parsed |= 2;
                  else if("crl".equals(value))
                     parsed |= 0x10;
                  else
                     throw new OperationException(1048580, "Invalid value", null);
               }
               flag = parsed;
            }
            catch(Throwable t)
            {
            }
         }
         keyInfoDetails = (short)flag;
      }
      else if(CopyList2.equalsIgnoreCaseNullable(key, "KeyInfoCustomXML"))
         keyInfoCustomXml = value;
      else if(CopyList2.equalsIgnoreCaseNullable(key, "XMLFormatting"))
         formatting.parseSettings(value);
      else if(CopyList2.equalsIgnoreCaseNullable(key, "WriteBOM"))
         writeBom = Conversion.parseBoolean(value);
      else if(CopyList2.equalsIgnoreCaseNullable(key, "NormalizeNewLine"))
         normalizeNewLine = Conversion.parseBoolean(value);
      else if(CopyList2.equalsIgnoreCaseNullable(key, "StripWhitespace"))
         stripWhitespace = Conversion.parseBoolean(value);
      else
         super.setProperty(key, value);
   }


   @Override
   public String getProperty(String key)
   {
      String res;
      short mask;
      String list;
      if(CopyList2.equalsIgnoreCaseNullable(key, "IncludeKey"))
         res = includeKey ? "True" : "False";
      else if(CopyList2.equalsIgnoreCaseNullable(key, "IncludeKeyValue"))
         res = includeKeyValue ? "True" : "False";
      else if(CopyList2.equalsIgnoreCaseNullable(key, "KeyInfoDetails"))
      {
         // Names are always listed in the fixed order certificate, issuerserial, subjectname, ski,
         // crl, whatever order they were set in. For example, mask 10 (8|2) gives
         // "certificate,ski" and mask 0 gives an empty string.
         mask = keyInfoDetails;
         list = "";
         if((mask & 8) > 0)
            list = "certificate";
         if( (mask & 1) > 0)
         {
            if(!CopyList2.isNullOrEmpty(list))
               list += ","; 
            list += "issuerserial";
         }
         if( (mask & 4) > 0)
         {
            if(!CopyList2.isNullOrEmpty(list))
               list += ","; 
            list += "subjectname";
         }
         if( (mask & 2) > 0)
         {
            if(!CopyList2.isNullOrEmpty(list))
               list += ","; 
            list += "ski";
         }
         if( (mask & 0x10) > 0)
         {
            if(!CopyList2.isNullOrEmpty(list))
               list += ","; 
            list += "crl";
         }
         res = list;
      }
      else if(CopyList2.equalsIgnoreCaseNullable(key, "KeyInfoCustomXML"))
         res = keyInfoCustomXml;
      else if(CopyList2.equalsIgnoreCaseNullable(key, "XMLFormatting"))
         res = formatting.toSettingsString();
      else if(CopyList2.equalsIgnoreCaseNullable(key, "WriteBOM"))
         res = writeBom ? "True" : "False"; 
      else if(CopyList2.equalsIgnoreCaseNullable(key, "NormalizeNewLine"))
         res = normalizeNewLine ? "True" : "False";
      else if(CopyList2.equalsIgnoreCaseNullable(key, "StripWhitespace"))
         res = stripWhitespace ? "True" : "False";
      else
         res = super.getProperty(key);
      return res;
   }
   
   @Override
   public final void applyOptions(String entity, int options)
   {
      String label;
      int idx;
      // The base class applies its options first; this override then handles only bit 0x20000.
      super.applyOptions(entity, options);
      // this option selects the store of the named entity
      if((options & 0x20000) > 0)
      {
         // An empty or null entity name selects defaultStore.
         if(CopyList2.isNullOrEmpty(entity))
         {
            activeStore = defaultStore;
         } else
         {
            // The entity is turned into a label with toSequenceName and looked up in
            // certificateStore. A match selects that entry's store, and a match with
            // defaultEntry's label selects defaultStore. Any other label goes to throwHexError.
            label = CodecUtils.toSequenceName(entity);
            idx = certificateStore.indexOfName(label);
            if(idx >= 0)
               activeStore = ((XadesSignatureProperties)((SignaturePropertiesList)certificateStore).items.get(idx)).store;
            else if(SBStrUtils.stringEquals(label, ((XadesSignatureProperties)defaultEntry).label))
               activeStore = defaultStore;
            else
               CopyList2.throwHexError(1048577, "Invalid entity label");
         }
      }
   }

   
   @Override
   public void reset5() throws ClassNotFoundException
   {
      super.reset5();
      // initDefaults3 runs after the base reset, so these defaults are the ones that remain.
      initDefaults3();
   }
   
   
   @Override
   public final void resetSelection()
   {
      super.resetSelection();
      activeStore = defaultStore;
   }
   
   
   /**
    * The field initializers run after super(defBlob, certBlob) and before initDefaults3, so
    * copyStore and defaultStore already exist when they are cleared.
    */
   public XmlSignatureSettings(Object defBlob, Object certBlob) { super(defBlob, certBlob); initDefaults3(); }


}
