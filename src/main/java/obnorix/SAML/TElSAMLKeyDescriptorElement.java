/*
 * Maps a SAML metadata KeyDescriptor element to and from three things: a key use, an optional XML
 * Signature KeyInfo and a list of encryption methods. loadFromXML clears the object, then reads
 * the use attribute, the KeyInfo child and every md:EncryptionMethod child. saveToXML writes them
 * back in that order under a newly created element. init replaces the key info with one built from
 * a certificate, while clear, cleanup and Destroy release the held key info, X509 data and list
 * entries.
 */
package obnorix.SAML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.Security.TElXMLKeyInfo;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
*
*   md:KeyDescriptor element: key usage, ds:KeyInfo and encryption methods.
*
**/

public class TElSAMLKeyDescriptorElement extends TElSAMLElement
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Key use; skuNone is the reset value that clear sets, and it stays in place when the use
     * attribute is absent.
     */
    protected TSBSAMLKeyUse FUse = TSBSAMLKeyUse.skuNone;
    /**
     * Holds TElSAMLEncryptionMethodType items; saveToXML casts every entry to that type, so a list
     * passed to setEncryptionMethods must hold only such items.
     */
    protected ArrayList FEncryptionMethods = new ArrayList();
    protected TElXMLKeyInfo FKeyInfo = null;
    /**
     * Set only by init, and kept in its own field so that cleanup and init can free it together
     * with the KeyInfo that refers to it.
     */
    protected TElXMLKeyInfoX509Data FX509Data = null;
    
    @Override
    public void clear()
    {
        // cleanup frees the key info and X509 data and releases the method list entries; only then
        // is use reset and the base state cleared.
        this.cleanup();
        FUse = TSBSAMLKeyUse.skuNone;
        super.clear();
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement element)
    {
        // Trace output runs only when a dumper exists and its level ordinal is non-zero.
        if (SBDumper.Dumper != null && ((TElDumper)SBDumper.Dumper).getLevel().fpcOrdinal() != 0 && element != null)
            ((TElDumper)SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLKeyDescriptorElement", "LoadFromXML", "Element: " + element.getInnerXML());
        if (element == null)
            throw new EElSAMLError(725003, "No XML element available.");
        // Only the local name is compared, so a KeyDescriptor in any namespace passes this check.
        if (!element.getLocalName().equals("KeyDescriptor"))
            throw new EElSAMLError(725009, "Invalid XML element.");
        // Clearing first drops the key info and methods from an earlier load, so they are not
        // mixed with the new ones.
        this.clear();
        FXMLElement = element;
        TElXMLDOMNode attr = element.getAttributes().getNamedItem("use");
        // Without a use attribute, FUse stays at the skuNone that clear set.
        if (attr != null)
            FUse = SBXMLSAMLMetadata.strToKeyUsage(((TElXMLDOMAttr)attr).getValue());
        // KeyInfo is looked up in the XML Signature namespace; when it is absent, FKeyInfo stays
        // null and saveToXML writes no KeyInfo child.
        TElXMLDOMElement keyInfoElem = SBXMLSAMLCore.samlFindChildElement(element, "KeyInfo", "http://www.w3.org/2000/09/xmldsig#");
        if (keyInfoElem != null)
        {
            FKeyInfo = new TElXMLKeyInfo();
            FKeyInfo.loadFromXML(keyInfoElem);
        }
        TElXMLNamespaceMap namespaces = new TElXMLNamespaceMap();
        TElXMLNodeSet encrMethods = null;
        try
        {
            // The md prefix must be bound to the metadata namespace for the XPath below to match
            // the EncryptionMethod children.
            namespaces.addNamespace("md", "urn:oasis:names:tc:SAML:2.0:metadata");
            encrMethods = element.selectNodes("md:EncryptionMethod", namespaces);
            if (encrMethods != null)
            {
                {
                    // A count of 3 gives lastIndex 2, so the loop loads items 0, 1 and 2; a count
                    // of 0 gives -1 and the do-while body is skipped entirely.
                    int lastIndex = (encrMethods.getCount() - 1);
                    if (lastIndex >= 0)
                    {
                        int i = 0;
                        do
                        {
                            TElSAMLEncryptionMethodType encrMethod = new TElSAMLEncryptionMethodType();
                            encrMethod.loadFromXML((TElXMLDOMElement)encrMethods.getNode(i));
                            FEncryptionMethods.add_2(encrMethod);
                            i++;
                        }
                        while (lastIndex >= i);
                    }
                }
            }
        }
        finally
        {
            {
                // Running in finally releases the node set and namespace map even when loading a
                // method throws; the one-element array lets freeAndNil change the reference, and
                // copying the slot back keeps the local in step with what it leaves.
                Object[] encrMethodsRef = {encrMethods};
                SBUtils.freeAndNil(encrMethodsRef);
                encrMethods = (TElXMLNodeSet) encrMethodsRef[0];
            }
            {
                Object[] namespacesRef = {namespaces};
                SBUtils.freeAndNil(namespacesRef);
                namespaces = (TElXMLNamespaceMap) namespacesRef[0];
            }
        }
    }
    
    public TSBSAMLKeyUse getUse()
    {
        return FUse;
    }
    
    public ArrayList getEncryptionMethods()
    {
        return FEncryptionMethods;
    }
    
    public TElXMLKeyInfo getKeyInfo()
    {
        return FKeyInfo;
    }
    
    public void setUse(TSBSAMLKeyUse value)
    {
        FUse = value;
    }
    
    public void setEncryptionMethods(ArrayList value)
    {
        FEncryptionMethods = value;
    }
    
    public void setKeyInfo(TElXMLKeyInfo value)
    {
        FKeyInfo = value;
    }
    
    public TElSAMLKeyDescriptorElement()
    {
        super();
    }
    
    @Override
    public void Destroy()
    {
        this.cleanup();
        {
            // After cleanup has released the entries, Destroy also frees the list object itself.
            Object[] listRef = {FEncryptionMethods};
            SBUtils.freeAndNil(listRef);
            FEncryptionMethods = (ArrayList) listRef[0];
        }
        super.Destroy();
    }
    
    private final void cleanup()
    {
        {
            Object[] keyInfoRef = {FKeyInfo};
            SBUtils.freeAndNil(keyInfoRef);
            FKeyInfo = (TElXMLKeyInfo) keyInfoRef[0];
        }
        {
            Object[] x509DataRef = {FX509Data};
            SBUtils.freeAndNil(x509DataRef);
            FX509Data = (TElXMLKeyInfoX509Data) x509DataRef[0];
        }
        SBXMLSAMLCore.freeList(FEncryptionMethods);
    }
    
    /**
     * Builds a KeyInfo that carries the given certificate as X509 data without a key value; the
     * previous key info and X509 data are freed first, so a KeyInfo obtained earlier from
     * getKeyInfo is no longer this object's key info.
     */
    public final void init(TElX509Certificate certificate)
    {
        if (FKeyInfo != null)
        {
            Object[] keyInfoRef = {FKeyInfo};
            SBUtils.freeAndNil(keyInfoRef);
            FKeyInfo = (TElXMLKeyInfo) keyInfoRef[0];
        }
        if (FX509Data != null)
        {
            Object[] x509DataRef = {FX509Data};
            SBUtils.freeAndNil(x509DataRef);
            FX509Data = (TElXMLKeyInfoX509Data) x509DataRef[0];
        }
        FX509Data = new TElXMLKeyInfoX509Data(false);
        FX509Data.setCertificate(certificate);
        FX509Data.setIncludeKeyValue(false);
        FX509Data.setIncludeDataParams((short)8);
        FKeyInfo = new TElXMLKeyInfo();
        // FKeyInfo refers to FX509Data, and cleanup frees both fields.
        FKeyInfo.setKeyData(FX509Data);
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
    {
        if (SBDumper.Dumper != null && ((TElDumper)SBDumper.Dumper).getLevel().fpcOrdinal() != 0 && document != null)
            ((TElDumper)SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLKeyDescriptorElement", "SaveToXML", "Document: " + document.getInnerXML());
        TElXMLDOMElement result = SBXMLSAMLCore.createElementNS(document, "urn:oasis:names:tc:SAML:2.0:metadata", "KeyDescriptor", FCustomPrefix);
        // An ordinal of 0 writes no use attribute.
        if (FUse.fpcOrdinal() != 0)
            result.setAttribute("use", SBXMLSAMLMetadata.keyUsageToStr(FUse));
        // KeyInfo is appended before the encryption methods, so the output children come in that
        // order.
        if (FKeyInfo != null)
            result.appendChild(FKeyInfo.saveToXML(document));
        {
            int lastIndex = (FEncryptionMethods.getCount() - 1);
            if (lastIndex >= 0)
            {
                int i = 0;
                do
                {
                    // Each entry must be a TElSAMLEncryptionMethodType, or this cast throws
                    // ClassCastException.
                    result.appendChild(((TElSAMLEncryptionMethodType)FEncryptionMethods.getItem(i)).saveToXML(document));
                    i++;
                }
                while (lastIndex >= i);
            }
        }
        if (SBDumper.Dumper != null && ((TElDumper)SBDumper.Dumper).getLevel().fpcOrdinal() != 0 && result != null)
            ((TElDumper)SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLKeyDescriptorElement", "SaveToXML", "Result: " + result.getInnerXML());
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
