/*
 * Represents a certificate-identifier element that holds a digest algorithm and value, optional
 * issuer-serial bytes and an optional URI attribute. loadFromXML fills these three fields from a
 * DOM element, and saveToXML writes them back as child elements and an attribute. isMatch checks a
 * certificate against the stored digest, so the digest must be loaded or set first. clear resets
 * the fields for reuse, while Destroy releases them and then hands off to the base class.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElX509Certificate;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLCertIDV2 extends TElXMLAdESElement {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Uses "Cert" as the element name; the other constructors take the name as a parameter but set
     * up the same three fields.
     */
    public TElXMLCertIDV2(short aVersion) {
        super(aVersion, "Cert", false);
        this.FCertDigest = new TElXMLDigestAlgAndValue(aVersion, "CertDigest");
        this.FIssuerSerialV2 = new byte[0];
        this.FURI = SBXMLDefs.EmptyXMLString;
    }

    /**
     * Returns false for a null certificate, or when the hash step throws and the default handler
     * does not ask for a rethrow. For the SHA-1 and MD5 URIs it compares against the hashes the
     * certificate already exposes, turned into 160-bit and 128-bit binary form. For any other URI
     * it hashes the whole certificate encoding.
     */
    public final boolean isMatch(TElX509Certificate aCert) {
        boolean result = false;
        if (aCert != null) {
            if (this.getCertDigest().getDigestMethod().equals("http://www.w3.org/2000/09/xmldsig#sha1")) {
                byte[] LocalBuffer = SBBufferUtils.digestToBinary160(aCert.getHashSHA1());
                if (SBBufferUtils.compareMem(this.getCertDigest().getDigestValue(), LocalBuffer)) {
                    result = true;
                }
                // The temporary digest goes through a one-element holder so the release helper can
                // clear it once it has been compared.
                byte[][] bufferRef = new byte[1][];
                ArrayHelper.initByteArrayRef(bufferRef, 0);
                bufferRef[0] = LocalBuffer;
                SBUtils.releaseArray(bufferRef);
            } else if (this.getCertDigest().getDigestMethod().equals("http://www.w3.org/2001/04/xmldsig-more#md5")) {
                byte[] LocalBuffer = SBBufferUtils.digestToBinary128(aCert.getHashMD5());
                if (SBBufferUtils.compareMem(this.getCertDigest().getDigestValue(), LocalBuffer)) {
                    result = true;
                }
                byte[][] bufferRef = new byte[1][];
                ArrayHelper.initByteArrayRef(bufferRef, 0);
                bufferRef[0] = LocalBuffer;
                SBUtils.releaseArray(bufferRef);
            } else {
                try {
                    // The URI is mapped to a digest-method id and then to a hash algorithm;
                    // passing a null provider leaves the choice of provider to TElHashFunction.
                    TElHashFunction LocalHash = new TElHashFunction(SBXMLSec.digestMethodToHashAlgorithm(SBXMLSec.uriToDigestMethod(this.getCertDigest().getDigestMethod())), (TElCustomCryptoProvider) null);
                    try {
                        LocalHash.update(aCert.getCertificateBinary(), 0, aCert.getCertificateSize());
                        byte[] LocalBuffer = LocalHash.finish();
                        if (SBBufferUtils.compareMem(this.getCertDigest().getDigestValue(), LocalBuffer)) {
                            result = true;
                        }
                        byte[][] bufferRef = new byte[1][];
                        ArrayHelper.initByteArrayRef(bufferRef, 0);
                        bufferRef[0] = LocalBuffer;
                        SBUtils.releaseArray(bufferRef);
                    } finally {
                        Object[] hashRef = {LocalHash};
                        SBUtils.freeAndNil(hashRef);
                    }
                } catch (Exception e) {
                    // The exception is rethrown only when the shared handler returns true;
                    // otherwise result keeps its false value.
                    if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                        throw e;
                    }
                }
            }
        }
        return result;
    }

    public TElXMLCertIDV2(short aVersion, String aLocalName) {
        super(aVersion, aLocalName, false);
        this.FCertDigest = new TElXMLDigestAlgAndValue(aVersion, "CertDigest");
        this.FIssuerSerialV2 = new byte[0];
        this.FURI = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLCertIDV2(short aVersion, String aLocalName, boolean aLanguage) {
        super(aVersion, aLocalName, aLanguage);
        this.FCertDigest = new TElXMLDigestAlgAndValue(aVersion, "CertDigest");
        this.FIssuerSerialV2 = new byte[0];
        this.FURI = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLCertIDV2() {
    }

    /**
     * Binds an invoker to the static create__fpcvirtualclassmethod__ found by that name and
     * parameter list on cls, copies it into a fresh invoker, and calls it with the three remaining
     * arguments.
     */
    public static TElXMLCertIDV2 create(Class cls, short aVersion, String aLocalName, boolean aLanguage) {
        CertIdInvoker invoker = new CertIdInvoker();
        new CertIdInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE}).fpcDeepCopy(invoker);
        return invoker.invoke(aVersion, aLocalName, aLanguage);
    }

    public static TElXMLCertIDV2 create__fpcvirtualclassmethod__(Class cls, short aVersion, String aLocalName, boolean aLanguage) {
        return new TElXMLCertIDV2(aVersion, aLocalName, aLanguage);
    }

    /**
     * Digest algorithm URI and value, written as the CertDigest child; it counts toward isEmpty
     * and is always serialized.
     */
    protected TElXMLDigestAlgAndValue FCertDigest;
    /**
     * Raw issuer-serial bytes, stored decoded and written out as base64.
     */
    protected byte[] FIssuerSerialV2;
    protected String FURI;

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Each field passes through a one-element holder so the release helper can reset it, and the
     * result is written back; the base class is torn down last.
     */
    @Override
    public void Destroy() {
        byte[][] serialRef = new byte[1][];
        ArrayHelper.initByteArrayRef(serialRef, 0);
        serialRef[0] = FIssuerSerialV2;
        SBUtils.releaseArray(serialRef);
        FIssuerSerialV2 = serialRef[0];
        Object[] digestRef = {FCertDigest};
        SBUtils.freeAndNil(digestRef);
        FCertDigest = (TElXMLDigestAlgAndValue) digestRef[0];
        String[] uriRef = new String[1];
        ArrayHelper.initStringRef(uriRef, 0);
        uriRef[0] = FURI;
        SBUtils.releaseString(uriRef);
        FURI = uriRef[0];
        super.Destroy();
    }

    @Override
    public void assign(TElXMLAdESElement aSource) {
        throw new EElXMLAdESError("Not implemented");
    }

    @Override
    public void clear() {
        super.clear();
        FCertDigest.clear();
        FIssuerSerialV2 = new byte[0];
        FURI = SBXMLDefs.EmptyXMLString;
    }

    @Override
    public TElXMLAdESElement createInstance(short aVersion) {
        return new TElXMLCertIDV2(aVersion);
    }

    public TElXMLDigestAlgAndValue getCertDigest() {
        return FCertDigest;
    }

    public byte[] getIssuerSerialV2() {
        return FIssuerSerialV2;
    }

    public String getURI() {
        return FURI;
    }

    /**
     * Empty only when the digest is empty and the issuer serial is null or zero-length; the URI is
     * not considered.
     */
    @Override
    public boolean isEmpty() {
        return !(!FCertDigest.isEmpty() || FIssuerSerialV2 != null && FIssuerSerialV2.length != 0);
    }

    @Override
    public void loadFromXML(TElXMLDOMElement aElement) {
        // Missing CertDigest or IssuerSerialV2 children leave the current field values as they
        // were, so call clear first to avoid keeping stale data. The URI attribute, by contrast,
        // is always overwritten.
        super.loadFromXML(aElement);
        FURI = aElement.getAttribStrings("URI");
        // Children are looked up in this element's own namespace.
        TElXMLDOMElement tmp = SBXMLSec.findChildElementXAdES(aElement, "CertDigest", this.FNamespaceURI);
        if (tmp != null) {
            FCertDigest.loadFromXML(tmp);
        }
        tmp = SBXMLSec.findChildElementXAdES(aElement, "IssuerSerialV2", this.FNamespaceURI);
        if (tmp != null) {
            FIssuerSerialV2 = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(tmp));
        }
    }

    public void setIssuerSerialV2(byte[] aValue) {
        FIssuerSerialV2 = aValue;
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter) {
        TElXMLDOMElement result = super.saveToXML(aDocument, aFormatter);
        if (FURI != null && FURI.length() > 0) {
            result.setAttribStrings("URI", FURI);
        }
        // CertDigest is appended even when empty, while the URI and issuer serial are written only
        // when non-empty.
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, aFormatter, result, FCertDigest, aDocument);
        if (FIssuerSerialV2 != null && FIssuerSerialV2.length > 0) {
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, aFormatter, result, aDocument.createElementNS(FNamespaceURI, "IssuerSerialV2"), SBXMLUtils.convertToBase64String(FIssuerSerialV2), (short) 1);
        }
        return result;
    }

    public void setURI(String aValue) {
        FURI = aValue;
    }


    /**
     * Typed wrapper that casts the reflective call's result to TElXMLCertIDV2.
     */
    public static final class CertIdInvoker extends VirtualClassMethodInvoker {

        public  CertIdInvoker(MethodRecord m) {
            super(m);
        }

        public CertIdInvoker(Object obj, String name, Class<?>[] params) {
            super(obj, name, params);
        }

        public  CertIdInvoker()
        {

        }

        public TElXMLCertIDV2 invoke(short p1, String p2, boolean p3) {
            return (TElXMLCertIDV2) invokeObjectFunc(new Object[]{p1, p2, p3});
        }

    }
}
