/*
 * Models a CardDAV prop-filter: a property name, an anyof/allof test, an is-not-defined flag and
 * an ordered list of sub-filters. loadFromXML validates the element and its attributes. It then
 * walks the direct element children in document order, builds a text-match or param-filter for
 * each with this filter as owner, and appends each to FSubFilters; any other child aborts the load
 * with false. saveToXML writes the list back in the same order and picks each element name from
 * the runtime type. Destroy frees every listed sub-filter, so the list owns its entries.
 */
package obnorix.DAV;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElCardDavPropFilter extends TElWebDAVFilter {
	/**
	 * Defaults to wdftAnyOf; saveToXML writes a test attribute only for the allof case.
	 */
	protected TSBWebDAVFilterTest FTest;
	/**
	 * An ordered list whose entries are freed by Destroy; saveToXML accepts only text-match or
	 * param-filter entries.
	 */
	protected ArrayList FSubFilters;
	protected boolean FIsNotDefined;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Only the owner constructor creates FSubFilters, so the list methods need an instance built
	 * that way.
	 */
	public TElCardDavPropFilter() {
	}

	public TElCardDavPropFilter(TElWebDAVFilter AOwner) {
		super(AOwner);
		FTest = TSBWebDAVFilterTest.wdftAnyOf;
		FSubFilters = new ArrayList();
		FIsNotDefined = false;
	}

	// Dispatches to the virtual constructor of the given class, looked up by name.
	public static TElCardDavPropFilter create(Class cls, TElWebDAVFilter AOwner) {
				final CreateInvoker m = new CreateInvoker();
			new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElWebDAVFilter.class}).fpcDeepCopy(m);
			return m.invoke(AOwner);
							}

	public static TElCardDavPropFilter create__fpcvirtualclassmethod__(Class cls, TElWebDAVFilter AOwner) {
				return new TElCardDavPropFilter(AOwner);
							}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void Destroy()
	{
		TElWebDAVFilter o;
		{
			// For an empty list stop is -1 and the loop is skipped; otherwise each entry is freed
			// before the list itself is released.
			int stop = FSubFilters.getCount() - 1;
			if (stop >= 0) {
				for (int i = 0; i <= stop; i++) {
					o = (TElWebDAVFilter) FSubFilters.getItem(i);
					o.Free();
				}
			}
		}
		Object[] t = new Object[] {
			FSubFilters
		};
		SBUtils.freeAndNil(t);
		FSubFilters = (ArrayList) t[0];
		super.Destroy();
	}

	public final int addSubFilter(TElWebDAVFilter AFilter)
	{
		// Returns the index from add_2; the type is not checked here but only when saveToXML runs.
		return FSubFilters.add_2(AFilter);
	}

	public boolean getIsNotDefined()
	{
		return FIsNotDefined;
	}

	public final TElWebDAVFilter getSubFilter(int Index)
	{
		TElWebDAVFilter result;
		// An out-of-range index gives null rather than throwing; for example, Index 3 with three
		// entries returns null.
		if ((Index < 0) || (Index >= FSubFilters.getCount())) {
			result = null;
		}
		else {
			result = (TElWebDAVFilter) FSubFilters.getItem(Index);
		}
		return result;
	}

	public final int getSubFilterCount()
	{
		return FSubFilters.getCount();
	}

	public TSBWebDAVFilterTest getTest()
	{
		TSBWebDAVFilterTest result;
		result = TSBWebDAVFilterTest.wdftAnyOf;
		result = FTest;
		return result;
	}

	@Override
	public boolean loadFromXML(TElXMLDOMElement AElement)
	{
		boolean result;
		TElXMLDOMAttr a;
		TElXMLDOMNode n;
		TElWebDAVFilter f;
		result = false;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			String objectId = this.getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat("Element: ", AElement.getInnerXML(), message);
			dumper.writeString(TSBDumperDetailLevel.ddlTrace, objectId, "DAVCommon", "SBWebDAVCommon", "TElCardDavPropFilter", "LoadFromXML", message[0]);
		}
		result = false;
		if (!SBStrUtils.stringEquals(AElement.getLocalName(), "prop-filter")) {
			return result;
		}
		result = false;
		a = AElement.getAttributeNode("name");
		// The name attribute is required; without it the load returns false and nothing else
		// changes.
		if (a != null) {
			FName = a.getValue();
		}
		else {
			return result;
		}
		// The test attribute is optional; when it is absent, FTest keeps its current value, which
		// is anyof after the owner constructor.
		a = AElement.getAttributeNode("test");
		if (a != null) {
			if (SBStrUtils.stringEquals(a.getValue(), "anyof")) {
				FTest = TSBWebDAVFilterTest.wdftAnyOf;
			}
			else if (SBStrUtils.stringEquals(a.getValue(), "allof")) {
				FTest = TSBWebDAVFilterTest.wdftAllOf;
			}
			else {
				// Any value other than "anyof" or "allof" returns false, with FName already
				// updated.
				return result;
			}
		}
		// is-not-defined short-circuits the load, so no sub-filters are parsed.
		if (SBXMLUtils.findElementByName(AElement, "is-not-defined", "urn:ietf:params:xml:ns:carddav") != null) {
			FIsNotDefined = true;
			result = true;
			return result;
		}
		// Only direct children are visited, and non-element nodes such as text are skipped.
		n = AElement.getFirstChild();
		while (n != null) {
			if (n instanceof TElXMLDOMElement) {
				result = false;
				// A child element outside the CardDAV namespace fails the whole load.
				if (!SBStrUtils.stringEquals(n.getNamespaceURI(), "urn:ietf:params:xml:ns:carddav")) {
					return result;
				}
				if (SBStrUtils.stringEquals(n.getLocalName(), "text-match")) {
					f = new TElWebDAVTextMatchFilter(this);
				}
				else if (SBStrUtils.stringEquals(n.getLocalName(), "param-filter")) {
					f = new TElCardDavParamFilter(this);
				}
				else {
					return result;
				}
				// A failed child is released and the load stops; sub-filters already appended stay
				// in the list, so if the second child fails the first remains.
				if (!f.loadFromXML(((TElXMLDOMElement)n)) ) {
					Object[] t = new Object[] {
						f
					};
					SBUtils.freeAndNil(t);
					f = (TElWebDAVFilter) t[0];
					return result;
				}
				FSubFilters.add_2(f);
			}
			n = n.getNextSibling();
		}
		// True once every element child has loaded, including when there are none.
		result = true;
		return result;
	}

	public final void removeSubFilter(int Index)
	{
		// An out-of-range index is ignored silently.
		if ((Index < 0) || (Index >= FSubFilters.getCount())) {
			return;
		}
		FSubFilters.removeAt(Index);
	}

	@Override
	public void saveToXML(TElXMLDOMElement AElement)
	{
		// The try block lets the checked exception below escape through rethrow without a throws
		// clause.
		try {
			String elementType;
			TElXMLDOMElement el;
			AElement.setAttribute("name", FName);
			// The test attribute is written, as allof, only for ordinal 1; otherwise it is
			// omitted, and loadFromXML then keeps its current FTest.
			if (FTest.fpcOrdinal() == 1) {
				AElement.setAttribute("test", "allof");
			}
			if (!FIsNotDefined) {
				{
					int stop = FSubFilters.getCount() - 1;
					if (stop >= 0) {
						for (int i = 0; i <= stop; i++) {
							elementType = "";
							if ((FSubFilters.getItem(i) instanceof TElWebDAVTextMatchFilter)) {
								elementType = "text-match";
							}
							else if ((FSubFilters.getItem(i) instanceof TElCardDavParamFilter)) {
								elementType = "param-filter";
							}
							else {
								// Elements appended for earlier entries stay in AElement when this
								// is thrown.
								throw new Exception("Internal error");
							}
							el = AElement.getOwnerDocument().createElementNS("urn:ietf:params:xml:ns:carddav", elementType);
							// The child is appended before the sub-filter fills it, so it is
							// already in the tree while it is written.
							AElement.appendChild(el);
							((TElWebDAVFilter) (FSubFilters.getItem(i))).saveToXML(el);
						}
					}
				}
			}
			else {
				el = AElement.getOwnerDocument().createElementNS("urn:ietf:params:xml:ns:carddav", "is-not-defined");
				AElement.appendChild(el);
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				String objectId = this.getInternalObjectID();
				String[] message = new String[1];
				ArrayHelper.initStrings(message, 0);
				message[0] = "";
				ArrayHelper.concat("Element: ", AElement.getInnerXML(), message);
				dumper.writeString(TSBDumperDetailLevel.ddlTrace, objectId, "DAVCommon", "SBWebDAVCommon", "TElCardDavPropFilter", "SaveToXML", message[0]);
			}
		}
		catch (Throwable thrown) {
			// The original throwable propagates unchanged and is not wrapped.
			throw rethrow(thrown);
		}
	}

	public void setIsNotDefined(boolean Value)
	{
		FIsNotDefined = Value;
	}

	public void setTest(TSBWebDAVFilterTest Value)
	{
		FTest = Value;
	}

	public final TElWebDAVFilter getSubFilterByIndex(int index)
	{
		return getSubFilter(index);
	}

	// Rethrows any throwable unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so thrown itself is thrown; the RuntimeException return
		// type lets callers write throw rethrow(...).
		throw (T) thrown;
	}

	public static final class CreateInvoker extends VirtualClassMethodInvoker {

		public CreateInvoker(MethodRecord p) {
			super(p);
		}

		public CreateInvoker(Object pobj,String name,Class[] pclass) {
			super(pobj,name,pclass);
		}
		
		public CreateInvoker() {
		}

		public final TElCardDavPropFilter invoke(TElWebDAVFilter AOwner){
			// The reflected result is cast to this class.
			return (TElCardDavPropFilter)invokeObjectFunc(new Object[] {AOwner});
		}
	}

}
