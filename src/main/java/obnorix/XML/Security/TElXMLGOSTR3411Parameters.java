/*
 * Holds the digest parameter-set identifier carried as text in a cpxmlsec ParametersR3411 element.
 * loadFromXML reads the trimmed text, and saveToXML writes it back under a fixed cpxmlsec prefix.
 * getCryptoProviderParameters converts the URN string to an OID and stores it under the GOST R
 * 34.10 digest paramset key. An empty parameter makes saveToXML and getCryptoProviderParameters
 * return null.
 */
package obnorix.XML.Security;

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

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        // Clearing first means a load that fails validation leaves the object empty rather than
        // holding stale values.
        clear();
        if (element == null) throw new EElXMLError(725003, "No XML element available.");
        // Both the local name and the namespace must match; the prefix is not checked.
        if (!(element.getLocalName().equals("ParametersR3411") && element.getNamespaceURI().equals("urn:ietf:params:xml:ns:cpxmlsec"))) throw new EElXMLError(
              725009, "Invalid XML element: expected %s:%s element", "cpxmlsec",
              "ParametersR3411");
        FXMLElement = element;
        // Surrounding whitespace is trimmed, so indented element text still yields a usable URN.
        FDigestParameter = SBStrUtils.stringTrim(
              SBXMLUtils.getStrictTextFromXMLElement(FXMLElement));
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElXMLGOSTR3411Parameters() {
        super();
        FDigestParameter = SBXMLDefs.EmptyXMLString;
    }

    @Override
    public void Destroy() {
        {
            String[] digestRef = new String[1];
            ArrayHelper.initStringElement(digestRef, 0);
            digestRef[0] = FDigestParameter;
            SBUtils.releaseString(digestRef);
            FDigestParameter = digestRef[0];
            super.Destroy();
        }
    }

    @Override
    public void clear() {
        super.clear();
        FDigestParameter = SBXMLDefs.EmptyXMLString;
    }

    @Override
    public TElXMLAlgorithmParameters clone_2() {
        TElXMLGOSTR3411Parameters Result;
        Result = new TElXMLGOSTR3411Parameters();
        Result.setDigestParameter(FDigestParameter);
        return Result;
    }

    @Override
    public TElCPParameters getCryptoProviderParameters() {
        TElCPParameters Result;
        Result = null;
        // A null or empty parameter yields no provider parameters at all.
        if (FDigestParameter == null || FDigestParameter.length() == 0) return Result;
        byte[] oid = SBXMLSec.urnStrToOID(FDigestParameter);
        Result = new TElCPParameters();
        Result.add(TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET),
              oid, (byte)0);
        // The local oid reference is released through a one-element array, which is the calling
        // form releaseArray takes.
        byte[][] oidRef = new byte[1][];
        ArrayHelper.initByteArrayElement(oidRef, 0);
        oidRef[0] = oid;
        SBUtils.releaseArray(oidRef);
        return Result;
    }

    public String getDigestParameter() {
        return FDigestParameter;
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement Result;
        Result = null;
        // When there is nothing to save, the method returns null before checking the document, so
        // a null document is accepted in that case.
        if (FDigestParameter == null || FDigestParameter.length() == 0) return Result;
        if (document == null) throw new EElXMLError(725002, "No XML document available.");
        FXMLElement = document.createElementNS("urn:ietf:params:xml:ns:cpxmlsec",
              "cpxmlsec:ParametersR3411");
        Result = (TElXMLDOMElement)FXMLElement;
        TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, Result, FDigestParameter, (short)0);
        return Result;
    }

    public void setDigestParameter(final String value) {
        FDigestParameter = value;
    }
}
