/*
 * Holds one URI string and its language tag as a TSL element, and reads and writes them through
 * the DOM. loadFromXML first lets the base class check the element name and namespace and record
 * the version, then reads the xml:lang attribute and the element's text. saveToXML has the base
 * class create the namespaced element, then adds the xml:lang attribute and the URI as text. Both
 * strings start empty and are emptied again by clear and Destroy, so isEmpty holds only when both
 * are null or empty.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElTSLMultiLangURI extends TElTSLNode {
	/**
	 * The default element name "URI" is the name the list class looks for when it loads children.
	 */
	public TElTSLMultiLangURI() {
		super("URI");
		FURI = SBStrUtils.EmptyString;
		FLanguage = SBStrUtils.EmptyString;
	}
	protected String FURI;
	protected String FLanguage;
	/**
	 * Lets a caller choose another element name, and both strings still start empty.
	 */
	public TElTSLMultiLangURI(String AXMLName) {
		super(AXMLName);
		FURI = SBStrUtils.EmptyString;
		FLanguage = SBStrUtils.EmptyString;
	}
	
	// resolves create__fpcvirtualclassmethod__ on the given class at run time
	public static TElTSLMultiLangURI create(Class cl, String a0) {
		// The empty invoker gets its binding through fpcDeepCopy, and invoke then passes a0 on as
		// the element name.
		CreateInvoker L_invoker = new CreateInvoker();
		(new CreateInvoker(cl,"create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class, String.class})).fpcDeepCopy(L_invoker);
		return L_invoker.invoke(a0);
	}
	public static TElTSLMultiLangURI create__fpcvirtualclassmethod__(Class cl, String a0) {
		return new TElTSLMultiLangURI(a0);
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	public void Destroy() {
		// Each string goes in a one-slot array so releaseString can replace it, and the field
		// takes back whatever the slot holds afterwards.
		String[] t;
		t = new String[1];
		ArrayHelper.initStrings(t, 0);
		t[0] = FURI;
		SBUtils.releaseString(t);
		FURI = t[0];
		t = new String[1];
		ArrayHelper.initStrings(t, 0);
		t[0] = FLanguage;
		SBUtils.releaseString(t);
		FLanguage = t[0];
		super.Destroy();
	}
	public void assign(TElTSLNode aSource) {
		TElTSLMultiLangURI L_source;
		// Any source that is not a TElTSLMultiLangURI raises error 741381 before any field
		// changes.
		if (!(aSource instanceof TElTSLMultiLangURI)) throw new EElTSLError(741381, "Invalid type cast");
		super.assign(aSource);
		L_source = (TElTSLMultiLangURI)(aSource);
		// Java strings are immutable, so sharing the source's references leaves the two nodes
		// independent.
		FLanguage = L_source.FLanguage;
		FURI = L_source.FURI;
	}
	public void clear() {
		String[] t;
		// The base clear runs first, and then both strings are released in the same way as in
		// Destroy.
		super.clear();
		t = new String[1];
		ArrayHelper.initStrings(t, 0);
		t[0] = FURI;
		SBUtils.releaseString(t);
		FURI = t[0];
		t = new String[1];
		ArrayHelper.initStrings(t, 0);
		t[0] = FLanguage;
		SBUtils.releaseString(t);
		FLanguage = t[0];
	}
	public /*property*/ String getLanguage() {
		return FLanguage;
	}
	public /*property*/ String getURI() {
		return FURI;
	}
	public boolean isEmpty() {
		// For example, an empty URI with language "en" is not empty.
		return ((FURI == null) || (FURI.length() == 0)) && 
			((FLanguage == null) || (FLanguage.length() == 0));
	}
	public void loadFromXML(TElXMLDOMElement aElement, short aVersion) {
		super.loadFromXML(aElement,aVersion);
		// The base call clears the fields and throws on a wrong name or namespace, so these reads
		// happen only for an accepted element. The language comes from the lang attribute in the
		// XML namespace.
		FLanguage = SBXMLUtils.xmlStringToString(aElement.getAttributeNS("http://www.w3.org/XML/1998/namespace", "lang"));
		FURI = SBXMLUtils.xmlStringToString(SBXMLUtils.getStrictTextFromXMLElement(aElement));
	}
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter) {
		TElXMLDOMElement L_result;
		
		L_result = super.saveToXML(aDocument, aFormatter);
		// The attribute is written even when the language is empty.
		L_result.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", SBXMLUtils.stringToXMLString(FLanguage));
		// The URI becomes the element's text child, written through the formatter.
		TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class,aFormatter, L_result, SBXMLUtils.stringToXMLString(FURI), (short)0);
		return L_result;
	}
	public /*property*/ void setLanguage(String value) {
		FLanguage = value;
	}
	public /*property*/ void setURI(String value) {
		FURI = value;
	}
	static {
		fpc_init_typed_consts_helper();
	}
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(Object aObject, String aName, java.lang.Class<?>[] a) {
			super(aObject, aName, a);
		}
		public CreateInvoker(MethodRecord aR) {
			super(aR);
		}
		public CreateInvoker() {
			super();
		}
		public final TElTSLMultiLangURI invoke(String a0) {
			return (TElTSLMultiLangURI)invokeObjectFunc(new Object[]{a0});
		}
	}
}
