/*
 * Parses and evaluates XPath and-expressions. createNode looks for the keyword and outside quotes
 * and brackets, splits the text there and parses each piece with TElEqualityExprNode.createNode.
 * Text without the keyword yields the equality node itself. getResBoolean evaluates each operand
 * against the context node and reduces it to true, false or NaN by its result type. It then
 * combines these values, and a missing or NaN operand result makes the whole result NaN.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

class TElAndExprNode extends TElXPathNode
{
	public TElAndExprNode(TElXPath AOwner)
	{
		super(AOwner);
		m_iNodeType = 10;
	}

	public TElAndExprNode()
	{
	}

	public static TElXPathNode createNode(String AExpression, TElXPath AOwner)
	{
		TElXPathNode result = null;
		TElXPathNode ADeviceNode = null;
		TElXPathNode ANewNode = null;
		String ATempStr = "";
		int AQuote2Pos = -1;
		int AQuote1Pos = -1;
		int ABracketCnt = 0;
		int ASquareBracketCnt = 0;
		// Positions are 1-based, so charAt(I) and charAt(I + 1) are the two characters after an
		// 'a' at position I.
		int I = 1;
		int AStep = 1; // start of the current operand
		
		while (SBXMLPath.elLength(AExpression) >= I)
		{
			if (AQuote1Pos == -1)
			{
				if (AQuote2Pos == -1)
				{
					switch (AExpression.charAt(I - 1))
					{
						case '\"':
							AQuote2Pos = I;
							break;
						case '\'':
							AQuote1Pos = I;
							break;
						case '(':
							ABracketCnt++;
							break;
						case ')':
							ABracketCnt--;
							break;
						case '[':
							ASquareBracketCnt++;
							break;
						case ']':
							ASquareBracketCnt--;
							break;
						// The keyword counts only when at least two characters have passed since
						// AStep, three more characters follow the 'a', and both bracket depths are
						// zero; in "band" the 'a' follows 'b', so the text is not split there.
						case 'a':
							// an "and" operator surrounded by spaces or brackets
							if ((I - AStep + 1 > 2) && ((SBXMLPath.elLength(AExpression) - 2) > I) && ((AExpression.charAt(I)) == (char)('n')) && ((AExpression.charAt(I + 1)) == (char)('d')) && ((AExpression.charAt(I - 2) == (char)(' ')) || (AExpression.charAt(I - 2) == (char)(')'))) && ((AExpression.charAt(I + 2) == (char)(' ')) || (AExpression.charAt(I + 2) == (char)('('))) && (ABracketCnt == 0) && (ASquareBracketCnt == 0))
							{
								
								// For "x=1 and y=2" the 'a' is at position 5, so the operand is
								// positions 1 to 4, trimmed to "x=1".
								ATempStr = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(AExpression, AStep, I - AStep)));
								if (ADeviceNode == null)
								{
									ADeviceNode = new TElAndExprNode(AOwner);
								}
								
								ANewNode = TElEqualityExprNode.createNode(ATempStr, AOwner);
								if (ANewNode != null)
								{
									ADeviceNode.m_listChilds.add_2(ANewNode);
									I = I + 3;
									AStep = I;
									continue;
								} else
								{
									TElXPathNode.destroyNode(ADeviceNode);
									// result is still null here, so a failed operand makes the
									// parse return null after the partial node is discarded.
									return result;
								}
								
							}
							break;
					}
				} else if ((AExpression.charAt(I - 1)) == (char)('\"'))
				{
					
					AQuote2Pos = -1;
					
				}
			} else if ((AExpression.charAt(I - 1)) == (char)('\''))
			{
				
				AQuote1Pos = -1;
				
			}
			I++;
		}
		
		ATempStr = TElXPathNode.cutSpaceHead(SBXMLPath.xElCopy(AExpression, AStep, I - AStep));
		ANewNode = TElEqualityExprNode.createNode(ATempStr, AOwner);
		if (ANewNode != null)
		{
			// Without any keyword, the single equality node is returned unwrapped.
			if (ADeviceNode == null)
			{
				result = ANewNode;
			} else
			{
				ADeviceNode.m_listChilds.add_2(ANewNode);
				result = ADeviceNode;
			}
			String[] RefVarTempStr = new String[1];
			ArrayHelper.initStringArray(RefVarTempStr, 0);
			RefVarTempStr[0] = ATempStr;
			SBUtils.releaseString(RefVarTempStr);
			
		} else
		{
			TElXPathNode.destroyNode(ADeviceNode);
			return result;
		}
		
		return result;
	}

	public final TElBoolean getResBoolean(TElXMLDOMNode ANode, ArrayList APosList)
	{
		TElBoolean result = new TElBoolean();
		int AType = 0;
		int ALast = m_listChilds.getCount() - 1;
		// The value starts as true, so an operand can only lower it. Operands after a false one
		// are still evaluated, and only NaN stops the loop.
		result.m_bValue = true;
		result.m_bIsNaN = false;
		for (int I = 0; I <= ALast; I++)
		{
			if (result.isNaN())
				break;
			
			ArrayList ANodeList = null;
			TElBoolean ABool;
			TElNumber ANumber;
			TElString AStr;
			// The node type decides how an operand is evaluated. Location paths (among them type
			// 5, the absolute path) give a node list, types 9 to 12 (among them 10, this node) a
			// boolean, and types 13, 14, 15 and 19 (13 is the additive expression) a number.
			// Literals give a string, while variables and function calls report their own type.
			switch (((TElXPathNode) m_listChilds.getItem(I)).m_iNodeType)
			{
				case 2:
				case 4:
				case 5:
				case 6:
				{
					// The path is evaluated from a one-element context list holding ANode, which
					// is freed right after.
					ArrayList AContextList = new ArrayList();
					AContextList.add_2(ANode);
					ANodeList = ((TElXPathNode) m_listChilds.getItem(I)).getResultList(AContextList);
					Object[] RefVarContextList = {AContextList};
					SBUtils.freeAndNil(RefVarContextList);
					AContextList = (ArrayList) RefVarContextList[0];
					ABool = null;
					ANumber = null;
					AStr = null;
					AType = 0;
					break;
				}
				case 9:
				case 10:
				case 11:
				case 12:
					ABool = ((TElXPathNode) m_listChilds.getItem(I)).getResultBoolean(ANode, APosList);
					ANumber = null;
					AStr = null;
					AType = 1;
					break;
				case 13:
				case 14:
				case 15:
				case 19:
				{
					ArrayList AContextList = new ArrayList();
					AContextList.add_2(ANode);
					// A one-element list holding ANode is passed as the position list here,
					// instead of APosList.
					ANumber = ((TElXPathNode) m_listChilds.getItem(I)).getResultNumber(ANode, AContextList);
					Object[] RefVarContextList = {AContextList};
					SBUtils.freeAndNil(RefVarContextList);
					AContextList = (ArrayList) RefVarContextList[0];
					ABool = null;
					AStr = null;
					AType = 2;
					break;
				}
				case 17:
				{
					TElXPathNode AChildNode = (TElVariableReferenceNode) m_listChilds.getItem(I);
					int[] RefVarAType = {AType};
					ArrayList[] RefVarANodeList = {null};
					TElBoolean[] RefVarABool = {null};
					TElNumber[] RefVarANumber = {null};
					TElString[] RefVarAStr = {null};
					AChildNode.getResult(ANode, APosList, RefVarAType, RefVarANodeList, RefVarABool, RefVarANumber, RefVarAStr);
					AType = RefVarAType[0];
					ANodeList = RefVarANodeList[0];
					ABool = RefVarABool[0];
					ANumber = RefVarANumber[0];
					AStr = RefVarAStr[0];
					break;
				}
				case 18:
					AStr = ((TElLiteralNode) m_listChilds.getItem(I)).getResultString(ANode, APosList);
					ABool = null;
					ANumber = null;
					AType = 3;
					break;
				case 20:
				{
					TElXPathNode AChildNode = (TElFunctionCallNode) m_listChilds.getItem(I);
					int[] RefVarAType = {AType};
					ArrayList[] RefVarANodeList = {null};
					TElBoolean[] RefVarABool = {null};
					TElNumber[] RefVarANumber = {null};
					TElString[] RefVarAStr = {null};
					AChildNode.getResult(ANode, APosList, RefVarAType, RefVarANodeList, RefVarABool, RefVarANumber, RefVarAStr);
					AType = RefVarAType[0];
					ANodeList = RefVarANodeList[0];
					ABool = RefVarABool[0];
					ANumber = RefVarANumber[0];
					AStr = RefVarAStr[0];
					break;
				}
				default:
					throw new EElXMLPathError(725082, "Invalid node type");
			}
			
			// Each result is reduced to a truth value: an empty node list, false, zero or an empty
			// string makes the result false, and a null result or a NaN flag makes it NaN. Type
			// codes outside 0 to 3 leave the result unchanged.
			switch (AType)
			{
				case 0:
				{
					if (ANodeList == null)
					{
						result.m_bIsNaN = true;
					} else if (ANodeList.getCount() == 0)
					{
						result.m_bValue = false;
						
					}
					
					// Each case frees its temporary result before the next operand is evaluated.
					Object[] RefVarNodeList = {ANodeList};
					SBUtils.freeAndNil(RefVarNodeList);
					ANodeList = (ArrayList) RefVarNodeList[0];
					break;
				}
				case 1:
				{
					if (ABool == null || ABool.isNaN())
					{
						result.m_bIsNaN = true;
					} else if (!ABool.getValue())
					{
						result.m_bValue = false;
						
						
					}
					
					Object[] RefVarBool = {ABool};
					SBUtils.freeAndNil(RefVarBool);
					ABool = (TElBoolean) RefVarBool[0];
					break;
				}
				case 2:
				{
					if (ANumber == null || ANumber.m_bIsNaN)
					{
						result.m_bIsNaN = true;
					} else if (ANumber.getReal() == 0.0)
					{
						result.m_bValue = false;
						
						
					}
					
					Object[] RefVarNumber = {ANumber};
					SBUtils.freeAndNil(RefVarNumber);
					ANumber = (TElNumber) RefVarNumber[0];
					break;
				}
				case 3:
				{
					if (AStr == null || AStr.isNaN())
					{
						result.m_bIsNaN = true;
					} else if (SBXMLPath.elLength(AStr.getValue()) == 0)
					{
						result.m_bValue = false;
						
						
					}
					
					Object[] RefVarStr = {AStr};
					SBUtils.freeAndNil(RefVarStr);
					AStr = (TElString) RefVarStr[0];
					break;
				}
				default:;
				
			}
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
		;
	}

	static 
	{
		fpc_init_typed_consts_helper();
	}
}
