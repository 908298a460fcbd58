/*
 * Parses and evaluates XPath additive expressions. createNode scans the text for plus and minus
 * signs outside quotes, round brackets and square brackets, and passes each operand to
 * TElMultiplicativeExprNode.createNode. When no operator is found, it returns that operand node
 * itself rather than wrapping it. getResNumber evaluates the operands left to right, converts each
 * one to a number and folds them with the stored operator codes. Destroy frees only the operand
 * nodes, because the odd positions hold plain integers.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

// m_listChilds holds operand nodes at even positions and operators (1 = '+', 2 = '-') at odd positions
class TElAdditiveExprNode extends TElXPathNode
{
	public TElAdditiveExprNode(TElXPath AOwner)
	{
		super(AOwner);
		m_iNodeType = 13;
	}

	public TElAdditiveExprNode()
	{
	}

	public static TElXPathNode createNode(String AExpression, TElXPath AOwner)
	{
		TElXPathNode result = null;
		TElXPathNode ATempNode = null;
		String ATempStr = "";
		int AQuote2Pos = -1;
		int AQuote1Pos = -1;
		int ABracketCnt = 0;
		int ASquareBracketCnt = 0;
		int I = 1;
		int AStep = 1; // start of the current operand
		
		while (SBXMLPath.elLength(AExpression) >= I)
		{
			char ACh = AExpression.charAt(I - 1);
			if (AQuote1Pos != -1)
			{
				if (ACh == (char)('\''))
				{
					AQuote1Pos = -1;
				}
			} else if (AQuote2Pos != -1)
			{
				if (ACh == (char)('\"'))
				{
					AQuote2Pos = -1;
				}
			} else
			{
				switch (ACh)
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
					case '+':
					case '-':
						// An operator needs at least one character since AStep and must not be the
						// last character, so a sign at the start or the end stays part of an
						// operand.
						if ((I > AStep) && (SBXMLPath.elLength(AExpression) > I) && (ABracketCnt == 0) && (ASquareBracketCnt == 0))
						{
							// a minus is an operator only after a space or a closing bracket
							if ((ACh == (char)('-')) && (AExpression.charAt(I - 2) != (char)(' ')) && (AExpression.charAt(I - 2) != (char)(')')))
							{
								break;
							}
							ATempStr = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(AExpression, AStep, I - AStep)));
							// A minus with blank operand text before it is unary: in "1 + -2" the
							// minus at position 5 sees only " " since the plus, so it is skipped
							// and " -2" becomes the final operand.
							if ((ACh != (char)('-')) || (SBXMLPath.elLength(ATempStr) != 0))
							{
								if (result == null)
								{
									result = new TElAdditiveExprNode(AOwner);
								}
								ATempNode = TElMultiplicativeExprNode.createNode(ATempStr, AOwner);
								if (ATempNode != null)
								{
									result.m_listChilds.add_2(ATempNode);
									if (ACh != (char)('+'))
									{
										result.m_listChilds.add_2(2);
									} else
									{
										result.m_listChilds.add_2(1);
									}
									AStep = I + 1;
									// Scanning restarts at the character after the operator;
									// continue skips the I++ at the end of the loop.
									I = AStep;
									continue;
								} else
								{
									// A failed operand parse discards the additive node built so
									// far, and the whole parse returns null.
									TElXPathNode.destroyNode(result);
									return null;
								}
							}
						}
						break;
				}
			}
			I++;
		}
		
		ATempStr = TElXPathNode.cutSpaceHead(SBXMLPath.xElCopy(AExpression, AStep, I - AStep));
		ATempNode = TElMultiplicativeExprNode.createNode(ATempStr, AOwner);
		if (ATempNode != null)
		{
			// Only when an operator was found is the last operand appended to an additive node;
			// otherwise the bare multiplicative node is returned.
			if (result != null)
			{
				result.m_listChilds.add_2(ATempNode);
				ATempNode = result;
			}
			String[] RefVarTempStr = new String[1];
			ArrayHelper.initStringArray(RefVarTempStr, 0);
			RefVarTempStr[0] = ATempStr;
			SBUtils.releaseString(RefVarTempStr);
			return ATempNode;
		} else
		{
			TElXPathNode.destroyNode(result);
			return null;
		}
	}

	@Override
	public void Destroy()
	{
		// The index steps by two so the Integer operator codes at odd positions are never passed
		// to destroyNode.
		for (int I = 0; m_listChilds.getCount() > I; I += 2)
		{
			TElXPathNode.destroyNode((TElXPathNode) m_listChilds.getItem(I));
		}
		m_listChilds.clear();
		super.Destroy();
	}

	public final TElNumber getResNumber(TElXMLDOMNode ANode, ArrayList APosList)
	{
		TElNumber result = new TElNumber();
		result.m_bIsNaN = false;
		int[] RefVarAType = {0};
		ArrayList[] RefVarANodeList = {null};
		TElBoolean[] RefVarABool = {null};
		TElNumber[] RefVarANumber = {null};
		TElString[] RefVarAStr = {null};
		Object[] RefVarObj;
		
		((TElXPathNode) m_listChilds.getItem(0)).getResult(ANode, APosList, RefVarAType, RefVarANodeList, RefVarABool, RefVarANumber, RefVarAStr);
		int AType = RefVarAType[0];
		ArrayList ANodeList = RefVarANodeList[0];
		TElBoolean ABool = RefVarABool[0];
		TElNumber ANumber = RefVarANumber[0];
		TElString AStr = RefVarAStr[0];
		// Node-list (0), boolean (1) and string (3) results are converted with number_func; type 2
		// already holds a number.
		switch (AType)
		{
			case 0:
				ANumber = number_func(ANodeList);
				break;
			case 1:
				ANumber = number_func(ABool);
				break;
			case 3:
				ANumber = number_func(AStr);
				break;
		}
		if (!ANumber.isNaN())
		{
			result.setReal(ANumber.getReal());
		} else
		{
			result.m_bIsNaN = true;
		}
		// The temporary results are released after their value has been copied, which is why
		// result is a separate object.
		RefVarObj = new Object[] {ANodeList};
		SBUtils.freeAndNil(RefVarObj);
		ANodeList = (ArrayList) RefVarObj[0];
		RefVarObj = new Object[] {ABool};
		SBUtils.freeAndNil(RefVarObj);
		ABool = (TElBoolean) RefVarObj[0];
		RefVarObj = new Object[] {ANumber};
		SBUtils.freeAndNil(RefVarObj);
		ANumber = (TElNumber) RefVarObj[0];
		RefVarObj = new Object[] {AStr};
		SBUtils.freeAndNil(RefVarObj);
		AStr = (TElString) RefVarObj[0];
		
		if (!result.isNaN())
		{
			for (int I = 1; m_listChilds.getCount() - 2 >= I; I += 2)
			{
				// The out-parameter holders are refilled from the locals before each call.
				RefVarAType[0] = AType;
				RefVarANodeList[0] = ANodeList;
				RefVarABool[0] = ABool;
				RefVarANumber[0] = ANumber;
				RefVarAStr[0] = AStr;
				((TElXPathNode) m_listChilds.getItem(I + 1)).getResult(ANode, APosList, RefVarAType, RefVarANodeList, RefVarABool, RefVarANumber, RefVarAStr);
				AType = RefVarAType[0];
				ANodeList = RefVarANodeList[0];
				ABool = RefVarABool[0];
				ANumber = RefVarANumber[0];
				AStr = RefVarAStr[0];
				switch (AType)
				{
					case 0:
						ANumber = number_func(ANodeList);
						break;
					case 1:
						ANumber = number_func(ABool);
						break;
					case 3:
						ANumber = number_func(AStr);
						break;
				}
				
				if (!ANumber.isNaN())
				{
					if ((short) ((Integer) m_listChilds.getItem(I)).intValue() == 1)
					{
						result.setReal(result.getReal() + ANumber.getReal());
					} else if ((short) ((Integer) m_listChilds.getItem(I)).intValue() == 2)
					{
						result.setReal(result.getReal() - ANumber.getReal());
					} else
					{
						// Any operator code other than 1 or 2 makes the result NaN.
						result.m_bIsNaN = true;
					}
					
				} else
				{
					result.m_bIsNaN = true;
				}
				
				RefVarObj = new Object[] {ANodeList};
				SBUtils.freeAndNil(RefVarObj);
				ANodeList = (ArrayList) RefVarObj[0];
				RefVarObj = new Object[] {ABool};
				SBUtils.freeAndNil(RefVarObj);
				ABool = (TElBoolean) RefVarObj[0];
				RefVarObj = new Object[] {ANumber};
				SBUtils.freeAndNil(RefVarObj);
				ANumber = (TElNumber) RefVarObj[0];
				RefVarObj = new Object[] {AStr};
				SBUtils.freeAndNil(RefVarObj);
				AStr = (TElString) RefVarObj[0];
				
				// Once the result is NaN, the remaining operands are not evaluated.
				if (result.isNaN())
					break;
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
