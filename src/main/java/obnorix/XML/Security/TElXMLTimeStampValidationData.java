/*
 * Holds a time-stamp validation data element made of an optional Id, an optional URI and two
 * optional child blocks of certificate values and revocation values, and moves it between these
 * fields and a DOM element. The child blocks are created lazily by their getters, filled by
 * loadFromXML only when the element has the matching child, and written by saveToXML only when
 * present and not empty. The object owns both children: Destroy and clear free them through
 * SBUtils.freeAndNil. isEmpty treats null and empty strings alike and ignores children that exist
 * but hold nothing.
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

public class TElXMLTimeStampValidationData extends TElXMLAdESElement {
    /**
     * Set to the empty XML string by the three argument-taking constructors and by clear, and to
     * null by the no-argument constructor; every reader here checks for both null and length 0.
     */
    protected String FID;

    protected String FURI;

    /**
     * Owned by this object whether created by getCertificateValues or supplied through
     * setCertificateValues, since Destroy and clear free whatever is stored here.
     */
    protected TElXMLCertificateValues FCertificateValues;

    protected TElXMLRevocationValues FRevocationValues;

    static {
        fpc_init_typed_consts_helper();
    }

    public final static class CreateInvoker extends VirtualClassMethodInvoker {
        public CreateInvoker(MethodRecord fpcDeepCopy) {
            super(fpcDeepCopy);
        }

        public CreateInvoker(Object obj, String methName, Class[] parTypes) {
            super(obj, methName, parTypes);
        }

        public CreateInvoker() {
            super();
        }

        public final TElXMLTimeStampValidationData invoke(short AVersion, String NS, boolean IsInput) {
            return (TElXMLTimeStampValidationData) this.invokeObjectFunc(new Object[]{Short.valueOf(AVersion), NS, Boolean.valueOf(IsInput)});
        }
    }

    public TElXMLTimeStampValidationData(short AVersion) {
        super(AVersion, "TimeStampValidationData", true);
        this.FURI = this.FID = SBXMLDefs.EmptyXMLString;
        this.FCertificateValues = null;
        this.FRevocationValues = null;
    }

    public TElXMLTimeStampValidationData(short AVersion, String NS) {
        super(AVersion, NS, true);
        this.FURI = this.FID = SBXMLDefs.EmptyXMLString;
        this.FCertificateValues = null;
        this.FRevocationValues = null;
    }

    public TElXMLTimeStampValidationData(short AVersion, String NS, boolean IsInput) {
        super(AVersion, NS, IsInput);
        this.FURI = this.FID = SBXMLDefs.EmptyXMLString;
        this.FCertificateValues = null;
        this.FRevocationValues = null;
    }

    /**
     * Leaves every field at its Java default, so FID and FURI are null here rather than the empty
     * XML string.
     */
    public TElXMLTimeStampValidationData() {
    }

    // Dispatches by reflection to the create__fpcvirtualclassmethod__ of the given class.
    public static TElXMLTimeStampValidationData create(Class __cls, short AVersion, String NS, boolean IsInput) {
        // The invoker built for __cls is copied into inv, and invoke then passes the three
        // arguments boxed as Short, String and Boolean, so the result is whatever the named static
        // method of __cls constructs.
        CreateInvoker inv = new CreateInvoker();
        new CreateInvoker(__cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE}).fpcDeepCopy(inv);
        return inv.invoke(AVersion, NS, IsInput);
    }

    public static TElXMLTimeStampValidationData create__fpcvirtualclassmethod__(Class __cls, short AVersion, String NS, boolean IsInput) {
        TElXMLTimeStampValidationData result = new TElXMLTimeStampValidationData(AVersion, NS, IsInput);
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public void Destroy() {
        // Each child is freed through a one-slot array so that freeAndNil can write back into the
        // slot, and the slot is then copied back into the field; the strings are released the same
        // way before the base class is destroyed last.
        Object[] tmpArray1 = new Object[]{this.FCertificateValues};
        SBUtils.freeAndNil(tmpArray1);
        this.FCertificateValues = (TElXMLCertificateValues) tmpArray1[0];
        tmpArray1[0] = this.FRevocationValues;
        SBUtils.freeAndNil(tmpArray1);
        this.FRevocationValues = (TElXMLRevocationValues) tmpArray1[0];
        String[] tmpArray2 = new String[1];
        ArrayHelper.initStrings(tmpArray2, 0);
        tmpArray2[0] = this.FID;
        SBUtils.releaseString(tmpArray2);
        this.FID = tmpArray2[0];
        tmpArray2[0] = this.FURI;
        SBUtils.releaseString(tmpArray2);
        this.FURI = tmpArray2[0];
        super.Destroy();
    }

    public void assign(TElXMLAdESElement Source) {
        throw new EElXMLAdESError("Not implemented");
    }

    public void clear() {
        // The base state is reset first, then the strings go back to empty and both children are
        // freed and nulled, so the next getter call builds fresh, empty children.
        super.clear();
        this.FURI = this.FID = SBXMLDefs.EmptyXMLString;
        Object[] tmpArray1 = new Object[]{this.FCertificateValues};
        SBUtils.freeAndNil(tmpArray1);
        this.FCertificateValues = (TElXMLCertificateValues) tmpArray1[0];
        tmpArray1[0] = this.FRevocationValues;
        SBUtils.freeAndNil(tmpArray1);
        this.FRevocationValues = (TElXMLRevocationValues) tmpArray1[0];
    }

    public TElXMLAdESElement createInstance(short AVersion) {
        TElXMLTimeStampValidationData result = new TElXMLTimeStampValidationData(AVersion);
        return result;
    }

    public final TElXMLCertificateValues getCertificateValues() {
        // Created on first access with the current FVersion, so a read-only call on an empty
        // object still allocates a child that saveToXML will later skip as empty.
        if (this.FCertificateValues == null) {
            this.FCertificateValues = new TElXMLCertificateValues(this.FVersion);
        }
        return this.FCertificateValues;
    }

    public String getID() {
        String result = this.FID;
        return result;
    }

    public final TElXMLRevocationValues getRevocationValues() {
        if (this.FRevocationValues == null) {
            this.FRevocationValues = new TElXMLRevocationValues(this.FVersion);
        }
        return this.FRevocationValues;
    }

    public String getURI() {
        String result = this.FURI;
        return result;
    }

    public boolean isEmpty() {
        // True only when all four parts are blank; for example an Id of "" with a URI of null and
        // a certificate block that exists but is empty still gives true, while any non-empty URI
        // gives false.
        if ((this.FID == null) || (this.FID.length() == 0)) {
            if ((this.FURI == null) || (this.FURI.length() == 0)) {
                if ((this.FCertificateValues == null) || this.FCertificateValues.isEmpty()) {
                    if ((this.FRevocationValues == null) || this.FRevocationValues.isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void loadFromXML(TElXMLDOMElement ADOMObj) {
        super.loadFromXML(ADOMObj);
        // Id and URI are always overwritten, even with what the DOM returns for a missing
        // attribute, while each child is loaded only when found under the fixed namespace and
        // otherwise keeps its earlier state.
        this.FID = ADOMObj.getAttribStrings("Id");
        this.FURI = ADOMObj.getAttribStrings("URI");
        TElXMLDOMElement tmpXML = null;
        // The lazy getter is used so that the child block is allocated only when the DOM actually
        // holds a CertificateValues element.
        tmpXML = SBXMLSec.findChildElementXAdES(ADOMObj, "CertificateValues", "http://uri.etsi.org/01903/v1.3.2#");
        if (tmpXML != null) {
            this.getCertificateValues().loadFromXML(tmpXML);
        }
        tmpXML = SBXMLSec.findChildElementXAdES(ADOMObj, "RevocationValues", "http://uri.etsi.org/01903/v1.3.2#");
        if (tmpXML != null) {
            this.getRevocationValues().loadFromXML(tmpXML);
        }
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Doc, TElXMLCustomFormatter Formatter) {
        TElXMLDOMElement resultElement = super.saveToXML(Doc, Formatter);
        // Attributes are written only when non-empty, so an Id of "" produces no Id attribute at
        // all rather than an empty one.
        if ((this.FID != null) && (this.FID.length() > 0)) {
            resultElement.setAttribStrings("Id", this.FID);
        }
        if ((this.FURI != null) && (this.FURI.length() > 0)) {
            resultElement.setAttribStrings("URI", this.FURI);
        }
        // Children that were created by a getter but never filled count as empty here and are left
        // out of the output.
        if ((this.FCertificateValues != null) && (!this.FCertificateValues.isEmpty())) {
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, resultElement, this.FCertificateValues, Doc);
        }
        if ((this.FRevocationValues != null) && (!this.FRevocationValues.isEmpty())) {
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, Formatter, resultElement, this.FRevocationValues, Doc);
        }
        return resultElement;
    }

    public void setCertificateValues(TElXMLCertificateValues Value) {
        // The previous child is replaced without being freed here; the new one becomes owned by
        // this object.
        this.FCertificateValues = Value;
    }

    public void setID(String Value) {
        this.FID = Value;
    }

    public void setRevocationValues(TElXMLRevocationValues Value) {
        this.FRevocationValues = Value;
    }

    public void setURI(String Value) {
        this.FURI = Value;
    }
}
