/*
 * Models an object identifier element: an identifier string with a qualifier code, an optional
 * description and a list of documentation reference strings. loadFromXML reads the Identifier,
 * Description and DocumentationReferences children of a parsed element into these fields.
 * saveToXML writes them back under the element built by the base class, so the two are meant to
 * round-trip. The qualifier is held as a short code: 1 for none, 2 for OIDAsURN and 3 for
 * OIDAsURI, and both directions reject any other value. create builds an instance of a chosen
 * class by reflection, while createInstance and the constructors build this class directly.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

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

/**
 * A class that incorporates information necessisary to identify the semantics of an XML 
 * element, or of an attribute within an XML element. 
 *
 */
public class TElXMLObjectIdentifier extends TElXMLAdESElement {

    /**
     * Identifier text, stored trimmed when read from XML and written to XML even when empty.
     */
    protected String FIdentifier;
    /**
     * Qualifier code: 1 writes no Qualifier attribute, 2 writes OIDAsURN and 3 writes OIDAsURI;
     * any other value makes saveToXML throw.
     */
    protected short FIdentifierQualifier;
    protected String FDescription;
    /**
     * Owned list holding one string per DocumentationReference child; Destroy frees it.
     */
    protected TElStringList FDocumentationReferences;

    static {
        fpc_init_typed_consts_helper();
    }

	/**
	 * Uses ObjectIdentifier as the element name with no custom formatter; each typed constructor
	 * starts with qualifier 1, empty strings and an empty list.
	 */
	public TElXMLObjectIdentifier(short version) {
		super(version, "ObjectIdentifier", false);
        FIdentifier = SBXMLDefs.EmptyXMLString;
        FIdentifierQualifier = 1;
        FDescription = SBXMLDefs.EmptyXMLString;
        FDocumentationReferences = new TElStringList();
	}

	public TElXMLObjectIdentifier(short version, String elementName) {
		super(version, elementName, false);
        FIdentifier = SBXMLDefs.EmptyXMLString;
        FIdentifierQualifier = 1;
        FDescription = SBXMLDefs.EmptyXMLString;
        FDocumentationReferences = new TElStringList();
	}

	public TElXMLObjectIdentifier(short version, String elementName, boolean isCustomFormatter) {
		super(version, elementName, isCustomFormatter);
        FIdentifier = SBXMLDefs.EmptyXMLString;
        FIdentifierQualifier = 1;
        FDescription = SBXMLDefs.EmptyXMLString;
        FDocumentationReferences = new TElStringList();
	}   

	/**
	 * Sets no fields, so the strings and the list stay null and the qualifier stays 0 until
	 * assigned; saving in that state reaches the default branch of the qualifier switch and
	 * throws.
	 */
	public TElXMLObjectIdentifier() {
	}

