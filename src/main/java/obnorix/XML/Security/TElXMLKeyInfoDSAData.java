/*
 * Holds the DSA public key parameters of an XML signature KeyValue element as raw byte arrays,
 * next to a DSA key material object, and converts between the two forms. loadFromXML parses a
 * ds:KeyValue/DSAKeyValue tree into the byte fields. When P, Q and G are all present it also
 * imports them with Y into the key material. saveToXML base64-encodes the byte fields back into a
 * new KeyValue element, and update refills P, Q, G and Y from the key material. Construction goes
 * through the static create overloads and their invokers, and Destroy releases the key material
 * and every byte field before the parent's teardown.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Both parameterized constructors start every byte field as an empty array rather than null, so
 * the length checks in loadFromXML and saveToXML treat an absent parameter as zero length.
 */
public class TElXMLKeyInfoDSAData extends TElXMLKeyInfoAsymmetricData {
    /**
     * Created by the parameterized constructors and freed in Destroy; loadFromXML writes into it
     * through importPublicKey and update reads P, Q, G and Y back out of it.
     */
    protected TElDSAKeyMaterial FDSAKeyMaterial;
    protected byte[] FP;
    protected byte[] FQ;
    protected byte[] FG;
    /**
     * Y is the only parameter loadFromXML insists on; it throws if no non-empty Y child was read.
     */
    protected byte[] FY;
    /**
     * J, Seed and PgenCounter travel only through XML; update resets them to empty because the key
     * material is not read for them.
     */
    protected byte[] FJ;
    protected byte[] FSeed;
    protected byte[] FPgenCounter;

