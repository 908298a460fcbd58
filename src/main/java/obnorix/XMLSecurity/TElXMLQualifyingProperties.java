/*
 * Models a QualifyingProperties element with an Id, a Target and optional signed and unsigned
 * property children, read and written on top of the inherited AdES element logic. The getters
 * create the two children lazily using the element's version, and clear and Destroy free them, so
 * this object owns them. loadFromXML fills Id and Target from attributes and loads a child only
 * when a matching element exists. saveToXML declares the XAdES prefixes, writes the attributes and
 * emits each child only when it is set and non-empty. create builds an instance through a static
 * factory looked up on a given class.
 */
package obnorix.XMLSecurity;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;

/**
 * Class: TElXMLQualifyingProperties
 * 
 * Description: This component represents the &lt;QualifyingProperties&gt;
 * element.
 */
public class TElXMLQualifyingProperties extends TElXMLAdESElement {

	/**
	 * Written on save only when non-empty; clear resets it to the empty XML string.
	 */
	protected String FID;
	/**
	 * Target attribute; unlike Id, it is written on save even when empty.
	 */
	protected String FTarget;
	/**
	 * Null until getSignedProperties first asks for it or setSignedProperties sets it; null is
	 * treated as empty.
	 */
	protected TElXMLSignedProperties FSignedProperties;
	protected TElXMLUnsignedProperties FUnsignedProperties;
	/**
	 * Prefix bound to FNamespaceURI on save; the versioned constructors set it to "xades".
	 */
	protected String FXAdESPrefix;
	/**
	 * Prefix bound to the v1.4.1 namespace, used only when the version is 4.
	 */
	protected String FXAdESv141Prefix;

	/**
	 * Leaves every field at its Java default, so both prefixes and the Id and Target are null.
	 */
	public TElXMLQualifyingProperties() {
		super();
	}

	/**
	 * Uses "QualifyingProperties" as the default name with AEmpty false; the other constructors
	 * differ only in these two arguments.
	 */
	public TElXMLQualifyingProperties(short AVersion) {
		super(AVersion, "QualifyingProperties", false);
		FXAdESPrefix = "xades";
		FXAdESv141Prefix = "xadesv141";
		FTarget = SBXMLDefs.EmptyXMLString;
		FID = FTarget;
		FSignedProperties = null;
		FUnsignedProperties = null;
	}

	public TElXMLQualifyingProperties(short AVersion, String ADefaultName) {
		super(AVersion, ADefaultName, false);
		FXAdESPrefix = "xades";
		FXAdESv141Prefix = "xadesv141";
		FTarget = SBXMLDefs.EmptyXMLString;
		FID = FTarget;
		FSignedProperties = null;
		FUnsignedProperties = null;
	}

	public TElXMLQualifyingProperties(short AVersion, String ADefaultName,
			boolean AEmpty) {
		super(AVersion, ADefaultName, AEmpty);
		FXAdESPrefix = "xades";
		FXAdESv141Prefix = "xadesv141";
		FTarget = SBXMLDefs.EmptyXMLString;
		FID = FTarget;
		FSignedProperties = null;
		FUnsignedProperties = null;
	}

	@Override
	public void Destroy() {
		Object[] obj = { FSignedProperties };
		// Both children are freed here, whether the getters created them or a setter supplied
		// them.
		SBUtils.freeAndNil(obj);
		FSignedProperties = (TElXMLSignedProperties) obj[0];
		obj = new Object[] { FUnsignedProperties };
		SBUtils.freeAndNil(obj);
		FUnsignedProperties = (TElXMLUnsignedProperties) obj[0];
		String[] str = new String[1];
		ArrayHelper.initStrings(str, 0);
		str[0] = FID;
		SBUtils.releaseString(str);
		FID = str[0];
		str = new String[1];
		ArrayHelper.initStrings(str, 0);
		str[0] = FTarget;
		SBUtils.releaseString(str);
		FTarget = str[0];
		str = new String[1];
		ArrayHelper.initStrings(str, 0);
		str[0] = FXAdESPrefix;
		SBUtils.releaseString(str);
		FXAdESPrefix = str[0];
		str = new String[1];
		ArrayHelper.initStrings(str, 0);
		str[0] = FXAdESv141Prefix;
		SBUtils.releaseString(str);
		FXAdESv141Prefix = str[0];
		super.Destroy();
	}

