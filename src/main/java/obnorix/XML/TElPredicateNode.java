/*
 * Represents one or more bracketed XPath predicates, such as [a][2], as a node with one child
 * expression per bracket pair. createNode splits the text at top-level closing brackets and parses
 * each part through TElOrExprNode.createNode. getResList filters a node list through the children
 * in order, each child narrowing the list left by the one before.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

class TElPredicateNode extends TElXPathNode
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	public TElPredicateNode(TElXPath Owner)
	{
		super(Owner);
		m_iNodeType = 8;
	}
	
	public TElPredicateNode()
	{
	}
	
	/**
	 * Returns the nodes of List that pass every child; each pass builds result from res1, then
	 * res1 becomes result. With no children, List itself is returned, not a copy.
	 */
	public final ArrayList getResList(ArrayList List)
	{
		ArrayList result;
		int i;
		int j;
		ArrayList res1;
		int fres;
		TElNumber nres;
		TElBoolean bres;
		ArrayList lres;
		TElString tres;
		
		if (m_listChilds.getCount() - 1 < 0) 
			return List;
		else
			i = -1;
		
		lres = null;
		bres = null;
		nres = null;
		tres = null;
		fres = 0;
		res1 = List;
		
		do
		{
			i++;
			result = new ArrayList();
			
			if (res1.getCount() - 1 >= 0)
			{
				j = -1;
				do
				{
					j++;
					// How a node is kept depends on what its child yields: a boolean keeps on
					// true, a number acts as a 1-based position, a node set keeps when non-empty,
					// and a literal or string must equal the node's string value.
					switch (((TElXPathNode) m_listChilds.getItem(i)).m_iNodeType)
					{
						case 9:
						case 10:
						case 11:
						case 12:
						{
							TElBoolean resultBoolean = ( (TElXPathNode)m_listChilds.getItem(i) ).getResultBoolean((TElXMLDOMNode)res1.getItem(j), res1);
							if (resultBoolean != null && (!resultBoolean.isNaN()))
							{
								if (resultBoolean.getValue())
									result.add_2(res1.getItem(j));
								
							}
							
							
							Object[] os = {resultBoolean};
							SBUtils.freeAndNil(os);
							break;
						}
						
						case 13:
						case 14:
						case 15:
						case 19:
						{
							TElNumber resultNumber = ( (TElXPathNode)m_listChilds.getItem(i) ).getResultNumber((TElXMLDOMNode)res1.getItem(j), res1);
							if (resultNumber != null && (!resultNumber.m_bIsNaN))
							{
								// A number matches only the current position: for [2] over three
								// nodes, only j = 1 gives value - 1 == j, so just the second node
								// is kept. Fractions, 0 or values past the count keep nothing.
								if ((resultNumber.isInteger()) && ((resultNumber.getInteger() - 1) < res1.getCount()) && ((resultNumber.getInteger() - 1) >= 0) && ((resultNumber.getInteger() - 1) == j))
								{
									result.add_2(res1.getItem(resultNumber.getInteger() - 1));
								}
							}
							
							Object[] os = {resultNumber};
							SBUtils.freeAndNil(os);
							break;
						}
						
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
						{
							// The child runs against a one-item list holding only the current
							// node, so [child] keeps the node when a node is found from there.
							ArrayList list1;
							list1 = new ArrayList();
							list1.add_2(res1.getItem(j));
							
							ArrayList li = (((TElXPathNode)m_listChilds.getItem(i)).getResultList(list1));
							if (li != null)
							{
								if (li.getCount() > 0)
									result.add_2(res1.getItem(j));
							}
							
							Object[] os = {li};
							SBUtils.freeAndNil(os);
							Object[] os1 = {list1};
							SBUtils.freeAndNil(os1);
							break;
						}
						
						case 18:
						{
							String value = SBXMLPath.xGetNodeValue((TElXMLDOMNode) res1.getItem(j));
							String literal = ((TElLiteralNode) m_listChilds.getItem(i)).sLiteral;
							int state = ArrayHelper.state;
							if (value.equals(literal))
								result.add_2(res1.getItem(j));
							break;
						}
						
						case 17:
						case 20:
						{
							// getResult reports its result kind in fres: 0 list, 1 boolean, 2 number, 3 string
							TElXPathNode node;
							// Variable references and function calls both report through
							// getResult, and the one-element arrays carry its out values back.
							if (((TElXPathNode) m_listChilds.getItem(i)).m_iNodeType != 20)
								node = (TElVariableReferenceNode) m_listChilds.getItem(i);
							else
								node = (TElFunctionCallNode) m_listChilds.getItem(i);
							int[] fresRef = {fres};
							ArrayList[] lresRef = {lres};
							TElBoolean[] bresRef = {bres};
							TElNumber[] nresRef = {nres};
							TElString[] tresRef = {tres};
							node.getResult((TElXMLDOMNode) res1.getItem(j), res1, fresRef, lresRef, bresRef, nresRef, tresRef);
							fres = fresRef[0];
							lres = lresRef[0];
							bres = bresRef[0];
							nres = nresRef[0];
							tres = tresRef[0];
							
							switch (fres)
							{
								case 0:
								{
									if (lres != null && lres.getCount() > 0)
										result.add_2(res1.getItem(j));
									if (lres != null)
									{
										Object[] os = {lres};
										SBUtils.freeAndNil(os);
										lres = (ArrayList) os[0];
									}
									break;
								}
								case 1:
								{
									if (bres != null && !bres.isNaN() && bres.getValue())
										result.add_2(res1.getItem(j));
									Object[] os = {bres};
									SBUtils.freeAndNil(os);
									bres = (TElBoolean) os[0];
									break;
								}
								case 2:
								{
									if (nres != null && !nres.m_bIsNaN && nres.isInteger()
											&& nres.getInteger() - 1 < res1.getCount()
											&& nres.getInteger() - 1 >= 0
											&& nres.getInteger() - 1 == j)
										result.add_2(res1.getItem(nres.getInteger() - 1));
									Object[] os = {nres};
									SBUtils.freeAndNil(os);
									nres = (TElNumber) os[0];
									break;
								}
								case 3:
								{
									if (tres != null && !tres.isNaN())
									{
										String nodeValue = SBXMLPath.xGetNodeValue((TElXMLDOMNode) res1.getItem(j));
										String value = tres.getValue();
										int state = ArrayHelper.state;
										if (nodeValue.equals(value))
											result.add_2(res1.getItem(j));
									}
									Object[] os = {tres};
									SBUtils.freeAndNil(os);
									tres = (TElString) os[0];
									break;
								}
							}
							break;
						}
						
						default:
							throw new EElXMLPathError(725082, "Invalid node type");
					}
				}
				while(!(res1.getCount() - 1 <= j));
			}
			
			// Lists from earlier passes are freed, but the caller's List is left alone.
			if (List != res1)
			{
				Object[] os = {res1};
				SBUtils.freeAndNil(os);
			}
			res1 = result;
		}
		while(!(i >= m_listChilds.getCount() - 1));
		
		return result;
		
	}
	
	
	/**
	 * Returns null when the text is shorter than two characters, doesn't start with '[', holds a
	 * part that fails to parse, or has anything after the last top-level ']'.
	 */
	public static TElXPathNode createNode(String expr, TElXPath Form)
	{
		TElXPathNode result;
		int i;
		int quote;
		int dquote;
		int depth;
		int start;
		int len;
		int n = 0;
		boolean done;
		
		if ((SBXMLPath.elLength(expr) < 2) || (expr.charAt(0) != '[') )
		{
			return null;
		}
		
		len = SBXMLPath.elLength(expr);
		String s2 = "";
		start = 1;
		result = null;
		
		if (len >= 1)
		{
			i = 0;
			depth = 0;
			// positions of an open single or double quote, -1 when none is open
			quote = -1;
			dquote = -1;
			done = false;
			do
			{
				n = i + 1;
				if (quote == -1)
				{
					if (dquote == -1)
					{
						// Brackets count only outside quotes, so a ']' inside '...' or "..." does
						// not close a predicate.
						switch (expr.charAt(i))
						{
							case '\'':
							{
								quote = n;
								break;
							}
							case '\"':
							{
								dquote = n;
								break;
							}
							case '[':
							{
								depth++;
								break;
							}
							case ']':
							{
								depth--;
								// Depth back at 0 means this ']' closes a top-level bracket;
								// nested ones, as in [a[1]], stay inside the child's text.
								if (depth == 0)
								{
									start++;
									// For "[1][2]", the first ']' is at i = 2 with start raised to
									// 2, so one character, "1", is copied; start then becomes 4,
									// the position, counted from 1, of the next '['.
									s2 = cutSpaceTail(cutSpaceHead(SBXMLPath.xElCopy(expr, start, i - start + 1)));
									TElXPathNode temp = TElOrExprNode.createNode(s2, Form);
									// One part that fails to parse discards every child built so
									// far.
									if (temp == null)
									{
										destroyNode(result);
										result = null;
										return result;
									}
									if (result == null)
										result = new TElPredicateNode(Form);
									result.m_listChilds.add_2(temp);
									start = i + 2;
								}
								break;
							}
						}
					}
					else if (expr.charAt(i) == '\"')
					{
						dquote = -1;
					}
				}
				else if (expr.charAt(i) == '\'')
				{
					quote = -1;
				}
				if (len <= n)
				{
					done = true;
				}
				i = n;
			}
			while(!done);
		}
		
		
		// start reaches length + 1 only when the text ends right after a top-level ']'; for
		// "[1][2]" it is 7, so an unclosed bracket or trailing text fails here.
		if (SBXMLPath.elLength(expr)+ 1 != start)
		{
			destroyNode(result);
			result = null;
		}
		
		String[] ss = new String[1];
		ArrayHelper.initialize(ss, 0);
		ss[0] = s2;
		SBUtils.releaseString(ss);
		return result;
		
	}
	
}