    /**
     * Builds an invoker bound to classType, the name create__fpcvirtualclassmethod__ and a (Class,
     * boolean) signature, copies it into a blank invoker with fpcDeepCopy, and calls that copy
     * with reference, so which creator runs is resolved from classType rather than fixed here.
     */
    public static TElXMLKeyInfoDSAData create(Class classType,
            boolean reference) {
        DsaCreateInvoker invoker = new DsaCreateInvoker();
        new DsaCreateInvoker(classType, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, boolean.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke(reference);
    }

    /**
     * Default creator target: classType is not used and a plain instance is built with the given
     * ownership flag.
     */
    public static TElXMLKeyInfoDSAData create__fpcvirtualclassmethod__(
            Class classType, boolean reference) {
        return new TElXMLKeyInfoDSAData(reference);
    }

    /**
     * Same dispatch as the one-argument create, but looked up with the four-parameter signature so
     * manager and provider reach the creator.
     */
    public static TElXMLKeyInfoDSAData create(Class classType,
            boolean reference, TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        DsaCreateWithProviderInvoker invoker = new DsaCreateWithProviderInvoker();
        new DsaCreateWithProviderInvoker(classType, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class, boolean.class,
                TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke(reference, manager, provider);
    }

    public static TElXMLKeyInfoDSAData create__fpcvirtualclassmethod__(
            Class classType, boolean reference,
            TElCustomCryptoProviderManager manager, TElCustomCryptoProvider provider) {
        return new TElXMLKeyInfoDSAData(reference, manager, provider);
    }

    /**
     * Each owned value is passed through a one-element array so the helper can replace the
     * reference, and the field takes back whatever the helper leaves in that slot. The parent's
     * Destroy runs only after this class's own fields are handled.
     */
    @Override
    public void Destroy() {
        {
            Object[] _o = {FDSAKeyMaterial};
            SBUtils.freeAndNil(_o);
            FDSAKeyMaterial = (TElDSAKeyMaterial) _o[0];
        }
        {
            byte[][] _v = new byte[1][];
            ArrayHelper.initByteArrayElement(_v, 0);
            _v[0] = FP;
            SBUtils.releaseArray(_v);
            FP = _v[0];
        }
        {
            byte[][] _v = new byte[1][];
            ArrayHelper.initByteArrayElement(_v, 0);
            _v[0] = FQ;
            SBUtils.releaseArray(_v);
            FQ = _v[0];
        }
        {
            byte[][] _v = new byte[1][];
            ArrayHelper.initByteArrayElement(_v, 0);
            _v[0] = FG;
            SBUtils.releaseArray(_v);
            FG = _v[0];
        }
        {
            byte[][] _v = new byte[1][];
            ArrayHelper.initByteArrayElement(_v, 0);
            _v[0] = FY;
            SBUtils.releaseArray(_v);
            FY = _v[0];
        }
        {
            byte[][] _v = new byte[1][];
            ArrayHelper.initByteArrayElement(_v, 0);
            _v[0] = FJ;
            SBUtils.releaseArray(_v);
            FJ = _v[0];
        }
        {
            byte[][] _v = new byte[1][];
            ArrayHelper.initByteArrayElement(_v, 0);
            _v[0] = FSeed;
            SBUtils.releaseArray(_v);
            FSeed = _v[0];
        }
        {
            byte[][] _v = new byte[1][];
            ArrayHelper.initByteArrayElement(_v, 0);
            _v[0] = FPgenCounter;
            SBUtils.releaseArray(_v);
            FPgenCounter = _v[0];
        }
        super.Destroy();
    }

    /**
     * The getters return the internal arrays and key material themselves, so a caller writing into
     * a returned array changes this object's state.
     */
    public TElDSAKeyMaterial getDSAKeyMaterial() {
        return FDSAKeyMaterial;
    }

    public byte[] getG() {
        return FG;
    }

    public byte[] getJ() {
        return FJ;
    }

    public byte[] getP() {
        return FP;
    }

    public byte[] getPgenCounter() {
        return FPgenCounter;
    }

    public byte[] getQ() {
        return FQ;
    }

    public byte[] getSeed() {
        return FSeed;
    }

    public byte[] getY() {
        return FY;
    }

    /**
     * Typed wrapper whose invoke packs the three arguments into an Object array in creator
     * parameter order and casts the result.
     */
    public static final class DsaCreateWithProviderInvoker extends VirtualClassMethodInvoker {

        public DsaCreateWithProviderInvoker(MethodRecord _rec) { super(_rec); }
        public DsaCreateWithProviderInvoker(Object obj, String meth, Class<?>[] paramTypes) { super(obj, meth, paramTypes); }
        public DsaCreateWithProviderInvoker() {}

        public final TElXMLKeyInfoDSAData invoke(boolean reference, TElCustomCryptoProviderManager manager,
                TElCustomCryptoProvider provider) {
            return (TElXMLKeyInfoDSAData)invokeObjectFunc(new Object[] {reference,manager,provider});
        }
    }

    /**
     * The key material here is built without a provider manager or provider.
     */
    public TElXMLKeyInfoDSAData(boolean reference) {
        super(reference);
        FDSAKeyMaterial = new TElDSAKeyMaterial();
        FP = new byte[0];
        FQ = new byte[0];
        FG = new byte[0];
        FY = new byte[0];
        FJ = new byte[0];
        FSeed = new byte[0];
        FPgenCounter = new byte[0];
    }

    /**
     * Typed wrapper for the one-argument creator; invoke boxes the flag and casts the returned
     * object.
     */
    public static final class DsaCreateInvoker extends VirtualClassMethodInvoker {

        public DsaCreateInvoker(MethodRecord _rec) { super(_rec); }
        public DsaCreateInvoker(Object obj, String meth, Class<?>[] paramTypes) { super(obj, meth, paramTypes); }
        public DsaCreateInvoker() {}

        public final TElXMLKeyInfoDSAData invoke(boolean reference) {
            return (TElXMLKeyInfoDSAData)invokeObjectFunc(new Object[] {reference});
        }
    }

    @Override
    public void loadFromXML(TElXMLDOMNode element) {
        // Every field is reset before the null check, so even a failed or null call clears earlier
        // values, and parameters absent from the new XML stay empty instead of keeping a previous
        // load's data.
        byte[] b = new byte[0];
        FP = new byte[0];
        FQ = new byte[0];
        FG = new byte[0];
        FY = new byte[0];
        FJ = new byte[0];
        FSeed = new byte[0];
        FPgenCounter = new byte[0];
        if (element == null) {
            throw new EElXMLError(725003, "No XML element available.");
        }

        int flag = ArrayHelper.flag;
        // Accepts only an element whose local name is KeyValue and whose namespace is the XML-DSig
        // namespace or whose prefix is "ds"; any other node reaches the throw below.
        if ((element instanceof TElXMLDOMElement) && (((TElXMLDOMElement)element).getLocalName().equals("KeyValue") && (((TElXMLDOMElement)element).getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") || ((TElXMLDOMElement)element).getPrefix().equals("ds")))) {
        }
        else {
            throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", "ds", "KeyValue");
        }

        // From here on, element is the DSAKeyValue child, and the loop reads that child's own
        // children.
        element = SBXMLSec.findChildElementSig((TElXMLDOMElement) element, "DSAKeyValue");
        if (element == null) {
            throw new EElXMLError(725010, "XML element '%s' not found.", "DSAKeyValue");
        }

        try {
            TElXMLDOMNode xmlNode = element.getFirstChild();
            // Walks all direct children. Element nodes (type 1) in the signature namespace or with
            // prefix ds are decoded and stored by local name, and text (3) and comment (8) nodes
            // are skipped. Anything else throws, including an element in another namespace, since
            // type 1 is neither 3 nor 8.
            while (!(xmlNode == null)) {


                if ((xmlNode.getNodeType() == 1) && (xmlNode.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#") || xmlNode.getPrefix().equals("ds"))) {
                    // The content is decoded before the name is checked, and a repeated child such
                    // as two P elements overwrites the earlier value, so the last one wins.
                    b = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement) xmlNode));
                    if (xmlNode.getLocalName().equals("P")) {
                        FP = b;
                    }
                    else if (xmlNode.getLocalName().equals("Q")) {
                        FQ = b;
                    }
                    else if (xmlNode.getLocalName().equals("G")) {
                        FG = b;
                    }
                    else if (xmlNode.getLocalName().equals("Y")) {
                        FY = b;
                    }
                    else if (xmlNode.getLocalName().equals("J")) {
                        FJ = b;
                    }
                    else if (xmlNode.getLocalName().equals("Seed")) {
                        FSeed = b;
                    }
                    else if (xmlNode.getLocalName().equals("PgenCounter")) {
                        FPgenCounter = b;
                    }
                    else {
                        throw new EElXMLError(725012, "Unexpected XML element: %s", xmlNode.getNodeName());
                    }
                }
                else if (!((xmlNode.getNodeType() == 3) || (xmlNode.getNodeType() == 8))) {
                    throw new EElXMLError(725008, "Invalid XML node.");
                }
                xmlNode = xmlNode.getNextSibling();
            }
        }
        finally {
            // Runs whether the loop completes or throws partway through decoding.
            byte[][] _v = new byte[1][];
            ArrayHelper.initByteArrayElement(_v, 0);
            _v[0] = b;
            SBUtils.releaseArray(_v);
            b = _v[0];
        }

        // A DSAKeyValue that lacks Y, or has an empty Y, is rejected here even if P, Q and G were
        // read.
        if ((FY == null) || (FY.length <= 0)) {
            throw new EElXMLError(725009, "Invalid XML element: %s:%s", "ds", "Y");
        }

        // Import happens only when P, Q and G are all non-empty. For example, a DSAKeyValue with
        // only Y passes validation and fills FY, but leaves FDSAKeyMaterial as it was. Each array
        // is passed whole, from offset 0 to its length.
        if (!((FP == null) || (FP.length <= 0)) && !((FQ == null) || (FQ.length <= 0)) && !((FG == null) || (FG.length <= 0))) {
            FDSAKeyMaterial.importPublicKey(FP, 0, FP == null ? 0 : FP.length, FQ, 0, FQ == null ? 0 : FQ.length, FG, 0, FG == null ? 0 : FG.length, FY, 0, FY == null ? 0 : FY.length);
        }

    }

    /**
     * Each field goes through toCryptoBinary and then base64, and a child element is added only
     * for a non-empty string, so missing parameters are left out. Children are added to
     * DSAKeyValue in the fixed order P, Q, G, Y, J, Seed, PgenCounter, and DSAKeyValue is attached
     * to KeyValue only after they are in place.
     */
    @Override
    public TElXMLDOMNode saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
        try {
            String sP = "";
            String sQ = "";
            String sG = "";
            String sY = "";
            String sJ = "";
            String sSeed = "";
            String sPgenCounter = "";
            // A null document fails before any encoding or element creation.
            if (document == null) {
                throw new EElXMLError(725002, "No XML document available.");
            }

            try {
                sP = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FP));
                sQ = "";
                sG = "";
                sY = "";
                sJ = "";
                sSeed = "";
                sPgenCounter = "";
                sQ = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FQ));
                sG = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FG));
                sY = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FY));
                sJ = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FJ));
                sSeed = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FSeed));
                sPgenCounter = SBXMLUtils.convertToBase64String(SBXMLSec.toCryptoBinary(FPgenCounter));
                TElXMLDOMElement result = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "KeyValue");
                TElXMLDOMElement keyValue = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "DSAKeyValue");
                // This push on the formatter is matched by the pop after the last child, so any
                // new child append must stay between the two.
                TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, result);

                // An empty encoded string produces no element, so an empty field never appears as
                // an empty child.
                if ((sP != null) && (sP.length() > 0)) {
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, keyValue, document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "P"), sP, (short) 1);
                }

                if ((sQ != null) && (sQ.length() > 0)) {
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, keyValue, document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Q"), sQ, (short) 1);
                }

                if ((sG != null) && (sG.length() > 0)) {
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, keyValue, document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "G"), sG, (short) 1);
                }

                if ((sY != null) && (sY.length() > 0)) {
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, keyValue, document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Y"), sY, (short) 1);
                }

                if ((sJ != null) && (sJ.length() > 0)) {
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, keyValue, document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "J"), sJ, (short) 1);
                }

                if ((sSeed != null) && (sSeed.length() > 0)) {
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, keyValue, document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "Seed"), sSeed, (short) 1);
                }

                if ((sPgenCounter != null) && (sPgenCounter.length() > 0)) {
                    TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, keyValue, document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "PgenCounter"), sPgenCounter, (short) 1);
                }

                TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
                // KeyValue gets its DSAKeyValue child only after all parameter children were
                // appended, and is returned as the result.
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, keyValue);
                return result;
            }
            finally {
                {
                    // These releases run in the finally block, whether the element build returns
                    // or throws.
                    String[] _v = new String[1];
                    ArrayHelper.initStringElement(_v, 0);
                    _v[0] = sP;
                    SBUtils.releaseString(_v);
                    sP = _v[0];
                }
                {
                    String[] _v = new String[1];
                    ArrayHelper.initStringElement(_v, 0);
                    _v[0] = sQ;
                    SBUtils.releaseString(_v);
                    sQ = _v[0];
                }
                {
                    String[] _v = new String[1];
                    ArrayHelper.initStringElement(_v, 0);
                    _v[0] = sG;
                    SBUtils.releaseString(_v);
                    sG = _v[0];
                }
                {
                    String[] _v = new String[1];
                    ArrayHelper.initStringElement(_v, 0);
                    _v[0] = sY;
                    SBUtils.releaseString(_v);
                    sY = _v[0];
                }
                {
                    String[] _v = new String[1];
                    ArrayHelper.initStringElement(_v, 0);
                    _v[0] = sJ;
                    SBUtils.releaseString(_v);
                    sJ = _v[0];
                }
                {
                    String[] _v = new String[1];
                    ArrayHelper.initStringElement(_v, 0);
                    _v[0] = sSeed;
                    SBUtils.releaseString(_v);
                    sSeed = _v[0];
                }
                {
                    String[] _v = new String[1];
                    ArrayHelper.initStringElement(_v, 0);
                    _v[0] = sPgenCounter;
                    SBUtils.releaseString(_v);
                    sPgenCounter = _v[0];
                }
            }

        }
        catch (Throwable undeclared) {
            // Any throwable, checked ones included, is rethrown unchanged; sneakyThrow's return
            // type only lets this be written as a throw statement.
            throw sneakyThrow(undeclared);
        }

    }

    /**
     * Refreshes the XML-side fields from the key material, so saveToXML can then write a key that
     * was set through getDSAKeyMaterial.
     */
    public final void update() {
        FJ = new byte[0];
        FSeed = new byte[0];
        FPgenCounter = new byte[0];
        // If any read fails, all four are reset to empty and the error rethrown. That way a mixed
        // state, such as new P and Q with an old G, is never left behind.
        try {
            FP = SBBufferUtils.cloneArray(FDSAKeyMaterial.getP());
            FQ = SBBufferUtils.cloneArray(FDSAKeyMaterial.getQ());
            FG = SBBufferUtils.cloneArray(FDSAKeyMaterial.getG());
            FY = SBBufferUtils.cloneArray(FDSAKeyMaterial.getY());
        }
        catch (Throwable e) {
            FP = new byte[0];
            FQ = new byte[0];
            FG = new byte[0];
            FY = new byte[0];
            throw e;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the compiler accepts the throw while the runtime throws
        // the original object as is.
        throw (T) thrown;
    }

    /**
     * The manager and provider go to both the parent and the new key material; every byte field
     * starts empty.
     */
    public TElXMLKeyInfoDSAData(boolean ownResources, TElCustomCryptoProviderManager cryptoProviderManager,
            TElCustomCryptoProvider cryptoProvider) {
        super(ownResources, cryptoProviderManager, cryptoProvider);
        FDSAKeyMaterial = new TElDSAKeyMaterial(cryptoProviderManager, cryptoProvider);
        FP = new byte[0];
        FQ = new byte[0];
        FG = new byte[0];
        FY = new byte[0];
        FJ = new byte[0];
        FSeed = new byte[0];
        FPgenCounter = new byte[0];
    }

    static {
// Runs the class's typed-constant helper once when the class loads; its body is empty.
fpc_init_typed_consts_helper();

    }
public static void fpc_init_typed_consts_helper() {
}

    /**
     * Unlike the other constructors, this leaves the key material and every byte field null.
     */
    public TElXMLKeyInfoDSAData() {
        super();
    }

}
