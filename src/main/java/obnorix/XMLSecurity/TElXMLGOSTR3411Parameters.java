/*
 * Holds the single digest parameter of a ParametersR3411 element in the cpxmlsec namespace.
 * loadFromXML reads it from the element's trimmed text, and saveToXML writes it back as text
 * through the formatter. getCryptoProviderParameters converts it from a URN to an OID and stores
 * it as the digest parameter-set property. An empty parameter means nothing is written and no
 * provider parameters are returned.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCPParameters;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLGOSTR3411Parameters extends TElXMLAlgorithmParameters
{
    protected String FDigestParameter;
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public TElXMLGOSTR3411Parameters()
    {
        super();
        FDigestParameter = SBXMLDefs.EmptyXMLString;
    }
    
    @Override
    public void Destroy()
    {
        {
            // Hands the string to the release helper through a one-element array and stores back
            // whatever the helper leaves in that slot.
            String [] __o = new String [1];
            ArrayHelper.fillStrings(__o, 0);
            __o[0] = FDigestParameter;
            SBUtils.releaseString(__o);
            FDigestParameter = __o[0];
        }
        super.Destroy();
    }
    
    @Override
    public void clear()
    {
        super.clear();
        FDigestParameter = SBXMLDefs.EmptyXMLString;
    }
    
    @Override
    public TElXMLAlgorithmParameters clone_2()
    {
        TElXMLAlgorithmParameters result = null;
        TElXMLGOSTR3411Parameters Lparams = null;
        Lparams = new TElXMLGOSTR3411Parameters();
        Lparams.setDigestParameter(FDigestParameter);
        result = Lparams;
        return result;
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement AElement)
    {
        // Clearing comes first, so a null or wrong element throws and leaves the parameter empty
        // rather than holding a stale value.
        clear();
        if (AElement == null)
            throw new EElXMLError(725003, "No XML element available.");
        if ((ArrayHelper.compareStrings(AElement.getLocalName(), "ParametersR3411") != 0) ||
            (ArrayHelper.compareStrings(AElement.getNamespaceURI(), "urn:ietf:params:xml:ns:cpxmlsec") != 0))
            throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", new Object[] { "cpxmlsec", 
                "ParametersR3411" });
        FXMLElement = AElement;
        // Leading and trailing whitespace around the element text is removed, so indented XML
        // loads the same value.
        FDigestParameter = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(AElement));
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADocument, TElXMLCustomFormatter AFormatter)
    {
        TElXMLDOMElement result = null;
        // With an empty or null parameter, it returns null without checking ADocument, so the
        // caller can leave the element out.
        if ((FDigestParameter != null ? FDigestParameter.length() : 0) != 0)
        {
            if (ADocument == null)
                throw new EElXMLError(725002, "No XML document available.");
            result = ADocument.createElementNS("urn:ietf:params:xml:ns:cpxmlsec", "cpxmlsec:ParametersR3411");
            FXMLElement = result;
            TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, AFormatter, result, FDigestParameter, (short)0);
        }
        return result;
    }
    
    @Override
    public TElCPParameters getCryptoProviderParameters()
    {
        TElCPParameters result = null;
        byte [] LOID = null;
        // Returns null when the parameter is empty, so no property is added at all.
        if ((FDigestParameter != null ? FDigestParameter.length() : 0) != 0)
        {
            LOID = SBXMLSec.urnStrToOID(FDigestParameter);
            result = new TElCPParameters();
            // Stores the OID converted from the URN under the GOST R 34.10 digest parameter-set
            // key, then releases the local OID array.
            result.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), LOID, (byte)0);
            {
                byte [] [] __o = new byte [1][];
                ArrayHelper.fillByteArrays(__o, 0);
                __o[0] = LOID;
                SBUtils.releaseArray(__o);
            }
        }
        return result;
    }
    
    public String getDigestParameter()
    {
        return FDigestParameter;
    }
    
    public void setDigestParameter(String value)
    {
        FDigestParameter = value;
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
