/*
 * Parses a CalDAV param-filter XML element into a filter node that belongs to a parent filter.
 * loadFromXML reads the name attribute, then looks for an is-not-defined child first and a
 * text-match child second. A text-match becomes a child TElCalDavTextMatchFilter that this object
 * owns and frees in Destroy. isEmpty reports whether either condition was loaded, and a static
 * create entry point dispatches construction through a named factory method on a given class.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBDumper;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.TElWebDAVFilter;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;

public class TElCalDavParamFilter extends TElWebDAVFilter {

	TElCalDavTextMatchFilter FTextMatch;
	boolean FIsNotDefined = false;

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		// freeAndNil receives the reference inside a one-element array, and its written-back value
		// is stored into FTextMatch.
		if (FTextMatch != null) {
			Object[] o1 = { FTextMatch };
			SBUtils.freeAndNil(o1);
			FTextMatch = (TElCalDavTextMatchFilter) o1[0];
		}
		super.Destroy();
	}

	public boolean getIsNotDefined() {
		return FIsNotDefined;
	}

	public TElCalDavTextMatchFilter getTextMatch() {
		return FTextMatch;
	}

	@Override
	public boolean isEmpty() {
		// True only when neither is-not-defined nor a text-match was loaded, for example after
		// parsing a named param-filter with no recognised children.
		return FIsNotDefined == false && FTextMatch == null;
	}

	@Override
	public boolean loadFromXML(TElXMLDOMElement element) {
		// Tracing runs only when a dumper exists and its level ordinal is non-zero; the element's
		// inner XML is logged at trace detail.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element != null))
		{
			String[] message = new String[1];
			ArrayHelper.initStringArray(message, 0);
			message[0] = "";
			ArrayHelper.concatStrings("Element: ", element.getInnerXML(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,
				getInternalObjectID(),
				"DAVServer",
				"SBWebDAVServer",
				"TElCalDavParamFilter",
				"LoadFromXML", message[0]);
		}
		boolean result = false;
		// Without a name attribute nothing is set and false is returned.
		TElXMLDOMAttr nameAttr = element.getAttributeNode("name");
		if (nameAttr != null)
		{
			FName = nameAttr.getValue();
			TElXMLDOMElement elementCalDAVChild = SBXMLUtils.findChildElement(element, 
				"is-not-defined", 
				"urn:ietf:params:xml:ns:caldav", 
				"");
			// is-not-defined takes priority, and when it is present any text-match child is never
			// examined.
			if (elementCalDAVChild != null) 
			{
				FIsNotDefined = true;
				result = true;
			}
			else
			{
				elementCalDAVChild = SBXMLUtils.findChildElement(element, 
					"text-match", 
					"urn:ietf:params:xml:ns:caldav", 
					"");
				// When neither child is present, the named filter is still accepted with result
				// true.
				if (elementCalDAVChild != null)
				{
					// The outcome follows the nested text-match parse, and FTextMatch stays
					// assigned even when that parse fails.
					result = false;
					FTextMatch = new TElCalDavTextMatchFilter(this);
					if (FTextMatch.loadFromXML(elementCalDAVChild))
						result = true;
				}
				else
					result = true;
			}
		}
		return result;
	}

	public TElCalDavParamFilter(TElWebDAVFilter parent) {
		super(parent);
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElCalDavParamFilter create(Class c, TElWebDAVFilter parent) {
		// The factory is looked up on class c by method name and parameter types, copied into
		// invoker and called with parent, and the result is cast to TElCalDavParamFilter.
		__fpc_virtualclassmethod_pv_t868 invoker = new __fpc_virtualclassmethod_pv_t868();
		new __fpc_virtualclassmethod_pv_t868(c, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, TElWebDAVFilter.class }).fpcDeepCopy(invoker);
		return invoker.invoke(parent);
	}

	public static TElCalDavParamFilter create__fpcvirtualclassmethod__(Class Self,
			TElWebDAVFilter parent) {
		return new TElCalDavParamFilter(parent);
	}

	public TElCalDavParamFilter() {
	}

	/**
	 * Typed wrapper whose invoke passes parent as the only element of the argument array to
	 * invokeObjectFunc and casts the object it returns.
	 */
	public static final class __fpc_virtualclassmethod_pv_t868 extends VirtualClassMethodInvoker {

		public __fpc_virtualclassmethod_pv_t868(MethodRecord method) {
			super(method);
		}

		public __fpc_virtualclassmethod_pv_t868(Object target, String methodName, Class[] parameterTypes) {
			super(target, methodName, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t868() {
		}

		public final TElCalDavParamFilter invoke(TElWebDAVFilter parent) {
			return (TElCalDavParamFilter) invokeObjectFunc(new Object[] { parent });
		}

	}

	static {
		fpc_init_typed_consts_helper();
	}

}
