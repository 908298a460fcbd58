/*
 * Splits an XPath union expression at each top-level '|' into path expressions built by
 * TElPathExprNode.createNode. It evaluates the union by merging the children's node lists, sorting
 * them with TNodesSortFunc and dropping repeats. When there is no top-level '|', createNode
 * returns the bare path node, so any union it builds has at least two children.
 */
package obnorix.XML;

import java.util.Collections;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

class TElUnionExprNode extends TElXPathNode {

	public TElUnionExprNode(TElXPath XPATHHT) {
		super(XPATHHT);
		m_iNodeType = 2;
	}

	public TElUnionExprNode() {
	}

	public final static TElXPathNode createNode(String expr, TElXPath XPATH) {
		TElXPathNode result;
		TElXPathNode res;
		char b;
		int startpos;
		int brpos;
		int sqbrpos;
		boolean quot;
		boolean apos;
		int pos;
		int elen;

		result = null;
		expr = TElXPathNode.cutSpaceTail(expr);
		expr = TElXPathNode.cutSpaceHead(expr);

		startpos = 1;
		brpos = 0;
		sqbrpos = 0;
		apos = false;
		quot = false;

		// split the expression at every '|' that is outside quotes, parentheses and brackets
		elen = SBXMLPath.elLength(expr);
		if (elen >= 1) {
			pos = 0;
			do {
				if (apos) {
					if (expr.charAt(pos) == '\'')
						apos = false;
				} else if (quot) {
					if (expr.charAt(pos) == '\"')
						quot = false;
				} else {
					b = expr.charAt(pos);
					switch (b) {
					case '\"':
						quot = true;
						break;
					case '\'':
						apos = true;
						break;
					case '|':
						// A trailing '|' fails the parse before the depth test runs, so even one
						// inside brackets does.
						if (SBXMLPath.elLength(expr) == pos + 1) {
							return null;
						}
						if ((brpos == 0) && (sqbrpos == 0)) {
							// The piece runs from startpos up to the character before '|';
							// startpos counts from 1 and pos from 0. For "a|b", pos is 1, giving
							// xElCopy(expr, 1, 1) = "a", and startpos then becomes 3.
							res = TElPathExprNode.createNode(
									TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(
											expr, startpos, pos - (startpos - 1)))), XPATH);
							// One invalid operand rejects the whole union.
							if (res == null) {
								TElXPathNode.destroyNode(result);
								return null;
							}

							if (result == null)
								result = new TElUnionExprNode(XPATH);

							result.m_listChilds.add(res);
							startpos = pos + 1 + 1;
						}
						break;
					case '(':
						brpos++;
						break;
					case ')':
						brpos--;
						break;
					case '[':
						sqbrpos++;
						break;
					case ']':
						sqbrpos--;
						break;
					}
				}

				pos++;
			} while (elen >= pos + 1);
		}

		// The remaining text becomes the last operand; in the example, xElCopy(expr, 3, 1) gives
		// "b".
		if (SBXMLPath.elLength(
				(TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(expr, startpos,
						SBXMLPath.elLength(expr) - (startpos - 1)))))) != 0) {
			res = TElPathExprNode.createNode(
					TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(expr, startpos,
							SBXMLPath.elLength(expr) - (startpos - 1)))), XPATH);
			if (result == null)
				return res;
			if (res != null) {
				result.m_listChilds.add(res);
				return result;
			}
		}

		TElXPathNode.destroyNode(result);
		return null;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public final ArrayList getResList(ArrayList AContextList) {
		ArrayList result;
		ArrayList res;
		int i;
		int ii;

		result = new ArrayList();

		ii = m_listChilds.getCount() - 1;
		i = 0;
		if (ii >= 0) {
			do {
				res = ((TElXPathNode) m_listChilds.getItem(i)).getResultList(AContextList);
				// One failing child fails the whole union and discards the nodes gathered so far.
				if (res == null) {
					Object[] refResult = { result };
					SBUtils.freeAndNil(refResult);
					return (ArrayList) refResult[0];
				}
				try {
					for (int res_ii = 0, res_ii_stop = res.getCount() - 1; res_ii <= res_ii_stop; res_ii++)
						result.add(res.getItem(res_ii));
				} finally {
					Object[] refRes = { res };
					SBUtils.freeAndNil(refRes);
				}

				i++;
			} while (ii >= i);
		}

		Collections.sort(result, new TNodesSortFunc());

		// the list is sorted, so duplicates are adjacent
		Object lastitem = null;
		i = 0;
		while (result.getCount() > i) {
			// Repeats are detected by reference, and i advances only when an item is kept: merging
			// [n1, n2] and [n2] gives [n1, n2, n2], then [n1, n2].
			if (result.getItem(i) != lastitem)
				lastitem = result.getItem(i++);
			else
				result.removeAt(i);
		}

		return result;
	}
}
