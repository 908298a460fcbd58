/*
 * Keeps an ordered list of TElTSLMultiLangURI items inside one TSL container element, and owns
 * them. Items are made by add, insert, loadFromXML and assign, and are freed by delete, clearURIs,
 * clear and Destroy. Loading walks the element's direct children and turns each element node named
 * "URI" into an item. Saving has the base class create the container, then appends each item as a
 * child after giving it this list's TSL version. isEmpty looks only at the item count.
 */
package obnorix.XML.Security;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public class TElTSLMultiLangURIList extends TElTSLNode {
	public TElTSLMultiLangURIList() {
		super();
	}
	/**
	 * Every entry is cast to TElTSLMultiLangURI by getURI, clearURIs, delete and saveToXML, so
	 * only such items may be stored.
	 */
	protected ArrayList FURIs = new ArrayList();
	public final int add(String aURI, String aLanguage) {
		TElTSLMultiLangURI L_uri;
		
		// The new item keeps the default name "URI", and the index returned by add_2 is passed
		// back.
		L_uri = new TElTSLMultiLangURI();
		L_uri.setURI(aURI);
		L_uri.setLanguage(aLanguage);
		return FURIs.add_2(L_uri);
	}
	public void loadFromXML(TElXMLDOMElement aElement, short aVersion) {
		TElXMLDOMNode L_node;
		TElTSLMultiLangURI L_uri;
		
		// The base load calls clear, which frees existing items, and then checks the container
		// element.
		super.loadFromXML(aElement,aVersion);
		L_node = aElement.getFirstChild();
		while (L_node != null) {
			// Node type 1 is an element node in DOM numbering. Children are matched on local name
			// alone, and each item's own load then checks the namespace against aVersion.
			if ((L_node.getNodeType() == 1) && L_node.getLocalName().equals("URI")) {
				L_uri = new TElTSLMultiLangURI();
				// If an item fails to load it is freed and the exception is rethrown, so it never
				// enters the list. Items loaded before the failure stay.
				try {
					L_uri.loadFromXML((TElXMLDOMElement)(L_node),aVersion);
					FURIs.add(L_uri);
				} catch (Throwable e) {
					Object[] L_holder = {L_uri};
					SBUtils.freeAndNil(L_holder);
					L_uri = (TElTSLMultiLangURI)(L_holder[0]);
					throw e;
				}
			}
			L_node = L_node.getNextSibling();
		}
	}
	
	public TElTSLMultiLangURIList(String AXMLName) {
		super(AXMLName);
	}
	public final int add(TElTSLMultiLangURI aURI) {
		int result;
		if (aURI != null) {
			// The passed item is renamed to "URI" so that it saves under the name the loader
			// matches. A null item adds nothing and gives -1.
			aURI.FXMLName = "URI";
			result = FURIs.add_2(aURI);
		}
		else {
			result = -1;
		}
		return result;
	}
	
	// resolves create__fpcvirtualclassmethod__ on the given class at run time
	public static TElTSLMultiLangURIList create(Class cl, String a0) {
		CreateInvoker L_invoker = new CreateInvoker();
		(new CreateInvoker(cl,"create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class, String.class})).fpcDeepCopy(L_invoker);
		return L_invoker.invoke(a0);
	}
	public static TElTSLMultiLangURIList create__fpcvirtualclassmethod__(Class cl, String a0) {
		return new TElTSLMultiLangURIList(a0);
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	public void Destroy() {
		// Items are freed before the list that holds them.
		clearURIs();
		Object[] L_holder = {FURIs};
		SBUtils.freeAndNil(L_holder);
		FURIs = (ArrayList)(L_holder[0]);
		super.Destroy();
	}
	public void assign(TElTSLNode aSource) {
		TElTSLMultiLangURIList L_source;
		int L_i;
		int L_end_;
		TElTSLMultiLangURI L_uri;
		
		if (!(aSource instanceof TElTSLMultiLangURIList)) throw new EElTSLError(741381, "Invalid type cast");
		super.assign(aSource);
		// Existing items are freed, and each source item is copied into a new item, so the two
		// lists share no item objects.
		clearURIs();
		L_source = (TElTSLMultiLangURIList)(aSource);
		// The loop runs from 0 to count-1, so an empty source leaves this list empty.
		for (L_i = 0, L_end_ = L_source.getCount() - 1; L_i <= L_end_; L_i++) {
			L_uri = new TElTSLMultiLangURI();
			L_uri.assign(L_source.getURI(L_i));
			FURIs.add(L_uri);
		}
	}
	public void clear() {
		super.clear();
		clearURIs();
	}
	public final void clearURIs() {
		int L_i;
		int L_end_;
		
		// Each item is freed and its slot nulled before the list itself is cleared.
		for (L_i = 0, L_end_ = FURIs.getCount() - 1; L_i <= L_end_; L_i++) {
			((TElTSLMultiLangURI)FURIs.getItem(L_i)).Free();
			FURIs.setItem(L_i, null);
		}
		FURIs.clear();
	}
	public final void delete(int aIndex) {
		// Valid indexes are 0 to count-1. For example, with 2 items index 2 throws error 741379.
		if ((aIndex < 0) || (getCount() <= aIndex)) throw new EElTSLError(741379, "Index out of bounds (%d).", aIndex);
		((TElTSLMultiLangURI)FURIs.getItem(aIndex)).Free();
		FURIs.removeAt(aIndex);
	}
	public final /*property*/ int getCount() {
		return FURIs.getCount();
	}
	public final /*property*/ TElTSLMultiLangURI getURI(int aIndex) {
		TElTSLMultiLangURI result;
		if ((aIndex < 0) || (getCount() <= aIndex)) throw new EElTSLError(741379, "Index out of bounds (%d).", aIndex);
		// The stored item itself is returned, so changes made through it change the list.
		result = (TElTSLMultiLangURI)(FURIs.getItem(aIndex));
		return result;
	}
	public final void insert(int aIndex, String aURI, String aLanguage) {
		TElTSLMultiLangURI L_uri;
		
		L_uri = new TElTSLMultiLangURI();
		L_uri.setURI(aURI);
		L_uri.setLanguage(aLanguage);
		// No bounds check is made here, and aIndex goes straight to FURIs.insert.
		FURIs.insert(aIndex, L_uri);
	}
	public boolean isEmpty() {
		boolean result;
		result = FURIs.getCount() == 0;
		return result;
	}
	public TElXMLDOMElement saveToXML(TElXMLDOMDocument aDocument, TElXMLCustomFormatter aFormatter) {
		TElXMLDOMElement L_result;
		int L_i;
		int L_end_;
		TElTSLMultiLangURI L_uri;
		
		L_result = super.saveToXML(aDocument, aFormatter);
		for (L_i = 0, L_end_ = FURIs.getCount() - 1; L_i <= L_end_; L_i++) {
			L_uri = (TElTSLMultiLangURI)(FURIs.getItem(L_i));
			// Each item takes this list's version before it is appended, so its namespace matches
			// its parent's.
			L_uri.FTSLVersion = FTSLVersion;
			TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class,aFormatter, L_result, L_uri, aDocument);
		}
		return L_result;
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
		public final TElTSLMultiLangURIList invoke(String a0) {
			return (TElTSLMultiLangURIList)invokeObjectFunc(new Object[]{a0});
		}
	}
}
