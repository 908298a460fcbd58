/*
 * Represents one node of a WebDAV supported-privilege tree. loadFromXML reads a
 * DAV:supported-privilege element: the abstract flag, the description and its xml:lang, and the
 * privilege's namespace and local name. It then builds a child object for each nested
 * DAV:supported-privilege, loading each one with this same method, and appends it to FList.
 * Getters expose the parsed values and the children by index, while setters overwrite single
 * fields without touching the children. Destroy frees the children before the list, so freeing the
 * root releases the whole subtree.
 */
package obnorix.DAV.Client;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.DAV.EElWebDAVError;
import obnorix.DAV.SBWebDAVCommon;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElWebDAVSupportedPrivilege extends TSBBaseObject {

	/**
	 * Aggregated child privileges, owned by this object and freed in Destroy; loadFromXML appends
	 * to it.
	 */
	ArrayList FList = new ArrayList();

	String FNS;

	String FName;

	String FDescription;

	String FDescLang;

	boolean FAbstract;

	/**
	 * Numeric privilege code derived from FNS and FName by SBWebDAVCommon.strToPrivilege while
	 * loading.
	 */
	int FValue;

	public TElWebDAVSupportedPrivilege() {
		FNS = SBStrUtils.EmptyString;
		FName = SBStrUtils.EmptyString;
		FDescription = SBStrUtils.EmptyString;
		FDescLang = SBStrUtils.EmptyString;
		FAbstract = false;
		FValue = 0;
	}

	@Override
	public void Destroy() {
		int index;
		Object[] ao0;
		String[] ao1;

		// Each child frees its own children in turn, so the whole subtree is released before the
		// list object goes.
		for (index = 0; index <= FList.getCount() - 1; index++) {
			((TElWebDAVSupportedPrivilege) (FList.getItem(index))).Free();
		}
		// freeAndNil works on a one-element array so that its result can be written back into the
		// field afterwards.
		ao0 = new Object[1];

		ao0[0] = FList;
		SBUtils.freeAndNil((Object[]) ao0);
		FList = (ArrayList) ao0[0];
		ao1 = new String[1];

		ao1[0] = FNS;
		SBUtils.releaseString(ao1);
		FNS = ao1[0];
		ao1 = new String[1];

		ao1[0] = FName;
		SBUtils.releaseString(ao1);
		FName = ao1[0];
		ao1 = new String[1];

		ao1[0] = FDescription;
		SBUtils.releaseString(ao1);
		FDescription = ao1[0];
		ao1 = new String[1];

		ao1[0] = FDescLang;
		SBUtils.releaseString(ao1);
		FDescLang = ao1[0];

		super.Destroy();
	}

	public final TElWebDAVSupportedPrivilege getAggregatedPrivilege(int index) {
		return (TElWebDAVSupportedPrivilege) FList.getItem(index);
	}

	public final int getAggregatedPrivilegeCount() {
		return FList.getCount();
	}

	public String getDescLang() {
		return FDescLang;
	}

	public String getDescription() {
		return FDescription;
	}

	public String getNS() {
		return FNS;
	}

	public String getName() {
		return FName;
	}

	public int getValue() {
		return FValue;
	}

	public boolean get_Abstract() {
		return FAbstract;
	}

	public final void loadFromXML(TElXMLDOMElement ANode) {
		int i;
		TElXMLNamespaceMap ns;
		TElXMLNodeSet priList;
		TElWebDAVSupportedPrivilege dp;
		TElXMLDOMElement el;
		Object[] ao0;

		// The inner XML string is built only when a dumper exists and its level ordinal is
		// nonzero, which avoids the cost otherwise.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			msg[0] = "";
			ArrayHelper.concat("Element: ", ANode.getInnerXML(), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVClient",
					"SBWebDAVClient", "TElWebDAVSupportedPrivilege", "LoadFromXML", msg[0]);
		}
		// Both the DAV: namespace and the local name supported-privilege must match, or parsing
		// throws.
		if (!SBStrUtils.stringEquals(ANode.getNamespaceURI(), "DAV:")
				|| !SBStrUtils.stringEquals(ANode.getLocalName(), "supported-privilege"))
			throw new EElWebDAVError(178177, "Invalid XML structure");
		// A DAV:abstract child only has to be present to set the flag; its content is ignored.
		if (SBXMLUtils.findElementByName(ANode, "abstract", "DAV:") == null)
			FAbstract = false;
		else
			FAbstract = true;
		// A DAV:description child is required, and a missing one throws after FAbstract has
		// already been set.
		el = SBXMLUtils.findElementByName(ANode, "description", "DAV:");
		if (el == null)
			throw new EElWebDAVError(178177, "Invalid XML structure");
		FDescription = el.getTextContent();
		FDescLang = el.getAttributeNS("xml", "lang");
		el = SBXMLUtils.findElementByName(ANode, "privilege", "DAV:");
		if (el == null)
			throw new EElWebDAVError(178177, "Invalid XML structure");
		// DAV:privilege must wrap a single child element whose namespace and local name identify
		// the privilege, e.g. DAV:read gives FNS "DAV:" and FName "read"; a null result throws.
		el = SBWebDAVCommon.singleChildElement(el);
		if (el == null)
			throw new EElWebDAVError(178177, "Invalid XML structure");
		FNS = el.getNamespaceURI();
		FName = el.getLocalName();
		FValue = SBWebDAVCommon.strToPrivilege(FNS, FName);
		priList = null;
		ns = new TElXMLNamespaceMap();
		try {
			ns.addNamespace("D", "DAV:");
			// Prefix D is mapped to DAV: so the query matches nested supported-privilege elements,
			// and each one is loaded by the same method to any depth.
			priList = ANode.selectNodes("D:supported-privilege", ns);
			for (i = 0; i <= priList.getCount() - 1; i++) {
				dp = new TElWebDAVSupportedPrivilege();
				try {
					dp.loadFromXML((obnorix.XML.TElXMLDOMElement) (priList.getNode(i)));
				} catch (Throwable e) {
					ao0 = new Object[] { dp };
					SBUtils.freeAndNil(ao0);
					dp = (TElWebDAVSupportedPrivilege) ao0[0];
					throw e;
				}
				FList.add_2(dp);
			}
		} finally {
			ao0 = new Object[] { priList };
			SBUtils.freeAndNil(ao0);
			priList = (TElXMLNodeSet) ao0[0];
			ao0 = new Object[] { ns };
			SBUtils.freeAndNil(ao0);
			ns = (TElXMLNamespaceMap) ao0[0];
		}
	}

	public void setDescLang(String value) {
		FDescLang = value;
	}

	public void setDescription(String value) {
		FDescription = value;
	}

	public void setNS(String value) {
		FNS = value;
	}

	public void setName(String value) {
		FName = value;
	}

	public void setValue(int value) {
		FValue = value;
	}

	public void set_Abstract(boolean value) {
		FAbstract = value;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
