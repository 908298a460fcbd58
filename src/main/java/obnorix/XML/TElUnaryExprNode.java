package obnorix.XML;

import obnorix.Base.ArrayList;

/**
 * Unary expression node (type 15): a leading '-' in front of a union expression. Its only child
 * is the negated operand.
 */
class TElUnaryExprNode extends TElXPathNode
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElUnaryExprNode(TElXPath path)
    {
        super(path);
        m_iNodeType = 15;
    }

    public TElUnaryExprNode()
    {
    }

    /**
     * Without a leading '-', the union expression node itself is returned. Otherwise the rest is
     * parsed again as a unary expression, so "--1" nests two unary nodes. Returns null when the
     * operand fails to parse.
     */
    public static TElXPathNode createNode(String sExpr, TElXPath path)
    {
        sExpr = TElXPathNode.cutSpaceHead(sExpr);
        if ((SBXMLPath.elLength(sExpr) == 0) || (sExpr.charAt(0) != '-'))
            return TElUnionExprNode.createNode(sExpr, path);

        TElXPathNode child = createNode(SBXMLPath.xElCopy(sExpr, 2, SBXMLPath.elLength(sExpr) - 1), path);
        if (child == null)
            return null;

        TElXPathNode result = new TElUnaryExprNode(path);
        result.m_listChilds.add_2(child);
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * The operand is converted to a number as getResultNumber does, then its sign is flipped. NaN
     * passes through.
     */
    public final TElNumber getResNumber(TElXMLDOMNode xmlNode, ArrayList ctx)
    {
        TElNumber result = ((TElXPathNode) m_listChilds.getItem(0)).getResultNumber(xmlNode, ctx);
        if (!result.isNaN())
            result.setReal(-result.getReal());
        return result;
    }
}
