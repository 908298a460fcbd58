/*
 * Routes a location path to the absolute or the relative parser and adds no state beyond the base
 * node.
 */
package obnorix.XML;

class TElLocationPathNode extends TElXPathNode
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElLocationPathNode(TElXPath path)
    {
        super(path);
    }

    public TElLocationPathNode()
    {
    }

    public static TElXPathNode createNode(String sExpr, TElXPath path)
    {
        TElXPathNode result = null;
        sExpr = TElXPathNode.cutSpaceHead(sExpr);
        sExpr = TElXPathNode.cutSpaceTail(sExpr);
        if (SBXMLPath.elLength(sExpr) == 0)
            return result;

        // After trimming, a leading slash selects the absolute form and anything else the relative
        // one; an empty or all-space expression already returned null above.
        if ((char)sExpr.charAt(0) == (char)'/')
            result = TElAbsoluteLocationPathNode.createNode(sExpr, path);
        else
            result = TElRelativeLocationPathNode.createNode(sExpr, path);

        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
