/*
 * Parses an XPath primary expression, trying in turn a variable reference, a literal, a number and
 * a function call, or a parenthesised expression passed to TElOrExprNode.
 */
package obnorix.XML;

class TElPrimaryExprNode extends TElXPathNode
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	public TElPrimaryExprNode(TElXPath Owner)
	{
		super(Owner);
	}
	
	public TElPrimaryExprNode()
	{
	}
	
	public static TElXPathNode createNode(String expr, TElXPath Form)
	{
		TElXPathNode result;
		String s1;
		
		if (SBXMLPath.elLength(expr) == 0)
		{
			return null;
		}
		
		
		s1 = cutSpaceHead(cutSpaceTail(expr));
		
		// VariableReference
		result = TElVariableReferenceNode.createNode(s1, Form);
		
		if (result == null)
		{
			// Only text that both starts with '(' and ends with ')' is taken as (Expr); its outer
			// parentheses are dropped and the trimmed inner text is parsed.
			if ((s1.charAt(0) != '(') || (s1.charAt(SBXMLPath.elLength(s1) - 1) != ')') )
			{
				// Literal
				result = TElLiteralNode.createNode(s1, Form);
				if (result == null)
				{
					// Number
					result = TElNumberNode.createNode(s1, Form);
					if (result == null)
					{
						// FunctionCall
						result = TElFunctionCallNode.createNode(s1, Form);
					}
					
				}
				
			}
			else
			{
				// (Expr)
				s1 = cutSpaceHead(cutSpaceTail(SBXMLPath.xElCopy(s1, 2, SBXMLPath.elLength(s1) - 2)));
				
				result = TElOrExprNode.createNode(s1, Form);
			}
			
		}
		
		return result;
		
		
	}
	
}
