package obnorix.XML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * Relative location path node (type 6): its children are the step nodes, applied in order.
 */
class TElRelativeLocationPathNode extends TElXPathNode
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElRelativeLocationPathNode(TElXPath AOwner)
    {
        super(AOwner);
        m_iNodeType = 6;
    }

    public TElRelativeLocationPathNode()
    {
    }

    /**
     * Splits at each '/' outside quotes, parentheses and brackets, and parses every part as a
     * step. The empty part between the slashes of "a//b" becomes the descendant-or-self::node()
     * step. Returns null for an empty expression or when any step fails to parse.
     */
    public static TElXPathNode createNode(String AExpression, TElXPath AOwner)
    {
        String sExpr = TElXPathNode.cutSpaceTail(TElXPathNode.cutSpaceHead(AExpression));
        int iLen = SBXMLPath.elLength(sExpr);
        if (iLen == 0)
            return null;

        TElXPathNode result = new TElRelativeLocationPathNode(AOwner);
        int iStart = 1;
        int iBracket = 0;
        int iSqBracket = 0;
        char cQuote = 0;
        for (int iPos = 1; iPos <= iLen + 1; iPos++)
        {
            // The end of the text closes the last step as a '/' would.
            char c = (iPos <= iLen) ? sExpr.charAt(iPos - 1) : '/';
            if ((cQuote != 0) && (iPos <= iLen))
            {
                if (c == cQuote)
                    cQuote = 0;
                continue;
            }
            switch (c)
            {
                case '\"':
                case '\'':
                    cQuote = c;
                    break;
                case '(':
                    iBracket++;
                    break;
                case ')':
                    iBracket--;
                    break;
                case '[':
                    iSqBracket++;
                    break;
                case ']':
                    iSqBracket--;
                    break;
                case '/':
                    if ((iBracket == 0) && (iSqBracket == 0) || (iPos > iLen))
                    {
                        TElXPathNode step = TElStepNode.createNode(SBXMLPath.xElCopy(sExpr, iStart, iPos - iStart), AOwner);
                        if (step == null)
                        {
                            TElXPathNode.destroyNode(result);
                            return null;
                        }
                        result.m_listChilds.add_2(step);
                        iStart = iPos + 1;
                    }
                    break;
            }
        }
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Applies the steps in order, starting from the whole context list. Each intermediate list is
     * freed once the next step has used it; the context list stays with the caller. A null from a
     * step makes the result null.
     */
    public final ArrayList getResList(ArrayList AList)
    {
        ArrayList ACurList = AList;
        for (int I = 0; I <= m_listChilds.getCount() - 1; I++)
        {
            ArrayList AResList = ((TElStepNode) m_listChilds.getItem(I)).getResList(ACurList);
            if (ACurList != AList)
            {
                Object[] RefVarCurList = {ACurList};
                SBUtils.freeAndNil(RefVarCurList);
            }
            if (AResList == null)
                return null;
            ACurList = AResList;
        }
        if (ACurList == AList)
        {
            // Without steps the result is a copy of the context list, which the caller frees.
            ACurList = new ArrayList();
            for (int I = 0; I <= AList.getCount() - 1; I++)
                ACurList.add_2(AList.getItem(I));
        }
        return ACurList;
    }
}
