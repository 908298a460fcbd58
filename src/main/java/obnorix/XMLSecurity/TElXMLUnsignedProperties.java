/*
 * Models an UnsignedProperties element: an optional Id, a lazily created
 * UnsignedSignatureProperties object and a list of UnsignedDataObjectProperty entries, all owned
 * by the element and freed by Destroy. loadFromXML fills them from the matching child elements,
 * and isEmpty reports whether any of the three holds content. saveToXML writes the Id, then the
 * signature properties subject to their XAdES form, then a wrapper element around the data object
 * properties. assign is not supported and always throws.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElXMLUnsignedProperties extends TElXMLAdESElement {

    static {
        fpc_init_typed_consts_helper();
    }
    
    public TElXMLUnsignedProperties() {
        super();
    }

    /**
     * Starts with an empty Id, an empty data object property list and no signature properties;
     * getUnsignedSignatureProperties creates those on first use.
     */
    public TElXMLUnsignedProperties(short AVersion) {
        super(AVersion, "UnsignedProperties", false);
        FID = SBXMLDefs.EmptyXMLString;
        FUnsignedDataObjectProperties = new TElXMLAnyTypeList();
        FUnsignedSignatureProperties = null;
    }

    public TElXMLUnsignedProperties(short AVersion, String AName) {
        super(AVersion, AName, false);
        FID = SBXMLDefs.EmptyXMLString;
        FUnsignedDataObjectProperties = new TElXMLAnyTypeList();
        FUnsignedSignatureProperties = null;
    }

    public TElXMLUnsignedProperties(short AVersion, String AName, boolean FullName) {
        super(AVersion, AName, FullName);
        FID = SBXMLDefs.EmptyXMLString;
        FUnsignedDataObjectProperties = new TElXMLAnyTypeList();
        FUnsignedSignatureProperties = null;
    }
    
   
    protected String FID;
    protected TElXMLAnyTypeList FUnsignedDataObjectProperties;    
    protected TElXMLUnsignedSignatureProperties FUnsignedSignatureProperties;   


    public static void fpc_init_typed_consts_helper() {

    }

    
    /**
     * Resolves create__fpcvirtualclassmethod__ on objClass through a copied CreateMethodPointer
     * and invokes it with the version, name and FullName flag.
     */
    public static  TElXMLUnsignedProperties create(Class objClass, short AVersion, String AName, boolean FullName) {
        CreateMethodPointer virtualMethodPointer = new CreateMethodPointer();
        new CreateMethodPointer(objClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(virtualMethodPointer);
        return virtualMethodPointer.invoke(AVersion, AName, FullName);
    }
    
    public static TElXMLUnsignedProperties create__fpcvirtualclassmethod__(Class objClass, short AVersion, String AName, boolean FullName) {
        return new TElXMLUnsignedProperties(AVersion, AName, FullName);
    }
    
    
    public static final class CreateMethodPointer extends MethodPointer {

        public CreateMethodPointer() {
            super();
        }

        public CreateMethodPointer(ClassTypeDescriptor cTD) {
            super(cTD);
        }

        public CreateMethodPointer(Object objRef, String amethodName, Class[] paramTypes) {
            super(objRef, amethodName, paramTypes);
        }

        public final TElXMLUnsignedProperties invoke(short AVersion, String AName, boolean FullName) {
            return (TElXMLUnsignedProperties) invokeObjectFunc(new Object[] {
                        AVersion, AName, FullName
                    });
        }
    }
    
    
    /**
     * Frees the signature properties and the data object property list, releases the Id string,
     * then runs the base destructor; the list must not be used afterwards.
     */
    @Override
    public void Destroy() {
        Object[] os = {FUnsignedSignatureProperties};
        SBUtils.freeAndNil(os);
        FUnsignedSignatureProperties = (TElXMLUnsignedSignatureProperties) os[0];
        Object[] os1 = {FUnsignedDataObjectProperties};
        SBUtils.freeAndNil(os1);
        FUnsignedDataObjectProperties = (TElXMLAnyTypeList) os1[0];
        String[] ss = new String[1];
        ArrayHelper.initStrings(ss, 0);
        ss[0] = FID;
        SBUtils.releaseString(ss);
        FID = ss[0];
        super.Destroy();
    }
    
    @Override
    public void assign(TElXMLAdESElement Elem) {
        throw new EElXMLAdESError("Not implemented");
    }

 
    /**
     * Resets the Id and frees the signature properties, so the next getter call creates new ones.
     * It empties the list but keeps the list object for reuse.
     */
    @Override
    public void clear() {
        super.clear();
        FID = SBXMLDefs.EmptyXMLString;
        Object[] os = {FUnsignedSignatureProperties};
        SBUtils.freeAndNil(os);
        FUnsignedSignatureProperties = (TElXMLUnsignedSignatureProperties) os[0];
        FUnsignedDataObjectProperties.clear();
    }

  
    @Override
    public TElXMLAdESElement createInstance(short AVersion) {
        return new TElXMLUnsignedProperties(AVersion);
    }
    

    public String getID() {
        return FID;
    }

    
    public TElXMLAnyTypeList getUnsignedDataObjectProperties() {
        return FUnsignedDataObjectProperties;
    }

    
    /**
     * Creates the signature properties with this element's FVersion on first call. Merely reading
     * them therefore makes isEmpty and saveToXML see a new, possibly empty, object instead of
     * null.
     */
    public final TElXMLUnsignedSignatureProperties getUnsignedSignatureProperties() {
        if (FUnsignedSignatureProperties == null) {
            FUnsignedSignatureProperties = new TElXMLUnsignedSignatureProperties(FVersion);
        }
        return FUnsignedSignatureProperties;
    }

    
    /**
     * Reads the Id attribute after the base load. It then loads the signature properties from the
     * child found by findChildElementXAdES in FNamespaceURI, and appends one data object property
     * per matching element child of UnsignedDataObjectProperties.
     */
    @Override
    public void loadFromXML(TElXMLDOMElement Element) {
        super.loadFromXML(Element);
        FID = Element.getAttribStrings("Id");

        TElXMLDOMElement ASignCert = null;
        TElXMLDOMNode Node = null;
        TElXMLUnsignedDataObjectProperty anUnsignedDataObjectProperty = null;


        // UnsignedSignatureProperties
        ASignCert = SBXMLSec.findChildElementXAdES(Element, "UnsignedSignatureProperties", FNamespaceURI);
        if (ASignCert != null) {
            getUnsignedSignatureProperties().loadFromXML(ASignCert);
        }

        // UnsignedDataObjectProperties

        ASignCert = SBXMLSec.findChildElementXAdES(Element, "UnsignedDataObjectProperties", FNamespaceURI);
        if (ASignCert != null) {
            Node = ASignCert.getFirstChild();
            while (Node != null) {
                // Only element nodes whose name matches unsigneddataobjectproperty through
                // NodeNameMatcher are loaded; text, comments and other elements are skipped
                // without error.
                if ((Node.getNodeType() == 1) &&
                        (NodeNameMatcher.compareName(Node, "unsigneddataobjectproperty") == 0))
                {

                    anUnsignedDataObjectProperty = new TElXMLUnsignedDataObjectProperty(FVersion);

                    // A property joins the list only after it loads. If loading throws, the
                    // property is freed and the exception rethrown, so no half-loaded entry
                    // remains while earlier entries stay in the list.
                    try {
                        anUnsignedDataObjectProperty.loadFromXML((TElXMLDOMElement)(Node));
                        FUnsignedDataObjectProperties.add(anUnsignedDataObjectProperty);
                    } catch (Throwable e) {
                        Object[] os = {anUnsignedDataObjectProperty};
                        SBUtils.freeAndNil(os);
                        anUnsignedDataObjectProperty = (TElXMLUnsignedDataObjectProperty) os[0];
                        throw e;
                    }
                }

                Node = Node.getNextSibling();
            }
        }
    }

        
    /**
     * Returns true only when the Id is null or empty, the signature properties are absent or
     * empty, and the data object list has no entries; for example, an Id of S1 alone makes it
     * non-empty.
     */
    @Override
    public boolean isEmpty() {
        boolean result = true;
        if (FID != null && FID.length() != 0) {
            return false;
        }

        result = FUnsignedSignatureProperties == null || FUnsignedSignatureProperties.isEmpty();
        if (!result) {
            return false;
        }

        result = FUnsignedDataObjectProperties.getCount() == 0;
        if (!result) {
            return false;
        }

        return true;
    }
    
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter) {
        TElXMLDOMElement result = null;
        TElXMLDOMElement ASignCert = null;
        int i;

        result = super.saveToXML(Document, Formatter);
        if (FID != null && FID.length() > 0){
            result.setAttribStrings("Id", FID);
        }

        // for XAdES forms 1, 2 and 3 empty unsigned signature properties are not written
        if (FUnsignedSignatureProperties != null) {
            // Any other form writes the signature properties even when they are empty; absent ones
            // are never written.
            if (FUnsignedSignatureProperties.getXAdESForm() == 1 || FUnsignedSignatureProperties.getXAdESForm() == 2 || FUnsignedSignatureProperties.getXAdESForm() == 3) {
                if (!FUnsignedSignatureProperties.isEmpty()) {
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,Formatter, result, FUnsignedSignatureProperties, Document);
                }
            } else {
                TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,Formatter, result, FUnsignedSignatureProperties, Document);
            }
        }

        // The wrapper is built only when the list has entries, so an empty list writes no
        // UnsignedDataObjectProperties element.
        if (FUnsignedDataObjectProperties.getCount() > 0) {
            // Creating UnsignedDataObjectProperties element
            ASignCert = Document.createElementNS(FNamespaceURI, "UnsignedDataObjectProperties");
            // Appending all unsigned data object properties
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class,Formatter, result);
            if (FUnsignedDataObjectProperties.getCount() - 1 >= 0) {
                i = -1;
                do {
                    i = i + 1;
                    // Each entry is renamed to UnsignedDataObjectProperty before writing, and the
                    // new FName stays on the entry after saving.
                    FUnsignedDataObjectProperties.getItem(i).FName = "UnsignedDataObjectProperty";
                    TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,Formatter, ASignCert, FUnsignedDataObjectProperties.getItem(i),
                            Document);
                }
                while (!((FUnsignedDataObjectProperties.getCount() - 1 <= i)));
            }
            
            // This pop matches the push made on result before the loop, so the formatter state is
            // restored before the wrapper itself is appended to result.
            TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class,Formatter);
            // Appending UnsignedDataObjectProperties element
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,Formatter, result, ASignCert);
        }
        return result;
    }


    /**
     * A null or empty Id is left out by saveToXML and counts as empty for isEmpty.
     */
    public void setID(String AID) {
        FID = AID;
    }


    /**
     * The passed object becomes owned by this element: clear and Destroy free it.
     */
    public void setUnsignedSignatureProperties(TElXMLUnsignedSignatureProperties AUnsignedSignatureProperties) {
        FUnsignedSignatureProperties = AUnsignedSignatureProperties;
    }


}
