/*
 * Models the XAdES SignedProperties element: an optional Id plus two optional child groups, the
 * signed signature properties and the signed data object properties. Both groups are created
 * lazily by their getters with the version given at construction. loadFromXML fills each group
 * only when the matching child is found in this element's namespace. saveToXML lets the base class
 * create the element, then adds the Id and each non-empty group in a fixed order. create
 * dispatches through CreateInvoker to a static factory looked up by name on the given class.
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

public class TElXMLSignedProperties extends TElXMLAdESElement {
	/**
	 * Empty or null means no Id attribute is written.
	 */
	protected String FID;

	protected TElXMLSignedSignatureProperties FSignedSignatureProperties;
	protected TElXMLSignedDataObjectProperties FSignedDataObjectProperties;

	static {
		fpc_init_typed_consts_helper();
	}

	/***
	 * {@inheritDoc}
	 */
	@Override
	public void assign(TElXMLAdESElement source) {
		throw new EElXMLAdESError("Not implemented");
	}

	/**
	 * @return the fID
	 */
	public String getID() {
		return FID;
	}

	/**
	 * @param fID the fID to set
	 */
	public void setID(String fID) {
		FID = fID;
	}

	/**
	 * @return the signedDataObjectProperties
	 */
	public final TElXMLSignedDataObjectProperties getSignedDataObjectProperties() {
		if (FSignedDataObjectProperties == null) {
			// The child is built with FVersion, so it uses the same version as this element.
			FSignedDataObjectProperties = new TElXMLSignedDataObjectProperties(FVersion);
		}
		return FSignedDataObjectProperties;
	}

	/**
	 * @param signedDataObjectProperties the signedDataObjectProperties to set
	 */
	public void setSignedDataObjectProperties(TElXMLSignedDataObjectProperties signedDataObjectProperties) {
		FSignedDataObjectProperties = signedDataObjectProperties;
	}

	/**
	 * @return the signedSignatureProperties
	 */
	public final TElXMLSignedSignatureProperties getSignedSignatureProperties() {
		if (FSignedSignatureProperties == null) {
			FSignedSignatureProperties = new TElXMLSignedSignatureProperties(FVersion);
		}
		return FSignedSignatureProperties;
	}

	/**
	 * @param signedSignatureProperties the signedSignatureProperties to set
	 */
	public void setSignedSignatureProperties(TElXMLSignedSignatureProperties signedSignatureProperties) {
		FSignedSignatureProperties = signedSignatureProperties;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear() {
		// Both groups are freed, so the next getter call builds new empty ones.
		super.clear();

		FID = SBXMLDefs.EmptyXMLString;
		
		Object[] obj = new Object[] { FSignedSignatureProperties };
		SBUtils.freeAndNil(obj);
		FSignedSignatureProperties = (TElXMLSignedSignatureProperties) obj[0];
		
		obj = new Object[] { FSignedDataObjectProperties };
		SBUtils.freeAndNil(obj);
		FSignedDataObjectProperties = (TElXMLSignedDataObjectProperties) obj[0];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TElXMLAdESElement createInstance(short aVersion) {
		// Returns a new empty object of this class for the given version, not a copy of this one.
		return new TElXMLSignedProperties(aVersion);
	}
	
	/**
	 * Uses "SignedProperties" as the local name and does not skip virtual construction.
	 */
	public TElXMLSignedProperties(short aVersion) {
		super(aVersion, "SignedProperties", false);
		FID = SBXMLDefs.EmptyXMLString;
		FSignedSignatureProperties = null;
		FSignedDataObjectProperties = null;
	}

	public TElXMLSignedProperties(short aVersion, String aLocalName) {
		super(aVersion, aLocalName, false);
		FID = SBXMLDefs.EmptyXMLString;
		FSignedSignatureProperties = null;
		FSignedDataObjectProperties = null;
	}

	public TElXMLSignedProperties(short aVersion, String aLocalName, boolean ASkipVirtualConstruct) {
		super(aVersion, aLocalName, ASkipVirtualConstruct);
		FID = SBXMLDefs.EmptyXMLString;
		FSignedSignatureProperties = null;
		FSignedDataObjectProperties = null;
	}

	/**
	 * No fields are set here, so FID starts as null. isEmpty and saveToXML treat that the same as
	 * an empty string.
	 */
	public TElXMLSignedProperties() {
	}

	/**
	 * Binds an invoker to the static method named create__fpcvirtualclassmethod__ on clazz with
	 * its four parameter types, copies it into a fresh invoker, and calls that copy.
	 */
	public static TElXMLSignedProperties create(Class clazz, short aVersion, String aLocalName, boolean ASkipVirtualConstruct) {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Short.TYPE, String.class, Boolean.TYPE}).fpcDeepCopy(invoker);
		return invoker.invoke(aVersion, aLocalName, ASkipVirtualConstruct);
	}

	public static TElXMLSignedProperties create__fpcvirtualclassmethod__(Class clazz, short aVersion, String aLocalName, boolean ASkipVirtualConstruct) {
		// This default factory ignores clazz and always builds a TElXMLSignedProperties.
		return new TElXMLSignedProperties(aVersion, aLocalName, ASkipVirtualConstruct);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		// Both groups and the Id string are released before the base class Destroy runs.
		Object[] FSignedSignaturePropertiesCopy = new Object[] {this.FSignedSignatureProperties};
		SBUtils.freeAndNil(FSignedSignaturePropertiesCopy);
		this.FSignedSignatureProperties = (TElXMLSignedSignatureProperties) (FSignedSignaturePropertiesCopy[0]);
		Object[] FSignedDataObjectPropertiesCopy = new Object[] {this.FSignedDataObjectProperties};
		SBUtils.freeAndNil(FSignedDataObjectPropertiesCopy);
		this.FSignedDataObjectProperties = (TElXMLSignedDataObjectProperties) (FSignedDataObjectPropertiesCopy[0]);

		String[] FIDCopy = new String[1];
		ArrayHelper.initArray(FIDCopy, 0);
		FIDCopy[0] = FID;
		SBUtils.releaseString(FIDCopy);
		FID = FIDCopy[0];

		super.Destroy();
	}


	@Override
	public boolean isEmpty() {
		// A group that exists but reports itself empty does not make this element non-empty.
		if (((this.FID == null) || (this.FID.length() == 0))) {
			if (((this.FSignedSignatureProperties == null) || (this.FSignedSignatureProperties.isEmpty()))) {
				if (((this.FSignedDataObjectProperties == null) || (this.FSignedDataObjectProperties.isEmpty()))) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter) {
		TElXMLDOMElement result = null;

		// The base class creates the element, so its name and namespace come from the local name
		// and version given at construction.
		result = super.saveToXML(document, formatter);

		if (((this.FID != null) && (this.FID.length() > 0))) {
			result.setAttribStrings("Id", FID);
		}

		// Signed signature properties always come before signed data object properties, and an
		// empty group is skipped.
		if (((this.FSignedSignatureProperties != null) && !(this.FSignedSignatureProperties.isEmpty()))) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSignedSignatureProperties, document);
		}

		if (((this.FSignedDataObjectProperties != null) && !(this.FSignedDataObjectProperties.isEmpty()))) {
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, formatter, result, FSignedDataObjectProperties, document);
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadFromXML(TElXMLDOMElement AElement) {
		super.loadFromXML(AElement);

		// A missing Id attribute is stored as whatever getAttribStrings returns for it.
		FID = AElement.getAttribStrings("Id");

		// Children are searched in FNamespaceURI, so they must share the parent's XAdES namespace.
		// When a child is absent, this method leaves the matching field untouched.
		TElXMLDOMElement el = SBXMLSec.findChildElementXAdES(AElement, "SignedSignatureProperties", FNamespaceURI);
		if (el != null) {
			getSignedSignatureProperties().loadFromXML(el);
		}

		el = SBXMLSec.findChildElementXAdES(AElement, "SignedDataObjectProperties", FNamespaceURI);
		if (el != null) {
			getSignedDataObjectProperties().loadFromXML(el);
		}
	}
	
    /**
     * Typed wrapper over the generic invoker. invoke packs the three arguments into an array and
     * casts the result to TElXMLSignedProperties.
     */
    public static final class CreateInvoker extends VirtualClassMethodInvoker {
      public CreateInvoker(MethodRecord methodRecord) {
        super(methodRecord);
      }


      public CreateInvoker(Object instance, String methodName, Class[] argTypes) {
        super(instance, methodName, argTypes);
      }


      public CreateInvoker() {
      }


      public final TElXMLSignedProperties invoke(short aVersion, String aLocalName, boolean ASkipVirtualConstruct) {
        return (TElXMLSignedProperties) invokeObjectFunc(new Object[] {aVersion, aLocalName, ASkipVirtualConstruct});
      }
    }; 
}
