/*
 * Models a trusted-list node that holds two lists: multi-language textual information items and
 * any-type other information items. loadFromXML fills both lists from child elements named
 * TextualInformation and OtherInformation. saveToXML appends every item back under the node's
 * element, and assign, clear and isEmpty treat the two lists together. getMimeType and
 * getSchemeTerritory search the XML of the other-information items for the first matching child
 * element and return its text. The node owns both lists, which are created in the constructor and
 * freed in Destroy.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Contains additional information about trusted list issuance.
 */
public class TElTSLAdditionalInformation extends obnorix.XMLSecurity.TElTSLNode
{
    /**
     * Created in the constructor and released in Destroy. The other methods shown change only the
     * lists' contents, never the references.
     */
    protected obnorix.XMLSecurity.TElTSLMultiLangStringList FTextualInformation;
    protected obnorix.XMLSecurity.TElTSLAnyTypeList FOtherInformation;

    static
    {
        fpc_init_typed_consts_helper();
    }

    // --- Constructors and destructors ---

    /**
     * Creates an instance of the class.
     */
    public TElTSLAdditionalInformation()
    {
        // With no name given, the node uses the XML name AdditionalInformation.
        this("AdditionalInformation");
    }

    /**
     * Creates an instance of the class.
     */
    public TElTSLAdditionalInformation(String aXMLName)
    {
        super(aXMLName);
        FTextualInformation = new obnorix.XMLSecurity.TElTSLMultiLangStringList();
        FOtherInformation = new obnorix.XMLSecurity.TElTSLAnyTypeList();
    }

    @Override
    public void Destroy()
    {
        // freeAndNil takes a one-element array so it can change the reference. Writing the slot
        // back leaves each field as freeAndNil left it, and this must happen before super.Destroy.
        Object[] textualInformationHolder = {FTextualInformation};
        SBUtils.freeAndNil(textualInformationHolder);
        FTextualInformation = (TElTSLMultiLangStringList) textualInformationHolder[0];
        Object[] otherInformationHolder = {FOtherInformation};
        SBUtils.freeAndNil(otherInformationHolder);
        FOtherInformation = (TElTSLAnyTypeList) otherInformationHolder[0];
        super.Destroy();
    }

    @Override
    public void assign(TElTSLNode source)
    {
        // Only this class or a subclass is accepted. Any other TElTSLNode, or null, raises
        // EElTSLError before anything is copied.
        if (!(source instanceof TElTSLAdditionalInformation))
            throw new EElTSLError(741381, "Invalid type cast");

        super.assign(source);
        // Contents are copied through each list's own assign, so source and target keep separate
        // list objects.
        FTextualInformation.assign(((TElTSLAdditionalInformation)(source)).FTextualInformation);
        FOtherInformation.assign(((TElTSLAdditionalInformation)(source)).FOtherInformation);
    }

    @Override
    public void clear()
    {
        super.clear();
        FTextualInformation.clear();
        FOtherInformation.clear();
    }

    public final String getMimeType()
    {
        String Result;
        int i;
        TElTSLAnyType oOtherInformation;
        TElXMLDOMNode oXMLChild;

        Result = "";

        // i starts at -1 and is incremented before use, so items are visited from index 0 upward.
        // If two items both contain a MimeType child, the first item's text is returned.
        i = -1;
        while (i < getOtherInformation().getCount() - 1)
        {
            i++;
            oOtherInformation = getOtherInformation().getItem(i);
            if (oOtherInformation.getXMLValue() != null)
            {
                // Only direct children of an item's XML value are examined, not deeper
                // descendants. MimeType must be in a fixed namespace URI, whereas
                // getSchemeTerritory uses the namespace of this node's TSL version.
                oXMLChild = oOtherInformation.getXMLValue().getFirstChild();
                while (oXMLChild != null)
                {
                    // node type 1 is an element node
                    if ((oXMLChild.getNodeType() == 1) && (ArrayHelper.compareStrings(oXMLChild.getLocalName(),"MimeType") == 0) && (ArrayHelper.compareStrings(oXMLChild.getNamespaceURI(),"http://uri.etsi.org/02231/v2/additionaltypes#") == 0))
                    {
                        Result = ((TElXMLDOMElement)(oXMLChild)).getTextContent();
                        return Result;
                    }
                    oXMLChild = oXMLChild.getNextSibling();
                }
            }

        }

        // An empty list, items without an XML value, or no matching child all give an empty
        // string.
        return Result;
    }

    /**
     * Allows access to other information items.
     */
    public obnorix.XMLSecurity.TElTSLAnyTypeList getOtherInformation()
    {
        return FOtherInformation;
    }

    public final String getSchemeTerritory()
    {
        String Result;
        int i;
        TElTSLAnyType oOtherInformation;
        TElXMLDOMNode oXMLChild;

        Result = "";

        i = -1;
        while (i < getOtherInformation().getCount() - 1)
        {
            i++;
            oOtherInformation = getOtherInformation().getItem(i);
            if (oOtherInformation.getXMLValue() != null)
            {
                // The namespace comes from getTSLNamespaceURI(FTSLVersion), so the result depends
                // on the version set on this node. A SchemeTerritory in another version's
                // namespace is not found.
                oXMLChild = oOtherInformation.getXMLValue().getFirstChild();
                while (oXMLChild != null)
                {
                    // node type 1 is an element node
                    if ((oXMLChild.getNodeType() == 1) && (ArrayHelper.compareStrings(oXMLChild.getLocalName(),"SchemeTerritory") == 0) && (ArrayHelper.compareStrings(oXMLChild.getNamespaceURI(),SBTrustedListCore.getTSLNamespaceURI(FTSLVersion)) == 0))
                    {
                        Result = ((TElXMLDOMElement)(oXMLChild)).getTextContent();
                        return Result;
                    }
                    oXMLChild = oXMLChild.getNextSibling();
                }
            }

        }

        return Result;
    }

