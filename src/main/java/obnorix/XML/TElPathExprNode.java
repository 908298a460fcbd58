/*
 * Parses and evaluates an XPath path expression. createNode first tries a location path, and if
 * that fails it parses a filter expression, which hands back through prepath any text left after
 * it. Leftover text starting with '/' yields a TElPathExprNode with the filter at child 0 and a
 * relative location path at child 1. getResList evaluates child 0 for each context node and feeds
 * the node list it returns to child 1, appending every result in order to one list.
 */
package obnorix.XML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

class TElPathExprNode extends TElXPathNode
{
	public TElPathExprNode(TElXPath parentExpression)
	{
		super(parentExpression);
		m_iNodeType = 3;
	}
	
	public TElPathExprNode()
	{
		super();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static TElXPathNode createNode(String pathExpr, TElXPath parentExpression)
	{
		TElXPathNode result = null;
		TElXPathNode node = null;
		TElXPathNode child = null;

		String prepath = "";

		node = TElLocationPathNode.createNode(pathExpr, parentExpression);

		if(node != null)
		{
			result = node;
		}
		else
		{
			prepath = SBXMLDefs.EmptyXMLString;
			{
				String[] tempPrepath = new String[]{prepath};
				// prepath is an out-parameter that receives the text following the filter
				// expression.
				child = TElFilterExprNode.createNode(pathExpr, tempPrepath, parentExpression);
				prepath = tempPrepath[0];
			}

			if(child == null)
			{
				// Neither a location path nor a filter expression matched, so null is returned.
				return result;
			}

			if(SBXMLPath.elLength(prepath) != 0)
			{
				if(prepath.charAt(0) == 47)
				{
					// Copying from position 2 drops the first character: "/a" becomes "a", and
					// "//a" becomes "/a", whose empty first step is descendant-or-self::node().
					prepath = SBXMLPath.xElCopy(prepath, 2, SBXMLPath.elLength(prepath) - 1);

					node = new TElPathExprNode(parentExpression);
					node.m_listChilds.add_2(child);
					child = null;

					child = TElRelativeLocationPathNode.createNode(prepath, parentExpression);

					if(child != null)
					{
						node.m_listChilds.add_2(child);
						child = null;
						result = node;
					}
					else
					{
						TElXPathNode.destroyNode(node);
						node = null;
						result = null;
					}
				}
				else
				{
					// Leftover text that does not begin with '/' makes the whole expression
					// invalid.
					result = null;
				}
			}
			else
			{
				node = null;
				// With no leftover text the filter node is returned on its own, with no wrapping.
				result = child;
			}
		}

		{
			String[] tempVar = new String[]{prepath};
			SBUtils.releaseString(tempVar);
		}

		return result;
	}
	
	/**
	 * A null list from either child discards the accumulated result, so the caller gets null.
	 * Nodes from different context nodes are appended with no duplicate check.
	 */
	public final ArrayList getResList(ArrayList contextNodes)
	{
		ArrayList result = new ArrayList();
		ArrayList arr = null;
		ArrayList arr2 = null;
		ArrayList tempList = null;
		boolean breakAll = false;

		for(int i = 0; i <= contextNodes.getCount() - 1; i++)
		{
			breakAll = false;
			tempList = new ArrayList();

			try
			{
				tempList.add_2(contextNodes.getItem(i));
				// Child 0 sees one context node at a time, through a temporary list freed right
				// after the call.
				arr = ((TElXPathNode)(m_listChilds.getItem(0))).getResultList(tempList);
			}
			finally
			{
				trySEH7finally3(tempList);
			}

			if(arr == null)
			{
				{
					Object[] tempVar = new Object[]{result};
					SBUtils.freeAndNil(tempVar);
					result = (ArrayList)(tempVar[0]);
				}
				return result;
			}

			try
			{
				if(arr.getCount() <= 0)
				{
					for(int j = 0; j <= arr.getCount() - 1; j++)
					{
						result.add_2(arr.getItem(j));
					}
				}
				else
				{
					// Child 1 is evaluated over the whole node list produced by child 0 for this
					// context node.
					arr2 = ((TElXPathNode)(m_listChilds.getItem(1))).getResultList(arr);
					if(arr2 == null)
					{
						{
							Object[] tempVar2 = new Object[]{result};
							SBUtils.freeAndNil(tempVar2);
							result = (ArrayList)(tempVar2[0]);
						}
						breakAll = true;
					}
					else
					{
						try
						{
							for(int j = 0; j <= arr2.getCount() - 1; j++)
							{
								result.add_2(arr2.getItem(j));
							}
						}
						finally
						{
							trySEH5finally1(arr2);
						}
					}
				}

				if(breakAll)
				{
					break;
				}
			}
			finally
			{
				// arr is owned here and freed after each context node, including when child 1
				// fails.
				trySEH6finally2(arr);
			}
		}

		return result;
	}
	
	private void trySEH5finally1(ArrayList arr)
	{
		Object[] tempVar = new Object[]{arr};
		SBUtils.freeAndNil(tempVar);
		arr = (ArrayList)(tempVar[0]);
	}
	
	private void trySEH6finally2(ArrayList arr)
	{
		Object[] tempVar = new Object[]{arr};
		SBUtils.freeAndNil(tempVar);
		arr = (ArrayList)(tempVar[0]);
	}
	
	private void trySEH7finally3(ArrayList arr)
	{
		Object[] tempVar = new Object[]{arr};
		SBUtils.freeAndNil(tempVar);
		arr = (ArrayList)(tempVar[0]);
	}
}
