/*
 * Parses a variable reference written as $name or $prefix:name into a node that holds the two name
 * parts. At evaluation it rebuilds the qualified name and asks the owning XPath for the bound
 * value. It returns a fresh copy of that value through one-element out arrays, and AType tells the
 * caller which out array is filled.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

class TElVariableReferenceNode extends TElXPathNode {

	public TElVariableReferenceNode(TElXPath XPATHHT) {
		super(XPATHHT);
		m_iNodeType = 17;
		Prefix = LocalPart = SBXMLDefs.EmptyXMLString;
	}

	public TElVariableReferenceNode() {
	}

	/**
	 * Returns null when expr is empty, does not start with '$' or has no name after it, or when
	 * the text after the first name is neither empty nor ':' followed by a second name.
	 */
	public final static TElXPathNode createNode(String expr, TElXPath XPATH) {
		TElXPathNode result;
		String prefix;
		String localpart;
		String plocal;

		if (SBXMLPath.elLength(expr) != 0) {
			if (expr.charAt(0) == '$') {
				String[] refPlocal = { expr };
				localpart = TElXPathNode.getNCName(SBXMLPath.xElCopy(expr, 2, SBXMLPath.elLength(expr) - 1), refPlocal);
				// plocal receives the text left after the first name, which chooses between the
				// plain and the prefixed form.
				plocal = refPlocal[0];
				if (SBXMLPath.elLength(localpart) != 0) {
					// Nothing follows the name: "$x" gives Prefix "" and LocalPart "x".
					if (SBXMLPath.elLength(plocal) <= 0) {
						result = new TElVariableReferenceNode(XPATH);
						prefix = "";
						((TElVariableReferenceNode) result).Prefix = "";
						((TElVariableReferenceNode) result).LocalPart = localpart;
					} else if (plocal.charAt(0) == ':') {
						// the part after ':' is the local name
						String rest = SBXMLPath.xElCopy(plocal, 2, SBXMLPath.elLength(plocal) - 1);
						String[] refRest = { plocal };
						prefix = TElXPathNode.getNCName(rest, refRest);
						if (SBXMLPath.elLength(prefix) != 0) {
							// The first name becomes Prefix and the name read here, held in
							// prefix, becomes LocalPart: "$ns:v" gives Prefix "ns" and LocalPart
							// "v".
							result = new TElVariableReferenceNode(XPATH);
							((TElVariableReferenceNode) result).Prefix = localpart;
							((TElVariableReferenceNode) result).LocalPart = prefix;
						} else
							return null;
					} else
						return null;
					SBUtils.releaseString(new String[] { localpart });
					SBUtils.releaseString(new String[] { prefix });
					return result;
				}
			}
		}
		return null;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	String Prefix;
	String LocalPart;

	@Override
	public void Destroy() {
		String[] refPrefix = { Prefix };
		SBUtils.releaseString(refPrefix);
		Prefix = refPrefix[0];
		String[] refLocalPart = { LocalPart };
		SBUtils.releaseString(refLocalPart);
		LocalPart = refLocalPart[0];
		super.Destroy();
	}

	public final void getResultLocal(TElXMLDOMNode ContextNode, ArrayList AContextList, int[] AType,
			ArrayList[] ANodeSet, TElBoolean[] ABoolean, TElNumber[] ANumber, TElString[] AString) {
		String pexpr;
		String expr;
		TElBoolean b;
		TElNumber n;
		TElString s;

		// Only a non-empty Prefix adds "prefix:", so the lookup key is the text after '$', such as
		// "ns:v" or "x".
		if (SBXMLPath.elLength(Prefix) > 0) {
			String[] refPexpr = { "" };
			ArrayHelper.concat(Prefix, ":", refPexpr);
			pexpr = refPexpr[0];
		} else
			pexpr = "";
		String[] refExpr = { pexpr };
		ArrayHelper.concat(pexpr, LocalPart, refExpr);
		expr = refExpr[0];

		DestructibleObject vobj = m_XPath.getVariableValue(expr);

		// Outputs are reset first, so an unbound name or a value of another class leaves AType at
		// -1 and every out slot null.
		AType[0] = -1;
		ANodeSet[0] = null;
		ABoolean[0] = null;
		ANumber[0] = null;
		AString[0] = null;

		if (vobj != null) {
			if (vobj instanceof TElXMLNodeSet) {
				AType[0] = 0;
				// The caller gets a new list over the same node objects, not the stored
				// TElXMLNodeSet itself.
				ANodeSet[0] = new ArrayList();
				int ll = ((TElXMLNodeSet) vobj).getCount();
				for (int i = 0; i <= ll - 1; i++)
					ANodeSet[0].add(((TElXMLNodeSet) vobj).getNode(i));
			} else if (vobj instanceof TElBoolean) {
				AType[0] = 1;
				// Scalar values are copied field by field into new objects rather than handed out.
				ABoolean[0] = new TElBoolean();
				b = (TElBoolean) vobj;
				ABoolean[0].m_bValue = b.m_bValue;
				ABoolean[0].m_bIsNaN = b.m_bIsNaN;
			} else if (vobj instanceof TElNumber) {
				AType[0] = 2;
				ANumber[0] = new TElNumber();
				n = (TElNumber) vobj;
				ANumber[0].m_sInt = n.m_sInt;
				ANumber[0].m_sFraction = n.m_sFraction;
				ANumber[0].m_bIsNaN = n.m_bIsNaN;
				ANumber[0].m_bIsNegatif = n.m_bIsNegatif;
			} else if (vobj instanceof TElString) {
				AType[0] = 3;
				AString[0] = new TElString();
				s = (TElString) vobj;
				AString[0].m_sValue = s.m_sValue;
				AString[0].m_bIsNaN = s.m_bIsNaN;
			}
			SBUtils.releaseString(new String[] { expr });
		}
	}
}
