/*
 * Gathers the small integer codes that label parse-tree node kinds, location-path axes, node
 * tests, and comparison or arithmetic operators for path expressions. It also holds thin string
 * helpers and a node-value reader. Each code group counts from 1 by adding one to the previous
 * member, so a value has meaning only together with its group. The helpers wrap SBStrUtils and
 * ArrayHelper calls, taking their arguments in pattern-then-source order or through a one-element
 * array holder.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;

public final class SBXMLPath {

  /**
   * Numbered 1 to 20 in declaration order, e.g. pntStep = pntUnknown + 6 = 7; the axis codes below
   * run 1 to 13 the same way (atSelf = 13).
   */
  final static short pntUnknown = (short) 1, 
				     pntUnionExpr = (short) (pntUnknown + 1), 
				     pntPathExpr = (short) (pntUnionExpr + 1), 
				     pntFilterExpr = (short) (pntPathExpr + 1), 
				     pntAbsoluteLocationPath = (short) (pntFilterExpr + 1), 
				     pntRelativeLocationPath = (short) (pntAbsoluteLocationPath + 1), 
				     pntStep = (short) (pntRelativeLocationPath + 1), 
				     pntPredicate = (short) (pntStep + 1), 
				     pntOrExpr = (short) (pntPredicate + 1), 
				     pntAndExpr = (short) (pntOrExpr + 1), 
				     pntEqualityExpr = (short) (pntAndExpr + 1), 
				     pntRelationalExpr = (short) (pntEqualityExpr + 1), 
				     pntAdditiveExpr = (short) (pntRelationalExpr + 1), 
				     pntMultiplicativeExpr = (short) (pntAdditiveExpr + 1), 
				     pntUnaryExpr = (short) (pntMultiplicativeExpr + 1), 
				     pntPrimaryExpr = (short) (pntUnaryExpr + 1), 
				     pntVariableReference = (short) (pntPrimaryExpr + 1), 
				     pntLiteral = (short) (pntVariableReference + 1), 
				     pntNumber = (short) (pntLiteral + 1), 
				     pntFunctionCall = (short) (pntNumber + 1);
  
  // Location path
  
  final static short atAncestor = (short) 1, 
				     atAncestor_or_self = (short) (atAncestor + 1), 
				     atAttribute = (short) (atAncestor_or_self + 1), 
				     atChild = (short) (atAttribute + 1), 
				     atDescendant = (short) (atChild + 1), 
				     atDescendant_or_self = (short) (atDescendant + 1), 
				     atFollowing = (short) (atDescendant_or_self + 1), 
				     atFollowing_sibling = (short) (atFollowing + 1), 
				     atNamespace = (short) (atFollowing_sibling + 1), 
				     atParent = (short) (atNamespace + 1), 
				     atPreceding = (short) (atParent + 1), 
				     atPreceding_sibling = (short) (atPreceding + 1), 
				     atSelf = (short) (atPreceding_sibling + 1);
  
  //	o Node test
  
  final static short ntNameTest = (short) 1;
  
  final static short ntNodeTypeComent = (short) (ntNameTest + 1);
  
  final static short ntNodeTypeText = (short) (ntNodeTypeComent + 1);
  
  final static short ntNodeTypeProcessingInstruction = (short) (ntNodeTypeText + 1);
  
  final static short ntNodeTypeNode = (short) (ntNodeTypeProcessingInstruction + 1);
  
  /**
   * Unlike its neighbours, this is an int not derived from ntNameTest, so it lies outside the
   * 1-to-5 node-test sequence.
   */
  final static int ntXPathCompoundText = 65539;
  
  //	o Equality type
  
  final static short eetEqual = 1, 
				     eetUnequal = (short) (eetEqual + 1);
  
  //	o Relational type expression
  
  final static short retLess = (short) 1, 
				     retAdvance = (short) (retLess + 1), 
				     retLessOrEqual = (short) (retAdvance + 1), 
				     retAdvanceOrEqual = (short) (retLessOrEqual + 1);
  
  //  o Additive expression type
  
  final static short aetAdd = (short) 1, 
				     retSub = (short) (aetAdd + 1);
  
  //  o Multiplicative expression type
  
  final static short metMul = (short) 1, 
				     metDiv = (short) (metMul + 1), 
				     metMod = (short) (metDiv + 1);
  
  static final String SXMLIncorrectValue = "Incorrect value", 
				     SXMLInvalidNodeType = "Invalid node type";

  
  /**
   * Treats null as empty, so callers get 0 instead of a NullPointerException.
   */
  public static final int elLength( String text )
  {
    if ( text == null ) {
      return 0;
    }
    return text.length();
  }
  
  public static final String xElCopy( final String text, int start, int end )
  {
        return SBStrUtils.stringSubstring( text, start, end ); 
  }
  
  /**
   * The arguments swap here: the pattern comes first in this method but second in
   * SBStrUtils.stringIndexOf, so xElPos("b", "abc") searches "abc" for "b".
   */
  public static final int xElPos( final String patern, final String src )
  {
      return SBStrUtils.stringIndexOf( src, patern ); 
  }
  
  /**
   * text is an in/out holder whose element 0 is replaced by the string ArrayHelper.setChar
   * returns, so the caller sees the change through the same array; an empty array throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final void xElSetChar( String[] text, int pos, char value )
  {
      text[0] = ArrayHelper.setChar( text[0], pos, value );
  }
  
  public static final String xGetNodeValue(TElXMLDOMNode node)
  {
  	// Node type 1 is the DOM element type; elements are read through
  	// SBXMLUtils.getTextFromXMLElement, and every other type through getNodeValue.
  	switch(node.getNodeType()) {
  	case 1: // element node
  		return SBXMLUtils.getTextFromXMLElement((TElXMLDOMElement)(node));
  	default:
  		return node.getNodeValue();
  	}
  }
  
}
