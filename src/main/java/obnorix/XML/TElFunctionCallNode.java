/*
 * Represents an XPath function call as a parse-tree node. createNode recognises a name, which may
 * carry a prefix, followed by a parenthesised argument list. It splits that list on top-level
 * commas and parses each piece as an OR-expression child. getResultLocal chooses a core function
 * by the local part alone, evaluates and converts the children as that function needs, and returns
 * a boolean, number, string or node-set result through single-element out arrays. Temporary lists
 * and intermediate values are freed right after use, and names that are not built in go to the
 * XPath object's custom-function handler when one is set.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * Parse-tree node for one function call; its children in m_listChilds are the argument expressions
 * in source order.
 */
class TElFunctionCallNode extends TElXPathNode {

	/**
	 * Text before the ':' of a prefixed name, or empty when the call has no prefix.
	 */
	String Prefix;
	/**
	 * Function name used for dispatch in getResultLocal.
	 */
	String LocalPart;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElFunctionCallNode(TElXPath aXPath) {
		super(aXPath);
		m_iNodeType = 20;
		// Both names start empty, so Destroy and getResultLocal get strings even if createNode
		// never fills them.
		LocalPart = SBXMLDefs.EmptyXMLString;
		Prefix = SBXMLDefs.EmptyXMLString;
	}

	public static TElXPathNode createNode(String Expr, TElXPath aXPath) {
		TElFunctionCallNode Result = null;
		String sNCName = "";
		String s1 = "";
		String ts = "";
		TElXPathNode tn;
		// S is an in/out slot: getNCName returns the leading name and leaves the rest of the text
		// in S[0].
		String[] S = new String[] { Expr };
		try {
			sNCName = getNCName(Expr, S);
			String s2 = S[0];
			// A bare name with nothing after it, such as "foo", cannot be a call.
			if (SBXMLPath.elLength(sNCName) == 0 || SBXMLPath.elLength(s2) == 0) {
				return null;
			}
			// A colon after the first name makes that name a prefix. For "fn:concat(...)", sNCName
			// is "fn", the second read gives s1 "concat", and the remainder is "(...)".
			if (((s2.charAt(0)) == ':')) {
				S = new String[] { s2 };
				s1 = getNCName(s2, S);
				s2 = S[0];
				if (SBXMLPath.elLength(s1) == 0) {
					return null;
				}
			} else if ((sNCName.equals("comment") || sNCName.equals("text") || sNCName.equals("processing-instruction")
					|| sNCName.equals("node"))) {
				// Unprefixed node-type tests such as "text()" look like calls but are rejected, so
				// they are not built as function nodes.
				return null;
			}
			// Only a remainder wrapped in parentheses qualifies; otherwise Result stays null and
			// null is returned, as for "foo bar".
			if (((s2.charAt(0)) == '(') && ((s2.charAt(SBXMLPath.elLength(s2) - 1) == ')'))) {
				Result = new TElFunctionCallNode(aXPath);
				// Without a prefix s1 is still empty, so the first name becomes the local part.
				if ((SBXMLPath.elLength(s1) <= 0)) {
					Result.Prefix = "";
					Result.LocalPart = sNCName;
				} else {
					Result.Prefix = sNCName;
					Result.LocalPart = s1;
				}
				// xElCopy is 1-based: starting at 2 with length-2 characters drops both
				// parentheses. "( a, b )" of length 8 yields " a, b ", which trims to "a, b". An
				// empty list "()" leaves the node with no children.
				String sArgs = cutSpaceHead(cutSpaceTail(SBXMLPath.xElCopy(s2, 2, SBXMLPath.elLength(s2) - 2)));
				if (SBXMLPath.elLength(sArgs) != 0) {
					int i;
					int iinb;
					int ibrk;
					int istart;
					int iquo;
					int iqup;

					// i and istart are 1-based positions. iinb and ibrk count open parentheses and
					// brackets. iquo and iqup hold the position of an open single or double quote,
					// and are -1 when outside one.
					i = 1;
					iinb = 0;
					ibrk = 0;
					istart = 1;
					iquo = -1;
					iqup = -1;
					// split the argument list on commas outside of parentheses, brackets and quotes
					while (SBXMLPath.elLength(sArgs) >= i) {
						// Inside a quote only the matching closing quote is looked for, so commas
						// and brackets inside string literals are ignored.
						if ((iquo == -1)) {
							if ((iqup == -1)) {
								switch (sArgs.charAt(i - 1)) {
									case '\"':
										iqup = i;
										break;
									case '\'':
										iquo = i;
										break;
									case '(':
										iinb++;
										break;
									case ')':
										iinb--;
										break;
									case '[':
										ibrk++;
										break;
									case ']':
										ibrk--;
										break;
									case ',':
										// A comma as the last character means an empty final
										// argument, as in "a,", so the half-built node is
										// destroyed.
										if (SBXMLPath.elLength(sArgs) == i) {
											TElXPathNode.destroyNode(Result);
											return null;
										}
										// Only top-level commas split. For "'x,y', f(1,2)", the
										// comma at position 6 ends the first argument "'x,y'",
										// while the commas inside the quotes and inside f(...) are
										// skipped.
										if ((iinb == 0) && (ibrk == 0)) {
											ts = cutSpaceHead(cutSpaceTail(SBXMLPath.xElCopy(sArgs, istart, i - istart)));
											// Each argument is parsed as a full expression, and
											// one that fails to parse fails the whole call.
											tn = TElOrExprNode.createNode(ts, aXPath);
											if (tn == null) {
												TElXPathNode.destroyNode(Result);
												return null;
											}
											Result.m_listChilds.add_2(tn);
											// The next argument starts just past this comma.
											istart = i + 1;
										}
										break;
									default:
										break;
								}
							} else if (((sArgs.charAt(i - 1)) == '\"')) {
								iqup = -1;
							}
						} else if (((sArgs.charAt(i - 1)) == '\'')) {
							iquo = -1;
						}
						i++;
					}
					// After the loop i is length+1, so this copies from istart to the end. The
					// copy is not head-trimmed, so the last argument keeps the spaces that follow
					// its comma, as in " f(1,2)".
					ts = SBXMLPath.xElCopy(sArgs, istart, i - istart);
					// An empty final argument or a failed parse destroys the node and returns
					// null.
					if (SBXMLPath.elLength(ts) <= 0) {
						tn = null;
					} else {
						tn = TElOrExprNode.createNode(ts, aXPath);
					}
					if ((tn != null)) {
						Result.m_listChilds.add_2(tn);
					} else {
						TElXPathNode.destroyNode(Result);
						return null;
					}
				}
			}
			return Result;
		} finally {
			// Releases the working strings whether the method returns a node, returns null or
			// throws.
			S = new String[] { sNCName };
			SBUtils.releaseString(S);
			S = new String[] { s1 };
			SBUtils.releaseString(S);
			S = new String[] { ts };
			SBUtils.releaseString(S);
		}
	}

