/*
 * Parses a CalDAV prop-filter element into a tree of filter objects. loadFromXML checks the
 * element's local name and CalDAV namespace and takes the name attribute. It then loads at most
 * one of is-not-defined, time-range or text-match, in that priority. Finally it walks every child
 * element and turns each param-filter into a child TElCalDavParamFilter held in FSubFilters. The
 * list is created in the parent-taking constructor, and Destroy frees each sub-filter, the time
 * range and the text match before the list itself.
 */
package obnorix.DAV.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.TElWebDAVFilter;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElCalDavPropFilter extends TElWebDAVFilter {

	TElCalDavTextMatchFilter FTextMatch;
	TElWebDAVTimeRange FTimeRange;
	ArrayList FSubFilters;
	boolean FIsNotDefined = false;

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		// Both Destroy and isEmpty call FSubFilters.getCount, so they rely on the list made by the
		// parent-taking constructor. The do-while visits indexes 0 through count-1 and is skipped
		// for an empty list: with count 3, tmp is 2 and items 0, 1 and 2 are freed.
		int tmp = FSubFilters.getCount() - 1;
		if (tmp >= 0) {
			int i = -1;
			do {
				i++;
				TElWebDAVFilter filter = (TElWebDAVFilter) FSubFilters.getItem(i);
				// Sub-filters are freed before the list that holds them is released further down.
				filter.Free();
			} while (!(i == tmp));
		}
		if (FTimeRange != null) {
			Object[] o1 = { FTimeRange };
			SBUtils.freeAndNil(o1);
			FTimeRange = (TElWebDAVTimeRange) o1[0];
		}
		if (FTextMatch != null) {
			Object[] o2 = { FTextMatch };
			SBUtils.freeAndNil(o2);
			FTextMatch = (TElCalDavTextMatchFilter) o2[0];
		}
		Object[] o3 = { FSubFilters };
		SBUtils.freeAndNil(o3);
		FSubFilters = (ArrayList) o3[0];
		super.Destroy();
	}

	public boolean getIsNotDefined() {
		return FIsNotDefined;
	}

	public ArrayList getSubFilters() {
		return FSubFilters;
	}

	public TElCalDavTextMatchFilter getTextMatch() {
		return FTextMatch;
	}

	public TElWebDAVTimeRange getTimeRange() {
		return FTimeRange;
	}

	@Override
	public boolean isEmpty() {
		// Empty means no is-not-defined flag, no parsed sub-filters, no time range and no text
		// match.
		return !(FIsNotDefined) && FSubFilters.getCount() == 0 && FTimeRange == null && FTextMatch == null;
	}

	@Override
	public boolean loadFromXML(TElXMLDOMElement element) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (element != null)) {
			String[] message = new String[1];
			ArrayHelper.initStringArray(message, 0);
			message[0] = "";
			ArrayHelper.concatStrings("Element: ", element.getInnerXML(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,
				getInternalObjectID(),
				"DAVServer",
				"SBWebDAVServer",
				"TElCalDavPropFilter",
				"LoadFromXML", message[0]);
		}
		boolean result = false;
		// Any element that is not a prop-filter in the CalDAV namespace yields false, and no field
		// is changed.
		if (SBStrUtils.stringEquals(element.getLocalName(), "prop-filter") && SBStrUtils.stringEquals(element.getNamespaceURI(), "urn:ietf:params:xml:ns:caldav")) {
			TElXMLDOMAttr nameAttr = element.getAttributeNode("name");
			if (nameAttr != null) {
				FName = nameAttr.getValue();
				TElXMLDOMElement elementCalDAVChild = SBXMLUtils.findChildElement(element, 
					"is-not-defined", 
					"urn:ietf:params:xml:ns:caldav", 
					"");
				// is-not-defined short-circuits: the result is true and the child loop below never
				// runs.
				if (elementCalDAVChild != null)
				{
					FIsNotDefined = true;
					result = true;
				}
				else
				{
					elementCalDAVChild = SBXMLUtils.findChildElement(element, 
						"time-range", 
						"urn:ietf:params:xml:ns:caldav", 
						"");
					// time-range takes precedence over text-match. When both are present only the
					// time range is parsed, yet the child loop still accepts the text-match
					// element.
					if (elementCalDAVChild != null)
					{
						FTimeRange = new TElWebDAVTimeRange();
						// A failed time-range parse returns false at once and leaves FTimeRange
						// assigned.
						if (!FTimeRange.loadFromXML(elementCalDAVChild))
							return result;
					}
					else
					{
						elementCalDAVChild = SBXMLUtils.findChildElement(element, 
							"text-match", 
							"urn:ietf:params:xml:ns:caldav", 
							"");
						if (elementCalDAVChild != null)
						{
							FTextMatch = new TElCalDavTextMatchFilter(this);
							if (!FTextMatch.loadFromXML(elementCalDAVChild))
								return result;
						}
					}
					// Every child element must be a CalDAV param-filter, time-range or text-match
					TElXMLDOMNode elementChild = element.getFirstChild();
					// The instanceof check skips non-element children such as whitespace text. The
					// first rejected or failing element ends parsing with false, and sub-filters
					// already added stay in FSubFilters.
					while (elementChild != null)
					{
						if ((elementChild instanceof TElXMLDOMElement))
						{
							TElCalDavParamFilter filter;
							if (SBStrUtils.stringEquals(elementChild.getNamespaceURI(), "urn:ietf:params:xml:ns:caldav"))
							{
								if (SBStrUtils.stringEquals(elementChild.getLocalName(), "param-filter"))
								{
									filter = new TElCalDavParamFilter(this);
									if (!filter.loadFromXML((TElXMLDOMElement)elementChild)) 
										return result;
									// Only param-filters that parsed successfully reach the list.
									FSubFilters.add_2(filter); 
								}
								else if (!SBStrUtils.stringEquals(elementChild.getLocalName(), "time-range") && !SBStrUtils.stringEquals(elementChild.getLocalName(), "text-match"))
									return result;
							}
							else
								return result;
						}
						elementChild = elementChild.getNextSibling();
					}
				// Reached only when every element child was accepted. For example, a prop-filter
				// holding a time-range and two param-filters yields true with two entries in
				// FSubFilters.
				result = true;
				}
			}
		}
		return result;
	}

	public TElCalDavPropFilter(TElWebDAVFilter parent) {
		super(parent);
		// The list exists for the object's whole lifetime and is released in Destroy.
		FSubFilters = new ArrayList();
	}

	// Dispatches to create__fpcvirtualclassmethod__ of the given class
	public static TElCalDavPropFilter create(Class c, TElWebDAVFilter parent) {
		// Same dispatch as the other filter classes: resolve create__fpcvirtualclassmethod__ on
		// class c, copy it into the invoker, and call it with parent.
		__fpc_virtualclassmethod_pv_t929 invoker = new __fpc_virtualclassmethod_pv_t929();
		new __fpc_virtualclassmethod_pv_t929(c, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, TElWebDAVFilter.class }).fpcDeepCopy(invoker);
		return invoker.invoke(parent);
	}

	public static TElCalDavPropFilter create__fpcvirtualclassmethod__(Class self,
			TElWebDAVFilter parent) {
		return new TElCalDavPropFilter(parent);
	}

	public TElCalDavPropFilter() {
	}

	public static final class __fpc_virtualclassmethod_pv_t929 extends VirtualClassMethodInvoker {

		public __fpc_virtualclassmethod_pv_t929(MethodRecord method) {
			super(method);
		}

		public __fpc_virtualclassmethod_pv_t929(Object target, String methodName, Class[] parameterTypes) {
			super(target, methodName, parameterTypes);
		}

		public __fpc_virtualclassmethod_pv_t929() {
		}

		public final TElCalDavPropFilter invoke(TElWebDAVFilter parent) {
			return (TElCalDavPropFilter) invokeObjectFunc(new Object[] { parent });
		}

	}

	static {
		fpc_init_typed_consts_helper();
	}

}
