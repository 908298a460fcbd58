/*
 * Keeps an ordered list of access-control entries that it owns and converts it to and from an acl
 * element. loadFromXML checks the element's local name, then parses each "DAV:" ace child into a
 * new entry appended to the list. saveToXML creates one ace element per entry, in list order, and
 * lets the entry fill it. Destroy frees every entry still in the list, then the list.
 */
package obnorix.DAV;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElWebDAVACL extends TSBBaseObject   
{
	@Override
	public void Destroy()
	{
		// Entries are owned by the list and freed here, so an entry passed to add must not be
		// freed by the caller.
		for(int i = 0, stop = FList.getCount() - 1; i <= stop; i++) {
			((TElWebDAVACE)FList.getItem(i)).Free();
		}
		// freeAndNil takes the reference in a one-element array
		Object[] listRef = {FList};
		SBUtils.freeAndNil(listRef);
		FList = (ArrayList) listRef[0];
		super.Destroy();
	}
	
	public final int getCount() {
		return FList.getCount();
	}
	
	public final TElWebDAVACE getACE(int index) {
		return (TElWebDAVACE)(FList.getItem(index));
	}
	
	/**
	 * Returns the value from add_2 and leaves ownership of the entry with this list.
	 */
	public final int add(TElWebDAVACE aElementDef) {
		return FList.add_2(aElementDef);
	}
	
	/**
	 * Takes the entry out of the list, so Destroy will no longer free it.
	 */
	public final void remove(int index) {
		FList.removeAt(index);
	}
	
	public final void loadFromXML(TElXMLDOMElement element)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElWebDAVACL", "LoadFromXML", "Element: " + element.getInnerXML());
		}
		// Only the local name is checked; any namespace is accepted for the acl element itself.
		if (!SBStrUtils.stringEquals(element.getLocalName(), "acl")) {
			throw new EElWebDAVError(178177, "Invalid XML structure");
		}
		TElXMLNamespaceMap ns = new TElXMLNamespaceMap();
		TElXMLNodeSet nodes = null;
		try
		{
			ns.addNamespace("D", "DAV:");
			// Parsed entries are appended after any already held, so loading twice keeps both
			// sets.
			nodes = element.selectNodes("D:ace", ns);
			for(int i = 0, stop = nodes.getCount() - 1; i <= stop; i++) {
				TElWebDAVACE p = new TElWebDAVACE();
				// An entry that fails to parse is freed before the error propagates; entries added
				// earlier remain in the list.
				try
				{
					p.loadFromXML((TElXMLDOMElement) nodes.getNode(i));
				}
				catch (java.lang.Throwable e)
				{
					SBUtils.freeAndNil(new Object[] {p});
					throw e;
				}
				FList.add_2(p);
			}
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {nodes});
			SBUtils.freeAndNil(new Object[] {ns});
		}
	}
	
	public final void saveToXML(TElXMLDOMElement element)
	{
		for(int i = 0, stop = FList.getCount() - 1; i <= stop; i++) {
			// Each ace element is attached before the entry writes into it, so the entry can reach
			// the owner document through it.
			TElXMLDOMElement aceElement = element.getOwnerDocument().createElementNS("DAV:", "ace");
			element.appendChild(aceElement);
			getACE(i).saveToXML(aceElement);
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVCommon", "SBWebDAVCommon", "TElWebDAVACL", "SaveToXML", "Element: " + element.getInnerXML());
		}
	}
	
	ArrayList FList;
	{
		FList = new ArrayList();
	}
	public static void fpc_init_typed_consts_helper() { 
	}
	static {
		fpc_init_typed_consts_helper();
	}
}
