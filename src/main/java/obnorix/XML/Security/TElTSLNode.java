/*
 * Abstract base for TSL elements that keeps the element's local name and TSL version and does the
 * shared part of loading and saving. Subclasses call super.loadFromXML first, which clears them,
 * checks the element's local name and namespace against the name and version, and records the
 * element and version. They call super.saveToXML first to get a new element in the namespace for
 * FTSLVersion, and then add their own content. The three-argument saveToXML sets the version
 * before saving, and the one-argument load uses the latest version.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public abstract class TElTSLNode extends TElXMLCustomElement {
	public TElTSLNode() {
		super();
		// The name starts empty here, and the subclasses pass their own name to the other
		// constructor instead.
		FXMLName = SBXMLDefs.EmptyXMLString;
		FTSLVersion = SBTrustedListCore.TSL_LAST_VERSION;
	}
	protected String FXMLName;
	protected short FTSLVersion;
	public void loadFromXML(TElXMLDOMElement aElement) {
		// With no version given, the element is checked against the namespace of the latest
		// version.
		loadFromXML(aElement,SBTrustedListCore.TSL_LAST_VERSION);
	}
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter) {
		if (aDocument == null) throw new EElTSLXMLError(741644, "No XML document available.");
		// Each save makes a new element and stores it in FXMLElement, replacing any earlier one.
		FXMLElement = aDocument.createElementNS(SBTrustedListCore.getTSLNamespaceURI(FTSLVersion), FXMLName);
		return FXMLElement;
	}
	public TElTSLNode(String AXMLName) {
		super();
		FXMLName = AXMLName;
		FTSLVersion = SBTrustedListCore.TSL_LAST_VERSION;
	}
	public void loadFromXML(TElXMLDOMElement aElement, short aVersion) {
		// clear runs before the checks, so a rejected element still leaves the node cleared.
		clear();
		if (aElement == null) throw new EElTSLXMLError(741643, "No XML element available.");
		// Both the local name and the namespace must match. The message gives the versioned prefix
		// and the expected name.
		if (!aElement.getLocalName().equals(FXMLName) || !aElement.getNamespaceURI().equals(SBTrustedListCore.getTSLNamespaceURI(aVersion))) throw new EElTSLXMLError(741645, "Invalid XML element: expected %s:%s element", SBTrustedListCore.getTSLVersionedPrefix(aVersion), FXMLName);
		FXMLElement = aElement;
		// The version is taken from the load, so later saves use the same namespace unless it is
		// changed.
		FTSLVersion = aVersion;
	}
	public final TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter, short aVersion) {
		// The version is set before the save so the namespace lookup and the subclasses'
		// version-dependent output use it.
		FTSLVersion = aVersion;
		return saveToXML(aDocument, aFormatter);
	}
	
	// resolves create__fpcvirtualclassmethod__ on the given class at run time
	public static TElTSLNode create(Class cl, String a0) {
		CreateInvoker L_invoker = new CreateInvoker();
		(new CreateInvoker(cl,"create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class, String.class})).fpcDeepCopy(L_invoker);
		return L_invoker.invoke(a0);
	}
	public static TElTSLNode create__fpcvirtualclassmethod__(Class cl, String a0) {
		// Called for this abstract class itself, create gives null.
		return null;
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	public void Destroy() {
		String[] t;
		t = new String[1];
		ArrayHelper.initStrings(t, 0);
		t[0] = FXMLName;
		SBUtils.releaseString(t);
		FXMLName = t[0];
		super.Destroy();
	}
	public void assign(TElTSLNode aSource) {
		// No type check is made here, and only the name and version are copied. Subclasses check
		// the type before calling this.
		FXMLName = aSource.FXMLName;
		FTSLVersion = aSource.FTSLVersion;
	}
	public /*property*/ short getTSLVersion() {
		return FTSLVersion;
	}
	public abstract boolean isEmpty(  );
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
		public final TElTSLNode invoke(String a0) {
			return (TElTSLNode)invokeObjectFunc(new Object[]{a0});
		}
	}
}
