/*
 * Builds a tree of supported privileges from a DAV supported-privilege element. loadFromXML reads
 * the abstract flag, the description and its language, and the single privilege child, whose
 * namespace and name give FValue through strToPrivilege. Each nested supported-privilege element
 * is then loaded recursively as a child object in FList. Destroy frees every child, so freeing the
 * root releases the whole subtree before the strings are released.
 */
package obnorix.DAVClient;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAVCommon.EElWebDAVError;
import obnorix.DAVCommon.SBWebDAVCommon;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

/**
 * A supported privilege and its aggregated privileges.
 */
public class TElWebDAVSupportedPrivilege  extends TSBBaseObject 
{
	/**
	 * Owned child privileges in document order, and Destroy frees each entry.
	 */
	ArrayList FList = new ArrayList();
	String FNS;
	String FName;
	String FDescription;
	String FDescLang;
	boolean FAbstract;
	int FValue;

	public TElWebDAVSupportedPrivilege() {
		String s = SBStrUtils.EmptyString;
		FNS = s;
		FName = s;
		FDescription = s;
		FDescLang = s;
		FAbstract = false;
		FValue = 0;
	}

	/**
	 * Freeing a child runs that child's Destroy, which frees its own children in turn.
	 */
	public void Destroy() {
		Object[] o;
		int i;
		int count = FList.getCount();

		for (i = 0; i < count; i++) {
			((TElWebDAVSupportedPrivilege)FList.getItem(i)).Free();
		}

		o = new Object[]{FList};
		SBUtils.freeAndNil(o);
FList = (ArrayList)o[0];

		String[] wideStr;
		wideStr = new String[]{FNS};
		SBUtils.releaseString(wideStr);
FNS = wideStr[0];

		wideStr = new String[]{FName};
		SBUtils.releaseString(wideStr);
FName = wideStr[0];

		wideStr = new String[]{FDescription};
		SBUtils.releaseString(wideStr);
FDescription = wideStr[0];

		wideStr = new String[]{FDescLang};
		SBUtils.releaseString(wideStr);
FDescLang = wideStr[0];
		super.Destroy();
	}

	/**
	 * Returns a specified aggregated privilege.
	 */
	public final TElWebDAVSupportedPrivilege getAggregatedPrivilege(int Index) {
		return (TElWebDAVSupportedPrivilege)FList.getItem(Index);
	}

	/**
	 * Returns the number of aggregated privileges.
	 */
	public final int getAggregatedPrivilegeCount() {
		return FList.getCount();
	}

	/**
	 * Returns the description language.
	 */
	public String getDescLang() {
		return FDescLang;
	}

	/**
	 * Throws EElWebDAVError on a wrong namespace or local name, a missing description or
	 * privilege, or a privilege without a single child element. FList is not cleared first, so
	 * repeated loads append children.
	 */
	public final void loadFromXML(TElXMLDOMElement el)
	{
		TElXMLNamespaceMap map;
		TElXMLNodeSet list;
		TElXMLDOMElement el2;
		int i;

		if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			{
				String[] msg = {
						"" 
						};
				ArrayHelper.appendTo(msg,
				"Element: "
				,
				el.getInnerXML()
						);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "DAVClient", "SBWebDAVClient", "TElWebDAVSupportedPrivilege", "LoadFromXML"
						,
				msg[0
				]);
			}
		}

	    if ((!SBStrUtils.stringEquals(el.getNamespaceURI(), "DAV:")) || (!SBStrUtils.stringEquals(el.getLocalName(), "supported-privilege"))) {
			throw new EElWebDAVError(0x0002B801, "Invalid XML structure");
	    }

	    // FAbstract is true whenever a DAV abstract element is found, whatever it contains.
	    el2 = (TElXMLDOMElement)SBXMLUtils.findElementByName(el, "abstract", "DAV:");
	    if (el2 == null) {
	        FAbstract = false;
		}
	    else {
	        FAbstract = true;
		}

	    el2 = (TElXMLDOMElement)SBXMLUtils.findElementByName(el, "description", "DAV:");
	    if (el2 == null) {
			throw new EElWebDAVError(0x0002B801, "Invalid XML structure");
		}
	    FDescription = el2.getTextContent();
	    FDescLang = el2.getAttributeNS("xml","lang");

	    el2 = (TElXMLDOMElement)SBXMLUtils.findElementByName(el, "privilege", "DAV:");
	    if (el2 == null) {
			throw new EElWebDAVError(0x0002B801,"Invalid XML structure");
		}
	    // The privilege element must yield one child element, such as read in the DAV namespace,
	    // whose namespace and local name become FNS and FName.
	    el2 = SBWebDAVCommon.singleChildElement(el2);
	    if (el2 == null) {
			throw new EElWebDAVError(0x0002B801,"Invalid XML structure");
		}
	    FNS = el2.getNamespaceURI();
	    FName = el2.getLocalName();
	    FValue = SBWebDAVCommon.strToPrivilege(FNS, FName);

	    // Binding D to DAV: makes the XPath select only direct supported-privilege children in
	    // that namespace.
	    map = new TElXMLNamespaceMap();
	    try {
	        map.addNamespace("D", "DAV:");

	        list = el.selectNodes("D:supported-privilege", map);
	        try {
	            for ( i = 0; i < list.getCount(); i++ ) {
					el2 = (TElXMLDOMElement)list.getNode(i);

					TElWebDAVSupportedPrivilege o;

					o = new TElWebDAVSupportedPrivilege();
					// A failing nested load frees the half-built child and rethrows, which aborts
					// the whole load. Children already added to FList stay there.
					try {
						o.loadFromXML(el2);
					}
					catch (Throwable e) {
						Object[] refs = {o};
						SBUtils.freeAndNil(refs);
						throw e;
					}
					FList.add_2(o);
	            }
	        }
	        finally {
				// The node set and the namespace map are freed in finally blocks, so both are
				// released on success and on failure.
				Object[] refs = {list};
				SBUtils.freeAndNil(refs);
				list = (TElXMLNodeSet)refs[0];	
	        }
	    }
	    finally {
			Object[] refs = {map};
			SBUtils.freeAndNil(refs);
			map = (TElXMLNamespaceMap)refs[0];
	    }

	}

	/**
	 * True if the supported privilege is abstract.
	 */
	public boolean get_Abstract() {
		return FAbstract;
	}

	/**
	 * Sets the description language.
	 */
	public void setDescLang(String newValue) {
		FDescLang = newValue;
	}

	/**
	 * Returns the description of this privilege.
	 */
	public String getDescription() {
		return FDescription;
	}

	/**
	 * Sets the description of this privilege.
	 */
	public void setDescription(String newValue) {
		FDescription = newValue;
	}

	/**
	 * Returns the namespace of this privilege.
	 */
	public String getNS() {
		return FNS;
	}

	/**
	 * Sets the namespace of this privilege.
	 */
	public void setNS(String newValue) {
		FNS = newValue;
	}

	/**
	 * Returns the name of this privilege.
	 */
	public String getName() {
		return FName;
	}

	/**
	 * Sets the name of this privilege.
	 */
	public void setName(String newValue) {
		FName = newValue;
	}

	/**
	 * Returns a privilege as a bitmask.
	 */
	public int getValue() {
		return FValue;
	}

	/**
	 * Sets a privilege as a bitmask.
	 */
	public void setValue(int newValue) {
		FValue = newValue;
	}

	/**
	 * Sets whether the supported privilege is abstract.
	 */
	public void set_Abstract(boolean newValue) {
		FAbstract = newValue;
	}

}
