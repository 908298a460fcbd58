/*
 * Holds the contents of a SAML metadata EncryptionMethod element (algorithm, key size, OAEP
 * parameters and digest method) and converts them to and from XML. loadFromXML clears the fields,
 * checks the element name, then reads the Algorithm attribute and the optional KeySize, OAEPparams
 * and DigestMethod children; saveToXML writes back only the fields that are set. Both trace the
 * XML when a dumper is active at a level above zero. isEmpty reports whether nothing is set, and
 * Destroy releases the held strings and buffer.
 */
package obnorix.SAML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.EElXMLEncryptedDataStructureError;
import obnorix.XML.EElXMLEncryptionError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.Security.SBXMLSec;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElSAMLEncryptionMethodType extends TElSAMLElement
{
    protected String FAlgorithm;
    protected String FDigestMethod;
    /**
     * Raw OAEP parameter bytes; base64 text in XML, empty when absent.
     */
    protected byte[] FOAEPparams;
    /**
     * 0 means no KeySize; only positive values are written out.
     */
    protected int FKeySize;
    
    public TElSAMLEncryptionMethodType()
    {
        super();
        
        FAlgorithm = SBXMLDefs.EmptyXMLString;
        FDigestMethod = SBXMLDefs.EmptyXMLString;
        FOAEPparams = new byte[0];
        FKeySize = 0;
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement value)
    {
        // Trace logging happens before the null check, so it is skipped for a null element.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0 && value != null)
        {
            String[] msg = new String[1];
            msg[0] = "";
            ArrayHelper.concat("Element: ", value.getInnerXML(), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEncryptionMethodType", "LoadFromXML", msg[0]);
        }
        
        // Fields are reset before validation, so a failed load leaves the object cleared rather
        // than holding earlier values.
        clear();
        
        if (value == null)
        {
            throw new EElXMLEncryptedDataStructureError(725003,"No XML element available.");
        }

        // Only the local name is compared, case-sensitively; the element's namespace is not
        // checked.
        if (!value.getLocalName().equals("EncryptionMethod"))
        {
            throw new EElXMLEncryptedDataStructureError(725009,"Invalid XML element.");
        }
    
        // Remembers the element that was loaded.
        FXMLElement = value;
    
        /* Algorithm */
        
        FAlgorithm = value.getAttribStrings("Algorithm");
        
        /* KeySize */
        
        TElXMLDOMElement elem = SBXMLSec.findChildElementEnc(value, "KeySize");
        if (elem != null)
        {
            String strValue = SBXMLUtils.getStrictTextFromXMLElement(elem);
            // Surrounding whitespace is trimmed before conversion, so " 128 " yields 128.
            FKeySize = SBStrUtils.strToInt(SBStrUtils.stringTrim(strValue));
        }
        
        /* OAEPparams */

        elem = SBXMLSec.findChildElementEnc(value, "OAEPparams");
        if (elem != null)
        {
            String strValue = SBXMLUtils.getStrictTextFromXMLElement(elem);
            // The element text is base64-decoded into raw bytes.
            FOAEPparams = SBXMLUtils.convertFromBase64String(strValue);
        }
    
        /* [DigestMethod] */

        elem = SBXMLSec.findChildElementSig(value, "DigestMethod");
        // DigestMethod is found with a different lookup helper from the other two children,
        // matching saveToXML, which writes it under the xmldsig namespace instead of xmlenc.
        if (elem != null)
        {
            FDigestMethod = elem.getAttribStrings("Algorithm");
        }
    }
    
    static 
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // Each field is wrapped in a one-element array so the release helper can replace it; the
        // possibly changed value is written back.
        byte[][] bytesTemp = new byte[][] {FOAEPparams}; 
        SBUtils.releaseArray(bytesTemp);
        FOAEPparams = bytesTemp[0];
        
        String[] temp = new String[] {FAlgorithm}; 
        SBUtils.releaseString(temp);
        FAlgorithm = temp[0];
        
        temp = new String[] {FDigestMethod}; 
        SBUtils.releaseString(temp);
        FDigestMethod = temp[0];

        super.Destroy();
    }

    @Override
    public void clear()
    {
        super.clear();

        // Resets to the same defaults the constructor sets.
        FAlgorithm = SBXMLDefs.EmptyXMLString;
        FKeySize = 0;
        FOAEPparams = new byte[0];
        FDigestMethod = SBXMLDefs.EmptyXMLString;
    }

    public String getAlgorithm()
    {
        return FAlgorithm;
    }
    
    public String getDigestMethod()
    {
        return FDigestMethod;
    }
    
    public int getKeySize()
    {
        return FKeySize;
    }
    
    public byte[] getOAEPparams()
    {
        return FOAEPparams;
    }

    public final boolean isEmpty()
    {
        // True only when all four fields are absent; a zero or negative key size counts as absent,
        // the same test saveToXML uses to skip it.
        return ((FAlgorithm == null || FAlgorithm.length() == 0) && 
                FKeySize <= 0 && 
                (FOAEPparams == null || FOAEPparams.length == 0) &&
                (FDigestMethod == null || FDigestMethod.length() == 0));
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement result;
        TElXMLDOMElement kse, oaepe, dme;
        
        result = null;
        String strValue; 

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0 && doc != null)
        {
            String[] msg = new String[1];
            msg[0] = "";
            ArrayHelper.concat("Document: ", doc.getInnerXML(), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEncryptionMethodType", "SaveToXML", msg[0]);
        }
        
        // Unlike loadFromXML, the null check comes after logging, which is itself guarded against
        // a null document.
        if (doc == null)
        {
            throw new EElXMLEncryptionError(725002,"No XML document available.");
        }
        
        // An EncryptionMethod element is always created, even when every field is empty, and
        // becomes the tracked element.
        result = doc.createElementNS("urn:oasis:names:tc:SAML:2.0:metadata", "EncryptionMethod");
        FXMLElement = result;
        
        /* Algoritm */
        
        if (FAlgorithm != null && FAlgorithm.length() > 0)
        {
            result.setAttribStrings("Algorithm", FAlgorithm);
        }
        
        /* KeySize */             
        
        strValue = "";
        
        // strValue holds the last text written and is released in the finally once the children
        // are appended.
        try
        {
            if (getKeySize() > 0)
            {
                kse = doc.createElementNS("http://www.w3.org/2001/04/xmlenc#", "KeySize");
                // A KeySize of 256 becomes the child text "256".
                strValue = SBStrUtils.intToStr(FKeySize);
                TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, kse, strValue, (short)0);
            }
            
            /* OAEPparams */
    
            if (FOAEPparams != null && FOAEPparams.length > 0)
            {
                oaepe = doc.createElementNS("http://www.w3.org/2001/04/xmlenc#", "OAEPparams");
                // The stored bytes are base64-encoded as the child's text.
                strValue = SBXMLUtils.convertToBase64String(FOAEPparams);
                TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, result, oaepe, strValue, (short)1);
            }
            
            /* DigestMethod */
            
            if (FDigestMethod != null && FDigestMethod.length() > 0)
            {
                dme = doc.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
                // DigestMethod carries its algorithm only as an attribute, with no text content.
                dme.setAttribStrings("Algorithm", FDigestMethod);
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, dme);
            }
        }
        finally
        {
            String[] temp = new String[] {strValue};
            SBUtils.releaseString(temp);
        }
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0 && result != null)
        {
            String[] msg = new String[1];
            msg[0] = "";
            ArrayHelper.concat("Result: ", result.getInnerXML(), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "", "SAMLCommon", "SBXMLSAMLMetadata", "TElSAMLEncryptionMethodType", "SaveToXML", msg[0]);
        }
        
        return result;
    }

    public void setAlgorithm(String value)
    {
        FAlgorithm = value;
    }
    
    public void setDigestMethod(String value)
    {
        FDigestMethod = value;
    }
    
    public void setKeySize(int value)
    {
        FKeySize = value;
    }
    
    public final void setOAEPparams(byte[] value)
    {
        // Stores a copy, so later changes to the caller's array do not reach this object;
        // getOAEPparams, though, returns the stored array itself.
        FOAEPparams = SBBufferUtils.cloneArray(value);
    }
}
