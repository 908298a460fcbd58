/*
 * Reads, writes and applies PBKDF2 key-derivation parameters for XML encryption key info.
 * loadFromXML checks the algorithm URI, then requires a PBKDF2-params child with IterationCount,
 * KeyLength, Salt and PRF, and fills the fields that saveToXML writes back in the order Salt,
 * IterationCount, KeyLength, PRF. derive maps the PRF algorithm URI to a pseudo-random function on
 * a TElPKCS5PBE instance and runs it with the stored salt and iteration count, so the parameters
 * must be loaded or set before deriving.
 */
package obnorix.XML.Security;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPKCS5PBE;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public  class TElXMLKeyInfoPBKDF2DerivationMethod extends TElXMLKeyInfoKeyDerivationMethod
{
    
    /**
     * Salt and PRF identifier are created by the constructor and freed by Destroy, so whatever
     * object the setters install is freed with this one.
     */
    protected TElXMLPBKDF2Salt FSalt;
    
    protected TElXMLPRFAlgorithmIdentifierType FPRFAlgorithm;
    
    /**
     * Both counts stay 0 until loaded or set, and saveToXML rejects a zero value.
     */
    protected int FIterationCount = 0;
    
    protected int FKeyLength = 0;
    public TElXMLKeyInfoPBKDF2DerivationMethod()
    {
        super();
        FSalt = new TElXMLPBKDF2Salt();
        FPRFAlgorithm = new TElXMLPRFAlgorithmIdentifierType();
        this.FAlgorithm = "http://www.w3.org/2009/xmlenc11#pbkdf2";
    }
    
    public void Destroy()
    {
        TElXMLPBKDF2Salt sa;
        Object[] arSa = new Object[]{ this.FSalt };
        SBUtils.freeAndNil(arSa);
        sa = (TElXMLPBKDF2Salt)arSa[0];
        this.FSalt = sa;
        TElXMLPRFAlgorithmIdentifierType al;
        Object[] arAl = new Object[]{ this.FPRFAlgorithm };
        SBUtils.freeAndNil(arAl);
        al = (TElXMLPRFAlgorithmIdentifierType)arAl[0];
        this.FPRFAlgorithm = al;
        super.Destroy();
    }
    
    public byte[] derive(byte[] sharedSecret, int keyLength)
    {
        byte[] result;
        
        TElPKCS5PBE pkcs5PBE = new TElPKCS5PBE(28677, 28932, true);
        try
        {
            // Each supported HMAC URI selects its own pseudo-random function; any other URI throws
            // 725763 before any derivation happens.
            String a = this.FPRFAlgorithm.getAlgorithm();
            if (SBStrUtils.stringEquals(a, "http://www.w3.org/2000/09/xmldsig#hmac-sha1"))
                pkcs5PBE.setPseudoRandomFunction(29441);
            else if (SBStrUtils.stringEquals(a, "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256"))
                pkcs5PBE.setPseudoRandomFunction(29443);
            else if (SBStrUtils.stringEquals(a, "http://www.w3.org/2001/04/xmldsig-more#hmac-sha384"))
                pkcs5PBE.setPseudoRandomFunction(29444);
            else if (SBStrUtils.stringEquals(a, "http://www.w3.org/2001/04/xmldsig-more#hmac-sha512"))
                pkcs5PBE.setPseudoRandomFunction(29445);
            else
                throw new EElXMLError(725763, "Hash algorithm not supported");
            pkcs5PBE.setSalt(FSalt.getSpecified());
            pkcs5PBE.setIterationCount(FIterationCount);
            // The output length comes from FKeyLength, counted in bytes and shifted left by 3 into
            // bits: a KeyLength of 32 requests 256 bits.
            result = pkcs5PBE.deriveKey(sharedSecret, FKeyLength << 3);
        }
        finally
        {
            // The PBE object is freed in the finally block, so it is released even when the PRF
            // lookup throws.
            TElPKCS5PBE pkcs5PBE1;
            Object[] arPkcs5PBE1 = new Object[]{ pkcs5PBE };
            SBUtils.freeAndNil(arPkcs5PBE1);
            pkcs5PBE1 = (TElPKCS5PBE)arPkcs5PBE1[0];
        }
        
        return result;
    }
    
    public int getIterationCount()
    {
        return FIterationCount;
    }
    
    public int getKeyLength()
    {
        return FKeyLength;
    }
    
    public TElXMLPRFAlgorithmIdentifierType getPRFAlgorithm()
    {
        return FPRFAlgorithm;
    }
    
    public TElXMLPBKDF2Salt getSalt()
    {
        return FSalt;
    }
    
    public void loadFromXML(TElXMLDOMElement Element)
    {
        super.loadFromXML(Element);
        // The check runs after the inherited loader, against FAlgorithm as it stands then; a
        // mismatch throws 725009.
        if (!SBStrUtils.stringEquals(this.FAlgorithm, "http://www.w3.org/2009/xmlenc11#pbkdf2"))
            throw new EElXMLError(725009, "Invalid XML element.");
        TElXMLDOMElement elt;
        // Each required child is looked up in the xmlenc11 namespace and a missing one throws
        // 725009. Fields read before the failure stay overwritten, so a partial element leaves
        // this object half-updated.
        elt = SBXMLUtils.findElementByName(Element, "PBKDF2-params", "http://www.w3.org/2009/xmlenc11#");
        if (elt == null)
            throw new EElXMLError(725009, "Invalid XML element.");
        TElXMLDOMElement iterCount;
        iterCount = SBXMLUtils.findElementByName(elt, "IterationCount", "http://www.w3.org/2009/xmlenc11#");
        if (iterCount == null)
            throw new EElXMLError(725009, "Invalid XML element.");
        this.FIterationCount = SBStrUtils.strToInt(iterCount.getTextContent());
        TElXMLDOMElement keyLen;
        keyLen = SBXMLUtils.findElementByName(elt, "KeyLength", "http://www.w3.org/2009/xmlenc11#");
        if (keyLen == null)
            throw new EElXMLError(725009, "Invalid XML element.");
        this.FKeyLength = SBStrUtils.strToInt(keyLen.getTextContent());
        // XOR with 0x80000000 on both sides turns this into an unsigned comparison with zero, so
        // only an exact 0 is rejected: -1 becomes 0x7FFFFFFF, which is greater than
        // Integer.MIN_VALUE, and passes.
        if ((this.FIterationCount ^ 0x80000000) <= (0x80000000 ^ 0) || (this.FKeyLength ^ 0x80000000) <= (0x80000000 ^ 0))
            throw new EElXMLError(725009, "Invalid XML element.");
        TElXMLDOMElement salt;
        salt = SBXMLUtils.findElementByName(elt, "Salt", "http://www.w3.org/2009/xmlenc11#");
        if (salt == null)
            throw new EElXMLError(725009, "Invalid XML element.");
        this.FSalt.loadFromXML(salt);
        TElXMLDOMElement prf;
        prf = SBXMLUtils.findElementByName(elt, "PRF", "http://www.w3.org/2009/xmlenc11#");
        if (prf == null)
            throw new EElXMLError(725009, "Invalid XML element.");
        this.FPRFAlgorithm.loadFromXML(prf);
    }
    
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter)
    {
        // Same zero check as on load, done before anything is built, so no partial element is
        // produced.
        if ((this.FIterationCount ^ 0x80000000) <= (0x80000000 ^ 0) || (this.FKeyLength ^ 0x80000000) <= (0x80000000 ^ 0))
            throw new EElXMLError(725009, "Invalid XML element.");
        TElXMLDOMElement result;
        // The inherited saveToXML builds the outer element, and the parameters are nested inside
        // it.
        result = super.saveToXML(Doc, Formatter);
        TElXMLDOMElement inf;
        inf = Doc.createElementNS("http://www.w3.org/2009/xmlenc11#", "PBKDF2-params");
        result.appendChild(inf);
        inf.appendChild(this.FSalt.saveToXML(Doc, Formatter));
        TElXMLDOMElement iterCount;
        iterCount = Doc.createElementNS("http://www.w3.org/2009/xmlenc11#", "IterationCount");
        // Masking into a long writes the count as unsigned, so a stored -1 appears as 4294967295.
        iterCount.setTextContent(SBStrUtils.intToStr(this.FIterationCount & 0xFFFFFFFFL));
        inf.appendChild(iterCount);
        TElXMLDOMElement keyLen;
        keyLen = Doc.createElementNS("http://www.w3.org/2009/xmlenc11#", "KeyLength");
        keyLen.setTextContent(SBStrUtils.intToStr(this.FKeyLength & 0xFFFFFFFFL));
        inf.appendChild(keyLen);
        inf.appendChild(this.FPRFAlgorithm.saveToXML(Doc, Formatter));
        return result;
    }
    
    public void setIterationCount(int Value)
    {
        FIterationCount = Value;
    }
    
    public void setKeyLength(int Value)
    {
        FKeyLength = Value;
    }
    
    public void setPRFAlgorithm(TElXMLPRFAlgorithmIdentifierType Value)
    {
        FPRFAlgorithm = Value;
    }
    
    public void setSalt(TElXMLPBKDF2Salt Value)
    {
        FSalt = Value;
    }

    public static void fpc_init_typed_consts_helper()
    {

    }

    static
    {
        fpc_init_typed_consts_helper();
    }
}
