/*
 * Models an element that carries certificate values in two lists: encapsulated X.509 certificate
 * entries and other, free-form certificate entries, plus an optional Id attribute. loadFromXML
 * walks the child elements and sorts each into one of the lists by local name. saveToXML writes
 * both lists back under fixed element names. clear, isEmpty and Destroy all act on the same three
 * fields.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLCertificateValues extends TElXMLAdESElement {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Uses "CertificateValues" as the element name; the other constructors take the name as a
     * parameter but set up the same lists and the same empty Id.
     */
    public TElXMLCertificateValues(short aVersion) {
        super(aVersion, "CertificateValues", false);
        this.FEncapsulatedX509Certificates = new TElXMLEncapsulatedX509Certificates();
        this.FOtherCertificates = new TElXMLAnyTypeList();
        this.FID = SBXMLDefs.EmptyXMLString;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement aElement) {
        super.loadFromXML(aElement);
        FID = aElement.getAttribStrings("Id");

        TElXMLDOMNode tmp = aElement.getFirstChild();
        while (tmp != null) {
            // node type 1 is an element node
            if (tmp.getNodeType() == 1) {
                // Each match builds a new entry carrying this element's version and a fixed name,
                // loads it, and only then adds it to a list.
                if (XMLNodeNameMatcher.matchesLocalName(tmp, "encapsulatedx509certificate")) {
                    TElXMLEncapsulatedPKIData tmpData = new TElXMLEncapsulatedPKIData(FVersion, "EncapsulatedX509Certificate");
                    try {
                        tmpData.loadFromXML((TElXMLDOMElement) tmp);
                        FEncapsulatedX509Certificates.add(tmpData);
                    } catch (Throwable e) {
                        Object[] dataRef = {tmpData};
                        SBUtils.freeAndNil(dataRef);
                        throw e;
                    }
                } else if (XMLNodeNameMatcher.matchesLocalName(tmp, "othercertificate")) {
                    TElXMLAnyType tmpData = new TElXMLAnyType(FVersion, "OtherCertificate");
                    try {
                        tmpData.loadFromXML((TElXMLDOMElement) tmp);
                        FOtherCertificates.add(tmpData);
                    } catch (Throwable e) {
                        Object[] dataRef = {tmpData};
                        SBUtils.freeAndNil(dataRef);
                        throw e;
                    }
                } else
                    throw new EElXMLAdESError(725012, "Unexpected XML element: %s", tmp.getNodeName());
            }
            tmp = tmp.getNextSibling();
        }
    }

    public TElXMLCertificateValues(short aVersion, String aLocalName) {
        super(aVersion, aLocalName, false);
        this.FEncapsulatedX509Certificates = new TElXMLEncapsulatedX509Certificates();
        this.FOtherCertificates = new TElXMLAnyTypeList();
        this.FID = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLCertificateValues(short aVersion, String aLocalName, boolean aLanguage) {
        super(aVersion, aLocalName, aLanguage);
        this.FEncapsulatedX509Certificates = new TElXMLEncapsulatedX509Certificates();
        this.FOtherCertificates = new TElXMLAnyTypeList();
        this.FID = SBXMLDefs.EmptyXMLString;
    }

    public TElXMLCertificateValues() {
    }

    /**
     * Looks up the static create__fpcvirtualclassmethod__ on cls by name and signature, copies
     * that binding into a new invoker, and calls it.
     */
    public static TElXMLCertificateValues create(Class cls, short aVersion, String aLocalName, boolean aLanguage) {
        CertificateValuesInvoker i = new CertificateValuesInvoker();
        new CertificateValuesInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE}).fpcDeepCopy(i);
        return i.invoke(aVersion, aLocalName, aLanguage);
    }

    public static TElXMLCertificateValues create__fpcvirtualclassmethod__(Class cls, short aVersion, String aLocalName, boolean aLanguage) {
        return new TElXMLCertificateValues(aVersion, aLocalName, aLanguage);
    }


    /**
     * Entries written as EncapsulatedX509Certificate children.
     */
    protected TElXMLEncapsulatedX509Certificates FEncapsulatedX509Certificates;
    /**
     * Entries written as OtherCertificate children.
     */
    protected TElXMLAnyTypeList FOtherCertificates;
    protected String FID;

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Both lists and the Id are released through one-element holders so the helper can reset
        // them, and the results are stored back before the base class is destroyed.
        Object[] certificatesRef = {FEncapsulatedX509Certificates};
        SBUtils.freeAndNil(certificatesRef);
        FEncapsulatedX509Certificates = (TElXMLEncapsulatedX509Certificates) certificatesRef[0];
        Object[] otherRef = {FOtherCertificates};
        SBUtils.freeAndNil(otherRef);
        FOtherCertificates = (TElXMLAnyTypeList) otherRef[0];
        String[] idRef = new String[1];
        ArrayHelper.initStringRef(idRef, 0);
        idRef[0] = FID;
        SBUtils.releaseString(idRef);
        FID = idRef[0];
        super.Destroy();
    }

    @Override
    public void assign(TElXMLAdESElement aSource) {
        throw new EElXMLAdESError("Not implemented");
    }

    @Override
    public void clear() {
        super.clear();
        FID = SBXMLDefs.EmptyXMLString;
        FEncapsulatedX509Certificates.clear();
        FOtherCertificates.clear();
    }

    @Override
    public TElXMLAdESElement createInstance(short aVersion) {
        return new TElXMLCertificateValues(aVersion);
    }

    public TElXMLEncapsulatedX509Certificates getEncapsulatedX509Certificates() {
        return FEncapsulatedX509Certificates;
    }

    public String getID() {
        return FID;
    }

    public TElXMLAnyTypeList getOtherCertificates() {
        return FOtherCertificates;
    }

    @Override
    public boolean isEmpty() {
        // An element with only an Id still counts as non-empty.
        return (FID == null || FID.length() == 0) && FEncapsulatedX509Certificates.getCount() == 0 && FOtherCertificates.getCount() == 0;
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter) {
        TElXMLDOMElement result = super.saveToXML(aDocument, aFormatter);
        if (FID != null && FID.length() > 0) {
            result.setAttribStrings("Id", FID);
        }
        // Loop bounds are count minus one with an inclusive test, so an empty list gives a bound
        // of -1 and the loop body never runs.
        int LoopTo = FEncapsulatedX509Certificates.getCount() - 1;

        for (int i = 0; i <= LoopTo; i++) {
            // The stored entry's name is overwritten before it is written, so it is always emitted
            // as EncapsulatedX509Certificate whatever name it was created with. This permanently
            // changes the entry.
            FEncapsulatedX509Certificates.getPKIData(i).FName = "EncapsulatedX509Certificate";
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, aFormatter, result, FEncapsulatedX509Certificates.getPKIData(i), aDocument);
        }
        // All encapsulated certificates are written before all other certificates, so the
        // interleaving found on load is not kept.
        LoopTo = FOtherCertificates.getCount() - 1;
        for (int i = 0; i <= LoopTo; i++) {
            FOtherCertificates.getItem(i).FName = "OtherCertificate";
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, aFormatter, result, FOtherCertificates.getItem(i), aDocument);
        }
        return result;
    }

    public void setID(String aValue) {
        FID = aValue;
    }


    /**
     * Typed wrapper that casts the reflective call's result to TElXMLCertificateValues.
     */
    public static final class CertificateValuesInvoker extends VirtualClassMethodInvoker {

        public  CertificateValuesInvoker(MethodRecord m) {
            super(m);
        }

        public CertificateValuesInvoker(Object obj, String name, Class<?>[] params) {
            super(obj, name, params);
        }
        public  CertificateValuesInvoker()
        {

        }

        public TElXMLCertificateValues invoke(short p1, String p2, boolean p3) {
            return (TElXMLCertificateValues) invokeObjectFunc(new Object[]{p1, p2, p3});
        }

    }
}
