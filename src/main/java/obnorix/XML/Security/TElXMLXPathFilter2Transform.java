/*
 * Applies the XPath Filter 2.0 transform, whose filter items each hold an XPath expression, a
 * namespace map and a filter kind (1 intersect, 2 subtract, 4 union). The items are applied in
 * list order to a working node set. Both node-based transformData overloads put the input nodes
 * into SelectedNodes and call internalTransformData, which evaluates each item against the owner
 * document and edits SelectedNodes and ExpandedNodes. convertNodesToListInternal then writes the
 * result as cloned subtrees under a placeholder element in FTransformedNodes, with matching
 * parents in FReferenceNodes. A node in SelectedNodes but not in ExpandedNodes stands for its
 * whole subtree. Expanding a node lists its attributes and children after it so they can be
 * removed one by one.
 */
package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import java.util.EnumSet;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMDocumentType;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XML.TSBXPathCustomFunctionEvent;

// 
//  Represents XML-DSig XPath Filter 2.0 transform implementation. 
// 

public class TElXMLXPathFilter2Transform extends TElXMLTransform {

    /**
     * Wraps a virtual class method that takes no arguments and casts its result to this transform
     * type; create uses it to reach create__fpcvirtualclassmethod__ on the class passed as self.
     */
    public static final class CreateMethodInvoker extends VirtualClassMethodInvoker {

        public CreateMethodInvoker(MethodRecord rec) {
            super(rec);
        }

        public CreateMethodInvoker(Object obj, String name, Class[] prototype) {
            super(obj, name, prototype);
        }

        public CreateMethodInvoker() {
        }

        public final TElXMLXPathFilter2Transform invoke() {
            return (TElXMLXPathFilter2Transform) this.invokeObjectFunc(new Object[]{});
        }
    }

    /**
     * Item whose XPath is being evaluated; internalTransformData sets it just before selectNodes
     * and resets it to null afterwards, and handleCustomFunction reads it to answer here().
     */
    protected TElXMLXPathFilterItem FCurrentItem;
    /**
     * Owned filter items, applied in list order; clear, delete and Destroy call Free on them.
     */
    protected ArrayList FItems;
    /**
     * Prefix-to-URI pairs declared on the transform element and its ancestors, filled by
     * loadFromXML and merged after each item's own map during evaluation.
     */
    protected TElXMLNamespaceMap FParentNamespaceMap;

    /**
     * Copies the invoker resolved for self's create__fpcvirtualclassmethod__ into a fresh invoker
     * and calls it, so the class passed in decides which object is built.
     */
    public static TElXMLXPathFilter2Transform create(Class self) {
        CreateMethodInvoker invoker = new CreateMethodInvoker();
        new CreateMethodInvoker(self, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
        return invoker.invoke();
    }

    public static TElXMLXPathFilter2Transform create__fpcvirtualclassmethod__(Class self) {
        return new TElXMLXPathFilter2Transform();
    }

    public TElXMLXPathFilter2Transform() {
        // Marks the transform with every property in the enum range from tpConcatenate through
        // tpC14NCommutative, both ends included.
        ArrayHelper.assignSet(EnumSet.range(TransformProperty.tpConcatenate, TransformProperty.tpC14NCommutative), FTransformProperties);
        FItems = new ArrayList();
        FParentNamespaceMap = new TElXMLNamespaceMap();
    }

    @Override
    public void Destroy() {
        // clear runs first so that every item is freed and the namespace map is replaced before
        // the containers themselves are freed.
        clear();
        Object[] stackTempVar0 = { FItems };
        // freeAndNil works on a one-element array, so the nil it stores is copied back into the
        // field on the next line.
        SBUtils.freeAndNil(stackTempVar0);
        FItems = (ArrayList) stackTempVar0[0];
        Object[] stackTempVar1 = { FParentNamespaceMap };
        SBUtils.freeAndNil(stackTempVar1);
        FParentNamespaceMap = (TElXMLNamespaceMap) stackTempVar1[0];
        super.Destroy();
    }

    /**
     * Walks the items in order and stops at the first one whose XPath gets a position of 1 or more
     * from stringIndexOf for the text "here()"; concatTransforms calls this to decide whether to
     * add the enveloped-signature item.
     */
    public final boolean expressionHasHereFunction() {
        boolean result = false;
        int i = 0;
        while (FItems.getCount() > i) {
            if (SBStrUtils.stringIndexOf(((TElXMLXPathFilterItem) (FItems.getItem(i))).getXPath(), "here()") >= 1) {
                result = true;
                break;
            }

            i++;
        }

        return result;
    }

    public static String getDefaultTransformAlgorithmURI(Class self) {
        return TElXMLTransform.getDefaultTransformAlgorithmURI(self);
    }

    public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class self) {
        // Supplies the default algorithm URI as the default version held by the xmlXPathFilter2
        // definition.
        return SBXMLDefs.xmlXPathFilter2.getDefaultVersion();
    }

