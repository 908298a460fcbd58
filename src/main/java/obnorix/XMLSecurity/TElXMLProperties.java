/*
 * Holds an ordered list of property entries for one Properties element and converts between that
 * list and DOM elements. loadFromXML clears the list and checks the element's local name
 * (FNamePrefix plus "Properties") and its namespace or prefix. It then builds one TElXMLProperty
 * for each matching child element. saveToXML does the reverse, creating a new element tree in the
 * given document. The list owns its entries: clearProperties, delete and Destroy free them, so a
 * caller must not free an entry after adding it.
 */
package obnorix.XMLSecurity;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.TElXMLCustomElement;

public class TElXMLProperties extends TElXMLCustomElement {

	/**
	 * Optional Id attribute; isEmpty and saveToXML treat null and empty alike.
	 */
	protected String FID;
	/**
	 * Owned TElXMLProperty entries in document order; add and insert both reject null.
	 */
	protected ArrayList FProperties = new ArrayList();
	/**
	 * Prepended to the local names "Properties" and "Property", both when matching input and when
	 * creating elements; for example, a prefix of "X" yields "XProperties".
	 */
	protected String FNamePrefix;
	/**
	 * Namespace for created elements; on input, a node passes when either its namespace URI
	 * matches this or its prefix matches FPrefix.
	 */
	protected String FNamespaceURI;
	protected String FPrefix;

	@Override
	public void Destroy() {
		// Every owned entry is freed before the list itself is released, and the inherited Destroy
		// runs last.
		clearProperties();
		Object[] props = { FProperties };
		SBUtils.freeAndNil(props);
		FProperties = (ArrayList) props[0];
		String[] str = new String[1];
		ArrayHelper.initStrings(str, 0);
		str[0] = FID;
		SBUtils.releaseString(str);
		FID = str[0];
		str = new String[1];
		ArrayHelper.initStrings(str, 0);
		str[0] = FNamePrefix;
		SBUtils.releaseString(str);
		FNamePrefix = str[0];
		str = new String[1];
		ArrayHelper.initStrings(str, 0);
		str[0] = FNamespaceURI;
		SBUtils.releaseString(str);
		FNamespaceURI = str[0];
		str = new String[1];
		ArrayHelper.initStrings(str, 0);
		str[0] = FPrefix;
		SBUtils.releaseString(str);
		FPrefix = str[0];
		super.Destroy();
	}

	public final int add(TElXMLProperty Property) {
		// Returns -1 for null and leaves the list unchanged; otherwise returns whatever the list's
		// add_2 returns.
		return Property == null ? -1 : FProperties.add_2(Property);
	}

	@Override
	public void clear() {
		// Only the entries and the Id are reset; the name prefix, namespace and prefix are kept,
		// which loadFromXML relies on right after calling this.
		clearProperties();
		FID = SBXMLDefs.EmptyXMLString;
	}

	public final void clearProperties() {
		int i;
		int stop;
		stop = FProperties.getCount() - 1;
		// With an empty list, stop is -1 and the loop is skipped, leaving only the final clear.
		if (stop >= 0) {
			i = -1;
			do {
				i++;
				((TElXMLProperty)FProperties.getItem(i)).Free();
				// The slot is nulled right after Free, so no freed entry stays reachable through
				// the list before clear runs.
				FProperties.setItem(i, null);
			} while (!(i == stop));
		}

		FProperties.clear();
	}

	public final void delete(int Index) {
		if ((Index < 0) || (getCount() <= Index)) {
			// Valid indexes run from 0 to getCount()-1; with 3 entries, index 3 throws.
			throw new EElXMLError(724995, "Index out of bounds (%d).", new Object[] { Index });
		}

		((TElXMLProperty)FProperties.getItem(Index)).Free();
		// The entry is freed before it is removed, so any reference obtained earlier from
		// getProperty must not be used afterwards.
		FProperties.removeAt(Index);
	}

	public final int getCount() {
		return FProperties.getCount();
	}

	public String getID() {
		return FID;
	}

	public final TElXMLProperty getProperty(int Index) {
		if ((Index < 0) || (getCount() <= Index)) {
			throw new EElXMLError(724995, "Index out of bounds (%d).", new Object[] { Index });
		}

		return (TElXMLProperty)FProperties.getItem(Index);
	}

	public final void insert(int Index, TElXMLProperty Property) {
		if (Property != null) {
			FProperties.insert(Index, Property);
		} 
	}

	public final boolean isEmpty() {
		return (FID == null ? 0 : FID.length()) == 0 && (FProperties.getCount() == 0);
	}

