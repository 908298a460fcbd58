/*
 * Wraps one SOAP XML element and records its local name, namespace URI and SOAP version. When the
 * namespace argument is null or empty, SBXMLSOAPCore.getSOAPNamespaceURI(version) supplies the
 * namespace. The constructor that takes a parent element builds the DOM element at once and
 * inserts it. The other working constructors only record name and namespace, leaving FXMLElement
 * to loadFromXML, which accepts an element only if both its local name and its namespace match.
 * saveToXML and the three-argument parent constructor always throw. The static create overloads
 * reach create__fpcvirtualclassmethod__ through MethodPointer objects.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/** 
 * A base class for SOAP elements.
 */
public class TElXMLSOAPElement extends TElXMLCustomElement 
{
    /**
     * Local name that loadFromXML requires the DOM element to have.
     */
    protected String FName;
    /**
     * Never left empty by the constructors that complete: an empty argument is replaced by the
     * version's default SOAP namespace.
     */
    protected String FNamespaceURI;
    /**
     * SOAP version passed on to getSOAPNamespaceURI and returned by getSOAPVersion.
     */
    protected short FVersion;
    public TElXMLSOAPElement()
    {
        super();
    }

    /** 
     * Creates an instance's representation in a specified XML document.
     * @param AParentElement Parent XML element.
     * @param APreviousSiblingElement The sibling element before which the new element is inserted; null to append.
     * @param AQName A QName of the element.
     * @param ANamespaceURI A namespace URI
     */
    public TElXMLSOAPElement(TElXMLDOMElement AParentElement, TElXMLDOMElement APreviousSiblingElement, short AVersion, String ANamespaceURI, String AQName)
    {
        super();
        // Checked before any field is set, so a null parent leaves the object with no name,
        // namespace or element.
        if(AParentElement == null)
        {
            throw new EElXMLSOAPError(725003, "No XML element available.");
        }

        FVersion = AVersion;
        FName = AQName;
        // Null and "" are treated alike. For example, passing "" with version V gives
        // FNamespaceURI = getSOAPNamespaceURI(V).
        if(((ANamespaceURI == null ? 0 : ANamespaceURI.length())) != 0)
        {
            FNamespaceURI = ANamespaceURI;
        }
        else
        {
            FNamespaceURI = SBXMLSOAPCore.getSOAPNamespaceURI(FVersion);
        }

        /* Set new XML Element */
        TElXMLDOMElement result = AParentElement.getOwnerDocument().createElementNS(FNamespaceURI, FName);
        // The element is created through the parent's owner document, so it belongs to the same
        // document as the parent it is inserted into.
        FXMLElement = result;
        // A null sibling appends the element as the parent's last child. Otherwise the element is
        // placed before that sibling, which the envelope relies on to put Header ahead of an
        // existing Body.
        if(APreviousSiblingElement != null)
        {
            AParentElement.insertBefore(result, APreviousSiblingElement);
        }
        else
        {
            AParentElement.appendChild(result);
        }

    }

    /** 
     * Not supported; always throws.
     */
    public TElXMLSOAPElement(TElXMLDOMElement AParentElement, short AVersion, String ANamespaceURI)
    {
        // Fails unconditionally after the base constructor runs, so no instance is ever produced
        // through this signature.
        super();
        /* The operation is not allowed */
        throw new EElXMLSOAPError(729093, "This operation is not supported");
    }

    /** 
     * Creates an unnamed element for the given SOAP version and namespace URI.
     */
    public TElXMLSOAPElement(short AVersion, String ANamespaceURI)
    {
        super();
        FVersion = AVersion;
        // Because FName is EmptyXMLString, a later loadFromXML on this instance compares the
        // element's local name against that value.
        FName = obnorix.XML.SBXMLDefs.EmptyXMLString;
        if(((ANamespaceURI == null ? 0 : ANamespaceURI.length())) != 0)
        {
            FNamespaceURI = ANamespaceURI;
        }
        else
        {
            FNamespaceURI = SBXMLSOAPCore.getSOAPNamespaceURI(FVersion);
        }

    }

    /** 
     * Creates an element with the given SOAP version, namespace URI and name.
     */
    public TElXMLSOAPElement(short AVersion, String ANamespaceURI, String AQName)
    {
        super();
        FVersion = AVersion;
        FName = AQName;
        if(((ANamespaceURI == null ? 0 : ANamespaceURI.length())) != 0)
        {
            FNamespaceURI = ANamespaceURI;
        }
        else
        {
            FNamespaceURI = SBXMLSOAPCore.getSOAPNamespaceURI(FVersion);
        }

    }

