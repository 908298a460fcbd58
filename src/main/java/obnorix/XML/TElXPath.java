/*
 * Runs an XPath query from a context DOM node and adds the matching nodes to a TElXMLNodeSet.
 * processQuery stores the caller's namespace map and variable map in fields, which findNamespace
 * and getVariableValue then read. It replaces whitespace, parses the query into a TElXPathNode
 * tree that receives this instance as its owner, and evaluates the tree starting from a list that
 * holds the context node. Compound text results are expanded into their member nodes, and the tree
 * is destroyed afterwards. Both maps are only referenced, never freed here.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;

public class TElXPath extends DestructibleObject
{
    /**
     * Set by each processQuery call and still held after the call returns; Destroy only drops the
     * reference.
     */
    protected TElXMLNamespaceMap m_NSList;
    protected TElXMLVarMap m_VarMap;
    protected TSBXPathCustomFunctionEvent FOnCustomFunction;

    public TElXPath() {
        super();
        FOnCustomFunction = new TSBXPathCustomFunctionEvent();
    }

    @Override
    public void Destroy() {
        m_NSList = null;
        m_VarMap = null;
        super.Destroy();
    }

    public final String findNamespace(String prefix) {
        // With no map set, the result is "".
        return m_NSList == null ? "" : m_NSList.findNamespace(prefix);
    }

    public final String findNamespace(String prefix, TElXMLDOMNode node) {
        String result = m_NSList == null ? "" : m_NSList.findNamespace(prefix);
        // Used only when the map gives nothing and the node is an element (type 1). It looks for
        // an attribute xmlns:prefix on that element, so prefix "ds" returns the value of xmlns:ds.
        if ((result == null || result.length() == 0) && node != null && node.getNodeType() == 1) {
            // fall back to the xmlns declarations of the element itself
            TElXMLDOMElement element = (TElXMLDOMElement) node;
            int i;
            int ss;
            ss = element.getAttributes().getCount() - 1;
            i = 0;
            if (i <= ss) {
                do {
                    if (element.getAttributes().getItem_2(i).getPrefix().equals("xmlns")
                            && element.getAttributes().getItem_2(i).getLocalName().equals(prefix)) {
                        return element.getAttributes().getItem_2(i).getNodeValue();
                    }

                    i++;
                } while (!(i > ss));
            }
        }
        return result;
    }

    public final DestructibleObject getVariableValue(String name) {
        return m_VarMap == null ? null : m_VarMap.getValue(name);
    }

    public TSBXPathCustomFunctionEvent getOnCustomFunction() {
        // Returns a copy, so changing the returned record does not change the stored handler.
        TSBXPathCustomFunctionEvent result = new TSBXPathCustomFunctionEvent();
        FOnCustomFunction.fpcDeepCopy(result);
        return result;
    }

    public void setOnCustomFunction(TSBXPathCustomFunctionEvent value) {
        // Copies into the existing field; the caller keeps its own record.
        value.fpcDeepCopy(FOnCustomFunction);
    }

    public final void processQuery(String query, TElXMLNodeSet res, TElXMLDOMNode context, TElXMLNamespaceMap NSList, TElXMLVarMap VarMap) {
        ArrayList FDocList;
        TElXPathNode buf;
        // Carries this instance into the static parser so nodes can reach its lookups.
        PathScope nestedVars = new PathScope();
        nestedVars.owner = this;

        m_NSList = NSList;
        m_VarMap = VarMap;
        /* Parser construction */
        buf = syntacticAnalyser(nestedVars, query);

        // If parsing fails the result is null, evaluation is skipped and res is left unchanged.
        FDocList = buf == null ? null : lexicalAnalyser(nestedVars, buf, context);
        if (FDocList != null) {
            int i;
            int ss;
            ss = FDocList.getCount() - 1;
            i = 0;
            if (i <= ss) {
                do {
                    TElXMLDOMNode node = (TElXMLDOMNode) ((DestructibleObject) FDocList.getItem(i));
                    // 65539 is the node type of TElXPathCompoundTextNode; such nodes add their
                    // member nodes rather than themselves.
                    if (node.getNodeType() != 65539) {
                        res.add(node);
                    } else {
                        ((TElXPathCompoundTextNode) node).appendTo(res);
                    }

                    i++;
                } while (!(i > ss));
            }

            Object[] oArr = new Object[] { FDocList };
            // Only the result list is freed here; its nodes now sit in res.
            SBUtils.freeAndNil(oArr);
            FDocList = (ArrayList) oArr[0];
        }

        TElXPathNode.destroyNode(buf);
    }

    public static final ArrayList lexicalAnalyser(PathScope fpc_info, final TElXPathNode node1, TElXMLDOMNode context)
    {
        ArrayList result;
        result = new ArrayList();

        try {
            // The list is seeded with the context node. The seed list is freed in finally even
            // when evaluation throws, and the list returned by getResultList is freed by the
            // caller, as processQuery does.
            result.add_2(context);

            return node1.getResultList(result);
        } finally {
            SBUtils.freeAndNil(new Object[] { result });

        }
    }

    public static final TElXPathNode syntacticAnalyser(PathScope fpc_info, String str)
    {
        TElXPathNode result;
        boolean apos;
        boolean inquot;
        int i;
        int strLen;
        strLen = SBXMLPath.elLength(str);
        apos = false;
        inquot = false;
        // Walks the query with i one ahead of the charAt index, and xElSetChar receives that same
        // i. Single and double quotes are tracked separately, so inside one kind the other kind
        // has no effect. For example, a\tb becomes "a b", while '\t' inside single quotes is kept.
        i = 0;
        // replace tabs and line breaks outside of string literals by spaces
        if (i <= strLen - 1) {
            do {
                i++;
                if (!apos) {
                    if (!inquot) {
                        if (str.charAt(i - 1) == '\'') {
                            apos = true;
                        } else {
                            if (str.charAt(i - 1) == '\"') {
                                inquot = true;
                            } else {
                                if (str.charAt(i - 1) == '\t' || str.charAt(i - 1) == '\r' || str.charAt(i - 1) == '\n') {
                                    String[] strRef = new String[1];
                                    ArrayHelper.initStrings(strRef, 0);
                                    strRef[0] = str;
                                    SBXMLPath.xElSetChar(strRef, i, (char) (' '));
                                    str = strRef[0];
                                }
                            }
                        }
                    } else {
                        if (str.charAt(i - 1) == '\"') {
                            inquot = false;
                        }
                    }
                } else {
                    if (str.charAt(i - 1) == '\'') {
                        apos = false;
                    }
                }

            } while (!(i > strLen - 1));
        }

        try {
            // defaultExceptionHandler decides whether a parse error is rethrown; otherwise the
            // result is null.
            result = TElUnionExprNode.createNode(str, fpc_info.owner);
        } catch (Exception e) {
            if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;

            result = null;
        }

        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
