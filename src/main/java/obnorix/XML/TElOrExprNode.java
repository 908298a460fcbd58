/*
 * Parses and evaluates an XPath "or" expression. createNode scans the text for top-level "or"
 * operators outside quotes, square brackets and parentheses, and builds each operand with
 * TElAndExprNode.createNode. It returns a TElOrExprNode holding the operands as children in source
 * order, or the single operand itself when no "or" was found. getResBoolean evaluates the children
 * in order, turns each child's result into a truth value and sets the result true when any child
 * is true. It stops early only once the result has become NaN, and it frees each intermediate
 * result after reading it.
 */
package obnorix.XML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

class TElOrExprNode extends TElXPathNode
{
	public TElOrExprNode(TElXPath parentExpression)
	{
		super(parentExpression);
		// Type 9 is one of the types getResBoolean sends to getResultBoolean, so a nested or node
		// is evaluated as a boolean.
		m_iNodeType = 9;
	}
	
	public TElOrExprNode()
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
	
	/**
	 * Starts from false and not NaN; a child can only raise m_bValue to true or mark the result
	 * NaN, so a later false child never clears an earlier true.
	 */
	public final TElBoolean getResBoolean(TElXMLDOMNode contextNode, ArrayList contextNodes)
	{
		TElBoolean result = new TElBoolean();
		TElXPathNode child = null;
		int resType = 0;
		TElBoolean bres = null;

		TElNumber nres = null;

		TElString sres = null;
		ArrayList arr = null;
		ArrayList tempArr = null;

		result.m_bValue = false;
		result.m_bIsNaN = false;

		for(int i = 0; i <= m_listChilds.getCount() - 1; i++)
		{
			// The check runs before each child, so a NaN from one child stops evaluation of the
			// rest.
			if(result.isNaN())
			{
				break;
			}

			child = ((TElXPathNode)(m_listChilds.getItem(i)));

			switch(child.m_iNodeType)
			{
				case 2:
				case 4:
				case 5:
				case 6:
					// Node-set children are evaluated on a new one-element list holding only the
					// context node, not on contextNodes; the returned list is freed in the
					// conversion switch below.
					tempArr = new ArrayList();

					try
					{
						tempArr.add_2(contextNode);
						arr = child.getResultList(tempArr);
						resType = 0;
						break;
					}
					finally
					{
						trySEH2finally1(tempArr);
					}

				case 9:
				case 10:
				case 11:
				case 12:
					bres = child.getResultBoolean(contextNode, contextNodes);
					resType = 1;
					break;

				case 13:
				case 14:
				case 15:
				case 19:
					// Numeric children also get a one-element list with just the context node,
					// which is freed right after the call.
					tempArr = new ArrayList();
					tempArr.add_2(contextNode);
					nres = child.getResultNumber(contextNode, tempArr);
					trySEH4finally1(tempArr);
					resType = 2;
					break;

				case 18:
					sres = ((TElLiteralNode)child).getResultString(contextNode, contextNodes);
					resType = 3;
					break;

				case 17:
				{
					// Variable references and function calls can yield any result kind, so they
					// report through one-element arrays used as out-parameters, and tempResType
					// picks which of the outputs the conversion switch reads.
					TElXPathNode refNode = (TElVariableReferenceNode)child;
					int[] tempResType = new int[]{resType};
					ArrayList[] tempList = new ArrayList[]{null};
					TElBoolean[] tempBool = new TElBoolean[]{null};
					TElNumber[] tempNum = new TElNumber[]{null};
					TElString[] tempStr = new TElString[]{null};
					refNode.getResult(contextNode, contextNodes, tempResType, tempList, tempBool, tempNum, tempStr);
					resType = tempResType[0];
					arr = tempList[0];
					bres = tempBool[0];
					nres = tempNum[0];
					sres = tempStr[0];
					break;
				}

				case 20:
				{
					TElXPathNode callNode = (TElFunctionCallNode)child;
					int[] tempResType = new int[]{resType};
					ArrayList[] tempList = new ArrayList[]{null};
					TElBoolean[] tempBool = new TElBoolean[]{null};
					TElNumber[] tempNum = new TElNumber[]{null};
					TElString[] tempStr = new TElString[]{null};
					callNode.getResult(contextNode, contextNodes, tempResType, tempList, tempBool,
						tempNum, tempStr);
					resType = tempResType[0];
					arr = tempList[0];
					bres = tempBool[0];
					nres = tempNum[0];
					sres = tempStr[0];
					break;
				}

				// A child of any other type aborts evaluation with an exception instead of being
				// treated as false.
				default:
					throw new EElXMLPathError(725082, "Invalid node type");
			}

			// Truth rules: a non-empty node list, a true boolean, a non-zero number or a non-empty
			// string sets the result true; for example 0 leaves it unchanged and 2.5 makes it
			// true.
			switch(resType)
			{
				case 0:
					// A null node list, like a null or NaN boolean or number below, marks the
					// whole result NaN.
					if(arr == null)
					{
						result.m_bIsNaN = true;
					}
					else
						if(arr.getCount() > 0)
						{
							result.m_bValue = true;
						}

					{
						Object[] tempVar = new Object[]{arr};
						SBUtils.freeAndNil(tempVar);
						arr = (ArrayList)(tempVar[0]);
					}
					break;

				case 1:
					if((bres == null) || bres.isNaN())
					{
						result.m_bIsNaN = true;
					}
					else
						if(bres.getValue())
						{
							result.m_bValue = true;
						}

					{
						Object[] tempVar2 = new Object[]{bres};
						SBUtils.freeAndNil(tempVar2);
						bres = (TElBoolean)(tempVar2[0]);
					}
					break;

				case 2:
					if((nres == null) || nres.m_bIsNaN)
					{
						result.m_bIsNaN = true;
					}
					else
						if(nres.getReal() != 0)
						{
							result.m_bValue = true;
						}

					{
						Object[] tempVar3 = new Object[]{nres};
						SBUtils.freeAndNil(tempVar3);
						nres = (TElNumber)(tempVar3[0]);
					}
					break;

				case 3:
					if((sres == null) || sres.m_bIsNaN)
					{
						result.m_bIsNaN = false;
					}
					else
						if(SBXMLPath.elLength(sres.getValue()) > 0)
						{
							result.m_bValue = true;
						}

					{
						Object[] tempVar4 = new Object[]{sres};
						SBUtils.freeAndNil(tempVar4);
						sres = (TElString)(tempVar4[0]);
					}
					break;
			}
		}

		return result;
	}
	
