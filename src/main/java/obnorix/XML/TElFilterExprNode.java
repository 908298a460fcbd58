/*
 * Parses and evaluates a filter expression: a primary expression, optionally followed by predicate
 * text in square brackets, ending at the first '/' outside quotes and brackets. createNode builds
 * the primary through TElPrimaryExprNode.createNode. When predicate text follows, it wraps the
 * primary in a filter node whose second child comes from TElPredicateNode.createNode. Any text
 * from the '/' onward is handed back through sAbbrBuffer. getResList applies child 0 to each
 * context node separately, filters each result with child 1, and appends the survivors to one
 * list.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

class TElFilterExprNode extends TElXPathNode {
    public TElFilterExprNode(TElXPath AOwner) {
        super(AOwner);
        m_iNodeType = 4;
    }

    public TElFilterExprNode() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * When brackets do not balance or the primary fails to parse, returns null with sAbbrBuffer[0]
     * emptied; it also returns null when the predicate fails to parse.
     */
    public static TElXPathNode createNode(String AExpr, String[] sAbbrBuffer, TElXPath AOwner) {
        String sPrimary = "";
        String sPredic = "";
        int iBracket = 0;
        int iSqBracket = 0;
        int iPos = 1;
        try {
            int iDblQuotePos = -1;
            int iHighQuotePos = -1;
            scan:
            while (SBXMLPath.elLength(AExpr) >= iPos) {
                if (iDblQuotePos == -1) {
                    if (iHighQuotePos == -1) {
                        switch (AExpr.charAt(iPos - 1)) {
                            case '(':
                                iBracket++;
                                break;
                            case ')':
                                iBracket--;
                                break;
                            case '\'':
                                iHighQuotePos = iPos;
                                break;
                            case '"':
                                iDblQuotePos = iPos;
                                break;
                            case '[':
                                iSqBracket++;
                                // sPrimary is reset at each '[' that opens at depth 0, so it ends
                                // up as the text before the last such bracket; for a[1][2] it is
                                // first a and then a[1].
                                if ((iBracket == 0) && (iSqBracket == 1)) {
                                    sPrimary = TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(AExpr, 1, iPos - 1));
                                }
                                break;
                            case ']':
                                iSqBracket--;
                                break;
                            case '/':
                                // a top-level '/' ends the filter expression
                                if ((iBracket == 0) && (iSqBracket == 0)) {
                                    break scan;
                                }
                                break;
                        }
                    } else {
                        if (AExpr.charAt(iPos - 1) == '\'') {
                            iHighQuotePos = -1;
                        }
                    }
                } else {
                    if (AExpr.charAt(iPos - 1) == '"') {
                        iDblQuotePos = -1;
                    }
                }
                iPos++;
            }
            TElXPathNode ARes = null;
            // A nonzero depth at the end means a group was left open or closed too often, and no
            // node is built.
            if (iBracket != 0 || iSqBracket != 0) {
                sAbbrBuffer[0] = "";
            } else {
                // The remainder starts at the '/' itself. If the scan ran to the end, iPos is the
                // length plus 1 and the copy count is zero.
                sAbbrBuffer[0] = SBXMLPath.xElCopy(AExpr, iPos, SBXMLPath.elLength(AExpr) - (iPos - 1));
                if (SBXMLPath.elLength(sPrimary) != 0) {
                    // The predicate text starts right after the primary and keeps its brackets;
                    // for a[1][2] it is [2].
                    sPredic = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(AExpr,
                            SBXMLPath.elLength(sPrimary) + 1, iPos - 1)));
                } else {
                    // Without a top-level '[', all the text before the stop position is the
                    // primary and there is no predicate.
                    sPrimary = TElXPathNode.cutSpaceHead(TElXPathNode.cutSpaceTail(SBXMLPath.xElCopy(AExpr, 1, iPos - 1)));
                    sPredic = "";
                }
                TElXPathNode ANode = TElPrimaryExprNode.createNode(sPrimary, AOwner);
                if (ANode != null) {
                    // A filter node is built only when there is a predicate; otherwise the primary
                    // node is returned unwrapped.
                    if (SBXMLPath.elLength(sPredic) != 0) {
                        TElXPathNode AFilter = new TElFilterExprNode(AOwner);
                        AFilter.m_listChilds.add_2(ANode);
                        if (SBXMLPath.elLength(sPredic) > 0) {
                            TElXPathNode NodePredic = TElPredicateNode.createNode(sPredic, AOwner);
                            if (NodePredic == null) {
                                // The filter already holds the primary, so only the filter is
                                // passed to destroyNode.
                                TElXPathNode.destroyNode(AFilter);
                                return null;
                            }
                            AFilter.m_listChilds.add_2(NodePredic);
                        }
                        return AFilter;
                    }
                    ARes = ANode;
                } else {
                    sAbbrBuffer[0] = "";
                }
            }
            return ARes;
        } finally {
            // Both working strings are released on every exit path, including the early return.
            String[] sRelease = new String[1];
            ArrayHelper.initStrings(sRelease, 0);
            sRelease[0] = sPrimary;
            SBUtils.releaseString(sRelease);
            String[] sRelease1 = new String[1];
            ArrayHelper.initStrings(sRelease1, 0);
            sRelease1[0] = sPredic;
            SBUtils.releaseString(sRelease1);
        }
    }

    /**
     * Returns an empty list for empty input and keeps duplicates. A null from either child
     * releases the output list and returns what SBUtils.freeAndNil leaves in its slot.
     */
    public final ArrayList getResList(ArrayList ANodeList) {
        ArrayList ARes = new ArrayList();
        int stop = ANodeList.getCount() - 1;
        if (stop >= 0) {
            int i = -1;
            int iStatus;
            do {
                i++;
                ArrayList ANodeListPrev = new ArrayList();
                ArrayList AChildRes;
                try {
                    ANodeListPrev.add_2(ANodeList.getItem(i));
                    AChildRes = ((TElXPathNode) m_listChilds.getItem(0)).getResultList(ANodeListPrev);
                } finally {
                    Object[] os = {ANodeListPrev};
                    SBUtils.freeAndNil(os);
                }
                if (AChildRes == null) {
                    Object[] os = {ARes};
                    SBUtils.freeAndNil(os);
                    return (ArrayList) os[0];
                }
                try {
                    // An empty child result has nothing to filter, so child 1 is called only on a
                    // non-empty result.
                    if (AChildRes.getCount() <= 0) {
                        for (int j = 0; AChildRes.getCount() > j; j++) {
                            ARes.add_2(AChildRes.getItem(j));
                        }
                    } else {
                        // createNode adds this second child whenever it builds a filter node.
                        ArrayList APredRes = ((TElXPathNode) m_listChilds.getItem(1)).getResultList(AChildRes);
                        if (APredRes == null) {
                            Object[] os = {ARes};
                            SBUtils.freeAndNil(os);
                            ARes = (ArrayList) os[0];
                            // iStatus 2 makes the do-while condition fail; the continue jumps
                            // there after the finally block releases AChildRes.
                            iStatus = 2;
                            continue;
                        }
                        try {
                            for (int k = 0; APredRes.getCount() > k; k++) {
                                ARes.add_2(APredRes.getItem(k));
                            }
                        } finally {
                            Object[] os = {APredRes};
                            SBUtils.freeAndNil(os);
                        }
                    }
                    iStatus = 0;
                } finally {
                    Object[] os = {AChildRes};
                    SBUtils.freeAndNil(os);
                }
            } while (iStatus == 0 && stop > i);
        }
        return ARes;
    }
}
