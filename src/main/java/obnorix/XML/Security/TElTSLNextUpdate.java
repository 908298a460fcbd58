/*
 * Holds one date as a TSL NextUpdate element, with the value from SBDateUtils.emptyDateTime
 * meaning no date. In version 1 the date is the element's own text. Other versions put it in a
 * dateTime child in that version's TSL namespace, and saving leaves out that child when the date
 * is empty. The constructors and clear reset the value to the empty date, and isEmpty tests for
 * it.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TSBXMLDateTimeFormat;

public class TElTSLNextUpdate extends TElTSLNode {
	public TElTSLNextUpdate() {
		// The default element name is "NextUpdate".
		super("NextUpdate");
		FValue = SBDateUtils.emptyDateTime();
	}
	protected Date FValue;
	public TElTSLNextUpdate(String AXMLName) {
		super(AXMLName);
		FValue = SBDateUtils.emptyDateTime();
	}
	
	// resolves create__fpcvirtualclassmethod__ on the given class at run time
	public static TElTSLNextUpdate create(Class cl, String a0) {
		CreateInvoker L_invoker = new CreateInvoker();
		(new CreateInvoker(cl,"create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class, String.class})).fpcDeepCopy(L_invoker);
		return L_invoker.invoke(a0);
	}
	public static TElTSLNextUpdate create__fpcvirtualclassmethod__(Class cl, String a0) {
		return new TElTSLNextUpdate(a0);
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	public void Destroy() {
		super.Destroy();
	}
	public void assign(TElTSLNode aSource) {
		TElTSLNextUpdate L_source;
		if (!(aSource instanceof TElTSLNextUpdate)) throw new EElTSLError(741381, "Invalid type cast");
		super.assign(aSource);
		L_source = (TElTSLNextUpdate)(aSource);
		// java.util.Date is mutable and the reference is shared, so later changes to the source's
		// Date object also show here.
		FValue = L_source.FValue;
	}
	public void clear() {
		super.clear();
		FValue = SBDateUtils.emptyDateTime();
	}
	public /*property*/ Date getValue() {
		return FValue;
	}
	public boolean isEmpty() {
		return SBDateUtils.isEmptyDateTime(FValue);
	}
	public void loadFromXML(TElXMLDOMElement aElement, short aVersion) {
		super.loadFromXML(aElement,aVersion);
		// version 1 keeps the date as the element text, later versions in a dateTime child
		if (aVersion != 1) {
			aElement = SBXMLUtils.findChildElement(aElement, "dateTime", SBTrustedListCore.getTSLNamespaceURI(aVersion));
			// A missing dateTime child is not an error, and the value stays at the empty date set
			// by clear in the base load.
			if (aElement == null) return;
		}
		// For version 1, aElement is still the NextUpdate element itself.
		FValue = SBXMLUtils.xmlStringToDateTime(SBXMLUtils.getStrictTextFromXMLElement(aElement));
	}
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter) {
		TElXMLDOMElement L_result;
		String L_str;
		
		L_result = super.saveToXML(aDocument, aFormatter);
		// The string is built before the layout is chosen, even when the date is empty.
		L_str = SBXMLUtils.dateTimeToXMLString(FValue, TSBXMLDateTimeFormat.xdfDateTimeWithSeconds);
		if (FTSLVersion != 1) {
			// With an empty date no child is written, which leaves a bare NextUpdate element.
			if (!SBDateUtils.isEmptyDateTime(FValue)) TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class,aFormatter, L_result, aDocument.createElementNS(SBTrustedListCore.getTSLNamespaceURI(FTSLVersion), "dateTime"), L_str, (short)0);
		}
		else {
			// Version 1 writes the text even when the date is empty.
			TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class,aFormatter, L_result, L_str, (short)0);
		}
		return L_result;
	}
	public /*property*/ void setValue(Date value) {
		FValue = value;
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
		public final TElTSLNextUpdate invoke(String a0) {
			return (TElTSLNextUpdate)invokeObjectFunc(new Object[]{a0});
		}
	}
}