	@Override
	public void assign(TElXMLAdESElement ASource) {
		throw new EElXMLAdESError("Not implemented");
	}

	@Override
	public void clear() {
		// Inherited state is cleared first, then both children are freed and set to null; the
		// getters rebuild fresh ones on demand.
		super.clear();
		FTarget = SBXMLDefs.EmptyXMLString;
		FID = FTarget;
		Object[] obj = { FSignedProperties };
		SBUtils.freeAndNil(obj);
		FSignedProperties = (TElXMLSignedProperties) obj[0];
		obj = new Object[] { FUnsignedProperties };
		SBUtils.freeAndNil(obj);
		FUnsignedProperties = (TElXMLUnsignedProperties) obj[0];
	}

	@Override
	public TElXMLAdESElement createInstance(short FVersion) {
		// Always returns this exact class with the default element name, at the given version.
		return new TElXMLQualifyingProperties(FVersion);
	}

	/**
	 * &lt;QualifyingProperties&gt; element's ID.
	 */
	public String getID() {
		return FID;
	}

	/**
	 * Reference to the &lt;SignedProperties&gt; element.
	 */
	public final TElXMLSignedProperties getSignedProperties() {
		// The lazily created child takes the current FVersion; fetching it alone adds nothing to
		// the output, because saveToXML skips empty children.
		if (FSignedProperties == null) {
			FSignedProperties = new TElXMLSignedProperties(FVersion);
		} 

		return FSignedProperties;
	}

	/**
	 * &lt;QualifyingProperties&gt; element's Target.
	 */
	public String getTarget() {
		return FTarget;
	}

	/**
	 * Reference to the &lt;UnsignedProperties&gt; element.
	 */
	public final TElXMLUnsignedProperties getUnsignedProperties() {
		if (FUnsignedProperties == null) {
			FUnsignedProperties = new TElXMLUnsignedProperties(FVersion);
		} 

		return FUnsignedProperties;
	}

	/**
	 * &lt;xades&gt; namespace prefix.
	 */
	public String getXAdESPrefix() {
		return FXAdESPrefix;
	}

	/**
	 * &lt;xadesv141&gt; namespace prefix.
	 */
	public String getXAdESv141Prefix() {
		return FXAdESv141Prefix;
	}

	@Override
	public boolean isEmpty() {
		// A null child and an empty child count the same, so fetching the children through the
		// getters leaves the element empty.
		return (FID == null ? 0 : FID.length()) == 0 && (FTarget == null ? 0 : FTarget.length()) == 0 && ((FSignedProperties == null) || FSignedProperties.isEmpty()) && ((FUnsignedProperties == null) || FUnsignedProperties.isEmpty());
	}

	@Override
	public void loadFromXML(obnorix.XML.TElXMLDOMElement xmlNode) {
		obnorix.XML.TElXMLDOMElement child;

		// The inherited load runs first; the lookups below then search with FNamespaceURI.
		super.loadFromXML(xmlNode);
		FID = xmlNode.getAttribStrings("Id");
		FTarget = xmlNode.getAttribStrings("Target");
		child = obnorix.XMLSecurity.SBXMLSec.findChildElementXAdES(xmlNode, "SignedProperties", FNamespaceURI);
		// When no matching child is found, any existing SignedProperties object is left unchanged
		// here.
		if (child != null) {
			// The getter creates the child if needed, so it can be loaded in place.
			getSignedProperties().loadFromXML(child);
		} 

		child = obnorix.XMLSecurity.SBXMLSec.findChildElementXAdES(xmlNode, "UnsignedProperties", FNamespaceURI);
		if (child != null) {
			getUnsignedProperties().loadFromXML(child);
		} 

	}