    public static boolean isTransformAlgorithmSupported(Class self, String algorithm) {
        return TElXMLTransform.isTransformAlgorithmSupported(self, algorithm);
    }

    public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class self, String algorithm) {
        // True only when the given URI matches the xmlXPathFilter2 definition according to its
        // isEqual.
        return SBXMLDefs.xmlXPathFilter2.isEqual(algorithm);
    }

    /**
     * Registered as the XPath custom-function handler in internalTransformData. For "here" it
     * returns a new one-node list holding the XML element of the item being evaluated, and it
     * leaves ParamValues untouched for any other name.
     */
    public final void handleCustomFunction(DestructibleObject Sender, String FunctionName, ArrayList[] ParamValues) {
        if (FunctionName.equals("here")) {
            // The element is set only by loadFromXML, saveToXML or
            // insertEnvelopedSignatureTransformItem, so an item added through add and never saved
            // fails here.
            if ((FCurrentItem == null) || (FCurrentItem.getXMLElement() == null)) {
                throw new EElXMLTransformError(725513, "Context required for here() function (XPath Filter 2.0 transform is not saved).");
            } else {
                ParamValues[0] = new ArrayList();
                ParamValues[0].add_2(FCurrentItem.getXMLElement());
            }

        }

    }

    public final int getCount() {
        return FItems.getCount();
    }

    public final TElXMLXPathFilterItem getFilter(int index) {
        // Valid indexes run from 0 to getCount() - 1; with three items, index 3 or -1 throws.
        if ((index < 0) || (getCount() <= index)) {
            throw new EElXMLTransformError(724995, "Index out of bounds (%d).", index);
        }

        return (TElXMLXPathFilterItem) (FItems.getItem(index));
    }

    @Override
    public void clear() {
        super.clear();
        // Each slot is set to null after its item is freed, so the list never holds a freed item
        // while it is cleared.
        for (int i = 0, stop = FItems.getCount() - 1; i <= stop; i++) {
            ((TElXMLXPathFilterItem) (FItems.getItem(i))).Free();
            FItems.setItem(i, null);
        }

        FItems.clear();
        Object[] stackTempVar2 = { FParentNamespaceMap };
        SBUtils.freeAndNil(stackTempVar2);
        FParentNamespaceMap = (TElXMLNamespaceMap) stackTempVar2[0];
        // A new empty map replaces the freed one, so the object can still load or evaluate after
        // clear.
        FParentNamespaceMap = new TElXMLNamespaceMap();
    }

    @Override
    public TElXMLTransform clone_2() {
        TElXMLXPathFilter2Transform tmp = new TElXMLXPathFilter2Transform();
        tmp.setXMLElement(FXMLElement);
        tmp.FTransformAlgorithmURI = FTransformAlgorithmURI;
        for (int i = 0, stop = FItems.getCount() - 1; i <= stop; i++) {
            // Each item is copied with its own clone_2, so the copy and the original do not share
            // filter items.
            tmp.FItems.add_2(((TElXMLXPathFilterItem) (FItems.getItem(i))).clone_2());
        }

        // Namespace pairs are added one by one into the copy's own map, in the same order.
        for (int i = 0, stop = FParentNamespaceMap.getCount() - 1; i <= stop; i++) {
            tmp.FParentNamespaceMap.addNamespace(FParentNamespaceMap.getPrefix(i), FParentNamespaceMap.getURI(i));
        }

        return tmp;
    }

    public final int add(TElXMLXPathFilterItem FilterItem) {
        int result = -1;
        // A null item is ignored and reported as -1; otherwise the list index is returned and the
        // list owns the item from then on.
        if (FilterItem == null) {
            return result;
        }

        result = FItems.add_2(FilterItem);
        return result;
    }

    public final void delete(int index) {
        if ((index < 0) || (getCount() <= index)) {
            throw new EElXMLTransformError(724995, "Index out of bounds (%d).", index);
        }

        ((TElXMLXPathFilterItem) (FItems.getItem(index))).Free();
        FItems.removeAt(index);
    }

    /**
     * Finds where a union node should go: it walks back over previous siblings and returns the
     * SelectedNodes index of the nearest one that is listed. If none is listed it repeats from the
     * parent's siblings, and it returns -1 once the parent chain ends. For example, if sibling A
     * sits at index 5, the result is 5 and the new node is inserted at 6.
     */
    public static final int getPreviousNodeIndex(XPathNodeSetContext vars, TElXMLDOMNode Node) {
        int result = -1;
        if (Node == null) {
            return result;
        }

        while (Node.getPreviousSibling() != null) {
            result = vars.SelectedNodes.indexOf(Node.getPreviousSibling());
            if (result >= 0) {
                return result;
            }

            Node = Node.getPreviousSibling();
        }

        result = getPreviousNodeIndex(vars, Node.getParentNode());
        return result;
    }

    /**
     * Makes a node reachable for subtract. It climbs to the nearest listed ancestor-or-self, then
     * on the way back down expands each unexpanded node on the path, so the children of each level
     * become listed. It returns false when no ancestor is listed and true when this node was newly
     * expanded. For example, if only R is listed and the target T sits under P under R, then R and
     * P are expanded and T becomes listed.
     */
    public static final boolean checkAndExpandParent(XPathNodeSetContext vars, TElXMLDOMNode Node) {
        boolean result = false;
        if (Node == null) {
            return result;
        }

        if (!vars.SelectedNodes.hasNode(Node)) {
            boolean parentResult = checkAndExpandParent(vars, Node.getParentNode());
            if (!parentResult) {
                return parentResult;
            }

        }

        if (!vars.ExpandedNodes.hasNode(Node)) {
            result = true;
            expandNode(vars, Node, true);
        }

        return result;
    }

    /**
     * Used by union. It returns true when the nearest listed ancestor-or-self is unexpanded,
     * meaning the node is already covered by that subtree. It returns false when that ancestor is
     * expanded or when no ancestor is listed.
     */
    public static final boolean checkParent(XPathNodeSetContext vars, TElXMLDOMNode Node) {
        boolean result = false;
        if (Node == null) {
            return result;
        }

        if (!vars.SelectedNodes.hasNode(Node)) {
            result = checkParent(vars, Node.getParentNode());
            return result;
        }

        result = !vars.ExpandedNodes.hasNode(Node);
        return result;
    }

    /**
     * True when the node or any ancestor is in set; intersect keeps a listed node whose ancestor
     * was selected by the XPath, since the whole subtree of that ancestor is in the result.
     */
    public static final boolean checkParentInSet(XPathNodeSetContext vars, TElXMLNodeSet set, TElXMLDOMNode Node) {
        boolean result = false;
        if (Node == null) {
            return result;
        }

        result = set.hasNode(Node);
        if (result) {
            return result;
        }

        result = checkParentInSet(vars, set, Node.getParentNode());
        return result;
    }

    /**
     * Removes the listed attributes and children of a node that subtract has just removed. Any of
     * them that were themselves expanded also lose their ExpandedNodes entry and are processed
     * recursively, so no part of the removed subtree stays listed.
     */
    public static final void deleteExpandedNodes(XPathNodeSetContext vars, TElXMLDOMNode Node) {
        int j = 0;
        int index2 = 0;
        int ln = 0;
        TElXMLDOMNode xn = null;
        ln = Node.getNodeType();
        // Node type 1 is an element; only elements have their attributes walked here.
        if ((ln == 1) && (Node.getAttributes() != null) && (Node.getAttributes().getCount() > 0)) {
            for (int i = 0, stop = Node.getAttributes().getCount() - 1; i <= stop; i++) {
                index2 = vars.SelectedNodes.indexOf(Node.getAttributes().getItem_2(i));
                if (index2 >= 0) {
                    vars.SelectedNodes.delete(index2);
                }

                j = vars.ExpandedNodes.indexOf(Node.getAttributes().getItem_2(i));
                if (j >= 0) {
                    vars.ExpandedNodes.delete(j);
                    deleteExpandedNodes(vars, Node.getAttributes().getItem_2(i));
                }

            }

        }

        xn = Node.getFirstChild();
        while (xn != null) {
            index2 = vars.SelectedNodes.indexOf(xn);
            if (index2 >= 0) {
                vars.SelectedNodes.delete(index2);
            }

            j = vars.ExpandedNodes.indexOf(xn);
            if (j >= 0) {
                vars.ExpandedNodes.delete(j);
                deleteExpandedNodes(vars, xn);
            }

            xn = xn.getNextSibling();
        }

    }

    /**
     * Lists a node's parts right after it: its attributes first, then its children in document
     * order. For example, an element at index 3 with two attributes and two children gets the
     * attributes at 4 and 5 and the children at 6 and 7. With add set, the node is also recorded
     * in ExpandedNodes. A node with no attributes and no children is left unchanged and is not
     * recorded.
     */
    public static final void expandNode(XPathNodeSetContext vars, TElXMLDOMNode Node, boolean add) {
        int i = -1;
        int ln = 0;
        TElXMLDOMNode xn = null;
        ln = Node.getNodeType();
        if ((ln == 1) && (Node.getAttributes() != null) && (Node.getAttributes().getCount() > 0)) {
            i = vars.SelectedNodes.indexOf(Node);
            if (add) {
                vars.ExpandedNodes.add(Node);
                // add is cleared so that the child branch below does not record the same node a
                // second time.
                add = false;
            }

            // attributes go right after the node itself
            for (int i_ = 0, stop_ = Node.getAttributes().getCount() - 1; i_ <= stop_; i_++) {
                i = i + 1;
                vars.SelectedNodes.insert(i, Node.getAttributes().getItem_2(i_));
            }

        }

        // i is still -1 here only when the attribute branch did not run, so the node's index has
        // to be looked up for its children.
        if ((Node.getFirstChild() != null) && (i < 0)) {
            i = vars.SelectedNodes.indexOf(Node);
            if (add) {
                vars.ExpandedNodes.add(Node);
            }

        }

        xn = Node.getFirstChild();
        while (xn != null) {
            i = i + 1;
            vars.SelectedNodes.insert(i, xn);
            xn = xn.getNextSibling();
        }

    }

    /**
     * Builds the output copy of a listed node. An expanded node is cloned shallowly and gets only
     * those children that are in Nodes, each built recursively. An unexpanded node is cloned
     * deeply, because it stands for its whole subtree.
     */
    public static final TElXMLDOMNode addNodes(NodeSetContext vars, TElXMLDOMNode Node) {
        TElXMLDOMNode xn = null;
        TElXMLDOMNode cn = null;
        if (vars.ExpandedNodes.hasNode(Node)) {
            xn = Node.cloneNode(false);
            {
                cn = Node.getFirstChild();
                while (cn != null) {
                    if (vars.Nodes.hasNode(cn)) {
                        xn.appendChild(addNodes(vars, cn), true);
                    }

                    cn = cn.getNextSibling();
                }

            }

        } else {
            xn = Node.cloneNode(true);
        }

        return xn;
    }

    /**
     * Nodelists and OriginalParents are one-element arrays used as in/out values. Each listed
     * non-attribute node whose parent is not listed becomes a top-level copy under the container
     * element, with its parent stored at the same position in OriginalParents. ParentNodes must
     * line up with the indexes of Nodes.
     */
    public final void convertNodesToListInternal(TElXMLNodeSet Nodes, TElXMLNodeSet ExpandedNodes, TElXMLDOMNode[] ParentNodes, TElXMLDOMNodeList[] Nodelists, TElXMLDOMNode[][] OriginalParents) {
        int i = 0;
        int j = 0;
        TElXMLDOMNode xn = null;
        TElXMLDOMNode em = null;
        TElXMLDOMNode CopiedParentNode = null;
        NodeSetContext vars = new NodeSetContext();
        vars.Nodes = Nodes;
        vars.ExpandedNodes = ExpandedNodes;
        // An empty or missing node set returns early and leaves both outputs as they were.
        if ((Nodes == null) || (Nodes.getCount() <= 0)) {
            return;
        }

        j = 0;
        if (OriginalParents[0] != null) {
            j = OriginalParents[0].length;
        }

        // OriginalParents is grown to hold the existing j entries plus one per node, then trimmed
        // to the real count at the end. For example, 2 existing entries and 5 nodes give 7 slots,
        // and with 3 top-level nodes the array ends with 5.
        OriginalParents[0] = (TElXMLDOMNode[]) ArrayHelper.resizeArray(OriginalParents[0], new TElXMLDOMNode[vars.Nodes.getCount() + j], false, true);
        if (Nodelists[0] == null) {
            // A new list gets a container element named " " in the first node's document;
            // transformData later drops elements with that name from its input.
            em = vars.Nodes.getNode(0).getOwnerDocument().createElement(" ");
            Nodelists[0] = new TElXMLDOMNodeList(em, true);
        } else {
            // When the list already exists, copies are appended to the parent of its first node,
            // the container made earlier.
            em = Nodelists[0].getFirstNode().getParentNode();
        }

        // i starts from its declaration value of 0.
        for (int stop_ = vars.Nodes.getCount() - 1; i <= stop_; i++) {
            xn = vars.Nodes.getNode(i);
            // Attributes are never appended on their own.
            if (xn instanceof TElXMLDOMAttr) {
                continue;
            }

            if (!vars.Nodes.hasNode(xn.getParentNode())) {
                // Without a parent array, the node's DOM parent is recorded instead.
                if (ParentNodes == null ? true : ParentNodes.length == 0) {
                    CopiedParentNode = xn.getParentNode();
                    OriginalParents[0][j] = CopiedParentNode;
                } else {
                    OriginalParents[0][j] = ParentNodes[i];
                }

                j = j + 1;
                em.appendChild(addNodes(vars, xn));
            }

        }

        OriginalParents[0] = (TElXMLDOMNode[]) ArrayHelper.resizeArray(OriginalParents[0], new TElXMLDOMNode[j], false, true);
    }

    /**
     * Applies each filter item in order to the shared SelectedNodes and ExpandedNodes. The XPath
     * is evaluated against RootNode with a temporary map that holds the item's namespaces followed
     * by FParentNamespaceMap. handleCustomFunction is the custom-function handler, so here() can
     * be answered.
     */
    public final void internalTransformData(TElXMLDOMNode RootNode, TElXMLNodeSet SelectedNodes, TElXMLNodeSet ExpandedNodes) {
        int i = 0;
        TElXMLNodeSet NodeSet = null;
        TElXMLNamespaceMap Map = null;
        XPathNodeSetContext vars = new XPathNodeSetContext();
        vars.ExpandedNodes = ExpandedNodes;
        vars.SelectedNodes = SelectedNodes;
        for (int i_ = 0, stop_ = FItems.getCount() - 1; i_ <= stop_; i_++) {
            i = i_;
            FCurrentItem = (TElXMLXPathFilterItem) (FItems.getItem(i));
            Map = new TElXMLNamespaceMap();
            try {
                Map.add(((TElXMLXPathFilterItem) (FItems.getItem(i))).getNamespaceMap(), true);
                Map.add(FParentNamespaceMap, false);
                NodeSet = SBXMLTransform.selectNodes(RootNode, ((TElXMLXPathFilterItem) (FItems.getItem(i))).getXPath(), Map, new TSBXPathCustomFunctionEvent(this, "handleCustomFunction", new Class[] { DestructibleObject.class, String.class, ArrayList[].class }));
            } finally {
                Object[] stackTempVar3 = { Map };
                SBUtils.freeAndNil(stackTempVar3);
                Map = (TElXMLNamespaceMap) stackTempVar3[0];
            }

            FCurrentItem = null;
            if (NodeSet != null) {
                try {
                    // Intersect: a listed node is kept when it or one of its ancestors is in the
                    // XPath result. Otherwise it is removed, and if it was unexpanded its
                    // attributes and children are listed in its place without being marked, so the
                    // loop tests them next at the same index j.
                    if (((TElXMLXPathFilterItem) (FItems.getItem(i))).getFilter() == 1) {
                        // intersect
                        int j = 0;
                        while (vars.SelectedNodes.getCount() > j) {
                            if ((!NodeSet.hasNode(vars.SelectedNodes.getNode(j))) && (!checkParentInSet(vars, NodeSet, vars.SelectedNodes.getNode(j).getParentNode()))) {
                                int k = vars.ExpandedNodes.indexOf(vars.SelectedNodes.getNode(j));
                                if (k < 0) {
                                    expandNode(vars, vars.SelectedNodes.getNode(j), false);
                                } else {
                                    vars.ExpandedNodes.delete(k);
                                }

                                vars.SelectedNodes.delete(j);
                            } else {
                                j++;
                            }

                        }

                    } else if (((TElXMLXPathFilterItem) (FItems.getItem(i))).getFilter() != 4) {
                        if (((TElXMLXPathFilterItem) (FItems.getItem(i))).getFilter() == 2) {
                            // subtract
                            boolean b = false;
                            for (int idx = 0, stop_1 = NodeSet.getCount() - 1; idx <= stop_1; idx++) {
                                int j = vars.SelectedNodes.indexOf(NodeSet.getNode(idx));
                                if (j <= 0) {
                                    // A node that is not listed on its own is reached by expanding
                                    // its listed ancestors, after which its index is looked up
                                    // again.
                                    b = checkAndExpandParent(vars, NodeSet.getNode(idx).getParentNode());
                                    if (b) {
                                        j = vars.SelectedNodes.indexOf(NodeSet.getNode(idx));
                                    }

                                }

                                // After removing the node, any parts it had listed through
                                // expansion are removed too.
                                if (j >= 0) {
                                    vars.SelectedNodes.delete(j);
                                    int k = vars.ExpandedNodes.indexOf(NodeSet.getNode(idx));
                                    if (k >= 0) {
                                        vars.ExpandedNodes.delete(k);
                                        deleteExpandedNodes(vars, NodeSet.getNode(idx));
                                    }

                                }

                            }

                        }

                    } else {
                        // union
                        for (int idx = 0, stop_1 = NodeSet.getCount() - 1; idx <= stop_1; idx++) {
                            // A node is added only if it is not listed and not already covered by
                            // an unexpanded listed ancestor. It goes right after the nearest
                            // preceding listed node, or at index 0 when getPreviousNodeIndex gives
                            // -1.
                            if ((!vars.SelectedNodes.hasNode(NodeSet.getNode(idx))) && (!checkParent(vars, NodeSet.getNode(idx).getParentNode()))) {
                                int j = getPreviousNodeIndex(vars, NodeSet.getNode(idx));
                                vars.SelectedNodes.insert(j + 1, NodeSet.getNode(idx));
                            }

                        }

                    }

                } finally {
                    Object[] stackTempVar4 = { NodeSet };
                    SBUtils.freeAndNil(stackTempVar4);
                    NodeSet = (TElXMLNodeSet) stackTempVar4[0];
                }

            } else if (((TElXMLXPathFilterItem) (FItems.getItem(i))).getFilter() == 1) {
                vars.SelectedNodes.clear();
                vars.ExpandedNodes.clear();
            }

        }

    }

    @Override
    public short transformData(TElXMLDOMNodeList INodeset, TElXMLDOMNode[] OutParentNodes) {
        TElXMLDOMNode xn = null;
        TElXMLDOMNode[] ParentNodes = new TElXMLDOMNode[0];
        clearData();
        if ((INodeset == null) || (INodeset.getFirstNode() == null)) {
            return 4;
        }

        TElXMLNodeSet SelectedNodes = new TElXMLNodeSet(false);
        TElXMLNodeSet ExpandedNodes = new TElXMLNodeSet(false);
        try {
            xn = INodeset.getFirstNode();
            while (xn != null) {
                SelectedNodes.add(xn);
                xn = INodeset.getNextNode(xn);
            }

            // All expressions are evaluated against the owner document of the first input item.
            internalTransformData(INodeset.getItem(0).getOwnerDocument(), SelectedNodes, ExpandedNodes);
            // Document, document-type and " " container elements are removed, walking backward so
            // that deletions do not shift entries not yet checked.
            for (int i_ = SelectedNodes.getCount() - 1; i_ >= 0; i_--) {
                int i = i_;
                if ((SelectedNodes.getNode(i) instanceof TElXMLDOMDocument) || (SelectedNodes.getNode(i) instanceof TElXMLDOMDocumentType) || ((SelectedNodes.getNode(i) instanceof TElXMLDOMElement) && SelectedNodes.getNode(i).getNodeName().equals(" "))) {
                    SelectedNodes.delete(i);
                }

            }

            ParentNodes = (TElXMLDOMNode[]) ArrayHelper.resizeArray(ParentNodes, new TElXMLDOMNode[SelectedNodes.getCount()], false, true);
            // For each result node, its position in the input list picks the caller's parent at
            // the same position. For example, with input A, B, C and OutParentNodes P1, P2, P3,
            // node B gets P2. Nodes not in the input, or an empty OutParentNodes, fall back to the
            // DOM parent.
            for (int i_ = 0, stop_ = SelectedNodes.getCount() - 1; i_ <= stop_; i_++) {
                int i = i_;
                TElXMLDOMNode node = SelectedNodes.getNode(i);
                // position of the node in the input list, -1 if it is not there
                int index = 0;
                xn = INodeset.getFirstNode();
                while (true) {
                    if (xn == null) {
                        index = -1;
                        break;
                    }

                    if (node == xn) {
                        break;
                    }

                    xn = INodeset.getNextNode(xn);
                    index++;
                }

                if ((index < 0) || (OutParentNodes == null) || (OutParentNodes.length == 0)) {
                    ParentNodes[i] = node.getParentNode();
                } else {
                    ParentNodes[i] = OutParentNodes[index];
                }

            }

            {
                // Fields are passed through one-element arrays and copied back, because
                // convertNodesToListInternal replaces both of them.
                TElXMLDOMNodeList[] inout_Nodelists_1 = new TElXMLDOMNodeList[] { FTransformedNodes };
                TElXMLDOMNode[][] inout_OriginalParents_2 = new TElXMLDOMNode[][] { FReferenceNodes };
                convertNodesToListInternal(SelectedNodes, ExpandedNodes, ParentNodes, inout_Nodelists_1, inout_OriginalParents_2);
                FTransformedNodes = inout_Nodelists_1[0];
                FReferenceNodes = inout_OriginalParents_2[0];
            }

        } finally {
            Object[] stackTempVar5 = { SelectedNodes };
            SBUtils.freeAndNil(stackTempVar5);
            SelectedNodes = (TElXMLNodeSet) stackTempVar5[0];
            Object[] stackTempVar6 = { ExpandedNodes };
            SBUtils.freeAndNil(stackTempVar6);
            ExpandedNodes = (TElXMLNodeSet) stackTempVar6[0];
        }

        return 4;
    }

    @Override
    public short transformData(TElXMLDOMNode INode, TElXMLDOMNode OutParentNode) {
        TElXMLDOMNode[] OutParentNodes = new TElXMLDOMNode[0];
        clearData();
        if (INode == null) {
            return 4;
        }

        TElXMLNodeSet SelectedNodes = new TElXMLNodeSet(false);
        TElXMLNodeSet ExpandedNodes = new TElXMLNodeSet(false);
        try {
            SelectedNodes.add(INode);
            internalTransformData(INode.getOwnerDocument(), SelectedNodes, ExpandedNodes);
            for (int i_ = SelectedNodes.getCount() - 1; i_ >= 0; i_--) {
                int i = i_;
                if ((SelectedNodes.getNode(i) instanceof TElXMLDOMDocument) || (SelectedNodes.getNode(i) instanceof TElXMLDOMDocumentType) || ((SelectedNodes.getNode(i) instanceof TElXMLDOMElement) && SelectedNodes.getNode(i).getNodeName().equals(" "))) {
                    SelectedNodes.delete(i);
                }

            }

            OutParentNodes = (TElXMLDOMNode[]) ArrayHelper.resizeArray(OutParentNodes, new TElXMLDOMNode[SelectedNodes.getCount()], false, true);
            for (int i_ = 0, stop_ = SelectedNodes.getCount() - 1; i_ <= stop_; i_++) {
                int i = i_;
                if ((INode == SelectedNodes.getNode(i)) && (OutParentNode != null)) {
                    OutParentNodes[i] = OutParentNode;
                } else {
                    OutParentNodes[i] = SelectedNodes.getNode(i).getParentNode();
                }

            }

            {
                TElXMLDOMNodeList[] inout_Nodelists_1 = new TElXMLDOMNodeList[] { FTransformedNodes };
                TElXMLDOMNode[][] inout_OriginalParents_2 = new TElXMLDOMNode[][] { FReferenceNodes };
                convertNodesToListInternal(SelectedNodes, ExpandedNodes, OutParentNodes, inout_Nodelists_1, inout_OriginalParents_2);
                FTransformedNodes = inout_Nodelists_1[0];
                FReferenceNodes = inout_OriginalParents_2[0];
            }

        } finally {
            Object[] stackTempVar3 = { SelectedNodes };
            SBUtils.freeAndNil(stackTempVar3);
            SelectedNodes = (TElXMLNodeSet) stackTempVar3[0];
            Object[] stackTempVar4 = { ExpandedNodes };
            SBUtils.freeAndNil(stackTempVar4);
            ExpandedNodes = (TElXMLNodeSet) stackTempVar4[0];
        }

        return 4;
    }

    @Override
    public short transformData(byte[] Data) {
        clearData();
        try {
            Object[] stackTempVar5 = { FLoadedDocument };
            SBUtils.freeAndNil(stackTempVar5);
            FLoadedDocument = (TElXMLDOMDocument) stackTempVar5[0];
            FLoadedDocument = SBXMLTransform.loadDocumentFromData(Data);
            return transformData(FLoadedDocument.getDocumentElement(), null);
        } catch (java.lang.Exception ex) {
            // When the default handler does not claim the exception, it is wrapped in a transform
            // error that carries its message; otherwise it is rethrown as is.
            if (!SBBaseClasses.defaultExceptionHandler(ex, "")) {
                throw new EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})", "XPath Filter2", ex.getMessage());
            }

            throw ex;
        }

    }

    @Override
    public void loadFromXML(TElXMLDOMElement Element) {
        TElXMLDOMNode xn = null;
        TElXMLXPathFilterItem NewItem = null;
        String s = "";
        super.loadFromXML(Element);
        String prefix = "";
        String uri = "";
        try {
            xn = Element.getFirstChild();
            while (xn != null) {
                if ((xn.getNodeType() == 1) && xn.getLocalName().equals("XPath") && ((xn.getNamespaceURI().equals("http://www.w3.org/2002/06/xmldsig-filter2")) || (xn.getNamespaceURI().equals("http://www.w3.org/2002/04/xmldsig-filter2")) || (xn.getNamespaceURI().equals("http://www.w3.org/2000/09/xmldsig#")))) {
                    NewItem = new TElXMLXPathFilterItem();
                    NewItem.setXMLElement((TElXMLDOMElement) (xn));
                    NewItem.setXPath(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement((TElXMLDOMElement) (xn))));
                    s = ((TElXMLDOMElement) (xn)).getAttribStrings("Filter");
                    // The Filter value is trimmed and lowercased; "intersect" gives 1, "subtract"
                    // gives 2, and anything else, including a missing attribute, gives 4 (union).
                    s = SBStrUtils.stringToLowerInvariant(SBStrUtils.stringTrim(s));
                    if (s.equals("intersect")) {
                        NewItem.setFilter((short) 1);
                    } else if (s.equals("subtract")) {
                        NewItem.setFilter((short) 2);
                    } else {
                        NewItem.setFilter((short) 4);
                    }

                    for (int i = 0, stop = ((TElXMLDOMElement) (xn)).getAttributes().getCount() - 1; i <= stop; i++) {
                        if (!((TElXMLDOMElement) (xn)).getAttributes().getItem_2(i).getPrefix().equals("xmlns")) {
                            continue;
                        }

                        prefix = ((TElXMLDOMElement) (xn)).getAttributes().getItem_2(i).getLocalName();
                        uri = ((TElXMLDOMElement) (xn)).getAttributes().getItem_2(i).getNodeValue();
                        // A declaration with an empty local name takes the XPath element's own
                        // prefix and namespace URI instead.
                        if ((prefix == null) || (prefix.length() == 0)) {
                            prefix = xn.getPrefix();
                            uri = xn.getNamespaceURI();
                        }

                        if ((prefix != null) && (prefix.length() > 0)) {
                            NewItem.getNamespaceMap().addNamespace(prefix, uri);
                        }

                    }

                    FItems.add_2(NewItem);
                }

                xn = xn.getNextSibling();
            }

            // collect namespace declarations of the element and its ancestors
            xn = Element;
            while (xn != null) {
                if (xn.getNodeType() == 1) {
                    for (int i_ = 0, stop_ = ((TElXMLDOMElement) (xn)).getAttributes().getCount() - 1; i_ <= stop_; i_++) {
                        int i = i_;
                        if (((TElXMLDOMElement) (xn)).getAttributes().getItem_2(i).getPrefix().equals("xmlns")) {
                            prefix = ((TElXMLDOMElement) (xn)).getAttributes().getItem_2(i).getLocalName();
                            uri = ((TElXMLDOMElement) (xn)).getAttributes().getItem_2(i).getNodeValue();
                            // Declarations are read from the element outward, so the closest
                            // declaration of a prefix wins and farther ones are skipped.
                            if ((prefix != null) && (prefix.length() > 0)) {
                                String namespace = FParentNamespaceMap.findNamespace(prefix);
                                if ((namespace == null) || (namespace.length() == 0)) {
                                    FParentNamespaceMap.addNamespace(prefix, uri);
                                }

                            }

                        }

                    }

                }

                xn = xn.getParentNode();
            }

        } finally {
            String[] t = new String[] { s };
            SBUtils.releaseString(t);
            String[] t_1 = new String[] { prefix };
            SBUtils.releaseString(t_1);
            String[] t_2 = new String[] { uri };
            SBUtils.releaseString(t_2);
        }

    }

    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument Document, TElXMLCustomFormatter Formatter) {
        TElXMLDOMElement result = null;
        TElXMLDOMElement em = null;
        String s = "";
        String prefix = "";
        TElXMLXPathFilterItem xfi = null;
        result = super.saveToXML(Document, Formatter);
        try {
            for (int i_ = 0, stop_ = FItems.getCount() - 1; i_ <= stop_; i_++) {
                int i = i_;
                xfi = (TElXMLXPathFilterItem) (FItems.getItem(i));
                em = Document.createElementNS("http://www.w3.org/2002/06/xmldsig-filter2", "XPath");
                // The new element becomes the item's XML element, so here() can be resolved for
                // this item afterwards.
                xfi.setXMLElement(em);
                if (xfi.getFilter() == 1) {
                    s = "intersect";
                } else if (xfi.getFilter() == 2) {
                    s = "subtract";
                } else {
                    s = "union";
                }

                em.setAttribStrings("Filter", s);
                for (int i_1 = 0, stop_1 = xfi.getNamespaceMap().getCount() - 1; i_1 <= stop_1; i_1++) {
                    int j = i_1;
                    prefix = xfi.getNamespaceMap().getPrefix(j);
                    // Empty prefixes and the "xml" prefix are not written as xmlns declarations.
                    if ((prefix != null) && (prefix.length() > 0) && !prefix.equals("xml")) {
                        em.setAttributeNS("", "xmlns:" + prefix, xfi.getNamespaceMap().getURI(j));
                    }

                }

                TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, result, em, xfi.getXPath(), (short) 0);
            }

        } finally {
            String[] t = new String[] { s };
            SBUtils.releaseString(t);
            String[] t_1 = new String[] { prefix };
            SBUtils.releaseString(t_1);
        }

        return result;
    }

    // 
    //  When Transform is an Enveloped Signature Transform and one of the
    //  expressions uses the here() function, adds a subtract item for the
    //  enclosing Signature element at the beginning or the end of the item
    //  list and returns True; otherwise returns False.
    // 
    //  \param Transform A Transform to be concatenated to this Transform object
    //  \param AtBeginning Indicates whether to concatenate a Transform before or
    //  after the current one.
    // 
    @Override
    public boolean concatTransforms(TElXMLTransform Transform, boolean AtBeginning) {
        boolean result = false;
        XPathFilter2Context vars = new XPathFilter2Context();
        vars.self = this;
        result = false;
        if (Transform instanceof TElXMLEnvelopedSignatureTransform) {
            if (expressionHasHereFunction()) {
                if (!AtBeginning) {
                    // Passing the current count as the position makes
                    // insertEnvelopedSignatureTransformItem append the item at the end.
                    insertEnvelopedSignatureTransformItem(vars, vars.self.FItems.getCount(), Transform.getXMLElement());
                } else {
                    insertEnvelopedSignatureTransformItem(vars, 0, Transform.getXMLElement());
                }

                result = true;
            }

        }

        return result;
    }

    /**
     * Adds a subtract item selecting the nearest dsig:Signature ancestor of here(). Its XML
     * element is the given transform element, so here() resolves to that element. A position at or
     * past the end of the list appends the item.
     */
    public static final void insertEnvelopedSignatureTransformItem(XPathFilter2Context vars, int pos, TElXMLDOMElement XMLElement) {
        TElXMLXPathFilterItem FilterItem = new TElXMLXPathFilterItem();
        FilterItem.setXPath("here()/ancestor::dsig:Signature[1]");
        FilterItem.setFilter((short) 2);
        FilterItem.getNamespaceMap().addNamespace("dsig", "http://www.w3.org/2000/09/xmldsig#");
        FilterItem.setXMLElement(XMLElement);
        if (vars.self.FItems.getCount() <= pos) {
            vars.self.FItems.add_2(FilterItem);
        } else {
            vars.self.FItems.insert(pos, FilterItem);
        }

    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
