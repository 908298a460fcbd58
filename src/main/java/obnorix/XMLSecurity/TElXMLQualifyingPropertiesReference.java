/*
 * Models a QualifyingPropertiesReference element: a URI and optional Id that point to qualifying
 * properties held elsewhere, plus a chain of transforms. Each versioned constructor creates the
 * transform chain, and Destroy frees it, so this object owns it. The DOM element of the referenced
 * properties is only stored here; it is never loaded, saved or freed. loadFromXML reads Id, URI
 * and an optional Transforms child. saveToXML writes a default namespace declaration, the
 * attributes and the transform chain.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;

/**
 * Class: TElXMLQualifyingPropertiesReference
 * 
 * Description: This component represents the
 * &lt;QualifyingPropertiesReference&gt; element.
 */
public class TElXMLQualifyingPropertiesReference extends TElXMLAdESElement {

	/**
	 * URI attribute, written on save even when empty.
	 */
	protected String FURI;
	/**
	 * Destroy frees this; clear only empties it in place.
	 */
	protected TElXMLTransformChain FTransformChain;
	protected String FID;
	/**
	 * DOM element of the referenced properties, supplied from outside; clear and Destroy set it to
	 * null without freeing it.
	 */
	protected obnorix.XML.TElXMLDOMElement FQualifyingProperties;

	/**
	 * Leaves FTransformChain null, so use a versioned constructor or create before calling clear,
	 * isEmpty, loadFromXML or saveToXML.
	 */
	public TElXMLQualifyingPropertiesReference() {
		super();
	}

	public TElXMLQualifyingPropertiesReference(short AVersion) {
		super(AVersion, "QualifyingPropertiesReference", false);
		// FNamespaceURI is read after the inherited constructor has run, so the chain gets the
		// namespace chosen there.
		FTransformChain = new TElXMLTransformChain(FNamespaceURI);
		FURI = SBXMLDefs.EmptyXMLString;
		FID = FURI;
		FQualifyingProperties = null;
	}

	public TElXMLQualifyingPropertiesReference(short AVersion, String ADefaultName) {
		super(AVersion, ADefaultName, false);
		FTransformChain = new TElXMLTransformChain(FNamespaceURI);
		FURI = SBXMLDefs.EmptyXMLString;
		FID = FURI;
		FQualifyingProperties = null;
	}

	public TElXMLQualifyingPropertiesReference(short AVersion, String ADefaultName,
			boolean AEmpty) {
		super(AVersion, ADefaultName, AEmpty);
		FTransformChain = new TElXMLTransformChain(FNamespaceURI);
		FURI = SBXMLDefs.EmptyXMLString;
		FID = FURI;
		FQualifyingProperties = null;
	}

	@Override
	public void Destroy() {
		Object[] obj = { FTransformChain };
		SBUtils.freeAndNil(obj);
		FTransformChain = (TElXMLTransformChain) obj[0];
		String[] str = new String[1];
		ArrayHelper.initStrings(str, 0);
		str[0] = FID;
		SBUtils.releaseString(str);
		FID = str[0];
		str = new String[1];
		ArrayHelper.initStrings(str, 0);
		str[0] = FURI;
		SBUtils.releaseString(str);
		FURI = str[0];
		FQualifyingProperties = null;
		super.Destroy();
	}

	@Override
	public void assign(TElXMLAdESElement ASource) {
		throw new EElXMLAdESError("Not implemented");
	}

	@Override
	public void clear() {
		super.clear();
		FURI = SBXMLDefs.EmptyXMLString;
		FID = FURI;
		// The chain is cleared rather than freed, so a reference returned earlier by
		// getTransformChain stays valid.
		FTransformChain.clear();
		FQualifyingProperties = null;
	}

	@Override
	public TElXMLAdESElement createInstance(short FVersion) {
		return new TElXMLQualifyingPropertiesReference(FVersion);
	}

	/**
	 * &lt;QualifyingPropertiesReference&gt;'s ID.
	 */
	public String getID() {
		return FID;
	}

	/**
	 * XML node, containing the &lt;QualifyingProperties&gt; element.
	 */
	public obnorix.XML.TElXMLDOMElement getQualifyingProperties() {
		return FQualifyingProperties;
	}