	/**
	 * Returns null when any operand fails to parse, after destroying the partly built node.
	 */
	public static TElXPathNode createNode(String pathExpr, TElXPath parentExpression)
	{
		TElXPathNode result = null;

		// Positions are 1-based, so each character is read with charAt(pos - 1).
		int pos = 1;
		int start = 1;
		int squoteStart = -1;
		int dquoteStart = -1;
		int braceCount = 0;
		int parCount = 0;

		TElOrExprNode node = null;
		TElXPathNode childNode = null;

		String term = "";

		while(pos <= SBXMLPath.elLength(pathExpr))
		{
			// Inside a quoted literal only the matching closing quote is looked for, so an "or"
			// inside a string is never split on.
			if(squoteStart == -1)
			{
				if(dquoteStart == -1)
				{
					switch(pathExpr.charAt(pos - 1))
					{
						case 34:
							dquoteStart = pos;
							break;

						case 39:
							squoteStart = pos;
							break;

						case 91:
							braceCount++;
							break;

						case 93:
							braceCount--;
							break;

						case 40:
							parCount++;
							break;

						case 41:
							parCount--;
							break;

						case 111:
							// "or" operator surrounded by a space or a closing/opening parenthesis
							if((pos - start + 1 > 2) && (((SBXMLPath.elLength(pathExpr) - 2) > pos && pathExpr.charAt(pos) == 114 && (pathExpr.charAt(pos - 2) == 32 || pathExpr.charAt(pos - 2) == 41)) && (pathExpr.charAt(pos + 1) == 32 || pathExpr.charAt(pos + 1) == 40) && parCount == 0 && braceCount == 0))
							{
								// Worked example for "a or b": the 'o' is at pos 3, the term
								// copied from start 1 for 2 characters is "a ", trimmed to "a";
								// start then moves to 5.
								term = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(pathExpr, start, pos - start)));
								if(node == null)
								{
									node = new TElOrExprNode(parentExpression);
								}

								childNode = TElAndExprNode.createNode(term, parentExpression);
								if(childNode != null)
								{
									node.m_listChilds.add_2(childNode);
								}
								else
								{
									TElXPathNode.destroyNode(node);
									return null;
								}

								// start skips past the 'r', and the extra pos++ together with the
								// one at the loop end resumes the scan after "or".
								start = pos + 2;
								pos++;
							}
					}
				}
				else
				{
					if(pathExpr.charAt(pos - 1) == 34)
					{
						dquoteStart = -1;
					}
				}
			}
			else
			{
				if(pathExpr.charAt(pos - 1) == 39)
				{
					squoteStart = -1;
				}
			}

			pos++;
		}

		// The text after the last "or", or the whole expression when there was none, becomes the
		// final operand; for "a or b" this is " b", cut to "b".
		term = TElXPathNode.cutSpaceHead(SBXMLPath.xElCopy(pathExpr, start, pos - start));
		childNode = TElAndExprNode.createNode(term, parentExpression);

		if(childNode != null)
		{
			// Without any "or" the operand is returned unwrapped, so no single-child or node is
			// ever built.
			if(node == null)
			{
				result = childNode;
			}
			else
			{
				node.m_listChilds.add_2(childNode);
				result = node;
			}

			{
				String[] tempVar = new String[]{term};
				SBUtils.releaseString(tempVar);
			}
		}
		else
		{
			TElXPathNode.destroyNode(node);
		}

		return result;
	}
	
	private void trySEH2finally1(ArrayList arr)
	{
		Object[] tempVar = new Object[]{arr};
		SBUtils.freeAndNil(tempVar);
		arr = (ArrayList)(tempVar[0]);
	}
	
	private void trySEH4finally1(ArrayList arr)
	{
		Object[] tempVar = new Object[]{arr};
		SBUtils.freeAndNil(tempVar);
		arr = (ArrayList)(tempVar[0]);
	}
}
