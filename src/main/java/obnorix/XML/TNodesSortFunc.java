/*
 * Orders XML DOM nodes by document position. compare builds each node's ancestor chain from the
 * root down, finds the depth where the two chains split, and ranks the nodes found there. An
 * attribute (node type 2) climbs through its owner element instead of a parent. At a split, an
 * attribute ranks ahead of a non-attribute sibling, and two nodes of the same kind are ranked by
 * getRelativeIndex. Both chain lists are temporary and are released in finally blocks.
 */
package obnorix.XML;

import app.crypto.support.DestructibleObject;

import java.util.Comparator;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;

class TNodesSortFunc extends DestructibleObject implements Comparator
{
    static
    {
        fpc_init_typed_consts_helper();
    }

    public TNodesSortFunc()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final int compare(Object param0, Object param1)
    {
        int Result;
        Result = 0;
        TElXMLDOMNode N1;
        TElXMLDOMNode N2;
        N1 = (TElXMLDOMNode) param0;
        N2 = (TElXMLDOMNode) param1;
        // Identical references compare equal at once, which skips the chain walk.
        if (N1 != N2);
        else
            return Result;
        ArrayList stack1 = new ArrayList();
        ArrayList stack2 = null;
        try
        {
            // Collect the ancestor chain of each node, root first; node type 2 is an attribute
            while (N1 != null)
            {
                // Inserting at index 0 keeps each list root first, so index i in both lists is the
                // same depth.
                stack1.insert(0, N1);
                if (N1.getNodeType() != 2)
                {
                    // A node that reports itself as its own parent ends the climb, so the loop
                    // stops there.
                    if (N1.getParentNode() != N1)
                        N1 = N1.getParentNode();
                    else
                        N1 = null;
                }
                else N1 = ((TElXMLDOMAttr) N1).getOwnerElement();
            }
            stack2 = new ArrayList();
            try
            {
                while (N2 != null)
                {
                    stack2.insert(0, N2);
                    if (N2.getNodeType() != 2)
                    {
                        if (N2.getParentNode() != N2)
                            N2 = N2.getParentNode();
                        else
                            N2 = null;
                    }
                    else N2 = ((TElXMLDOMAttr) N2).getOwnerElement();
                }
                int i;
                // i ends as the length of the shared ancestor prefix. For example, chains [R,A,B]
                // and [R,A,C] give i = 2, so B and C decide the order.
                for (i = 0; i < stack1.getCount() && i < stack2.getCount() && stack2.getItem(i) == stack1.getItem(i); ++i);
                // -1 is the default. It stands when the first node is an ancestor of the second,
                // or when the first diverging node is an attribute and the second is not.
                Result = -1;
                if (i != 0)
                {
                    // A chain used up at i means its node is an ancestor of the other, and
                    // ancestors sort first.
                    if (stack1.getCount() == i)
                        ;
                    else if (stack2.getCount() == i)
                        Result = 1;
                    else if (((TElXMLDOMNode) stack1.getItem(i)).getNodeType() != 2 || ((TElXMLDOMNode) stack2.getItem(i)).getNodeType() == 2)
                    {
                        if (((TElXMLDOMNode) stack1.getItem(i)).getNodeType() != 2 && ((TElXMLDOMNode) stack2.getItem(i)).getNodeType() == 2)
                            Result = 1;
                        else if (((TElXMLDOMNode) stack1.getItem(i)).getNodeType() == 2 && ((TElXMLDOMNode) stack2.getItem(i)).getNodeType() == 2)
                        {
                            // Same-kind siblings are ordered by getRelativeIndex. For example,
                            // indices 3 and 5 for the first and second nodes give -1, and equal
                            // indices give 0.
                            if (((TElXMLDOMNode) stack2.getItem(i)).getRelativeIndex() > ((TElXMLDOMNode) stack1.getItem(i)).getRelativeIndex())
                                ;
                            else if (((TElXMLDOMNode) stack2.getItem(i)).getRelativeIndex() < ((TElXMLDOMNode) stack1.getItem(i)).getRelativeIndex())
                                Result = 1;
                            else Result = 0;
                        }
                        else
                        {
                            if (((TElXMLDOMNode) stack2.getItem(i)).getRelativeIndex() > ((TElXMLDOMNode) stack1.getItem(i)).getRelativeIndex())
                                ;
                            else if (((TElXMLDOMNode) stack2.getItem(i)).getRelativeIndex() < ((TElXMLDOMNode) stack1.getItem(i)).getRelativeIndex())
                                Result = 1;
                            else Result = 0;
                        }
                    }
                }
                else if (((TElXMLDOMNode) stack1.getItem(0)).getNodeType() != 2 || ((TElXMLDOMNode) stack2.getItem(0)).getNodeType() == 2)
                {
                    // With no common root: 1 when only the second root is an attribute, -1 when
                    // only the first is, and 0 otherwise.
                    if (((TElXMLDOMNode) stack2.getItem(0)).getNodeType() == 2 && ((TElXMLDOMNode) stack1.getItem(0)).getNodeType() != 2)
                        Result = 1;
                    else Result = 0;
                }
            }
            finally
            {
                // The one-element array lets freeAndNil replace the reference, which is read back
                // afterwards. The finally blocks release each list even when a node call throws.
                Object[] tmpVar = {stack1};
                stack1.clear();
                SBUtils.freeAndNil(tmpVar);
                stack1 = (ArrayList) tmpVar[0];
            }
        }
        finally
        {
            Object[] tmpVar1 = {stack2};
            stack2.clear();
            SBUtils.freeAndNil(tmpVar1);
            stack2 = (ArrayList) tmpVar1[0];
        }
        return Result;
    }

}
