/*
 * Represents an XML Encryption EncryptedData element and adds handling of an EncryptedKey carried
 * with it. Loading first looks for the key inside the parsed KeyInfo, moving it out of KeyInfo,
 * and only then as a direct child; saving writes it into the KeyInfo element, creating one before
 * CipherData if the base output has none. The key object is created lazily by getEncryptedKey,
 * owned by this object, and freed by clear and Destroy.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLEncryptedData extends TElXMLEncryptedType {
    protected String FEncryptionPrefix;

    protected String FSignaturePrefix;

    protected TElXMLEncryptedKey FEncryptedKey;

    @Override
    public void loadFromXML(TElXMLDOMElement element) {
        super.loadFromXML(element);
        TElXMLDOMNode node;
        if (this.FKeyInfo != null) {
            for(int i1 = 0; i1 <= this.FKeyInfo.getCount() - 1; ++i1) {
                if (this.FKeyInfo.getItem(i1) instanceof TElXMLKeyInfoNode) {
                    node = ((TElXMLKeyInfoNode)this.FKeyInfo.getItem(i1)).getValue();
                    // Only the first KeyInfo item that is an element named EncryptedKey in the
                    // xmlenc namespace, or with the xenc prefix, is taken; the loop stops right
                    // after deleting it, so the index shift does not skip items.
                    if (node.getNodeType() == 1 && node.getLocalName().equals("EncryptedKey") && (node.getNamespaceURI().equals("http://www.w3.org/2001/04/xmlenc#") || node.getPrefix().equals("xenc"))) {
                        this.getEncryptedKey().loadFromXML((TElXMLDOMElement)node);
                        this.FKeyInfo.delete(i1);
                        break;
                    }
                }
            }
        }

        // The direct-child lookup runs only when no key object exists yet, which holds when the
        // KeyInfo scan found nothing and no key was created earlier.
        if (this.FEncryptedKey == null) {
            TElXMLDOMElement encryptedKeyElement = SBXMLSec.findChildElementEnc(element, "EncryptedKey");
            if (encryptedKeyElement != null) {
                this.getEncryptedKey().loadFromXML(encryptedKeyElement);
            }
        }

    }

    public TElXMLEncryptedData() {
        this.FName = "EncryptedData";
        // Passed to SBXMLUtils.addPrefixes with the xmlenc namespace when saving; the signature
        // prefix is used the same way with the xmldsig namespace.
        this.FEncryptionPrefix = "#default xenc";
        this.FSignaturePrefix = "ds";
        this.FEncryptedKey = null;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        Object[] keyHolder = new Object[]{this.FEncryptedKey};
        SBUtils.freeAndNil(keyHolder);
        this.FEncryptedKey = (TElXMLEncryptedKey)keyHolder[0];
        String[] prefixHolder = new String[1];
        ArrayHelper.initStringElement(prefixHolder, 0);
        prefixHolder[0] = this.FEncryptionPrefix;
        SBUtils.releaseString(prefixHolder);
        this.FEncryptionPrefix = prefixHolder[0];
        String[] signaturePrefixHolder = new String[1];
        ArrayHelper.initStringElement(signaturePrefixHolder, 0);
        signaturePrefixHolder[0] = this.FSignaturePrefix;
        SBUtils.releaseString(signaturePrefixHolder);
        this.FSignaturePrefix = signaturePrefixHolder[0];
        super.Destroy();
    }

    @Override
    public void clear() {
        // Only the encrypted key is released here; the holder's content is written back, so a null
        // result lets getEncryptedKey build a new key later.
        Object[] keyHolder = new Object[]{this.FEncryptedKey};
        SBUtils.freeAndNil(keyHolder);
        this.FEncryptedKey = (TElXMLEncryptedKey)keyHolder[0];
    }

    public final TElXMLEncryptedKey getEncryptedKey() {
        if (this.FEncryptedKey == null) {
            // The crypto provider manager is copied at creation only; later changes to
            // FCryptoProviderManager do not reach an existing key.
            this.FEncryptedKey = new TElXMLEncryptedKey();
            this.FEncryptedKey.setCryptoProviderManager(this.FCryptoProviderManager);
        }

        return this.FEncryptedKey;
    }

    public String getEncryptionPrefix() {
        return this.FEncryptionPrefix;
    }

    public String getSignaturePrefix() {
        return this.FSignaturePrefix;
    }

    @Override
    public  boolean isEmpty() {
        // Empty only if the base parts are empty and the key is absent or itself empty.
        return super.isEmpty() && (this.FEncryptedKey == null || this.FEncryptedKey.isEmpty());
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result = super.saveToXML(document, formatter);
        SBXMLUtils.addPrefixes(result, this.FEncryptionPrefix, "http://www.w3.org/2001/04/xmlenc#");
        SBXMLUtils.addPrefixes(result, this.FSignaturePrefix, "http://www.w3.org/2000/09/xmldsig#");
        if (this.FEncryptedKey != null) {
            try {
                // If the base output already has a KeyInfo child, the key is appended inside it,
                // with result pushed on the formatter for the duration.
                TElXMLDOMElement encKeyInfoNode = SBXMLSec.findChildElementSig(result, "KeyInfo");
                if (encKeyInfoNode != null) {
                    TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, encKeyInfoNode, this.FEncryptedKey, document);
                    TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
                } else {
                    TElXMLDOMNode before = SBXMLSec.findChildElementEnc(result, "CipherData");
                    // A whitespace-only text node just before CipherData is treated as its
                    // indentation, so the new KeyInfo goes before that text and the existing
                    // layout is kept.
                    if (before != null && before.getPreviousSibling() != null && before.getPreviousSibling().getNodeType() == 3 && SBStrUtils.stringIsEmpty(SBStrUtils.stringTrim(before.getPreviousSibling().getNodeValue()))) {
                        before = before.getPreviousSibling();
                    }

                    TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);
                    TElXMLDOMElement keyInfoNode = this.getKeyInfo().saveToXML(document, formatter);
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, keyInfoNode, this.FEncryptedKey, document);
                    TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
                    // The pop happens before KeyInfo is placed into result; with no CipherData
                    // found the KeyInfo is appended at the end.
                    if (before == null) {
                        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, keyInfoNode);
                    } else {
                        TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, formatter, result, before, keyInfoNode);
                    }
                }
            } catch (Throwable t) {
                // On any failure the partly built result is freed and the error rethrown, so no
                // half-written element is returned.
                Object[] resultHolder = new Object[]{result};
                SBUtils.freeAndNil(resultHolder);
                result = (TElXMLDOMElement)resultHolder[0];
                throw t;
            }
        }

        return result;
    }

    public void setEncryptedKey(TElXMLEncryptedKey value) {
        // The given key becomes owned by this object and is released by clear and Destroy.
        this.FEncryptedKey = value;
    }

    public void setEncryptionPrefix(String value) {
        this.FEncryptionPrefix = value;
    }

    public void setSignaturePrefix(String value) {
        this.FSignaturePrefix = value;
    }
}