    /**
     * Creates an instance through the virtual class method of the given class.
     */
    public static TElXMLObjectIdentifier create(Class cls, short version,
            String elementName, boolean isCustomFormatter) {
        // The invoker bound to create__fpcvirtualclassmethod__ on cls is deep-copied into this
        // blank one, which then makes the call and casts whatever that static method returns.
        CreateMethodInvoker invoker = new CreateMethodInvoker();
        new CreateMethodInvoker(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, short.class, String.class, boolean.class})
                .fpcDeepCopy(invoker);
        return invoker.invoke(version, elementName, isCustomFormatter);
    }

    public static TElXMLObjectIdentifier create__fpcvirtualclassmethod__(Class cls,
            short version, String elementName, boolean isCustomFormatter) {
        // Builds this class whatever class is passed in.
        return new TElXMLObjectIdentifier(version, elementName, isCustomFormatter);
    }

    public static void fpc_init_typed_consts_helper() {}

    @Override
    public void Destroy() {
		// Passes the list through a one-slot array so freeAndNil can free it, and the field takes
		// back whatever the helper leaves in the slot; both string fields go through the same
		// holder pattern before the base class is destroyed.
		Object[] objs = {FDocumentationReferences};
		SBUtils.freeAndNil(objs);
		FDocumentationReferences = (TElStringList) objs[0];
		String[] identifierHolder = new String[1];
		ArrayHelper.initStrings(identifierHolder, 0);
		identifierHolder[0] = FIdentifier;
		SBUtils.releaseString(identifierHolder);
		FIdentifier = identifierHolder[0];
		String[] descriptionHolder = new String[1];
		ArrayHelper.initStrings(descriptionHolder, 0);
		descriptionHolder[0] = FDescription;
		SBUtils.releaseString(descriptionHolder);
		FDescription = descriptionHolder[0];
		super.Destroy();
    }

	@Override
	public void assign(TElXMLAdESElement obj) {
		// Only another object identifier is accepted; anything else throws 726275 before any base
		// field is touched.
		if (obj instanceof TElXMLObjectIdentifier) {
			super.assign(obj);
			TElXMLObjectIdentifier AObID = (TElXMLObjectIdentifier) obj;
			FIdentifier = AObID.FIdentifier;
			FIdentifierQualifier = AObID.FIdentifierQualifier;
			FDescription = AObID.FDescription;
			// Copies the references through their text rather than sharing the list, so later
			// edits to either object's list do not reach the other.
			FDocumentationReferences.setText(AObID.FDocumentationReferences.getText());
		}
		else
			throw new EElXMLAdESError(726275, "Invalid type cast");
	}
    
	@Override
	public void clear() {
		// The base class is reset first, then each field returns to its constructor default; the
		// list is emptied but kept.
		super.clear();
		FIdentifier = SBXMLDefs.EmptyXMLString;
		FIdentifierQualifier = 1;
		FDescription = SBXMLDefs.EmptyXMLString;
		FDocumentationReferences.clear();
	}

	@Override
	public TElXMLAdESElement createInstance(short version) {
		return new TElXMLObjectIdentifier(version);
	}
    
	@Override
	public boolean isEmpty() {
		// Empty means no identifier text, no description and no references. The qualifier is not
		// looked at, so an object with qualifier 2 and nothing else still counts as empty.
		return ((null == FIdentifier) || (FIdentifier.length() == 0)) && 
			((null == FDescription) || (FDescription.length() == 0)) && (FDocumentationReferences.getCount() == 0);
	}

	@Override
	public void loadFromXML(TElXMLDOMElement elem) {
        TElXMLDOMElement localRoot;
    	TElXMLDOMNode node;
        // Starts as an empty string so the finally block has a value to release even when no
        // Identifier child exists.
        String qualifier = "";

		super.loadFromXML(elem);

        try
        {
			// When no Identifier child exists, the identifier and the qualifier keep their prior
			// values.
			localRoot = SBXMLSec.findChildElementXAdES(elem, "Identifier", FNamespaceURI);
            if (localRoot != null)
            {
                FIdentifier = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(localRoot));
                // Trimmed and lower-cased before comparison, so " OIDAsURN " becomes "oidasurn"
                // and maps to 2; a missing or blank attribute maps to 1.
                qualifier = SBStrUtils.stringToLowerInvariant(SBStrUtils.stringTrim(localRoot.getAttribStrings("Qualifier")));
                if ((null == qualifier) || (qualifier.length() == 0)) {
                    FIdentifierQualifier = 1;  
                } else if  (qualifier.equals("oidasurn")) {
                    FIdentifierQualifier = 2;  
                } else {
                    if (qualifier.equals("oidasuri")) {
                        FIdentifierQualifier = 3;  
                    } else {
                        // Any other qualifier, for example "urn", stops loading here, after the
                        // base fields and the identifier text are set and before Description and
                        // the references are read.
                        throw new EElXMLAdESError(726276, "Qualifier type not supported.");
                    }
                }
            }

			localRoot = SBXMLSec.findChildElementXAdES(elem, "Description", FNamespaceURI);
            if (localRoot != null) {
                FDescription = SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(localRoot));
            }

            // References are appended with add, and this method does not empty the list first.
            localRoot = SBXMLSec.findChildElementXAdES(elem, "DocumentationReferences", FNamespaceURI);
            if (localRoot != null)
            {
                node = localRoot.getFirstChild();
                while (null != node) {
	                // Node type 1 is an element node, and the local name is compared
	                // case-insensitively, so text, comments and other elements are skipped.
	                if ((node.getNodeType() == 1) && !!SBStrUtils.stringToLowerInvariant(node.getLocalName()).equals("documentationreference")) {
	                    FDocumentationReferences.add(
	                    		SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement)node))
	                    		);
	                }
	                node = node.getNextSibling();
                }
                
            }

        }
        finally
        {
            // Runs whether or not loading threw, handing the qualifier string to releaseString.
            String[] qualifierHolder = new String[1];
            ArrayHelper.initStrings(qualifierHolder, 0);
            qualifierHolder[0] = qualifier;
            SBUtils.releaseString(qualifierHolder);
        }
    }
    
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument doc, TElXMLCustomFormatter formatter) {
        TElXMLDOMElement localRoot;
        TElXMLDOMElement elem;

		// The base class creates the outer element; children are appended to it in the order
		// Identifier, Description, DocumentationReferences.
		elem = super.saveToXML(doc, formatter);

        localRoot = doc.createElementNS(FNamespaceURI, "Identifier");
        // Writes the attribute in its mixed-case form, while loading accepts any case.
        switch (FIdentifierQualifier) {
        case 1:
            break;
        case 2:
        	localRoot.setAttribStrings("Qualifier", "OIDAsURN");
        	break;
        case 3:
        	localRoot.setAttribStrings("Qualifier", "OIDAsURI");
        	break;
        default:
            throw new EElXMLAdESError(726276, "Qualifier type not supported.");
        }
        // Identifier is appended even when FIdentifier is empty, unlike Description, which is
        // written only when non-empty.
        TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, elem, localRoot, FIdentifier, (short) 0);
        if ((FDescription != null) && (FDescription.length() > 0))
        {
            localRoot = doc.createElementNS(FNamespaceURI, "Description");
            TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, elem, localRoot, FDescription, (short) 0);
        }

        if (FDocumentationReferences.getCount() > 0)
        {
            localRoot = doc.createElementNS(FNamespaceURI, "DocumentationReferences");
            // The formatter receives elem before the reference children are added to the detached
            // localRoot and is popped afterwards, keeping push and pop balanced; only then is
            // localRoot appended to elem.
            TElXMLCustomFormatter.push(TElXMLCustomFormatter.class, formatter, elem);
            // One DocumentationReference element per list entry, in list order.
            for (int i = 0; i < FDocumentationReferences.getCount(); i++) {
            	TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, formatter, localRoot, doc.createElementNS(FNamespaceURI, "DocumentationReference"), FDocumentationReferences.getString(i), (short) 0);
            }            
            TElXMLCustomFormatter.pop(TElXMLCustomFormatter.class, formatter);
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, elem, localRoot);
        }

		return elem;
	}

	public String getDescription() {
		return FDescription;
	}

	/**
	 * Returns the live owned list, so changes made through it are saved and freed with this
	 * object.
	 */
	public TElStringList getDocumentationReferences() {
		return FDocumentationReferences;
	}

	public String getIdentifier() {
		return FIdentifier;
	}

	public short getIdentifierQualifier() {
		return FIdentifierQualifier;
	}

	public void setDescription(String value) {
		FDescription = value;
	}

	public void setIdentifier(String value) {
		FIdentifier = value;
	}

	/**
	 * Stored without a range check; a value outside 1 to 3 fails only when saveToXML runs.
	 */
	public void setIdentifierQualifier(short value) {
		FIdentifierQualifier = value;
	}

    /**
     * Invokes create__fpcvirtualclassmethod__ of a given class by reflection.
     */
    public static final class CreateMethodInvoker extends VirtualClassMethodInvoker {
        public CreateMethodInvoker(MethodRecord record) {
            super(record);
        }

        public CreateMethodInvoker(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public CreateMethodInvoker() {}

        public final TElXMLObjectIdentifier invoke(short version, String elementName, boolean isCustomFormatter) {
            // Packs the arguments in the order of the reflected signature after its Class
            // parameter and casts the returned object to this type.
            return (TElXMLObjectIdentifier) invokeObjectFunc(new Object[]{version, elementName, isCustomFormatter});
        }
    }
    
}
