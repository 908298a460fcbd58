/*
 * Models an XAdES ObjectIdentifier element made of an identifier string with a qualifier code, an
 * optional description and a list of documentation reference strings. loadFromXML first lets the
 * base class read its part, then finds the Identifier, Description and DocumentationReferences
 * children in FNamespaceURI. saveToXML writes them back, in that order, under the element the base
 * class creates. Qualifier codes are 1 for no attribute, 2 for OIDAsURN and 3 for OIDAsURI. An
 * unknown qualifier raises EElXMLAdESError both when loading and when saving. The constructors
 * that take a version set defaults, clear restores those defaults, and assign copies another
 * instance.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLObjectIdentifier extends TElXMLAdESElement {
    protected String FIdentifier;
    /**
     * Qualifier code: 1 means no Qualifier attribute, 2 means OIDAsURN and 3 means OIDAsURI;
     * saveToXML throws for any other value.
     */
    protected short FIdentifierQualifier;
    protected String FDescription;
    /**
     * Owned by this object and freed in Destroy; on save each entry becomes one
     * DocumentationReference child.
     */
    protected TElStringList FDocumentationReferences;
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * A child that is absent leaves its field unchanged rather than reset, and references are
     * appended to the existing list, so loading twice without clear duplicates them.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement e) {
        String sQrel;
        sQrel = "";
        super.loadFromXML(e);
        try {
            TElXMLDOMElement el = SBXMLSec.findChildElementXAdES(e, "Identifier", FNamespaceURI);
            if (el != null) {
                FIdentifier = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el));
                // The attribute is trimmed and lowered before comparison, so " OIDAsURN " becomes
                // "oidasurn" and yields code 2.
                sQrel = SBStrUtils.stringToLowerInvariant(SBStrUtils.stringTrim(el.getAttribStrings("Qualifier")));
                // A value that is empty after trimming selects code 1; a non-empty value other
                // than the two known ones aborts the load with an error.
                if ((sQrel == null ? 0 : sQrel.length()) != 0) {
                    if ((ArrayHelper.compareStrings(sQrel, "oidasurn") == 0))
                        FIdentifierQualifier = (short) 2;
                    else if ((sQrel.equals("oidasuri")))
                        FIdentifierQualifier = (short) 3;
                    else
                        throw new EElXMLAdESError(726276, "Qualifier type not supported.");
                } else
                    FIdentifierQualifier = (short) ((0) + 1);
            }
            el = SBXMLSec.findChildElementXAdES(e, "Description", FNamespaceURI);
            if (el != null)
                FDescription = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(el));
            el = SBXMLSec.findChildElementXAdES(e, "DocumentationReferences", FNamespaceURI);
            if (el != null) {
                TElXMLDOMNode cn;
                cn = el.getFirstChild();
                while (cn != null) {
                    // Node type 1 is the DOM element node, so text and whitespace between children
                    // are skipped; only elements whose local name is documentationreference, in
                    // any letter case, are kept, each trimmed.
                    if (cn.getNodeType() == (short) (1)) {
                        if ((ArrayHelper.compareStrings(SBStrUtils.stringToLowerInvariant(cn.getLocalName()), "documentationreference") == 0))
                            FDocumentationReferences.add(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement) (cn))));
                    }
                    cn = cn.getNextSibling();
                }
            }
        } finally {
            // Runs even when parsing threw, so the temporary qualifier string is always released.
            String stringTempObj0[] = new String[1];
            ArrayHelper.setStringArrayLength(stringTempObj0, (int) (0));
            stringTempObj0[(int) (0)] = sQrel;
            SBUtils.releaseString(stringTempObj0);
        }
    }

    public TElXMLObjectIdentifier() {
        super();
    }

    public TElXMLObjectIdentifier(short sVersion) {
        super(sVersion, "ObjectIdentifier", false);
        FIdentifier = SBXMLDefs.EmptyXMLString;
        FIdentifierQualifier = (short) ((0) + 1);
        FDescription = SBXMLDefs.EmptyXMLString;
        FDocumentationReferences = new TElStringList();
    }

    public TElXMLObjectIdentifier(short sVersion, String sName) {
        super(sVersion, sName, false);
        FIdentifier = SBXMLDefs.EmptyXMLString;
        FIdentifierQualifier = (short) ((0) + 1);
        FDescription = SBXMLDefs.EmptyXMLString;
        FDocumentationReferences = new TElStringList();
    }

    public TElXMLObjectIdentifier(short sVersion, String sName, boolean bExpectNSprefix) {
        super(sVersion, sName, bExpectNSprefix);
        FIdentifier = SBXMLDefs.EmptyXMLString;
        FIdentifierQualifier = (short) ((0) + 1);
        FDescription = SBXMLDefs.EmptyXMLString;
        FDocumentationReferences = new TElStringList();
    }

    /**
     * A method pointer bound to class c and the name create__fpcvirtualclassmethod__ is
     * deep-copied into m and then invoked, so a subclass declaring its own static method of that
     * name builds its own type.
     */
    public static TElXMLObjectIdentifier create(Class c, short sVersion, String sName, boolean bExpectNSprefix) {
        __fpc_virtualclassmethod_pv_t103 m;
        m = new __fpc_virtualclassmethod_pv_t103();
        // dispatch to the class method of the given class by reflection
        new __fpc_virtualclassmethod_pv_t103(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE}).fpcDeepCopy(m);
        return m.invoke(sVersion, sName, bExpectNSprefix);
    }

    public static TElXMLObjectIdentifier create__fpcvirtualclassmethod__(Class c, short sVersion, String sName, boolean bExpectNSprefix) {
        return new TElXMLObjectIdentifier(sVersion, sName, bExpectNSprefix);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * The list goes through a one-slot array so freeAndNil can write the cleared reference back
     * into the field; the strings are released the same way before the base class is destroyed.
     */
    @Override
    public void Destroy() {
        Object[] targetTempObj0 = new Object[1];
        targetTempObj0[0] = FDocumentationReferences;
        SBUtils.freeAndNil(targetTempObj0);
        FDocumentationReferences = (TElStringList) targetTempObj0[0];
        {
            String stringTempObj1[] = new String[1];
            ArrayHelper.setStringArrayLength(stringTempObj1, (int) (0));
            stringTempObj1[(int) (0)] = FIdentifier;
            SBUtils.releaseString(stringTempObj1);
            FIdentifier = stringTempObj1[(int) (0)];
        }
        {
            String stringTempObj2[] = new String[1];
            ArrayHelper.setStringArrayLength(stringTempObj2, (int) (0));
            stringTempObj2[(int) (0)] = FDescription;
            SBUtils.releaseString(stringTempObj2);
            FDescription = stringTempObj2[(int) (0)];
        }
        super.Destroy();
    }

    /**
     * The type is checked before anything changes, so a wrong source leaves this object untouched;
     * references are copied through their text, so the two lists stay separate objects.
     */
    @Override
    public void assign(TElXMLAdESElement aSource) {
        if (!(aSource instanceof TElXMLObjectIdentifier))
            throw new EElXMLAdESError(726275, "Invalid type cast");
        super.assign(aSource);
        FIdentifier = ((TElXMLObjectIdentifier) aSource).FIdentifier;
        FIdentifierQualifier = ((TElXMLObjectIdentifier) aSource).FIdentifierQualifier;
        FDescription = ((TElXMLObjectIdentifier) aSource).FDescription;
        FDocumentationReferences.setText(((TElXMLObjectIdentifier) aSource).FDocumentationReferences.getText());
    }

    /**
     * The list is emptied rather than replaced, so a reference obtained from
     * getDocumentationReferences stays valid.
     */
    @Override
    public void clear() {
        super.clear();
        FIdentifier = SBXMLDefs.EmptyXMLString;
        FIdentifierQualifier = (short) ((0) + 1);
        FDescription = SBXMLDefs.EmptyXMLString;
        FDocumentationReferences.clear();
    }

    @Override
    public TElXMLAdESElement createInstance(short sVersion) {
        return new TElXMLObjectIdentifier(sVersion);
    }

    public String getDescription() {
        return FDescription;
    }

    public TElStringList getDocumentationReferences() {
        return FDocumentationReferences;
    }

    public String getIdentifier() {
        return FIdentifier;
    }

    public short getIdentifierQualifier() {
        return FIdentifierQualifier;
    }

    /**
     * The qualifier is ignored, and null strings count as empty.
     */
    @Override
    public boolean isEmpty() {
        return ((FIdentifier == null ? 0 : FIdentifier.length()) == 0) && ((FDescription == null ? 0 : FDescription.length()) == 0) && (FDocumentationReferences.getCount() == (0));
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument xml, TElXMLCustomFormatter f) {
        TElXMLDOMElement e, el;
        e = super.saveToXML(xml, f);
        el = xml.createElementNS(FNamespaceURI, "Identifier");
        // The qualifier is checked before the Identifier element is attached, so an invalid code
        // throws before any of this element's own children are appended.
        switch ((int) (FIdentifierQualifier)) {
            case (1):
                break;
            case (2): {
                el.setAttribStrings("Qualifier", "OIDAsURN");
                break;
            }
            case (3): {
                el.setAttribStrings("Qualifier", "OIDAsURI");
                break;
            }
            default:
                throw new EElXMLAdESError(726276, "Qualifier type not supported.");
        }
        // Identifier is always written, even when empty; Description is written only when
        // non-empty.
        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, f, e, el, FIdentifier, (short) (0));
        if ((FDescription == null ? 0 : FDescription.length()) > (0))
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, f, e, xml.createElementNS(FNamespaceURI, "Description"), FDescription, (short) (0));
        if ((FDocumentationReferences.getCount() > (0))) {
            el = xml.createElementNS(FNamespaceURI, "DocumentationReferences");
            // The formatter is pushed with e as parent while the references are filled in, then
            // popped, and the finished DocumentationReferences element is appended to e last.
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, f, e);
            {
                int _entryTempObj0 = (0);
                int _stopTempObj1 = FDocumentationReferences.getCount() - 1;
                if (_entryTempObj0 <= _stopTempObj1) {
                    // i starts one below the first index and i + 1 is used as the index; with 2
                    // entries, indexes 0 and 1 are written and the loop stops when i reaches 1.
                    int i = _entryTempObj0 - 1;
                    do {
                        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, f, el, xml.createElementNS(FNamespaceURI, "DocumentationReference"), FDocumentationReferences.getString((i + 1)), (short) (0));
                        i++;
                    } while (!(i == _stopTempObj1));
                }
            }
            TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, f);
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, f, e, el);
        }
        return e;
    }

    public void setDescription(String Value) {
        FDescription = Value;
    }

    public void setIdentifier(String value) {
        FIdentifier = value;
    }

    /**
     * The value is not checked here; an unknown code only fails later, in saveToXML.
     */
    public void setIdentifierQualifier(short value) {
        FIdentifierQualifier = value;
    }

    /**
     * Typed pointer used by create; invoke boxes the short and boolean arguments and casts the
     * result.
     */
    public static final class __fpc_virtualclassmethod_pv_t103 extends MethodPointer {

        public __fpc_virtualclassmethod_pv_t103() {
            super();
        }

        public __fpc_virtualclassmethod_pv_t103(Object instance, String methodName, Class[] argTypes) {
            super(instance, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_pv_t103(ClassTypeDescriptor c) {
            super(c);
        }

        public final TElXMLObjectIdentifier invoke(short sVersion, String sName, boolean bExpectNSprefix) {
            return (TElXMLObjectIdentifier) (invokeObjectFunc(new Object[]{Short.valueOf(sVersion), sName, Boolean.valueOf(bExpectNSprefix)}));
        }
    }
}
