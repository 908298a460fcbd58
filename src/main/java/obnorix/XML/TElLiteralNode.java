/*
 * Builds and holds an XPath literal node. createNode accepts an expression only when, after
 * trimming spaces, it is a single literal and nothing else; otherwise it returns null.
 */
package obnorix.XML;

import obnorix.Base.SBUtils;

class TElLiteralNode extends TElXPathNode
{
    String sLiteral;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElLiteralNode(TElXPath path)
    {
        super(path);
        // Node type 18 marks literal nodes; sLiteral stays empty until createNode fills it.
        m_iNodeType = 18;
        sLiteral = SBXMLDefs.EmptyXMLString;
    }

    public TElLiteralNode()
    {
    }

    public static TElXPathNode createNode(String sExpr, TElXPath path)
    {
        TElLiteralNode result = null;
        sExpr = TElXPathNode.cutSpaceTail(sExpr);
        sExpr = TElXPathNode.cutSpaceHead(sExpr);
        String[] sExprRef = new String[] { sExpr };
        String[] sLiteralRef = new String[] { "" };
        // getLiteral hands back the text left after the literal in sExprRef; any remainder, such
        // as an operator and a second operand, rejects the whole expression.
        if (TElXPathNode.getLiteral(sExpr, sExprRef, sLiteralRef) && (SBXMLPath.elLength(sExprRef[0]) == 0))
        {
            String sLiteral = sLiteralRef[0];
            result = new TElLiteralNode(path);
            result.sLiteral = sLiteral;
            String[] sLiteralTempRef = new String[] { sLiteral };
            SBUtils.releaseString(sLiteralTempRef);
        }

        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        String[] sLiteralRef = new String[] { sLiteral };
        SBUtils.releaseString(sLiteralRef);
        sLiteral = sLiteralRef[0];
        super.Destroy();
    }
}