	/**
	 * Leaves Prefix and LocalPart null; only the other constructor sets them.
	 */
	public TElFunctionCallNode() {
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Releases both name strings and stores back whatever releaseString leaves in each slot, then
	 * lets the base class tear down the rest, including the children.
	 */
	@Override
	public void Destroy() {
		String[] S = null;
		S = new String[] { Prefix };
		SBUtils.releaseString(S);
		Prefix = S[0];
		S = new String[] { LocalPart };
		SBUtils.releaseString(S);
		LocalPart = S[0];
		super.Destroy();
	}

	/**
	 * Evaluates the call for context node aNode. rt[0] receives the result type, and only the
	 * matching out slot is filled. Dispatch reads LocalPart only, so the prefix never changes
	 * which function runs. A wrong argument count usually yields a result marked NaN rather than
	 * an error.
	 */
	public final void getResultLocal(TElXMLDOMNode aNode, ArrayList NodeList, int[] rt, ArrayList[] rl, TElBoolean[] rb, TElNumber[] rn, TElString[] rs) {
		ArrayList tl;
		ArrayList tl2;
		TElBoolean tb;
		TElString ts;
		TElString ts2;
		TElString ts3;
		TElNumber tn;
		TElNumber tn2;
		int i;
		// Every out slot is cleared first. rl[0] is therefore null whenever the string and number
		// branches below pass it as the node list.
		rl[0] = null;
		rb[0] = null;
		rn[0] = null;
		rs[0] = null;
		tn2 = null;
		String s = LocalPart;

		// result types: 0 = node set, 1 = boolean, 2 = number, 3 = string
		if (ArrayHelper.compareStrings(s, "last") == 0) {
			rt[0] = 2;
			// last() is the size of the current node list, counted by count_func.
			rn[0] = count_func(NodeList);
		} else if (ArrayHelper.compareStrings(s, "position") == 0) {
			rt[0] = 2;
			rn[0] = position_func(aNode, NodeList);
		} else if (ArrayHelper.compareStrings(s, "count") == 0) {
			rt[0] = 2;
			// count() takes exactly one argument; any other count yields a NaN number.
			if (m_listChilds.getCount() != 1) {
				rn[0] = new TElNumber();
				rn[0].m_bIsNaN = true;
			} else {
				// The argument is evaluated against a one-node list that holds only the context
				// node. That list is freed as soon as the result list is built, and the result
				// list is freed after counting.
				tl = new ArrayList();
				tl.add_2(aNode);
				tl2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultList(tl);
				{
					Object[] _o_ = { tl };
					SBUtils.freeAndNil(_o_);
					tl = (ArrayList) _o_[0];
				}
				rn[0] = count_func(tl2);
				{
					Object[] _o_ = { tl2 };
					SBUtils.freeAndNil(_o_);
					tl2 = (ArrayList) _o_[0];
				}
			}
		} else if (ArrayHelper.compareStrings(s, "id") == 0) {
			rt[0] = 0;
			if (m_listChilds.getCount() == 1) {
				// id() accepts any result type, so the argument goes through the general
				// getResult. rt2 then selects the id_func overload, and the argument's value is
				// freed afterwards.
				int[] rt2 = { 0 };
				ArrayList[] rl2 = { null };
				TElBoolean[] rb2 = { null };
				TElNumber[] rn2 = { null };
				TElString[] rs2 = { null };
				tl = new ArrayList();
				try {
					tl.add_2(aNode);
					((TElXPathNode) m_listChilds.getItem(0)).getResult(aNode, tl, rt2, rl2, rb2, rn2, rs2);
				} finally {
					{
						Object[] _o_ = { tl };
						SBUtils.freeAndNil(_o_);
						tl = (ArrayList) _o_[0];
					}
				}
				switch (rt2[0]) {
					case 0: {
						rl[0] = id_func(aNode, rl2[0]);
						{
							Object[] _o_ = { rl2[0] };
							SBUtils.freeAndNil(_o_);
							rl2[0] = (ArrayList) _o_[0];
						}
					}
					break;
					case 1: {
						rl[0] = id_func(aNode, rb2[0]);
						{
							Object[] _o_ = { rb2[0] };
							SBUtils.freeAndNil(_o_);
							rb2[0] = (TElBoolean) _o_[0];
						}
					}
					break;
					case 2: {
						rl[0] = id_func(aNode, rn2[0]);
						{
							Object[] _o_ = { rn2[0] };
							SBUtils.freeAndNil(_o_);
							rn2[0] = (TElNumber) _o_[0];
						}
					}
					break;
					case 3: {
						rl[0] = id_func(aNode, rs2[0]);
						{
							Object[] _o_ = { rs2[0] };
							SBUtils.freeAndNil(_o_);
							rs2[0] = (TElString) _o_[0];
						}
					}
					break;
				}
			}
		} else if (ArrayHelper.compareStrings(s, "local-name") == 0) {
			rt[0] = 3;
			// With one argument the name comes from the argument's node set; with none, it comes
			// from a list holding only the context node.
			if (m_listChilds.getCount() != 0) {
				if (m_listChilds.getCount() == 1) {
					tl = new ArrayList();
					try {
						tl.add_2(aNode);
						tl2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultList(tl);
						try {
							rs[0] = local_name_func(aNode, tl2);
						} finally {
							{
								Object[] _o_ = { tl2 };
								SBUtils.freeAndNil(_o_);
								tl2 = (ArrayList) _o_[0];
							}
						}
					} finally {
						{
							Object[] _o_ = { tl };
							SBUtils.freeAndNil(_o_);
							tl = (ArrayList) _o_[0];
						}
					}
				}
			} else {
				tl = new ArrayList();
				tl.add_2(aNode);
				rs[0] = local_name_func(aNode, tl);
				{
					Object[] _o_ = { tl };
					SBUtils.freeAndNil(_o_);
					tl = (ArrayList) _o_[0];
				}
			}
		} else if (ArrayHelper.compareStrings(s, "namespace-uri") == 0) {
			rt[0] = 3;
			// Uses the same argument handling as local-name: an explicit node set, or the context
			// node alone.
			if (m_listChilds.getCount() != 0) {
				if (m_listChilds.getCount() == 1) {
					tl = new ArrayList();
					try {
						tl.add_2(aNode);
						tl2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultList(tl);
						try {
							rs[0] = namespace_uri_func(aNode, tl2);
						} finally {
							{
								Object[] _o_ = { tl2 };
								SBUtils.freeAndNil(_o_);
								tl2 = (ArrayList) _o_[0];
							}
						}
					} finally {
						{
							Object[] _o_ = { tl };
							SBUtils.freeAndNil(_o_);
							tl = (ArrayList) _o_[0];
						}
					}
				}
			} else {
				tl = new ArrayList();
				try {
					tl.add_2(aNode);
					rs[0] = namespace_uri_func(aNode, tl);
				} finally {
					{
						Object[] _o_ = { tl };
						SBUtils.freeAndNil(_o_);
						tl = (ArrayList) _o_[0];
					}
				}
			}
		} else if (ArrayHelper.compareStrings(s, "name") == 0) {
			rt[0] = 3;
			// Uses the same argument handling as local-name, with name_func building the string.
			if (m_listChilds.getCount() != 0) {
				if (m_listChilds.getCount() == 1) {
					tl = new ArrayList();
					try {
						tl.add_2(aNode);
						tl2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultList(tl);
						rs[0] = name_func(aNode, tl2);
						{
							Object[] _o_ = { tl2 };
							SBUtils.freeAndNil(_o_);
							tl2 = (ArrayList) _o_[0];
						}
					} finally {
						{
							Object[] _o_ = { tl };
							SBUtils.freeAndNil(_o_);
							tl = (ArrayList) _o_[0];
						}
					}
				}
			} else {
				tl = new ArrayList();
				try {
					tl.add_2(aNode);
					rs[0] = name_func(aNode, tl);
				} finally {
					{
						Object[] _o_ = { tl };
						SBUtils.freeAndNil(_o_);
						tl = (ArrayList) _o_[0];
					}
				}
			}
		} else if (ArrayHelper.compareStrings(s, "string") == 0) {
			rt[0] = 3;
			// With no argument, string() converts the context node; otherwise the argument's type
			// in rt2 chooses the string_func overload.
			if (m_listChilds.getCount() <= 0) {
				rs[0] = string_func(aNode);
			} else {
				int[] rt2 = { 0 };
				ArrayList[] rl2 = { null };
				TElBoolean[] rb2 = { null };
				TElNumber[] rn2 = { null };
				TElString[] rs2 = { null };
				tl = new ArrayList();
				try {
					tl.add_2(aNode);
					((TElXPathNode) m_listChilds.getItem(0)).getResult(aNode, tl, rt2, rl2, rb2, rn2, rs2);
				} finally {
					{
						Object[] _o_ = { tl };
						SBUtils.freeAndNil(_o_);
						tl = (ArrayList) _o_[0];
					}
				}
				switch (rt2[0]) {
					case 0: {
						rs[0] = string_func(rl2[0]);
						{
							Object[] _o_ = { rl2[0] };
							SBUtils.freeAndNil(_o_);
							rl2[0] = (ArrayList) _o_[0];
						}
					}
					break;
					case 1: {
						rs[0] = string_func(rb2[0]);
						{
							Object[] _o_ = { rb2[0] };
							SBUtils.freeAndNil(_o_);
							rb2[0] = (TElBoolean) _o_[0];
						}
					}
					break;
					case 2: {
						rs[0] = string_func(rn2[0]);
						{
							Object[] _o_ = { rn2[0] };
							SBUtils.freeAndNil(_o_);
							rn2[0] = (TElNumber) _o_[0];
						}
					}
					break;
					case 3:
						// A string argument is copied into a fresh TElString so the child's object
						// can be freed. The copy stays NaN if the child gave no string.
						rs[0] = new TElString();
						rs[0].m_bIsNaN = true;
						if (rs2[0] != null) {
							rs[0].m_sValue = rs2[0].m_sValue;
							rs[0].m_bIsNaN = rs2[0].m_bIsNaN;
							{
								Object[] _o_ = { rs2[0] };
								SBUtils.freeAndNil(_o_);
								rs2[0] = (TElString) _o_[0];
							}
						}
						break;
				}
			}
		} else if (ArrayHelper.compareStrings(s, "concat") == 0) {
			rt[0] = 3;
			// concat() needs at least two arguments; concat('a') gives a NaN string.
			if (m_listChilds.getCount() <= 1) {
				rs[0] = new TElString();
				rs[0].m_bIsNaN = true;
			} else {
				tl = new ArrayList();
				try {
					// Each argument's string is gathered into tl, skipping null results. After
					// concat_func, the gathered strings are freed one by one, and the list itself
					// is freed in the finally block.
					for (i = 0; i < m_listChilds.getCount(); i++) {
						if (((TElXPathNode) m_listChilds.getItem(i)).getResultString(aNode, NodeList) != null) {
							tl.add_2(((TElXPathNode) m_listChilds.getItem(i)).getResultString(aNode, NodeList));
						}
					}
					rs[0] = concat_func(tl);
					for (i = 0; i < tl.getCount(); i++) {
						((TElString) tl.getItem(i)).Free();
					}
				} finally {
					{
						Object[] _o_ = { tl };
						SBUtils.freeAndNil(_o_);
						tl = (ArrayList) _o_[0];
					}
				}
			}
		} else if (ArrayHelper.compareStrings(s, "starts-with") == 0) {
			rt[0] = 1;
			// Fewer than two arguments give a NaN boolean. Otherwise both arguments' strings are
			// passed in order and freed after the test.
			if (m_listChilds.getCount() <= 1) {
				rb[0] = new TElBoolean();
				rb[0].m_bIsNaN = true;
			} else {
				ts = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(aNode, rl[0]);
				ts2 = ((TElXPathNode) m_listChilds.getItem(1)).getResultString(aNode, rl[0]);
				rb[0] = starts_with_func(ts, ts2);
				{
					Object[] _o_ = { ts };
					SBUtils.freeAndNil(_o_);
					ts = (TElString) _o_[0];
				}
				{
					Object[] _o_ = { ts2 };
					SBUtils.freeAndNil(_o_);
					ts2 = (TElString) _o_[0];
				}
			}
		} else if (ArrayHelper.compareStrings(s, "contains") == 0) {
			rt[0] = 1;
			if (m_listChilds.getCount() <= 1) {
				rb[0] = new TElBoolean();
				rb[0].m_bIsNaN = true;
			} else {
				ts = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(aNode, rl[0]);
				ts2 = ((TElXPathNode) m_listChilds.getItem(1)).getResultString(aNode, rl[0]);
				rb[0] = contains_func(ts, ts2);
				{
					Object[] _o_ = { ts };
					SBUtils.freeAndNil(_o_);
					ts = (TElString) _o_[0];
				}
				{
					Object[] _o_ = { ts2 };
					SBUtils.freeAndNil(_o_);
					ts2 = (TElString) _o_[0];
				}
			}
		} else if (ArrayHelper.compareStrings(s, "substring-before") == 0) {
			rt[0] = 3;
			// Takes two string arguments, like starts-with, but yields a string.
			if (m_listChilds.getCount() <= 1) {
				rs[0] = new TElString();
				rs[0].m_bIsNaN = true;
			} else {
				ts = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(aNode, rl[0]);
				ts2 = ((TElXPathNode) m_listChilds.getItem(1)).getResultString(aNode, rl[0]);
				rs[0] = substring_before_func(ts, ts2);
				{
					Object[] _o_ = { ts };
					SBUtils.freeAndNil(_o_);
					ts = (TElString) _o_[0];
				}
				{
					Object[] _o_ = { ts2 };
					SBUtils.freeAndNil(_o_);
					ts2 = (TElString) _o_[0];
				}
			}
		} else if (ArrayHelper.compareStrings(s, "substring-after") == 0) {
			rt[0] = 3;
			if (m_listChilds.getCount() <= 1) {
				rs[0] = new TElString();
				rs[0].m_bIsNaN = true;
			} else {
				ts = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(aNode, rl[0]);
				ts2 = ((TElXPathNode) m_listChilds.getItem(1)).getResultString(aNode, rl[0]);
				rs[0] = substring_after_func(ts, ts2);
				{
					Object[] _o_ = { ts };
					SBUtils.freeAndNil(_o_);
					ts = (TElString) _o_[0];
				}
				{
					Object[] _o_ = { ts2 };
					SBUtils.freeAndNil(_o_);
					ts2 = (TElString) _o_[0];
				}
			}
		} else if (ArrayHelper.compareStrings(s, "substring") == 0) {
			rt[0] = 3;
			if (m_listChilds.getCount() <= 1) {
				rs[0] = new TElString();
				rs[0].m_bIsNaN = true;
			} else {
				ts = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(aNode, rl[0]);
				tn = ((TElXPathNode) m_listChilds.getItem(1)).getResultNumber(aNode, rl[0]);
				// The length argument is optional; when it is absent tn2 stays null and
				// substring_func receives null.
				if (m_listChilds.getCount() > 2) {
					tn2 = ((TElXPathNode) m_listChilds.getItem(2)).getResultNumber(aNode, rl[0]);
				}
				rs[0] = substring_func(ts, tn, tn2);
				{
					Object[] _o_ = { ts };
					SBUtils.freeAndNil(_o_);
					ts = (TElString) _o_[0];
				}
				{
					Object[] _o_ = { tn };
					SBUtils.freeAndNil(_o_);
					tn = (TElNumber) _o_[0];
				}
				{
					Object[] _o_ = { tn2 };
					SBUtils.freeAndNil(_o_);
					tn2 = (TElNumber) _o_[0];
				}
			}
		} else if (ArrayHelper.compareStrings(s, "string-length") == 0) {
			rt[0] = 2;
			// With no argument, the context node's string value is measured.
			if (m_listChilds.getCount() <= 0) {
				ts = string_func(aNode);
			} else {
				ts = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(aNode, rl[0]);
			}
			rn[0] = string_length_func(aNode, ts);
			{
				Object[] _o_ = { ts };
				SBUtils.freeAndNil(_o_);
				ts = (TElString) _o_[0];
			}
		} else if (ArrayHelper.compareStrings(s, "normalize-space") == 0) {
			rt[0] = 3;
			// With no argument, the context node's string value is normalised.
			if (m_listChilds.getCount() <= 0) {
				ts = string_func(aNode);
			} else {
				ts = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(aNode, rl[0]);
			}
			rs[0] = normalize_space_func(aNode, ts);
			{
				Object[] _o_ = { ts };
				SBUtils.freeAndNil(_o_);
				ts = (TElString) _o_[0];
			}
		} else if (ArrayHelper.compareStrings(s, "translate") == 0) {
			rt[0] = 3;
			// translate() needs all three arguments; two or fewer give a NaN string.
			if (m_listChilds.getCount() <= 2) {
				rs[0] = new TElString();
				rs[0].m_bIsNaN = true;
			} else {
				ts = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(aNode, rl[0]);
				ts2 = ((TElXPathNode) m_listChilds.getItem(1)).getResultString(aNode, rl[0]);
				ts3 = ((TElXPathNode) m_listChilds.getItem(2)).getResultString(aNode, rl[0]);
				rs[0] = translate_func(ts, ts2, ts3);
				{
					Object[] _o_ = { ts };
					SBUtils.freeAndNil(_o_);
					ts = (TElString) _o_[0];
				}
				{
					Object[] _o_ = { ts2 };
					SBUtils.freeAndNil(_o_);
					ts2 = (TElString) _o_[0];
				}
				{
					Object[] _o_ = { ts3 };
					SBUtils.freeAndNil(_o_);
					ts3 = (TElString) _o_[0];
				}
			}
		} else if (ArrayHelper.compareStrings(s, "boolean") == 0) {
			rt[0] = 1;
			// With no argument the context node is converted; otherwise the argument's type in rt2
			// chooses the conversion.
			if (m_listChilds.getCount() <= 0) {
				rb[0] = boolean_func(aNode);
			} else {
				int[] rt2 = { 0 };
				ArrayList[] rl2 = { null };
				TElBoolean[] rb2 = { null };
				TElNumber[] rn2 = { null };
				TElString[] rs2 = { null };
				tl = new ArrayList();
				tl.add_2(aNode);
				((TElXPathNode) m_listChilds.getItem(0)).getResult(aNode, tl, rt2, rl2, rb2, rn2, rs2);
				{
					Object[] _o_ = { tl };
					SBUtils.freeAndNil(_o_);
					tl = (ArrayList) _o_[0];
				}
				switch (rt2[0]) {
					case 0: {
						rb[0] = boolean_func(rl2[0]);
						{
							Object[] _o_ = { rl2[0] };
							SBUtils.freeAndNil(_o_);
							rl2[0] = (ArrayList) _o_[0];
						}
					}
					break;
					case 1:
						// A boolean argument is copied into a new object so the child's object can
						// be freed.
						rb[0] = new TElBoolean();
						rb[0].m_bIsNaN = true;
						if (rb2[0] != null) {
							rb[0].m_bValue = rb2[0].m_bValue;
							rb[0].m_bIsNaN = rb2[0].m_bIsNaN;
							{
								Object[] _o_ = { rb2[0] };
								SBUtils.freeAndNil(_o_);
								rb2[0] = (TElBoolean) _o_[0];
							}
						}
						break;
					case 2: {
						rb[0] = boolean_func(rn2[0]);
						{
							Object[] _o_ = { rn2[0] };
							SBUtils.freeAndNil(_o_);
							rn2[0] = (TElNumber) _o_[0];
						}
					}
					break;
					case 3: {
						rb[0] = boolean_func(rs2[0]);
						{
							Object[] _o_ = { rs2[0] };
							SBUtils.freeAndNil(_o_);
							rs2[0] = (TElString) _o_[0];
						}
					}
					break;
				}
			}
		} else if (ArrayHelper.compareStrings(s, "not") == 0) {
			rt[0] = 1;
			if (m_listChilds.getCount() <= 0) {
				rb[0] = new TElBoolean();
				rb[0].m_bIsNaN = true;
			} else {
				// not() reuses the child's boolean object as its own result and flips m_bValue in
				// place; m_bIsNaN carries over unchanged.
				tb = ((TElXPathNode) m_listChilds.getItem(0)).getResultBoolean(aNode, NodeList);
				rb[0] = tb;
				if ((rb[0].m_bValue == false)) {
					rb[0].m_bValue = true;
				} else {
					rb[0].m_bValue = false;
				}
			}
		} else if (ArrayHelper.compareStrings(s, "true") == 0) {
			rt[0] = 1;
			rb[0] = true_func();
		} else if (ArrayHelper.compareStrings(s, "false") == 0) {
			rt[0] = 1;
			rb[0] = false_func();
		} else if (ArrayHelper.compareStrings(s, "lang") == 0) {
			rt[0] = 1;
			// lang() needs one argument, whose string lang_func checks against aNode.
			if (m_listChilds.getCount() <= 0) {
				rb[0] = new TElBoolean();
				rb[0].m_bIsNaN = true;
			} else {
				ts = ((TElXPathNode) m_listChilds.getItem(0)).getResultString(aNode, rl[0]);
				rb[0] = lang_func(aNode, ts);
				{
					Object[] _o_ = { ts };
					SBUtils.freeAndNil(_o_);
					ts = (TElString) _o_[0];
				}
			}
		} else if (ArrayHelper.compareStrings(s, "number") == 0) {
			rt[0] = 2;
			// Mirrors boolean(): with no argument the context node is converted, and otherwise the
			// argument type picks the number_func overload.
			if (m_listChilds.getCount() <= 0) {
				rn[0] = number_func(aNode);
			} else {
				int[] rt2 = { 0 };
				ArrayList[] rl2 = { null };
				TElBoolean[] rb2 = { null };
				TElNumber[] rn2 = { null };
				TElString[] rs2 = { null };
				tl = new ArrayList();
				tl.add_2(aNode);
				((TElXPathNode) m_listChilds.getItem(0)).getResult(aNode, tl, rt2, rl2, rb2, rn2, rs2);
				{
					Object[] _o_ = { tl };
					SBUtils.freeAndNil(_o_);
					tl = (ArrayList) _o_[0];
				}
				switch (rt2[0]) {
					case 0: {
						rn[0] = number_func(rl2[0]);
						{
							Object[] _o_ = { rl2[0] };
							SBUtils.freeAndNil(_o_);
							rl2[0] = (ArrayList) _o_[0];
						}
					}
					break;
					case 1: {
						rn[0] = number_func(rb2[0]);
						{
							Object[] _o_ = { rb2[0] };
							SBUtils.freeAndNil(_o_);
							rb2[0] = (TElBoolean) _o_[0];
						}
					}
					break;
					case 2:
						// A number argument is copied field by field (integer part, fraction, sign
						// and NaN flag) into a new TElNumber.
						rn[0] = new TElNumber();
						rn[0].m_bIsNaN = true;
						if (rn2[0] != null) {
							rn[0].m_sInt = rn2[0].m_sInt;
							rn[0].m_sFraction = rn2[0].m_sFraction;
							rn[0].m_bIsNegatif = rn2[0].m_bIsNegatif;
							rn[0].m_bIsNaN = rn2[0].m_bIsNaN;
							{
								Object[] _o_ = { rn2[0] };
								SBUtils.freeAndNil(_o_);
								rn2[0] = (TElNumber) _o_[0];
							}
						}
						break;
					case 3: {
						rn[0] = number_func(rs2[0]);
						{
							Object[] _o_ = { rs2[0] };
							SBUtils.freeAndNil(_o_);
							rs2[0] = (TElString) _o_[0];
						}
					}
					break;
				}
			}
		} else if (ArrayHelper.compareStrings(s, "sum") == 0) {
			rt[0] = 2;
			// sum() evaluates its argument as a node set from the context node alone and totals it
			// with sum_func.
			if (m_listChilds.getCount() <= 0) {
				rn[0] = new TElNumber();
				rn[0].m_bIsNaN = true;
			} else {
				tl = new ArrayList();
				tl.add_2(aNode);
				tl2 = ((TElXPathNode) m_listChilds.getItem(0)).getResultList(tl);
				{
					Object[] _o_ = { tl };
					SBUtils.freeAndNil(_o_);
					tl = (ArrayList) _o_[0];
				}
				rn[0] = sum_func(tl2);
				{
					Object[] _o_ = { tl2 };
					SBUtils.freeAndNil(_o_);
					tl2 = (ArrayList) _o_[0];
				}
			}
		} else if (ArrayHelper.compareStrings(s, "floor") == 0) {
			rt[0] = 2;
			// floor, ceiling and round each take one numeric argument and give NaN when it is
			// missing.
			if (m_listChilds.getCount() <= 0) {
				rn[0] = new TElNumber();
				rn[0].m_bIsNaN = true;
			} else {
				tn = ((TElXPathNode) m_listChilds.getItem(0)).getResultNumber(aNode, rl[0]);
				rn[0] = floor_func(tn);
				{
					Object[] _o_ = { tn };
					SBUtils.freeAndNil(_o_);
					tn = (TElNumber) _o_[0];
				}
			}
		} else if (ArrayHelper.compareStrings(s, "ceiling") == 0) {
			rt[0] = 2;
			if (m_listChilds.getCount() <= 0) {
				rn[0] = new TElNumber();
				rn[0].m_bIsNaN = true;
			} else {
				tn = ((TElXPathNode) m_listChilds.getItem(0)).getResultNumber(aNode, rl[0]);
				rn[0] = ceiling_func(tn);
				{
					Object[] _o_ = { tn };
					SBUtils.freeAndNil(_o_);
					tn = (TElNumber) _o_[0];
				}
			}
		} else if (ArrayHelper.compareStrings(s, "round") == 0) {
			rt[0] = 2;
			if (m_listChilds.getCount() <= 0) {
				rn[0] = new TElNumber();
				rn[0].m_bIsNaN = true;
			} else {
				tn = ((TElXPathNode) m_listChilds.getItem(0)).getResultNumber(aNode, rl[0]);
				rn[0] = round_func(tn);
				{
					Object[] _o_ = { tn };
					SBUtils.freeAndNil(_o_);
					tn = (TElNumber) _o_[0];
				}
			}
		} else if ((m_XPath.getOnCustomFunction().method.method != null)) {
			rt[0] = 0;
			m_XPath.getOnCustomFunction().invoke(this, s, rl);
		}
		{
			// Releases the local copy of the function name.
			String[] _o_ = new String[] { s };
			SBUtils.releaseString(_o_);
			s = _o_[0];
		}
	}
}
