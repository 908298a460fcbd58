/*
 * Holds the parts of an xenc AgreementMethod element and converts them to and from DOM. The parts
 * are an algorithm URI, a digest method URI, KA-Nonce bytes, and optional originator and recipient
 * key info. loadFromXML resets the scalar fields, checks the element, then fills each part only
 * from the children it finds; saveToXML writes only the parts that are non-empty. The two key info
 * objects are made lazily by their getters, which set the xenc name, namespace and prefix and pass
 * on the crypto provider manager held at that moment, so setCryptoProviderManager only reaches
 * them if called before the first getter call. Destroy releases the owned key infos, the nonce and
 * the strings before the base class.
 */
package obnorix.XML.Security;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.XML.EElXMLEncryptedDataStructureError;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLKeyInfoAgreementMethod extends TElXMLKeyInfoItem {

    /**
     * Algorithm attribute URI; an empty or null value is left out by saveToXML.
     */
    protected String FAlgorithm;
    protected String FDigestMethod;
    /**
     * Raw nonce bytes, carried as base64 text in the KA-Nonce child; an empty array means no
     * KA-Nonce child is written.
     */
    protected byte[] FKANonce;
    /**
     * Null until a getter creates it or a setter assigns it; a null or empty key info is skipped
     * on save.
     */
    protected TElXMLKeyInfo FOriginatorKeyInfo;
    protected TElXMLKeyInfo FRecipientKeyInfo;
    protected TElCustomCryptoProviderManager FCryptoProviderManager;

    public TElXMLKeyInfoAgreementMethod() {
        super();

        // Both strings start empty, so saveToXML writes neither until they are set or loaded.
        FDigestMethod = FAlgorithm = SBXMLDefs.EmptyXMLString;
        FKANonce = new byte[0];
        FOriginatorKeyInfo = null;
        FRecipientKeyInfo = null;
        FCryptoProviderManager = null;
    }

    @Override
    public void Destroy() {
        // The release helpers take one-element arrays so they can replace the reference they are
        // given, and each field is then reassigned from its holder slot.
        Object[] originatorHolder = {FOriginatorKeyInfo};
        SBUtils.freeAndNil(originatorHolder);
        FOriginatorKeyInfo = (TElXMLKeyInfo) originatorHolder[0];
        Object[] recipientHolder = {FRecipientKeyInfo};
        SBUtils.freeAndNil(recipientHolder);
        FRecipientKeyInfo = (TElXMLKeyInfo) recipientHolder[0];
        byte[][] nonceHolder = new byte[][]{FKANonce};
        SBUtils.releaseArray(nonceHolder);
        FKANonce = nonceHolder[0];
        String[] algorithmHolder = new String[]{FAlgorithm};
        SBUtils.releaseString(algorithmHolder);
        FAlgorithm = algorithmHolder[0];
        String[] digestHolder = new String[]{FDigestMethod};
        SBUtils.releaseString(digestHolder);
        FDigestMethod = digestHolder[0];
        super.Destroy();
    }

    public String getAlgorithm() {
        return FAlgorithm;
    }

    public void setAlgorithm(String value) {
        FAlgorithm = value;
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager() {
        return FCryptoProviderManager;
    }

    public void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
        FCryptoProviderManager = value;
    }

    public String getDigestMethod() {
        return FDigestMethod;
    }

    public void setDigestMethod(String value) {
        FDigestMethod = value;
    }

    public byte[] getKANonce() {
        return FKANonce;
    }

    /**
     * Unlike the other setters, the value goes through SBBufferUtils.cloneArray instead of being
     * stored as is.
     */
    public final void setKANonce(byte[] value) {
        FKANonce = SBBufferUtils.cloneArray(value);
    }

    /**
     * On first call this creates an empty key info named OriginatorKeyInfo in the xenc namespace
     * with prefix xenc, and later calls return that same object.
     */
    public final TElXMLKeyInfo getOriginatorKeyInfo() {
        if (FOriginatorKeyInfo == null) {
            FOriginatorKeyInfo = new TElXMLKeyInfo();
            FOriginatorKeyInfo.setCryptoProviderManager(FCryptoProviderManager);
            FOriginatorKeyInfo.FName = "OriginatorKeyInfo";
            FOriginatorKeyInfo.FNamespaceURI = "http://www.w3.org/2001/04/xmlenc#";
            FOriginatorKeyInfo.FPrefix = "xenc";
        }
        return FOriginatorKeyInfo;
    }

    public void setOriginatorKeyInfo(TElXMLKeyInfo value) {
        FOriginatorKeyInfo = value;
    }

    public final TElXMLKeyInfo getRecipientKeyInfo() {
        if (FRecipientKeyInfo == null) {
            FRecipientKeyInfo = new TElXMLKeyInfo();
            FRecipientKeyInfo.FCryptoProviderManager = FCryptoProviderManager;
            FRecipientKeyInfo.FName = "RecipientKeyInfo";
            FRecipientKeyInfo.FNamespaceURI = "http://www.w3.org/2001/04/xmlenc#";
            FRecipientKeyInfo.FPrefix = "xenc";
        }
        return FRecipientKeyInfo;
    }

    public void setRecipientKeyInfo(TElXMLKeyInfo value) {
        FRecipientKeyInfo = value;
    }

    /**
     * The originator and recipient key infos are not cleared here, so one loaded earlier stays in
     * place when the new element has no matching child.
     */
    @Override
    public void loadFromXML(TElXMLDOMNode node) {
        FKANonce = new byte[0];
        FDigestMethod = FAlgorithm = SBXMLDefs.EmptyXMLString;
        TElXMLDOMElement nodeElm = null;
        if (node == null)
            throw new EElXMLEncryptedDataStructureError(725003, "No XML element available.");
        // The element passes if its local name is AgreementMethod and its namespace is the xenc
        // URI; if the namespace differs, a literal xenc prefix is accepted instead.
        if (!(node instanceof TElXMLDOMElement) ||
                (!node.getLocalName().equals("AgreementMethod")) ||
                !(node.getNamespaceURI().equals("http://www.w3.org/2001/04/xmlenc#") || node.getPrefix().equals("xenc")))
            throw new EElXMLEncryptedDataStructureError(725009, "Invalid XML element: expected %s:%s element", "xenc", "AgreementMethod");
        nodeElm = (TElXMLDOMElement) (node);

        FAlgorithm = nodeElm.getAttribStrings("Algorithm");
        // KA-Nonce and both key info children are found with findChildElementEnc, while
        // DigestMethod uses findChildElementSig, which matches saveToXML placing DigestMethod in
        // the xmldsig namespace.
        TElXMLDOMElement tmpElement = SBXMLSec.findChildElementEnc(nodeElm, "KA-Nonce");
        if (tmpElement != null)
            FKANonce = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(tmpElement));
        tmpElement = SBXMLSec.findChildElementSig(nodeElm, "DigestMethod");
        if (tmpElement != null)
            FDigestMethod = tmpElement.getAttribStrings("Algorithm");
        tmpElement = SBXMLSec.findChildElementEnc(nodeElm, "OriginatorKeyInfo");
        // The getter creates the key info on demand, so loading can fill it even when it was null
        // before.
        if (tmpElement != null)
            getOriginatorKeyInfo().loadFromXML(tmpElement);
        tmpElement = SBXMLSec.findChildElementEnc(nodeElm, "RecipientKeyInfo");
        if (tmpElement != null)
            getRecipientKeyInfo().loadFromXML(tmpElement);
    }

    @Override
    public TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter fmt) {
        if (document == null)
            throw new EElXMLError(725002, "No XML document available.");

        TElXMLDOMNode tmpElement;
        // Output order is the Algorithm attribute, then KA-Nonce, then DigestMethod, then
        // originator and recipient key info.
        TElXMLDOMElement resultElement = document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "AgreementMethod");
        if ((FAlgorithm != null) && (FAlgorithm.length() > 0))
            resultElement.setAttribStrings("Algorithm", FAlgorithm);
        // The nonce is written as base64 text, the form loadFromXML decodes.
        if ((FKANonce != null) && (FKANonce.length > 0))
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, fmt, resultElement, document.createElementNS("http://www.w3.org/2001/04/xmlenc#", "KA-Nonce"), SBXMLUtils.convertToBase64String(FKANonce), (short) 1);
        if ((FDigestMethod != null) && (FDigestMethod.length() > 0)) {
            tmpElement = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DigestMethod");
            ((TElXMLDOMElement) tmpElement).setAttribStrings("Algorithm", FDigestMethod);
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, resultElement, (TElXMLDOMElement) tmpElement);
        }

        // The key infos are appended between push and pop of the formatter for this element; if
        // anything throws, the partly built element is freed and the throwable is rethrown.
        try {
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, fmt, resultElement);
            if (FOriginatorKeyInfo != null && !FOriginatorKeyInfo.isEmpty())
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, resultElement, FOriginatorKeyInfo.saveToXML(document, fmt));
            if (FRecipientKeyInfo != null && !FRecipientKeyInfo.isEmpty())
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, fmt, resultElement, FRecipientKeyInfo.saveToXML(document));
            TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, fmt);

            return resultElement;
        } catch (Throwable ex) {
            SBUtils.freeAndNil(new Object[]{resultElement});
            throw ex;
        }
    }

    static {
        initTypedConstants();
    }

    public static void initTypedConstants() {
    }

}
