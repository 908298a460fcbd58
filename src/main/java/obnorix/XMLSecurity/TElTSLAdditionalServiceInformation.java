/*
 * Models a trusted-list node with three parts: a multi-language URI, a plain information value
 * string, and an any-type other-information item. loadFromXML reads each part from a child element
 * found by SBXMLUtils.findChildElement in the TSL namespace for the given format version.
 * saveToXML writes the parts back under the node's element, and assign, clear and isEmpty cover
 * all three together. The URI and other-information objects are created in the constructor, owned
 * by this node and released in Destroy.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * Contains additional service information.
 */
public class TElTSLAdditionalServiceInformation extends obnorix.XMLSecurity.TElTSLNode
{
    protected obnorix.XMLSecurity.TElTSLMultiLangURI FURI;
    protected String FInformationValue;
    protected obnorix.XMLSecurity.TElTSLAnyType FOtherInformation;

    static
    {
        fpc_init_typed_consts_helper();
    }

    // --- Constructors and destructors ---

    /**
     * Creates an instance of the class.
     */
    public TElTSLAdditionalServiceInformation()
    {
        // With no name given, the node uses the XML name AdditionalServiceInformation.
        this("AdditionalServiceInformation");
    }

    public TElTSLAdditionalServiceInformation(String aXMLName)
    {
        super(aXMLName);
        FURI = new obnorix.XMLSecurity.TElTSLMultiLangURI();
        FInformationValue = SBStrUtils.EmptyString;
        // The other-information part is always named OtherInformation, whatever aXMLName is.
        FOtherInformation = new obnorix.XMLSecurity.TElTSLAnyType("OtherInformation");
    }

    @Override
    public void Destroy()
    {
        Object[] uriHolder = {FURI};
        SBUtils.freeAndNil(uriHolder);
        FURI = (TElTSLMultiLangURI) uriHolder[0];
        Object[] otherInformationHolder = {FOtherInformation};
        SBUtils.freeAndNil(otherInformationHolder);
        FOtherInformation = (TElTSLAnyType) otherInformationHolder[0];
        // releaseString works on an array slot, so the string goes through a holder, and the field
        // takes back whatever the slot holds afterwards.
        String[] informationValueHolder = new String[1];
        ArrayHelper.clearElement(informationValueHolder, 0);
        informationValueHolder[0] = FInformationValue;
        SBUtils.releaseString(informationValueHolder);
        FInformationValue = informationValueHolder[0];
        super.Destroy();
    }

    @Override
    public void assign(TElTSLNode source)
    {
        if (!(source instanceof TElTSLAdditionalServiceInformation))
            throw new EElTSLError(741381, "Invalid type cast");

        super.assign(source);
        FURI.assign(((TElTSLAdditionalServiceInformation)(source)).FURI);
        // The information value is copied as a reference, while the URI and other-information
        // parts are copied through their own assign.
        FInformationValue = ((TElTSLAdditionalServiceInformation)(source)).FInformationValue;
        FOtherInformation.assign(((TElTSLAdditionalServiceInformation)(source)).FOtherInformation);
    }

    @Override
    public void clear()
    {
        super.clear();
        FURI.clear();

        String[] informationValueHolder = new String[1];
        ArrayHelper.clearElement(informationValueHolder, 0);
        informationValueHolder[0] = FInformationValue;
        SBUtils.releaseString(informationValueHolder);
        FInformationValue = informationValueHolder[0];
        FOtherInformation.clear();
    }

    /**
     * Stores the specific information value according to specified type or scheme.
     */
    public String getInformationValue()
    {
        return FInformationValue;
    }

    /**
     * Stores the other information values.
     */
    public obnorix.XMLSecurity.TElTSLAnyType getOtherInformation()
    {
        return FOtherInformation;
    }

    /**
     * Provides a URI related to a trust service.
     */
    public obnorix.XMLSecurity.TElTSLMultiLangURI getURI()
    {
        return FURI;
    }

