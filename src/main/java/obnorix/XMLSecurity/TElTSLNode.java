/*
 * Base class for TSL elements. Each node has a local element name and a TSL version, and the
 * version picks the namespace used both to check elements on load and to create them on save.
 * Subclasses call the base loadFromXML first, which clears the node and validates the element.
 * They also call the base saveToXML first, which creates the element they then fill in. assign
 * copies the name and version after a subclass has checked the source type.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public abstract class TElTSLNode extends TElXMLCustomElement
{
    protected String FXMLName;
    /**
     * Picks the namespace. loadFromXML and the three-argument saveToXML both overwrite it.
     */
    protected short FTSLVersion;

    public TElTSLNode()
    {
        FXMLName = SBXMLDefs.EmptyXMLString;
        FTSLVersion = SBTrustedListCore.TSL_LAST_VERSION;
    }

    public TElTSLNode(String aXMLName)
    {
        FXMLName = aXMLName;
        FTSLVersion = SBTrustedListCore.TSL_LAST_VERSION;
    }

    public static TElTSLNode create(Class cls, String AXMLName)
    {
        CreateMethod ptr = new CreateMethod();
        MethodPointer valueof_ptr = new CreateMethod(cls, "create__fpcvirtualclassmethod__", new Class []{Class.class, String.class});
        valueof_ptr.fpcDeepCopy(ptr);
        return ptr.invoke(AXMLName);		
    }

    /**
     * The base class has no instance to make and returns null, so create called with this class
     * yields null. Subclasses supply their own version of this method.
     */
    public static TElTSLNode create__fpcvirtualclassmethod__(Class cls, String AXMLName)
    {
        return null;
    }
	
    @Override
    public void Destroy()
    {
        String[] nameRef = new String[1];
        ArrayHelper.initStringArray(nameRef, 0);
        nameRef[0] = FXMLName;
        SBUtils.releaseString(nameRef);
        FXMLName = nameRef[0];
        super.Destroy();
    }

    public void assign(TElTSLNode Source)
    {
        FXMLName = Source.FXMLName;
        FTSLVersion = Source.FTSLVersion;
    }

    public short getTSLVersion()
    {
        short result = 0;
        result = FTSLVersion;
        return result;
    }

    public abstract boolean isEmpty();

    @Override
    public void loadFromXML(TElXMLDOMElement Element)
    {
        // Without a version, the element is checked against the namespace of the latest TSL
        // version.
        loadFromXML(Element, SBTrustedListCore.TSL_LAST_VERSION);
    }

    public void loadFromXML(TElXMLDOMElement Element, short TSLVersion)
    {
        // clear runs before the checks, so even a load that throws leaves the node cleared.
        clear();
        if (Element == null)
            throw new EElTSLXMLError(0x000B510B, "No XML element available.");
        // Both the local name and the namespace must match. For example, a NextUpdate node given a
        // NextUpdate element in another version's namespace throws.
        if (!((ArrayHelper.compareStrings(Element.getLocalName(), FXMLName) == 0) && (ArrayHelper.compareStrings(Element.getNamespaceURI(), SBTrustedListCore.getTSLNamespaceURI(TSLVersion)) == 0)))
            throw new EElTSLXMLError(0x000B510D, "Invalid XML element: expected %s:%s element", new Object[] {SBTrustedListCore.getTSLVersionedPrefix(TSLVersion), FXMLName});
        // The element and version are stored only after both checks pass.
        FXMLElement = Element;
        FTSLVersion = TSLVersion;
    }	
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter)
    {
        TElXMLDOMElement result = null;
        if (Document == null)
            throw new EElTSLXMLError(0x000B510C, "No XML document available.");
        // The element uses FTSLVersion's namespace, so the version must be set before this call,
        // as the three-argument overload does.
        result = Document.createElementNS(SBTrustedListCore.getTSLNamespaceURI(FTSLVersion), FXMLName);
        FXMLElement = result;
        return result;
    }

    public final TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter, short TSLVersion)
    {
        TElXMLDOMElement result = null;
        // The version is set before the overridable call so subclass overrides write in that
        // version; it stays set afterwards.
        FTSLVersion = TSLVersion;
        result = saveToXML(Document, Formatter);
        return result;
    }
	
    public static void fpc_init_typed_consts_helper()
    {
    }
    static
    {
        fpc_init_typed_consts_helper();
    }
    public static final class CreateMethod extends MethodPointer
    {
        public CreateMethod()
        {
        }

        public CreateMethod(Object o, String name, Class[] params)
        {
            super(o, name, params);
        }
        public CreateMethod(ClassTypeDescriptor classDescr)
        {
            super(classDescr);
        }
        public final TElTSLNode invoke(String AXMLName)
        {
            return (TElTSLNode)invokeObjectFunc(new Object[] {AXMLName});
        }
    }
}
