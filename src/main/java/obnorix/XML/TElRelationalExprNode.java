package obnorix.XML;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

/**
 * Relational expression node (type 12). Children alternate operand node, Integer operator code,
 * operand node, with code 1 for '<', 2 for '<=', 3 for '>' and 4 for '>='.
 */
class TElRelationalExprNode extends TElXPathNode
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElRelationalExprNode(TElXPath AOwner)
    {
        super(AOwner);
        m_iNodeType = 12;
    }

    public TElRelationalExprNode()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Splits AExpr at '<', '<=', '>' and '>=' found outside quotes and brackets, and parses each
     * operand as an additive expression. An operator needs an operand before and text after it.
     * With no operator the bare additive node is returned. Returns null if any operand fails to
     * parse. Example: "a < b >= c" gives children [a, 1, b, 4, c].
     */
    public static TElXPathNode createNode(String AExpr, TElXPath AOwner)
    {
        TElXPathNode result = null;
        TElXPathNode NodeTemp;
        String sTmp;
        int iPosStart = 1;
        int iPosEnd = 1;
        int iBracket = 0;
        int iSqBracket = 0;
        char cQuote = 0;
        int iLen = SBXMLPath.elLength(AExpr);
        while (iLen >= iPosEnd)
        {
            char c = AExpr.charAt(iPosEnd - 1);
            if (cQuote != 0)
            {
                if (c == cQuote)
                    cQuote = 0;
            }
            else
            {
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
                    case '<':
                    case '>':
                        if ((iBracket == 0) && (iSqBracket == 0) && (iPosEnd > iPosStart) && (iLen > iPosEnd))
                        {
                            boolean bOrEqual = AExpr.charAt(iPosEnd) == '=';
                            sTmp = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(AExpr, iPosStart, iPosEnd - iPosStart)));
                            if (result == null)
                                result = new TElRelationalExprNode(AOwner);
                            NodeTemp = TElAdditiveExprNode.createNode(sTmp, AOwner);
                            if (NodeTemp == null)
                            {
                                TElXPathNode.destroyNode(result);
                                return null;
                            }
                            result.m_listChilds.add_2(NodeTemp);
                            result.m_listChilds.add_2(((c == '<') ? 1 : 3) + (bOrEqual ? 1 : 0));
                            iPosStart = iPosEnd + (bOrEqual ? 2 : 1);
                            iPosEnd = iPosStart;
                            continue;
                        }
                        break;
                }
            }
            iPosEnd++;
        }
        sTmp = TElXPathNode.cutSpaceHead(SBXMLPath.xElCopy(AExpr, iPosStart, iPosEnd - iPosStart));
        NodeTemp = TElAdditiveExprNode.createNode(sTmp, AOwner);
        if (NodeTemp == null)
        {
            TElXPathNode.destroyNode(result);
            return null;
        }
        if (result != null)
        {
            result.m_listChilds.add_2(NodeTemp);
            NodeTemp = result;
        }
        return NodeTemp;
    }

    @Override
    public void Destroy()
    {
        // Odd indices hold Integer operator codes, so only even indices are destroyed.
        for (int i = 0; m_listChilds.getCount() > i; i += 2)
            TElXPathNode.destroyNode((TElXPathNode) m_listChilds.getItem(i));
        m_listChilds.clear();
        super.Destroy();
    }

    /**
     * Evaluates a chain left to right, so "1 < 2 < 3" is (1 < 2) < 3, the boolean counting as 1
     * or 0. Operands are compared as numbers. A node-set compares true when any of its nodes
     * does; against a boolean it counts as its own boolean value. NaN never compares true.
     */
    public final TElBoolean getResBoolean(TElXMLDOMNode ANode, ArrayList ANodeList)
    {
        TElBoolean ARes = new TElBoolean();
        ARes.m_bIsNaN = false;
        ARes.m_bValue = false;
        Object[] left = evaluate((TElXPathNode) m_listChilds.getItem(0), ANode, ANodeList);
        for (int i = 1; (m_listChilds.getCount() - 2) >= i; i += 2)
        {
            Object[] right = evaluate((TElXPathNode) m_listChilds.getItem(i + 1), ANode, ANodeList);
            double[] l = values(left, right);
            double[] r = values(right, left);
            int op = ((Integer) m_listChilds.getItem(i)).intValue();
            ARes.m_bValue = false;
            for (int j = 0; (j < l.length) && !ARes.m_bValue; j++)
                for (int k = 0; (k < r.length) && !ARes.m_bValue; k++)
                    ARes.m_bValue = compare(op, l[j], r[k]);
            left = new Object[] {1, ARes.m_bValue ? 1.0 : 0.0, false};
        }
        return ARes;
    }

    private static boolean compare(int op, double l, double r)
    {
        switch (op)
        {
            case 1:
                return l < r;
            case 2:
                return l <= r;
            case 3:
                return l > r;
            case 4:
                return l >= r;
            default:
                return false;
        }
    }

    /**
     * Evaluates an operand into {result type, number values (double[] for a node-set, Double
     * otherwise), non-empty flag of a node-set}. The evaluated objects are freed here.
     */
    private Object[] evaluate(TElXPathNode child, TElXMLDOMNode ANode, ArrayList ANodeList)
    {
        int[] resType = {0};
        ArrayList[] resList = {null};
        TElBoolean[] resBoolean = {null};
        TElNumber[] resNumber = {null};
        TElString[] resString = {null};
        child.getResult(ANode, ANodeList, resType, resList, resBoolean, resNumber, resString);
        Object[] result = {resType[0], Double.NaN, false};
        switch (resType[0])
        {
            case 0:
                if (resList[0] != null)
                {
                    double[] nodes = new double[resList[0].getCount()];
                    for (int i = 0; i < nodes.length; i++)
                    {
                        TElNumber n = number_func((TElXMLDOMNode) resList[0].getItem(i));
                        nodes[i] = n.isNaN() ? Double.NaN : n.getReal();
                        Object[] ref = {n};
                        SBUtils.freeAndNil(ref);
                    }
                    result[1] = nodes;
                    result[2] = nodes.length > 0;
                }
                else
                    result[1] = new double[0];
                break;
            case 1:
                if ((resBoolean[0] != null) && !resBoolean[0].isNaN())
                    result[1] = resBoolean[0].getValue() ? 1.0 : 0.0;
                break;
            case 2:
                if ((resNumber[0] != null) && !resNumber[0].isNaN())
                    result[1] = resNumber[0].getReal();
                break;
            case 3:
                if (resString[0] != null)
                {
                    TElNumber n = number_func(resString[0]);
                    if (!n.isNaN())
                        result[1] = n.getReal();
                    Object[] ref = {n};
                    SBUtils.freeAndNil(ref);
                }
                break;
        }
        Object[] ref = {resList[0], resBoolean[0], resNumber[0], resString[0]};
        for (int i = 0; i < ref.length; i++)
        {
            Object[] one = {ref[i]};
            SBUtils.freeAndNil(one);
        }
        return result;
    }

    /**
     * The number values of an operand; a node-set compared with a boolean gives its own boolean
     * value instead.
     */
    private static double[] values(Object[] operand, Object[] other)
    {
        if (operand[1] instanceof double[])
        {
            if (((Integer) other[0]).intValue() == 1)
                return new double[] {((Boolean) operand[2]).booleanValue() ? 1.0 : 0.0};
            return (double[]) operand[1];
        }
        return new double[] {((Double) operand[1]).doubleValue()};
    }
}