    /**
     * Allows access to textual information.
     */
    public obnorix.XMLSecurity.TElTSLMultiLangStringList getTextualInformation()
    {
        return FTextualInformation;
    }

    @Override
    public boolean isEmpty()
    {
        boolean Result;
        // The node is empty only when both lists have zero items.
        Result = (FTextualInformation.getCount() == 0) && (FOtherInformation.getCount() == 0);
        return Result;
    }

    @Override
    public void loadFromXML(TElXMLDOMElement node, short formatVersion)
    {
        TElXMLDOMNode oXMLChild;
        TElTSLMultiLangString oTextualInformation;
        TElTSLAnyType oOtherInformation;

        super.loadFromXML(node, formatVersion);

        // Every direct child is scanned. Elements are matched by local name only, with no
        // namespace check, and new items are appended in document order; other children are
        // skipped.
        oXMLChild = node.getFirstChild();
        while (oXMLChild != null)
        {
            if ((oXMLChild.getNodeType() == 1) && (ArrayHelper.compareStrings(oXMLChild.getLocalName(),"TextualInformation") == 0))
            {
                oTextualInformation = new obnorix.XMLSecurity.TElTSLMultiLangString("TextualInformation");
                try
                {
                    oTextualInformation.loadFromXML((TElXMLDOMElement)(oXMLChild), formatVersion);
                    FTextualInformation.add(oTextualInformation);
                    // Clearing the local reference right after add hands ownership to the list.
                    // The finally block then frees the item only when loading or adding threw.
                    oTextualInformation = null;
                }
                finally
                {
                    Object[] textualInformationHolder = {oTextualInformation};
                    SBUtils.freeAndNil(textualInformationHolder);
                    oTextualInformation = (TElTSLMultiLangString) textualInformationHolder[0];
                }
            }
            else if ((oXMLChild.getNodeType() == 1) && (ArrayHelper.compareStrings(oXMLChild.getLocalName(),"OtherInformation") == 0))
            {
                oOtherInformation = new obnorix.XMLSecurity.TElTSLAnyType("OtherInformation");
                try
                {
                    oOtherInformation.loadFromXML((TElXMLDOMElement)(oXMLChild), formatVersion);
                    FOtherInformation.add(oOtherInformation);
                    // The same ownership handoff applies as for textual items: once added, the
                    // list owns the item, and a failed load frees it in finally.
                    oOtherInformation = null;
                }
                finally
                {
                    Object[] otherInformationHolder = {oOtherInformation};
                    SBUtils.freeAndNil(otherInformationHolder);
                    oOtherInformation = (TElTSLAnyType) otherInformationHolder[0];
                }
            }

            oXMLChild = oXMLChild.getNextSibling();
        }
    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument ownerDocument, TElXMLCustomFormatter formatter)
    {
        TElXMLDOMElement Result;
        int i;
        TElTSLNode oTextualInformation;
        TElTSLNode oOtherInformation;

        // The base class creates the element that both loops append to.
        Result = super.saveToXML(ownerDocument, formatter);

        i = -1;
        while (i < FTextualInformation.getCount() - 1)
        {
            i++;
            oTextualInformation = FTextualInformation.getString(i);
            // Each item's XML name and version are overwritten before appending. Every textual
            // item is therefore written as TextualInformation under this node's version, whatever
            // name it was created with.
            oTextualInformation.FXMLName = "TextualInformation";
            oTextualInformation.FTSLVersion = FTSLVersion;
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, Result, oTextualInformation, ownerDocument);
        }

        // All textual items are written before any other-information item, regardless of their
        // order in a loaded document.
        i = -1;
        while (i < FOtherInformation.getCount() - 1)
        {
            i++;
            oOtherInformation = FOtherInformation.getItem(i);
            oOtherInformation.FXMLName = "OtherInformation";
            oOtherInformation.FTSLVersion = FTSLVersion;
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, Result, oOtherInformation, ownerDocument);
        }

        return Result;
    }

    public static TElTSLAdditionalInformation create__fpcvirtualclassmethod__(
        Class clazz, String aXMLName)
    {
        return new TElTSLAdditionalInformation(aXMLName);
    }

    /**
     * The handler is looked up on clazz with (Class, String) parameters, and aXMLName is passed to
     * it on invoke.
     */
    public static TElTSLAdditionalInformation create(Class clazz,
        String aXMLName)
    {
        VirtualClassMethod method;

        method = new VirtualClassMethod();
        new VirtualClassMethod(clazz, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class}).fpcDeepCopy(method);
        obnorix.XMLSecurity.TElTSLAdditionalInformation Result;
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

        public final obnorix.XMLSecurity.TElTSLAdditionalInformation invoke(String aXMLName)
        {
            // The result is cast to TElTSLAdditionalInformation, so a handler returning another
            // type fails with ClassCastException.
            return ((obnorix.XMLSecurity.TElTSLAdditionalInformation)(invokeObjectFunc(new Object[]{aXMLName})));
        }
    }


    // --- Typed constants ---

    public static void fpc_init_typed_consts_helper()
    {
    }
}