	@Override
	public void loadFromXML(obnorix.XML.TElXMLDOMElement Element) {
		obnorix.XML.TElXMLDOMNode Child;
		TElXMLProperty Property;
		String ldPref0;
		String[] ldPref0a;

		// Clearing comes before the null check, so even a null element discards earlier entries
		// before the error is raised.
		clear();
		if (Element == null) {
			throw new EElXMLError(725003, "No XML element available.");
		}

		ldPref0 = Element.getLocalName();
		ldPref0a = new String[1]; ArrayHelper.initStrings(ldPref0a, 0);ldPref0a[0] = "";
		ArrayHelper.concat(ldPref0a, FNamePrefix, "Properties");
		// Rejects the element when its local name differs, or when neither its namespace URI nor
		// its prefix matches; a match on either one is enough.
		if (ArrayHelper.compare(ldPref0, ldPref0a[0]) != 0 || ((ArrayHelper.compare(Element.getNamespaceURI(), FNamespaceURI) != 0) && (ArrayHelper.compare(Element.getPrefix(), FPrefix) != 0))) {
			ldPref0a = new String[1]; ArrayHelper.initStrings(ldPref0a, 0);ldPref0a[0] = "";
			ArrayHelper.concat(ldPref0a, FNamePrefix, "Properties");
			throw new EElXMLError(725009, "Invalid XML element: expected %s:%s element", new Object[] { FPrefix, ldPref0a[0] });
		}

		FXMLElement = Element;
		FID = Element.getAttribStrings("Id");
		Child = Element.getFirstChild();
		while (Child != null) {
			// element nodes (type 1) in our namespace or prefix are <Property> entries;
			// text (3) and comment (8) nodes are skipped, anything else is rejected
			if (Child.getNodeType() == 1 && !((ArrayHelper.compare(Child.getNamespaceURI(), FNamespaceURI) != 0) && (ArrayHelper.compare(Child.getPrefix(), FPrefix) != 0))) {
				ldPref0 = Child.getLocalName();
				ldPref0a = new String[1]; ArrayHelper.initStrings(ldPref0a, 0);ldPref0a[0] = "";
				ArrayHelper.concat(ldPref0a, FNamePrefix, "Property");
				if (ArrayHelper.compare(ldPref0, ldPref0a[0]) != 0) {
					throw new EElXMLError(725009, "Invalid XML element.");
				}

				// The new entry keeps OwnPropertyNode false, so freeing it later leaves the
				// referenced DOM child in place.
				Property = new TElXMLProperty();
				Property.setID(((obnorix.XML.TElXMLDOMElement)Child).getAttribStrings("Id"));
				Property.setTarget(((obnorix.XML.TElXMLDOMElement)Child).getAttribStrings("Target"));
				Property.setPropertyNode((obnorix.XML.TElXMLDOMElement)Child);
				add(Property);
			} else if (Child.getNodeType() != 3 && Child.getNodeType() != 8) {
				throw new EElXMLError(725008, "Invalid XML node.");
			}

			Child = Child.getNextSibling();
		}
	}

	@Override
	public obnorix.XML.TElXMLDOMElement saveToXML(obnorix.XML.TElXMLDOMDocument Doc, obnorix.XML.TElXMLCustomFormatter Formatter) {
		obnorix.XML.TElXMLDOMElement Element;
		String[] elName;

		elName = new String[1]; ArrayHelper.initStrings(elName, 0); elName[0] = "";
		ArrayHelper.concat(elName, FNamePrefix, "Properties");
		// Every call creates a new element in Doc and repoints FXMLElement to it.
		Element = Doc.createElementNS(FNamespaceURI, elName[0]);
		FXMLElement = Element;
		if ((FID == null ? 0 : FID.length()) > 0) {
			Element.setAttribStrings("Id", FID);
		} 

		// Target is always written, even when empty, while Id is written only when non-empty.
		for (int stop = FProperties.getCount() - 1, i = 0; i <= stop; i++) {
			obnorix.XML.TElXMLDOMElement propElement;

			elName = new String[1]; ArrayHelper.initStrings(elName, 0); elName[0] = "";
			ArrayHelper.concat(elName, FNamePrefix, "Property");
			propElement = Doc.createElementNS(FNamespaceURI, elName[0]);
			if ((((TElXMLProperty)FProperties.getItem(i)).getID() == null ? 0 : ((TElXMLProperty)FProperties.getItem(i)).getID().length()) > 0) {
				propElement.setAttribStrings("Id", ((TElXMLProperty)FProperties.getItem(i)).getID());
			} 

			propElement.setAttribStrings("Target", ((TElXMLProperty)FProperties.getItem(i)).getTarget());
			if (((TElXMLProperty)FProperties.getItem(i)).getPropertyNode() != null) {
				obnorix.XML.TElXMLDOMNode Child;

				Child = ((TElXMLProperty)FProperties.getItem(i)).getPropertyNode().getFirstChild();
				while (Child != null) {
					// The children are deep-cloned into Doc, so the source tree is left unchanged.
					propElement.appendChild(Child.cloneNode(true, Doc));
					Child = Child.getNextSibling();
				}
			} 

			obnorix.XML.TElXMLCustomFormatter.appendElement(obnorix.XML.TElXMLCustomFormatter.class, Formatter, Element, propElement);
		}

		return Element;
	}

	public void setID(String Value) {
		FID = Value;
	}

	// default constructor
	public TElXMLProperties() {
		super();
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {}
}
