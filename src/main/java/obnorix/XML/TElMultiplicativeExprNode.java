/*
 * Parses and evaluates XPath multiplicative expressions, which are operands joined by *, div or
 * mod. createNode scans the text once and splits only at operators outside quotes and brackets. It
 * turns each piece into a unary-expression node and stores the pieces in m_listChilds, alternating
 * with boxed operator codes: 1 for *, 2 for div, 3 for mod. getResNumber evaluates the operands in
 * list order and folds them left to right into one number, and the result becomes NaN as soon as
 * any step fails. Destroy relies on the same alternating layout to free only the operand nodes.
 */
package obnorix.XML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

class TElMultiplicativeExprNode extends TElXPathNode
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElMultiplicativeExprNode(TElXPath path)
    {
        super(path);
        // Node type 14 marks multiplicative expressions.
        m_iNodeType = 14;
    }

    public TElMultiplicativeExprNode()
    {
    }

    public static TElXPathNode createNode(String sExpr, TElXPath path)
    {
        TElXPathNode result = null;
        TElXPathNode child;
        // Positions are 1-based, so the current character is charAt(iPos - 1). iStart marks where
        // the current operand begins, and each quote start is -1 while the scan is outside that
        // kind of quote.
        int iStart = 1;
        int iPos = iStart;
        int iQuatStart = -1;
        int iDblqStart = -1;
        int iBracketOpens = 0;
        int iSquareBrOpens = 0;
        while (SBXMLPath.elLength(sExpr) >= iPos)
        {
            // Inside a quoted string only the matching closing quote is looked for, so operators
            // and brackets within string literals never split the expression.
            if (iQuatStart == -1)
            {
                if (iDblqStart == -1)
                {
                    // определение группирующих скобок
                    charSwitch:
                    switch ((char)sExpr.charAt(iPos - 1))
                    {
                        case '\"':
                            iDblqStart = iPos;
                            break;

                        case '\'':
                            iQuatStart = iPos;
                            break;

                        // Depth is counted for both bracket kinds, and an operator splits only
                        // when both depths are zero; 2*(3*4) therefore splits once, at the first
                        // *.
                        case '[':
                            iSquareBrOpens++;
                            break;

                        case ']':
                            iSquareBrOpens--;
                            break;

                        case '(':
                            iBracketOpens++;
                            break;

                        case ')':
                            iBracketOpens--;
                            break;

                        // Any m or d may start mod or div, but words that merely contain these
                        // letters are filtered out by the context checks below.
                        case '*':
                        case 'm':
                        case 'd':
                            // A * can be an operator only if it is neither the first character of
                            // the current operand nor the last character of the expression.
                            if ((char)(sExpr.charAt(iPos - 1)) == (char)'*')
                            {
                                // проверка контекста
                                if (((iPos - iStart + 1) <= 1) || ((SBXMLPath.elLength(sExpr)) <= iPos))
                                    break;
                            }
                            else if (((char)(sExpr.charAt(iPos - 1)) == (char)'m') || ((char)(sExpr.charAt(iPos - 1)) == (char)'d'))
                            {
                                // проверка контекста
                                if (((iPos - iStart + 1) <= 2) || ((SBXMLPath.elLength(sExpr) - 3) <= iPos))
                                    break;

                                // mod or div needs at least two characters of the current operand
                                // before it, and after the word a separator plus at least one more
                                // character. It must be spelled exactly, preceded by a space or
                                // ')' and followed by a space or '('. In a mod b the m sits at
                                // position 3, charAt(1) and charAt(5) are spaces and charAt(3),
                                // charAt(4) give od, so it splits. In a model charAt(5) is e, so
                                // it does not.
                                if (!(((char)(sExpr.charAt(iPos - 2)) == (char)' ') || (char)(sExpr.charAt(iPos - 2)) == (char)')') || !(((char)(sExpr.charAt(iPos + 2)) == (char)' ') || (char)(sExpr.charAt(iPos + 2)) == (char)'(') || !((((char)(sExpr.charAt(iPos - 1)) == (char)'m') && ((char)(sExpr.charAt(iPos)) == (char)'o') && ((char)(sExpr.charAt(iPos + 1)) == (char)'d')) || (((char)(sExpr.charAt(iPos - 1)) == (char)'d') && (char)(sExpr.charAt(iPos)) == (char)'i' && (char)(sExpr.charAt(iPos + 1)) == (char)'v')))
                                    break;
                            }

                            // если не находимся внутри скобок (не важно каких), то создаём дочерний узел
                            if (iBracketOpens == 0 && iSquareBrOpens == 0)
                            {
                                // The operand text runs from iStart up to the character before the
                                // operator, trimmed at both ends.
                                String sNodeExpr = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(sExpr, iStart, iPos - iStart)));
                                if ((char)sExpr.charAt(iPos - 1) == (char)'*')
                                {
                                    // An empty operand before * means this is not a
                                    // multiplication, so the scan just moves on.
                                    if (SBXMLPath.elLength(sNodeExpr) == 0)
                                        break;

                                    switch ((char)sNodeExpr.charAt(SBXMLPath.elLength(sNodeExpr) - 1))
                                    {
                                        case '@':
                                        case '(':
                                        case '[':
                                        case '/':
                                            break charSwitch;

                                        default:
                                            if (SBXMLPath.elLength(sNodeExpr) > 1)
                                            {
                                                if (((char)(sNodeExpr.charAt(SBXMLPath.elLength(sNodeExpr) - 1)) == (char)':') && (char)(sNodeExpr.charAt(SBXMLPath.elLength(sNodeExpr) - 2)) == (char)':')
                                                    break charSwitch;
                                            }

                                            break;
                                    }
                                }

                                // The node is created only on the first real operator, so an
                                // expression with no operator never allocates one.
                                if (result == null)
                                    result = new TElMultiplicativeExprNode(path);

                                child = TElUnaryExprNode.createNode(sNodeExpr, path);
                                if (child != null)
                                {
                                    // Each operand is appended and then its operator code, keeping
                                    // operands at even indices and codes at odd ones. For 2 * 3
                                    // div 4 the list becomes operand 2, 1, operand 3, 2, operand
                                    // 4.
                                    result.m_listChilds.add_2(child);
                                    if ((char)sExpr.charAt(iPos - 1) == (char)'*')
                                        result.m_listChilds.add_2(1);
                                    else
                                    {
                                        if ((char)sExpr.charAt(iPos - 1) == (char)'d')
                                            result.m_listChilds.add_2(2);
                                        else
                                            result.m_listChilds.add_2(3);
                                    }

                                    // The scan jumps past the operator, one character for * and
                                    // three for div or mod, and continue skips the shared
                                    // increment at the loop end.
                                    if ((char)sExpr.charAt(iPos - 1) == (char)'*')
                                        iPos++;
                                    else
                                        iPos += 3;

                                    iStart = iPos;
                                    continue;
                                }
                                else
                                {
                                    // A piece that does not parse as a unary expression fails the
                                    // whole expression; the node built so far is destroyed and
                                    // null is returned.
                                    TElXPathNode.destroyNode(result);
                                    return null;
                                }
                            }

                            break;
                    }
                }
                else
                {
                    // поиск завершающей "
                    if ((char)sExpr.charAt(iPos - 1) == (char)'\"')
                        iDblqStart = -1;
                }
            }
            else
            {
                // поиск завершающей '
                if ((char)sExpr.charAt(iPos - 1) == (char)'\'')
                    iQuatStart = -1;
            }

            iPos++;
        }

        // After the loop iPos is one past the end, so this copies the last operand through to the
        // end of the text.
        String sNodeExpr = TElXPathNode.cutSpaceHead(SBXMLPath.xElCopy(sExpr, iStart, iPos - iStart));
        child = TElUnaryExprNode.createNode(sNodeExpr, path);
        if (child != null)
        {
            // When no operator was found, result is still null and the single operand node is
            // returned as it is, so a plain unary expression passes through without a
            // multiplicative wrapper.
            if (result != null)
            {
                result.m_listChilds.add_2(child);
            }
            else
                result = child;

            String[] sNodeExprRef = new String[] { sNodeExpr };
            SBUtils.releaseString(sNodeExprRef);
        }
        else
        {
            // If the last operand fails to parse, any node built so far is destroyed and null is
            // returned.
            TElXPathNode.destroyNode(result);
            result = null;
        }

        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        // Steps by two because the odd slots hold boxed operator codes, not nodes; only operands
        // are destroyed before the list is cleared.
        int i = 0;
        while (m_listChilds.getCount() > i)
        {
            TElXPathNode temp = (TElXPathNode)m_listChilds.getItem(i);
            TElXPathNode.destroyNode(temp);
            i += 2;
        }

        m_listChilds.clear();
        super.Destroy();
    }

    public final TElNumber getResNumber(TElXMLDOMNode xmlNode, ArrayList ctx)
    {
        // The result starts as a valid number and turns NaN only when an operand or an operation
        // fails.
        TElNumber result = new TElNumber();
        result.m_bIsNaN = false;
        // получить число в переменную
        TElXPathNode temp = (TElXPathNode)m_listChilds.getItem(0);
        TElNumber number = null;
        TElString string = null;
        TElBoolean bln = null;
        ArrayList list = null;
        int xResType = 0;
        int[] xResTypeRef = new int[] { xResType };
        ArrayList[] listRef = new ArrayList[] { list };
        TElBoolean[] blnRef = new TElBoolean[] { bln };
        TElNumber[] numberRef = new TElNumber[] { number };
        TElString[] stringRef = new TElString[] { string };
        // getResult reports its value through one-element arrays. xResType says whether a list, a
        // boolean or a string holds it; those three are converted with number_func, and any other
        // type keeps the number getResult filled in.
        temp.getResult(xmlNode, ctx, xResTypeRef, listRef, blnRef, numberRef, stringRef);
        xResType = xResTypeRef[0];
        list = listRef[0];
        bln = blnRef[0];
        number = numberRef[0];
        string = stringRef[0];
        switch (xResType)
        {
            case 0:
                number = number_func(list);
                break;

            case 1:
                number = number_func(bln);
                break;

            case 3:
                number = number_func(string);
                break;
        }

        if (!number.isNaN())
            result.setReal(number.getReal());
        else
            result.m_bIsNaN = true;

        // All four temporaries are freed here because the same variables go back into getResult
        // for each later operand.
        Object[] tempObjects = new Object[]{list};
        SBUtils.freeAndNil(tempObjects);
        list = (ArrayList)tempObjects[0];
        Object[] tempObjects2 = new Object[]{bln};
        SBUtils.freeAndNil(tempObjects2);
        bln = (TElBoolean)tempObjects2[0];
        Object[] tempObjects3 = new Object[]{number};
        SBUtils.freeAndNil(tempObjects3);
        number = (TElNumber)tempObjects3[0];
        Object[] tempObjects4 = new Object[]{string};
        SBUtils.freeAndNil(tempObjects4);
        string = (TElString)tempObjects4[0];
        if (!result.isNaN())
        {
            // Walks operator codes at odd indices 1, 3, 5 up to count - 2, each paired with the
            // operand that follows it. With five entries, i takes 1 and 3 and stops at 5.
            int i = 1;
            int tempForVar = m_listChilds.getCount() - 2;
            if (i <= tempForVar)
            {
                do
                {
                    temp = (TElXPathNode)m_listChilds.getItem(i + 1);
                    xResTypeRef = new int[] { xResType };
                    listRef = new ArrayList[] { list };
                    blnRef = new TElBoolean[] { bln };
                    numberRef = new TElNumber[] { number };
                    stringRef = new TElString[] { string };
                    temp.getResult(xmlNode, ctx, xResTypeRef, listRef, blnRef, numberRef, stringRef);
                    xResType = xResTypeRef[0];
                    list = listRef[0];
                    bln = blnRef[0];
                    number = numberRef[0];
                    string = stringRef[0];
                    switch (xResType)
                    {
                        case 0:
                            number = number_func(list);
                            break;

                        case 1:
                            number = number_func(bln);
                            break;

                        case 3:
                            number = number_func(string);
                            break;
                    }

                    if (!number.isNaN())
                    {
                        // Division by zero and mod by zero yield NaN rather than infinity or an
                        // exception, and an unrecognised code also yields NaN.
                        switch ((short)((Integer)m_listChilds.getItem(i)).intValue())
                        {
                            case 1:
                                result.setReal(number.getReal() * result.getReal());
                                break;

                            case 2:
                                if (number.getReal() != 0)
                                    result.setReal(result.getReal() / number.getReal());
                                else
                                    result.m_bIsNaN = true;

                                break;

                            // mod works on the integer parts with the sign applied and follows
                            // Java's remainder rule: 7.5 mod 2 computes 7 % 2 = 1, and -7 mod 2
                            // gives -1.
                            case 3:
                                if (number.getInteger() != 0)
                                    result.setReal(result.getInteger() % number.getInteger());
                                else
                                    result.m_bIsNaN = true;

                                break;

                            default:
                                result.m_bIsNaN = true;
                                break;
                        }
                    }
                    else
                        result.m_bIsNaN = true;

                    Object[] tempObjects5 = new Object[]{list};
                    SBUtils.freeAndNil(tempObjects5);
                    list = (ArrayList)tempObjects5[0];
                    Object[] tempObjects6 = new Object[]{bln};
                    SBUtils.freeAndNil(tempObjects6);
                    bln = (TElBoolean)tempObjects6[0];
                    Object[] tempObjects7 = new Object[]{number};
                    SBUtils.freeAndNil(tempObjects7);
                    number = (TElNumber)tempObjects7[0];
                    Object[] tempObjects8 = new Object[]{string};
                    SBUtils.freeAndNil(tempObjects8);
                    string = (TElString)tempObjects8[0];
                    // Once the result is NaN the remaining operands are not evaluated; this pass's
                    // temporaries were already freed above.
                    if (result.isNaN())
                        return result;

                    i += 2;
                }
                while (tempForVar >= i);
            }
        }

        return result;
    }
}
