/*
 * Holds the top-level entries of a WebDAV supported-privilege-set and answers whether a privilege
 * code is abstract anywhere in that tree. loadFromXML checks the element's local name, then loads
 * each DAV:supported-privilege child as a TElWebDAVSupportedPrivilege, which parses its own nested
 * privileges. isAbstract searches the loaded trees depth first through checkAbstract, so it sees
 * entries only after loading. Destroy frees each top-level entry, which releases its subtree, and
 * then the list.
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
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;

public class TElWebDAVSupportedPrivilegeSet extends TSBBaseObject {

	/**
	 * Top-level privileges only; the nested ones live in each entry's own list.
	 */
	ArrayList FList = new ArrayList();

	public TElWebDAVSupportedPrivilegeSet() {
	}

	@Override
	public void Destroy() {
		int index;
		Object[] ao0;

		for (index = 0; index <= FList.getCount() - 1; index++) {
			((TElWebDAVSupportedPrivilege) (FList.getItem(index))).Free();
		}
		ao0 = new Object[1];

		ao0[0] = FList;
		SBUtils.freeAndNil((Object[]) ao0);
		FList = (ArrayList) ao0[0];

		super.Destroy();
	}

	public final TElWebDAVSupportedPrivilege getAggregatedPrivilege(int index) {
		return (TElWebDAVSupportedPrivilege) FList.getItem(index);
	}

	public final int getAggregatedPrivilegeCount() {
		return FList.getCount();
	}

	public final boolean isAbstract(int privilege) {
		AbstractCheckVars v = new AbstractCheckVars();
		int index;

		// Returns at the first top-level subtree that reports a match, and an empty set gives
		// false.
		for (index = 0; index <= FList.getCount() - 1; index++) {
			if (checkAbstract(v, ((TElWebDAVSupportedPrivilege) FList.getItem(index)), privilege))
				return true;
		}
		return false;
	}

	public final void loadFromXML(TElXMLDOMElement ANode) {
		int i;
		TElXMLNamespaceMap ns;
		TElXMLNodeSet priList;
		TElWebDAVSupportedPrivilege dp;
		Object[] ao0;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			msg[0] = "";
			ArrayHelper.concat("Element: ", ANode.getInnerXML(), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "DAVClient",
					"SBWebDAVClient", "TElWebDAVSupportedPrivilegeSet", "LoadFromXML", msg[0]);
		}
		// The local name must be supported-privilege-set, or parsing throws.
		if (!SBStrUtils.stringEquals(ANode.getLocalName(), "supported-privilege-set"))
			throw new EElWebDAVError(178177, "Invalid XML structure");
		priList = null;
		ns = new TElXMLNamespaceMap();
		try {
			ns.addNamespace("D", "DAV:");
			// The query selects the direct DAV:supported-privilege children; deeper levels are
			// parsed by each child's own loadFromXML.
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

	static {
		fpc_init_typed_consts_helper();
	}

	// True if the privilege or any privilege aggregated below it matches and is abstract.
	public static final boolean checkAbstract(AbstractCheckVars v, TElWebDAVSupportedPrivilege priv, int privilege) {
		int index;
		boolean res;

		// A node matches only if its code equals privilege and it is abstract; e.g. a non-abstract
		// node with that code does not match, so the search continues into its children.
		res = priv.getValue() == privilege && priv.get_Abstract();
		if (res)
			return true;
		else {
			for (index = 0; index <= priv.getAggregatedPrivilegeCount() - 1; index++) {
				if (checkAbstract(v, priv.getAggregatedPrivilege(index), privilege))
					return true;
			}
		}
		return false;
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
