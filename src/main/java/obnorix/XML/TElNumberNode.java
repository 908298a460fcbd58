/*
 * Parses an unsigned decimal literal into an XPath number node and hands out copies of its value.
 * createNode accepts only digits with at most one dot and returns null for anything else. The node
 * owns its TElNumber and frees it in Destroy.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

class TElNumberNode extends TElXPathNode
{
    TElNumber Number;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElNumberNode(TElXPath path)
    {
        super(path);
        // Node type 19 marks number literals.
        m_iNodeType = 19;
        Number = new TElNumber();
    }

    public static TElXPathNode createNode(String sExpr, TElXPath path)
    {
        TElNumberNode result = null;
        if (SBXMLPath.elLength(sExpr) != 0)
        {
            String sInt = "";
            String sFrc = "";
            String sTemp = "";
            boolean fFracPart = false;
            int iPos = 0;
            // Unlike the 1-based scans elsewhere, this index is 0-based; sTemp collects digits
            // until a dot moves them into sInt.
            while (SBXMLPath.elLength(sExpr) > iPos)
            {
                // Every character other than the dot must be a digit, so a sign, a space or a
                // letter rejects the literal.
                if ((char)sExpr.charAt(iPos) != (char)'.')
                {
                    // считать что эта цифра, если не цифра, то вернуть nil
                    if (!TElXPathNode.isDigit((char)sExpr.charAt(iPos)))
                        return result;

                    String[] sTempRef = new String[] { sTemp };
                    ArrayHelper.concat(sTemp, (new String(new char[] { (char)sExpr.charAt(iPos) })), sTempRef);
                    sTemp = sTempRef[0];
                }
                else
                {
                    // A second dot, as in 1.2.3, rejects the literal.
                    if (!fFracPart)
                    {
                        fFracPart = true;
                        sInt = sTemp;
                        sTemp = "";
                    }
                    else
                        return result;

                }

                iPos++;
            }

            // A dot needs at least one digit after it. "5." is rejected, ".5" is accepted with an
            // empty integer part, and "3.25" yields integer "3" and fraction "25".
            if (!fFracPart || !(SBXMLPath.elLength(sTemp) == 0))
            {
                if (fFracPart)
                {
                    sFrc = sTemp;
                }
                else
                    sInt = sTemp;

                result = new TElNumberNode(path);
                result.Number.m_sInt = sInt;
                result.Number.m_sFraction = sFrc;
                // A parsed literal is always a valid, non-negative number, so only the NaN flag
                // needs clearing.
                result.Number.m_bIsNaN = false;
                String[] sIntRef = new String[] { sInt };
                SBUtils.releaseString(sIntRef);
                sInt = sIntRef[0];
                String[] sFrcRef = new String[] { sFrc };
                SBUtils.releaseString(sFrcRef);
                sFrc = sFrcRef[0];
            }
        }

        return result;
    }

    public TElNumberNode()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public void Destroy()
    {
        Object[] tempObjects = new Object[]{Number};
        SBUtils.freeAndNil(tempObjects);
        Number = (TElNumber)(tempObjects[0]);
        super.Destroy();
    }

    public final TElNumber getResNumber()
    {
        // Returns a fresh copy, so a caller may free it without disturbing the node's own Number.
        TElNumber result = new TElNumber();
        result.m_sInt = Number.m_sInt;
        result.m_sFraction = Number.m_sFraction;
        result.m_bIsNaN = Number.m_bIsNaN;
        result.m_bIsNegatif = Number.m_bIsNegatif;
        return result;
    }
}