	public TElXMLTransformChain getTransformChain() {
		return FTransformChain;
	}

	/**
	 * &lt;QualifyingPropertiesReference&gt;'s URI.
	 */
	public String getURI() {
		return FURI;
	}

	@Override
	public boolean isEmpty() {
		// Empty only with no Id, no URI and no transforms; null strings count as empty.
		return (FID == null ? 0 : FID.length()) == 0 && (FURI == null ? 0 : FURI.length()) == 0 && (FTransformChain.getCount() == 0);
	}

	@Override
	public void loadFromXML(obnorix.XML.TElXMLDOMElement xmlNode) {
		obnorix.XML.TElXMLDOMElement child;

		super.loadFromXML(xmlNode);
		FID = xmlNode.getAttribStrings("Id");
		FURI = xmlNode.getAttribStrings("URI");
		// When no Transforms child is found, the chain keeps whatever it held before.
		child = obnorix.XMLSecurity.SBXMLSec.findChildElementXAdES(xmlNode, "Transforms", FNamespaceURI);
		if (child != null) {
			FTransformChain.loadFromXML(child);
		} 

	}

	@Override
	public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument Doc, obnorix.XML.TElXMLCustomFormatter Formatter) {
		obnorix.XML.TElXMLDOMElement Result;

		Result = super.saveToXML(Doc, Formatter);
		// Declares FNamespaceURI as the default namespace through an explicit xmlns attribute.
		Result.setAttributeNS("", "xmlns", FNamespaceURI);
		Result.setAttribStrings("URI", FURI);
		if ((FID == null ? 0 : FID.length()) > 0) {
			Result.setAttribStrings("Id", FID);
		} 

		// The chain is appended even when it holds no transforms.
		obnorix.XML.TElXMLCustomFormatter.appendElement(obnorix.XML.TElXMLCustomFormatter.class, Formatter, Result, FTransformChain, Doc);
		return Result;
	}

	/**
	 * &lt;QualifyingPropertiesReference&gt;'s ID.
	 */
	public void setID(String Value) {
		FID = Value;
	}

	/**
	 * XML node, containing the &lt;QualifyingProperties&gt; element.
	 */
	public void setQualifyingProperties(obnorix.XML.TElXMLDOMElement Value) {
		FQualifyingProperties = Value;
	}

	/**
	 * &lt;QualifyingPropertiesReference&gt;'s URI.
	 */
	public void setURI(String Value) {
		FURI = Value;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {}

	/**
	 * Typed method pointer whose invoke boxes the three arguments and casts the result to this
	 * class.
	 */
	public static final class CreateMethodPointer extends MethodPointer {

		public CreateMethodPointer() {}

		public CreateMethodPointer(
			Object AData, String AMethod, Class[] AParamTypes) {
			super(AData, AMethod, AParamTypes);
		}

		public CreateMethodPointer(
			ClassTypeDescriptor AClass) {
			super(AClass);
		}

		public final obnorix.XMLSecurity.TElXMLQualifyingPropertiesReference 
				invoke(short AVersion, String ADefaultName, boolean AEmpty) {
			return (obnorix.XMLSecurity.TElXMLQualifyingPropertiesReference) invokeObjectFunc(
					new Object[] { AVersion, ADefaultName, AEmpty });
		}
	}

	// resolves create__fpcvirtualclassmethod__ on the given class so subclasses construct their own type
	public static  TElXMLQualifyingPropertiesReference create(Class AClass, short AVersion, String ADefaultName, boolean AEmpty) {
		CreateMethodPointer pm = new CreateMethodPointer();
		// The pointer is resolved on AClass by name and parameter list, then copied into pm before
		// invoking.
		new CreateMethodPointer(AClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, short.class, String.class, boolean.class })
				.fpcDeepCopy(pm);
		return pm.invoke(AVersion, ADefaultName, AEmpty);
	}

	/**
	 * AClass is ignored; this method always builds TElXMLQualifyingPropertiesReference from the
	 * other three arguments.
	 */
	public static  TElXMLQualifyingPropertiesReference create__fpcvirtualclassmethod__(Class AClass, short AVersion, String ADefaultName, boolean AEmpty) {
		return new TElXMLQualifyingPropertiesReference(AVersion, ADefaultName, AEmpty);
	}
}