    @Override
    public boolean isEmpty()
    {
        boolean Result;
        // A null information value counts as length 0, the same as an empty one. The node is empty
        // only when the URI, the value and the other-information part are all empty.
        Result = (FURI.isEmpty()) && (FInformationValue == null ? 0 : FInformationValue.length()) == 0 && (FOtherInformation.isEmpty());
        return Result;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement node, short formatVersion)
    {
        String tslns;
        TElXMLDOMElement oElement;

        super.loadFromXML(node, formatVersion);

        // The namespace follows the formatVersion argument, not FTSLVersion.
        tslns = SBTrustedListCore.getTSLNamespaceURI(formatVersion);

        oElement = SBXMLUtils.findChildElement(node, "URI", tslns);
        // A missing child element is skipped, and this method leaves the matching part unchanged.
        if (oElement != null)
            FURI.loadFromXML(oElement, formatVersion);

        oElement = SBXMLUtils.findChildElement(node, "InformationValue", tslns);
        if (oElement != null)
            FInformationValue = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(oElement));

        oElement = SBXMLUtils.findChildElement(node, "OtherInformation", tslns);
        if (oElement != null)
            FOtherInformation.loadFromXML(oElement, formatVersion);
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument ownerDocument, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement Result;
        String tslns;

        Result = super.saveToXML(ownerDocument, formatter);

        tslns = SBTrustedListCore.getTSLNamespaceURI(FTSLVersion);

        FURI.FTSLVersion = FTSLVersion;
        // The URI part is appended on every save. InformationValue is written only when it is
        // non-empty, and OtherInformation only when it is not empty.
        TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, Result, FURI, ownerDocument);
        if ((FInformationValue == null ? 0 : FInformationValue.length()) > 0)
        {
            // The element is created in the namespace of this node's FTSLVersion, with formatting
            // mode 0.
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, Result, ownerDocument.createElementNS(tslns,"InformationValue"), SBXMLUtils.stringToXMLString(FInformationValue), (short) 0);
        }

        if (!FOtherInformation.isEmpty())
        {
            // The version is copied only when the part is actually written.
            FOtherInformation.FTSLVersion = FTSLVersion;
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, Result, FOtherInformation, ownerDocument);
        }
        return Result;
    }

    /**
     * null is accepted; isEmpty and saveToXML treat it as an empty value.
     */
    public void setInformationValue(String value)
    {
        FInformationValue = value;
    }

    public static TElTSLAdditionalServiceInformation create__fpcvirtualclassmethod__(
        Class clazz, String aXMLName)
    {
        return new TElTSLAdditionalServiceInformation(aXMLName);
    }

    public static TElTSLAdditionalServiceInformation create(
        Class clazz, String aXMLName)
    {
        VirtualClassMethod method;

        method = new VirtualClassMethod();
        // The handler is resolved on clazz with (Class, String) parameters, and aXMLName is passed
        // to it on invoke.
        new VirtualClassMethod(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(method);
        obnorix.XMLSecurity.TElTSLAdditionalServiceInformation Result;
        Result = method.invoke(aXMLName);
        return Result;
    }


    public static final class VirtualClassMethod extends MethodPointer
    {
        public VirtualClassMethod()
        {
        }

        public VirtualClassMethod(ClassTypeDescriptor descriptor)
        {
            super(descriptor);
        }

        public VirtualClassMethod(Object self, String handler, Class[] paramTypes)
        {
            super(self, handler, paramTypes);
        }

        public final obnorix.XMLSecurity.TElTSLAdditionalServiceInformation invoke(String aXMLName)
        {
            // The result is cast to TElTSLAdditionalServiceInformation, so a handler returning
            // another type fails with ClassCastException.
            return ((obnorix.XMLSecurity.TElTSLAdditionalServiceInformation)(invokeObjectFunc(new Object[]{aXMLName})));
        }
    }


    // --- Typed constants ---

    public static void fpc_init_typed_consts_helper()
    {
    }
}
