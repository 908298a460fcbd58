/*
 * Holds one text value together with its language tag, serialized as element text plus an xml:lang
 * attribute in the reserved XML namespace. FNormalizedString is fixed by the constructor and
 * passed to the XML-to-string conversion when the text is read. assign copies value, language and
 * flag; clear releases both strings and resets the flag to false. isEmpty treats the node as empty
 * only when both the value and the language have length zero.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLMultiLangString extends TElTSLNode {

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Dispatches through a method pointer bound to Self and the name
     * create__fpcvirtualclassmethod__; the base create__fpcvirtualclassmethod__ here uses the
     * one-argument constructor, so the normalized flag ends up false.
     */
    public static TElTSLMultiLangString create(
            Class Self,
            String aXMLName
    ) {
        __fpc_virtualclassmethod_pv_t46 __fpc_type = new __fpc_virtualclassmethod_pv_t46();
        new __fpc_virtualclassmethod_pv_t46(Self, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, String.class}).fpcDeepCopy(__fpc_type);
        return __fpc_type.invoke(
            aXMLName);
    }

    public TElTSLMultiLangString(String aXMLName
    ) {
        super(aXMLName);
        FNormalizedString = false;
    }

    /**
     * Lets callers choose normalized reading of the element text; the name lists create their
     * names with true.
     */
    public TElTSLMultiLangString(String aXMLName, boolean aNormalizedString
    ) {
        super(aXMLName);
        FNormalizedString = aNormalizedString;
    }

    protected String FValue = SBStrUtils.EmptyString;

    protected String FLanguage = SBStrUtils.EmptyString;

    /**
     * Only affects loadFromXML, where it controls how the element text is converted; saveToXML
     * ignores it.
     */
    protected boolean FNormalizedString;
    
    public static TElTSLMultiLangString create__fpcvirtualclassmethod__(Class Self, String aXMLName
    ) {
        return new TElTSLMultiLangString(aXMLName);
    }

    public static void fpc_init_typed_consts_helper() {

    }

    
    public TElTSLMultiLangString(
            
    ) {
        FNormalizedString = false;
    }
    /**
     * Each string goes through a one-element array so releaseString can replace it, and the field
     * takes back the result.
     */
    public void Destroy() {
        {
            String[] __r = new String[]{(String)(FValue)};
            SBUtils.releaseString(__r);
            FValue = (String)__r[0];
        }
        {
            String[] __r = new String[]{(String)(FLanguage)};
            SBUtils.releaseString(__r);
            FLanguage = (String)__r[0];
        }
        super.Destroy();
    }

    public void assign(TElTSLNode aValue) {
        if (!(aValue instanceof TElTSLMultiLangString)) {
            throw (new EElTSLError(741381, "Invalid type cast"));
        }

        super.assign(aValue);
        FLanguage = ((TElTSLMultiLangString)aValue).FLanguage;
        FValue = ((TElTSLMultiLangString)aValue).FValue;
        // The flag is copied along with the text, so a copied name reads its text the same way as
        // its source.
        FNormalizedString = ((TElTSLMultiLangString)aValue).FNormalizedString;
    }

    public void clear() {
        super.clear();
        {
            String[] __r = new String[]{(String)(FValue)};
            SBUtils.releaseString(__r);
            FValue = (String)__r[0];
        }
        {
            String[] __r = new String[]{(String)(FLanguage)};
            SBUtils.releaseString(__r);
            FLanguage = (String)__r[0];
        }
        // Resets the flag too, so a cleared node loads text without normalization until it is
        // assigned again.
        FNormalizedString = false;
    }

    public String getLanguage() {
        return FLanguage;
    }

    public String getValue() {
        return FValue;
    }

    public boolean isEmpty() {
        boolean retVal = false;
        // Null counts as length zero; a value without a language, or a language without a value,
        // is not empty.
        retVal = ((((FValue == null ? 0 : FValue.length()) == 0))&&((((FLanguage == null ? 0 : FLanguage.length()) == 0))));
        return retVal;
    }

    public void loadFromXML(
            TElXMLDOMElement aNode,
            short aVersion
    )  {
        super.loadFromXML(aNode, aVersion);
        // Uses only the element's own text, converted with normalization when FNormalizedString is
        // set.
        FValue = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(aNode), FNormalizedString);
        String langAttr = "http://www.w3.org/XML/1998/namespace";
        // The language is read by namespace and local name "lang", so any prefix bound to the XML
        // namespace is found.
        FLanguage = SBXMLUtils.xmlStringToString(
            aNode.getAttributeNS(langAttr, "lang")
        );
    }

    public TElXMLDOMElement saveToXML(
            TElXMLDOMDocument aNode,
            TElXMLCustomFormatter aFormatter
    ) {
        TElXMLDOMElement retVal = null;
        retVal = super.saveToXML(aNode, aFormatter);
        TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, aFormatter, retVal, SBXMLUtils.stringToXMLString(FValue), (short)0);
        String langAttr = "http://www.w3.org/XML/1998/namespace";
        // The xml:lang attribute is written even when the language is empty.
        retVal.setAttributeNS(langAttr, "xml:lang", SBXMLUtils.stringToXMLString(FLanguage));
        return retVal;
    }

    public void setLanguage(String aValue
    ) {
        // No check is made on the value; null is stored as given and isEmpty treats it as length
        // zero.
        FLanguage = aValue;
    }

    public void setValue(String aValue
    ) {
        FValue = aValue;
    }


    public static final class __fpc_virtualclassmethod_pv_t46 extends MethodPointer {

        public __fpc_virtualclassmethod_pv_t46() {
        }

        public __fpc_virtualclassmethod_pv_t46(Object aObj, String aMethodName, Class[] aArgs) {
            super(aObj, aMethodName, aArgs);
        }

        public __fpc_virtualclassmethod_pv_t46(ClassTypeDescriptor aTypeDescriptor) {
            super(aTypeDescriptor);
        }

        public final TElTSLMultiLangString invoke(
                String aXMLName
        ) {
            return (TElTSLMultiLangString) invokeObjectFunc(new Object[]{aXMLName});
        }

    }

}
