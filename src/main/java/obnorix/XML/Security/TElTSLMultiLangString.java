/*
 * Holds one text value and its language tag as a TSL node. loadFromXML reads the element's text
 * into FValue, normalized or not as the flag says, and the xml:lang attribute into FLanguage.
 * saveToXML writes them back as a text child and an xml:lang attribute. assign copies both strings
 * and the flag; clear and Destroy release both strings.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLMultiLangString extends TElTSLNode {
    /**
     * Decides whether loadFromXML normalizes the element text; the constructor sets it, assign
     * copies it and clear resets it to false.
     */
    protected boolean FNormalizedString;
    protected String FValue = SBStrUtils.EmptyString;
    protected String FLanguage = SBStrUtils.EmptyString;

    public String getLanguage() {
        return FLanguage;
    }

    public String getValue() {
        return FValue;
    }

    /**
     * Accepts only a TElTSLMultiLangString or a subclass and throws error 741381 otherwise; base
     * fields are copied first, then language, value and the normalization flag.
     */
    public void assign(TElTSLNode Items) {
        if (Items instanceof TElTSLMultiLangString) {
            super.assign(Items);
            FLanguage = ((TElTSLMultiLangString) Items).FLanguage;
            FValue = ((TElTSLMultiLangString) Items).FValue;
            FNormalizedString = ((TElTSLMultiLangString) Items).FNormalizedString;
        }
        else
            throw new EElTSLError(741381,"Invalid type cast");
    }

    public void setLanguage(String value) {
        FLanguage = value;
    }

    public void setValue(String value) {
        FValue = value;
    }

    /**
     * Normalization is off by default.
     */
    public TElTSLMultiLangString() {
        super();
        FNormalizedString = false;
    }

    /**
     * Each string goes through releaseString in a one-slot array, and the field takes whatever
     * value is left in that slot.
     */
    public void Destroy() {
        String[] tempArray1 = new String[1];
        ArrayHelper.initStrings(tempArray1, 0);
        tempArray1[0] = FValue;
        SBUtils.releaseString(tempArray1);
        FValue = tempArray1[0];
        String[] tempArray2 = new String[1];
        ArrayHelper.initStrings(tempArray2, 0);
        tempArray2[0] = FLanguage;
        SBUtils.releaseString(tempArray2);
        FLanguage = tempArray2[0];
        super.Destroy();
    }

    /**
     * Releases both strings the way Destroy does and turns normalization off, but keeps the object
     * usable.
     */
    public void clear() {
        super.clear();
        String[] tempArray1 = new String[1];
        ArrayHelper.initStrings(tempArray1, 0);
        tempArray1[0] = FValue;
        SBUtils.releaseString(tempArray1);
        FValue = tempArray1[0];
        String[] tempArray2 = new String[1];
        ArrayHelper.initStrings(tempArray2, 0);
        tempArray2[0] = FLanguage;
        SBUtils.releaseString(tempArray2);
        FLanguage = tempArray2[0];
        FNormalizedString = false;
    }

    public TElTSLMultiLangString(String lXMLName) {
        super(lXMLName);
        FNormalizedString = false;
    }

    /**
     * TElTSLInternationalNames passes true here and TElTSLMultiLangStringList passes false.
     */
    public TElTSLMultiLangString(String lXMLName, boolean NormalizedString) {
        super(lXMLName);
        FNormalizedString = NormalizedString;
    }

    // Dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElTSLMultiLangString create(Class cls, String lXMLName) {
        TElTSLMultiLangString.CreateInvoker invoker = new TElTSLMultiLangString.CreateInvoker();

        (new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, String.class })).fpcDeepCopy(invoker);
        return invoker.invoke(lXMLName);
    }

    /**
     * Ignores cls and always builds an instance with normalization off.
     */
    public static TElTSLMultiLangString create__fpcvirtualclassmethod__(Class cls, String lXMLName) {
        return new TElTSLMultiLangString(lXMLName);
    }

    public boolean isEmpty() {
        // Empty only when both value and language are null or empty; value "" with language "en"
        // is not empty.
        return (FValue == null || FValue.length() == 0) &&
                (FLanguage == null || FLanguage.length() == 0);
    }

    public void loadFromXML(TElXMLDOMElement node, short TSLVer) {
        super.loadFromXML(node, TSLVer);
        // The strict text of the element is converted with the normalization flag; the language is
        // read from the attribute with local name "lang" in the XML namespace.
        FValue = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(node),  FNormalizedString);
        FLanguage = SBXMLUtils.xmlStringToString(node.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang"));
    }

    public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement result;

        result = super.saveToXML(doc, formatter);
        // The value is added as a text child through the formatter, converted to an XML string
        // first.
        TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, result, SBXMLUtils.stringToXMLString(FValue), (short) 0);
        // The xml:lang attribute is always written, even when FLanguage is empty.
        result.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", SBXMLUtils.stringToXMLString(FLanguage));
        return result;
    }


    static {
        fpc_init_typed_consts_helper();

    }

    public static void fpc_init_typed_consts_helper() {
    }


    /**
     * Casts the untyped result of invokeObjectFunc to TElTSLMultiLangString for create.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {

        public CreateInvoker(MethodRecord m) {
            super(m);
        }

        public CreateInvoker(Object object, String methodName, Class[] parameterTypes) {
            super(object, methodName, parameterTypes);
        }

        public CreateInvoker() {
        }

        public final TElTSLMultiLangString invoke(String lXMLName) {
            return (TElTSLMultiLangString) invokeObjectFunc(new Object[] { lXMLName });
        }

    }


}