    public static TElXMLSOAPElement create(Class FinalClass, TElXMLDOMElement AParentElement, TElXMLDOMElement APreviousSiblingElement, short AVersion, String ANamespaceURI, String AQName) 
    {
        CreateElementWithRefMethod localP = new CreateElementWithRefMethod();
        // Short.TYPE describes the primitive short parameter, matching the declared signature of
        // create__fpcvirtualclassmethod__.
        new CreateElementWithRefMethod(FinalClass, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, TElXMLDOMElement.class, TElXMLDOMElement.class, Short.TYPE, String.class, String.class }).fpcDeepCopy(localP);
        return localP.invoke(AParentElement, APreviousSiblingElement, AVersion, ANamespaceURI, AQName);
    }

    public static TElXMLSOAPElement create(Class FinalClass, short AVersion, String ANamespaceURI, String AQName) 
    {
        CreateElementMethod localP = new CreateElementMethod();
        new CreateElementMethod(FinalClass, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, Short.TYPE, String.class, String.class }).fpcDeepCopy(localP);
        return localP.invoke(AVersion, ANamespaceURI, AQName);
    }

    public static TElXMLSOAPElement create__fpcvirtualclassmethod__(Class FinalClass, TElXMLDOMElement AParentElement, TElXMLDOMElement APreviousSiblingElement, short AVersion, String ANamespaceURI, String AQName) 
    {
        // The base variant always builds a plain TElXMLSOAPElement, ignoring FinalClass, and
        // inserts it into the parent's document.
        return new TElXMLSOAPElement(AParentElement, APreviousSiblingElement, AVersion, ANamespaceURI, AQName);
    }

    public static TElXMLSOAPElement create__fpcvirtualclassmethod__(Class FinalClass, short AVersion, String ANamespaceURI, String AQName) 
    {
        return new TElXMLSOAPElement(AVersion, ANamespaceURI, AQName);
    }

    public static void initTypedConsts() 
    {
    }

    @Override
    public void Destroy() 
    {
        // Each string goes to SBUtils.releaseString inside a one-element array so the call can
        // replace the reference. The array's content is written back to the field afterwards.
        String[] FName__TempArray__ = new String[1];
        ArrayHelper.initStringArray(FName__TempArray__, 0);
        FName__TempArray__[0] = FName;
        SBUtils.releaseString(FName__TempArray__);
        FName = FName__TempArray__[0];

        String[] FNamespaceURI__TempArray__ = new String[1];
        ArrayHelper.initStringArray(FNamespaceURI__TempArray__, 0);
        FNamespaceURI__TempArray__[0] = FNamespaceURI;
        SBUtils.releaseString(FNamespaceURI__TempArray__);
        FNamespaceURI = FNamespaceURI__TempArray__[0];

        // The fields are released first, and the inherited teardown runs last.
        super.Destroy(); 
    }

    /** 
     * Returns the namespace URI of the element
     */
    public String getNamespaceURI() 
    {
        return FNamespaceURI;
    }

    /** 
     * Returns an underlying SOAP version of the element.
     */
    public short getSOAPVersion() 
    {
        return FVersion;
    }

    /** 
     * Loads an SOAP element from the specified DOM element.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement AXMLElement) 
    {
        /* clear stored data first */
        clear();
        /* Upon successful loading, the XML element becomes assigned to this SOAP element */
        if(AXMLElement == null)
        {
            throw new EElXMLSOAPError(725003, "No XML element available.");
        }

        // Both checks must pass. For example, an element with local name "Body" loaded into an
        // instance whose FName is "Envelope" fails with 725009 even if the namespaces match.
        if(ArrayHelper.compareStrings(AXMLElement.getLocalName(), FName) != 0 || ArrayHelper.compareStrings(AXMLElement.getNamespaceURI(), FNamespaceURI) != 0)
        {
            throw new EElXMLSOAPError(725009, "Invalid XML element.");
        }

        // Assigned only after both validations succeed; on either exception this method leaves
        // FXMLElement unassigned.
        FXMLElement = AXMLElement;
    }

    /** 
     * Not supported; always throws.
     */
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument ADoc, TElXMLCustomFormatter AXMLFormatter) 
    {
        // Serialising through this class is always refused with error 729093.
        throw new EElXMLSOAPError(729093, "This operation is not supported");
    }

    static
    {
        // Runs once at class initialisation; initTypedConsts is empty here.
        initTypedConsts();
    }

    public static final class CreateElementWithRefMethod extends MethodPointer
    {
        public CreateElementWithRefMethod() 
        {
        }

        public CreateElementWithRefMethod(Object aObj, String aMethodName, Class<?>[] aParameters) 
        {
            super(aObj, aMethodName, aParameters);
        }

        public CreateElementWithRefMethod(ClassTypeDescriptor classTypeDescriptor) 
        {
            super(classTypeDescriptor);
        }

        public final TElXMLSOAPElement invoke(TElXMLDOMElement AParentElement, TElXMLDOMElement APreviousSiblingElement, short AVersion, String ANamespaceURI, String AQName) 
        {
            // AVersion is boxed to Short when placed in the Object array.
            return (TElXMLSOAPElement) invokeObjectFunc(new Object[]{AParentElement, APreviousSiblingElement, AVersion, ANamespaceURI, AQName});
        }
    }

    public static final class CreateElementMethod extends MethodPointer
    {
        public CreateElementMethod() 
        {
        }

        public CreateElementMethod(Object aObj, String aMethodName, Class<?>[] aParameters) 
        {
            super(aObj, aMethodName, aParameters);
        }

        public CreateElementMethod(ClassTypeDescriptor classTypeDescriptor) 
        {
            super(classTypeDescriptor);
        }

        public final TElXMLSOAPElement invoke(short AVersion, String ANamespaceURI, String AQName) 
        {
            // The order of the arguments in the array follows the parameter types used to build
            // the pointer in create, with the class parameter excluded.
            return (TElXMLSOAPElement) invokeObjectFunc(new Object[]{AVersion, ANamespaceURI, AQName});
        }
    }

}
