/*
 * Base for XAdES XML elements that keeps a version, a local name and a namespace URI derived from
 * that version, and checks or creates DOM elements with them. loadFromXML clears the element,
 * checks the name and namespace, then stores the DOM element; saveToXML creates a fresh element in
 * the given document. Copies go through createInstance and assign, and create resolves a static
 * factory by name on a given class through CreateMethod.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public abstract class TElXMLAdESElement extends TElXMLCustomElement {
	protected short FVersion;
	protected String FName;
	protected String FNamespaceURI;

	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElXMLAdESElement() {
	
	}
	
	public TElXMLAdESElement(short version) {
		FVersion = version;
		// Both loadFromXML and saveToXML use FName, so here it starts empty until something sets
		// it.
		FName = SBXMLDefs.EmptyXMLString;
		FNamespaceURI = SBXMLAdES.getXAdESNamespaceURI(FVersion, false);
	}
	
	public TElXMLAdESElement(short version, String name) {
		FVersion = version;
		FName = name;
		FNamespaceURI = SBXMLAdES.getXAdESNamespaceURI(FVersion, false);
	}
	
	/**
	 * isXSDNamespace is passed to getXAdESNamespaceURI, so the same version can map to a different
	 * namespace URI.
	 */
	public TElXMLAdESElement(short version, String name, boolean isXSDNamespace) {
		FVersion = version;
		FName = name;
		FNamespaceURI = SBXMLAdES.getXAdESNamespaceURI(FVersion, isXSDNamespace);
	}
	
	public static TElXMLAdESElement create(Class _self, short version, String name, boolean isXSDNamespace) {
		// dispatches to the create__fpcvirtualclassmethod__ of the given class
		TElXMLAdESElement.CreateMethod method = new TElXMLAdESElement.CreateMethod();
		// The factory is looked up on _self by name with parameter types Class, short, String and
		// boolean, and copied into method before the call.
		new CreateMethod(_self, "create__fpcvirtualclassmethod__", new Class[] { Class.class, short.class, String.class, boolean.class }).fpcDeepCopy(method);
		return method.invoke( version, name, isXSDNamespace);
	}
	
	public static TElXMLAdESElement create__fpcvirtualclassmethod__(Class _self, short version, String name, boolean isXSDNamespace) {
		return null;
	}
	
	public static void fpc_init_typed_consts_helper() {
	
	}

	@Override
	public void Destroy() {
		{ String[] value = new String[1]; ArrayHelper.allocate(value, 0); value[0] = FName; SBUtils.releaseString(value); FName = value[0]; }
		{ String[] value0 = new String[1]; ArrayHelper.allocate(value0, 0); value0[0] = FNamespaceURI; SBUtils.releaseString(value0); FNamespaceURI = value0[0]; }
		super.Destroy();
	}
	
	/**
	 * Copies only the name; version and namespace stay those of the target.
	 */
	public void assign(TElXMLAdESElement source) {
		FName = source.FName;
	}
	
	public final TElXMLAdESElement clone_2() {
		// createInstance throws in this class, so clone_2 and clone work only in subclasses that
		// override it.
		TElXMLAdESElement result = createInstance(FVersion);
		result.assign(this);
		return result;
	}
	
	public final TElXMLAdESElement clone(short version) {
		// The copy takes the requested version and therefore that version's namespace, while
		// assign supplies the name.
		TElXMLAdESElement result = createInstance(version);
		result.assign(this);
		return result;
	}
	
	public TElXMLAdESElement createInstance(short version) {
		throw new EElXMLAdESError("Not implemented");
	}
	
	public short getXAdESVersion() {
		return FVersion;
	}
	
	public abstract boolean isEmpty();
	
	@Override
	public void loadFromXML(TElXMLDOMElement xmlElement) {
		clear();
		if (xmlElement == null)
			throw new EElXMLAdESError(725003, "No XML element available.");
		// The name comparison ignores case, but the namespace must match exactly; the error
		// message uses the prefix derived from FNamespaceURI.
		if (!(xmlElement instanceof TElXMLDOMElement) || (ArrayHelper.compare(SBStrUtils.stringToLowerInvariant(xmlElement.getLocalName()), SBStrUtils.stringToLowerInvariant(FName)) != 0) ||
			(ArrayHelper.compare(xmlElement.getNamespaceURI(), FNamespaceURI) != 0))
			throw new EElXMLAdESError(725009, "Invalid XML element: expected %s:%s element", SBXMLAdES.getXAdESVersionedPrefix(FNamespaceURI), FName);
		FXMLElement = xmlElement;
	}
	
	@Override
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument xmlDocument, TElXMLCustomFormatter formatter) {
		if (xmlDocument == null)
			throw new EElXMLAdESError(725002, "No XML document available.");
		// Each call replaces FXMLElement with a new element that has no attributes or children.
		FXMLElement = xmlDocument.createElementNS(FNamespaceURI, FName);
		return FXMLElement;
	}
	
	public static final class CreateMethod extends MethodPointer {
		
		public CreateMethod() { }

		public CreateMethod(Object data, String code, Class[] paramTypes) { super(data, code, paramTypes); }

		public CreateMethod(ClassTypeDescriptor descr) { super(descr); }
		
		public final TElXMLAdESElement invoke( short version, String name, boolean isXSDNamespace) {
			// Arguments are boxed in declaration order, and the returned object is cast to
			// TElXMLAdESElement.
			return (TElXMLAdESElement)invokeObjectFunc( new Object[] { version, name, isXSDNamespace } );
		}
	}
	
}