	@Override
	public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument Doc, obnorix.XML.TElXMLCustomFormatter Formatter) {
		obnorix.XML.TElXMLDOMElement Result;

		Result = super.saveToXML(Doc, Formatter);
		// Declares FXAdESPrefix for FNamespaceURI on the result element.
		obnorix.XML.SBXMLUtils.addPrefixes(Result, FXAdESPrefix, FNamespaceURI);
		// version 4 is XAdES v1.4.1, which needs its own namespace declared
		if (FVersion == 4) {
			obnorix.XML.SBXMLUtils.addPrefixes(Result, FXAdESv141Prefix, "http://uri.etsi.org/01903/v1.4.1#");
		} 

		Result.setAttribStrings("Target", FTarget);
		if ((FID == null ? 0 : FID.length()) > 0) {
			Result.setAttribStrings("Id", FID);
		} 

		// Tests the field rather than calling the getter, so no child is created just to be saved;
		// empty children are omitted.
		if ((FSignedProperties != null) && !FSignedProperties.isEmpty()) {
			obnorix.XML.TElXMLCustomFormatter.appendElement(obnorix.XML.TElXMLCustomFormatter.class, Formatter, Result, FSignedProperties, Doc);
		} 

		if ((FUnsignedProperties != null) && !FUnsignedProperties.isEmpty()) {
			obnorix.XML.TElXMLCustomFormatter.appendElement(obnorix.XML.TElXMLCustomFormatter.class, Formatter, Result, FUnsignedProperties, Doc);
		} 

		return Result;
	}

	/**
	 * &lt;QualifyingProperties&gt; element's ID.
	 */
	public void setID(String Value) {
		FID = Value;
	}

	/**
	 * Reference to the &lt;SignedProperties&gt; element.
	 */
	public void setSignedProperties(TElXMLSignedProperties Value) {
		// Replaces the current reference without freeing it; the new object is later freed by
		// clear or Destroy.
		FSignedProperties = Value;
	}

	/**
	 * &lt;QualifyingProperties&gt; element's Target.
	 */
	public void setTarget(String Value) {
		FTarget = Value;
	}

	/**
	 * Reference to the &lt;UnsignedProperties&gt; element.
	 */
	public void setUnsignedProperties(TElXMLUnsignedProperties Value) {
		// Same ownership as setSignedProperties: clear or Destroy frees the stored object.
		FUnsignedProperties = Value;
	}

	/**
	 * &lt;xades&gt; namespace prefix.
	 */
	public void setXAdESPrefix(String Value) {
		FXAdESPrefix = Value;
	}

	/**
	 * &lt;xadesv141&gt; namespace prefix.
	 */
	public void setXAdESv141Prefix(String Value) {
		FXAdESv141Prefix = Value;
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

		public final obnorix.XMLSecurity.TElXMLQualifyingProperties 
				invoke(short AVersion, String ADefaultName, boolean AEmpty) {
			return (obnorix.XMLSecurity.TElXMLQualifyingProperties) invokeObjectFunc(
					new Object[] { AVersion, ADefaultName, AEmpty });
		}
	}

	// resolves create__fpcvirtualclassmethod__ on the given class so subclasses construct their own type
	public static  TElXMLQualifyingProperties create(Class AClass, short AVersion, String ADefaultName, boolean AEmpty) {
		CreateMethodPointer pm = new CreateMethodPointer();
		// The pointer is resolved on AClass by name and full parameter list, then its state is
		// copied into pm before the call.
		new CreateMethodPointer(AClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, short.class, String.class, boolean.class })
				.fpcDeepCopy(pm);
		return pm.invoke(AVersion, ADefaultName, AEmpty);
	}

	/**
	 * AClass is not used here; this method always builds TElXMLQualifyingProperties from the other
	 * three arguments.
	 */
	public static  TElXMLQualifyingProperties create__fpcvirtualclassmethod__(Class AClass, short AVersion, String ADefaultName, boolean AEmpty) {
		return new TElXMLQualifyingProperties(AVersion, ADefaultName, AEmpty);
	}
}
