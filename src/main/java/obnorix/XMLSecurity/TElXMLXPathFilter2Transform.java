/*
 * Implements the XPath Filter 2.0 signature transform: an ordered list of filter items (XPath
 * text, a filter kind of intersect, subtract or union, and prefix bindings) is loaded from or
 * saved to XPath child elements, then applied in order to a node selection. The transformData
 * overloads seed SelectedNodes, internalTransformData evaluates each item against the owner
 * document and folds the result into SelectedNodes, and ExpandedNodes records which selected nodes
 * have been replaced by explicit entries for their attributes and children. Afterwards dummy,
 * document and doctype entries are dropped, a back-reference node is chosen per entry, and
 * convertNodesToListInternal clones each top-level selected subtree under a dummy root to fill
 * FTransformedNodes and FReferenceNodes. FCurrentItem is set around each XPath evaluation so the
 * here() handler can find its context element.
 */
package obnorix.XMLSecurity;

import java.util.EnumSet;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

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

public class TElXMLXPathFilter2Transform extends TElXMLTransform
{
    
    /**
     * Item whose XPath is being evaluated; set just before selectNodes and cleared right after it,
     * and read by handleCustomFunction to answer here().
     */
    protected TElXMLXPathFilterItem FCurrentItem;
    
    /**
     * Ordered filter items owned by this transform: they are freed by clear and delete, and
     * internalTransformData applies them in list order, so order changes the result.
     */
    protected ArrayList FItems;
    
    /**
     * Prefix bindings declared by xmlns attributes on the transform element and its ancestors,
     * collected in loadFromXML and used during evaluation after each item's own bindings.
     */
    protected TElXMLNamespaceMap FParentNamespaceMap;
    
    /**
     * Answers the XPath here() function with a one-node set holding the current item's XPath
     * element; any other function name leaves Parameters untouched. It throws when the item has no
     * element, which happens for items built in code until saveToXML assigns one.
     */
    public final void handleCustomFunction(EventSender Sender, String FunctionName, ArrayList[] Parameters) {
        if (FunctionName.equals("here"))
        {
            if (FCurrentItem == null || FCurrentItem.getXMLElement() == null)
                throw new EElXMLTransformError(725513, "Context required for here() function (XPath Filter 2.0 transform is not saved).");
            // The result goes back through Parameters[0], replacing whatever list was there.
            Parameters[0] = new ArrayList();
            Parameters[0].add_2(FCurrentItem.getXMLElement());
        }
    }
    
    @Override
    public void loadFromXML(TElXMLDOMElement XMLElement)
    {
        String NS = "";
        String s = "";
        String Value = "";
        TElXMLDOMNode Node = null;
        TElXMLDOMElement XPathElement = null;
        int I = 0;
        TElXMLXPathFilterItem Item = null;
        super.loadFromXML(XMLElement);
        try
        {
            Node = XMLElement.getFirstChild();
            while (Node != null)
            {
                // Node type 1 is an element; text, comment and other children between the XPath
                // elements are skipped.
                if (Node.getNodeType() == 1 && ArrayHelper.compareStrings(Node.getLocalName(), "XPath") == 0 && 
                        (ArrayHelper.compareStrings(Node.getNamespaceURI(), "http://www.w3.org/2002/06/xmldsig-filter2") == 0 || 
                        ArrayHelper.compareStrings(Node.getNamespaceURI(), "http://www.w3.org/2002/04/xmldsig-filter2") == 0 || 
                        ArrayHelper.compareStrings(Node.getNamespaceURI(), "http://www.w3.org/2000/09/xmldsig#") == 0))
                {
                    XPathElement = (TElXMLDOMElement) Node;
                    Item = new TElXMLXPathFilterItem();
                    Item.setXMLElement(XPathElement);
                    Item.setXPath(SBStrUtils.stringTrim(SBXMLUtils.getStrictTextFromXMLElement(XPathElement)));
                    Value = XPathElement.getAttribStrings("Filter");
                    // The Filter attribute is trimmed and lower-cased, so " Subtract " maps to 2
                    // and "INTERSECT" to 1; any other value, an empty or missing attribute
                    // included, falls through to 4, the union kind.
                    Value = SBStrUtils.stringToLowerInvariant(SBStrUtils.stringTrim(Value));
                    if (ArrayHelper.compareStrings(Value, "intersect") != 0)
                    {
                        {
                            if (!Value.equals("subtract"))
                                Item.setFilter((short) 4);
                            else
                                Item.setFilter((short) 2);
                        }
                    }
                    else
                        Item.setFilter((short) 1);
                    
                    // Only declarations written on the XPath element itself go into the item's own
                    // map; inherited ones are gathered separately below.
                    for (I = 0; I <= XPathElement.getAttributes().getCount() - 1; I++)
                    {
                        if (ArrayHelper.compareStrings(XPathElement.getAttributes().getItem_2(I).getPrefix(), "xmlns") == 0)
                        {
                            NS = XPathElement.getAttributes().getItem_2(I).getLocalName();
                            s = XPathElement.getAttributes().getItem_2(I).getNodeValue();
                            // When an xmlns attribute has an empty local name, the XPath element's
                            // own prefix and namespace URI are bound instead; if that prefix is
                            // empty as well, the check below adds nothing.
                            if ((NS == null ? 0 : NS.length()) == 0)
                            {
                                NS = XPathElement.getPrefix();
                                s = XPathElement.getNamespaceURI();
                            }
                            if ((NS == null ? 0 : NS.length()) > 0)
                                Item.getNamespaceMap().addNamespace( NS,  s);
                        }
                    }
                    FItems.add_2(Item);
                }
                Node = Node.getNextSibling();
            }
            // Walks from the transform element upward; a prefix is added only when the map has no
            // URI for it yet, so the nearest declaration wins, and bindings left from an earlier
            // load without clear also take precedence.
            Node = XMLElement;
            while (Node != null)
            {
                // Non-element ancestors such as the document node carry no attributes and are
                // passed over; the loop ends when getParentNode returns null.
                if (Node.getNodeType() == 1)
                {
                    for (I = 0; I <= ((TElXMLDOMElement) Node).getAttributes().getCount() - 1; I++)
                    {
                        if (ArrayHelper.compareStrings(((TElXMLDOMElement) Node).getAttributes().getItem_2(I).getPrefix(), "xmlns") == 0)
                        {
                            NS = ((TElXMLDOMElement) Node).getAttributes().getItem_2(I).getLocalName();
                            s = ((TElXMLDOMElement) Node).getAttributes().getItem_2(I).getNodeValue();
                            if ((NS == null ? 0 : NS.length()) > 0 && (FParentNamespaceMap.findNamespace(NS) == null ? 0 : FParentNamespaceMap.findNamespace(NS).length()) == 0)
                                FParentNamespaceMap.addNamespace( NS,  s);
                        }
                    }
                }
                Node = Node.getParentNode();
            }
        }
        finally
        {
            SBUtils.releaseString(new String[] {Value});
            SBUtils.releaseString(new String[] {NS});
            SBUtils.releaseString(new String[] {s});
        }
    }
    
    /**
     * Builds a subtract item whose XPath removes the nearest Signature ancestor of the here()
     * element, binding the dsig prefix to the xmldsig namespace. XMLElement becomes the here()
     * context. An Index at or past the end appends, so a count of 3 with Index 3 adds the item
     * last, while Index 0 puts it first.
     */
    public static final void insertEnvelopedSignatureTransformItem($SBXMLTransform$$_fpc_nestedvars$289 NestedVars, int Index, TElXMLDOMElement XMLElement)
    {
        TElXMLXPathFilterItem Item = null;
        Item = new TElXMLXPathFilterItem();
        Item.setXPath("here()/ancestor::dsig:Signature[1]");
        Item.setFilter((short) 2);
        Item.getNamespaceMap().addNamespace("dsig", "http://www.w3.org/2000/09/xmldsig#");
        Item.setXMLElement(XMLElement);
        if (NestedVars.$self.FItems.getCount() <= Index)
            NestedVars.$self.FItems.add_2(Item);
        else
            NestedVars.$self.FItems.insert(Index, Item);
    }
    
    /**
     * Clones Node for the output list. An expanded node, one whose parts are listed individually,
     * is cloned shallowly and gets clones only of its children that are in the set, built by
     * recursion; any other node is cloned deeply with its whole subtree. Example: expanded E with
     * children A in the set and B not gives a copy of E holding only a copy of A.
     */
    public static final TElXMLDOMNode addNodes($SBXMLTransform$$_fpc_nestedvars$284 NestedVars, TElXMLDOMNode Node)
    {
        TElXMLDOMNode result = null;
        TElXMLDOMNode Child = null;
        if (NestedVars.ExpandedNodes.hasNode(Node))
        {
            // Expanded node: copy only the children that are in the set
            result = Node.cloneNode(false);
            for (Child = Node.getFirstChild(); Child != null; Child = Child.getNextSibling())
            {
                if (NestedVars.Nodes.hasNode(Child))
                    result.appendChild(addNodes(NestedVars, Child), true);
            }
        }
        else
            result = Node.cloneNode(true);
        return result;
    }
    
    /**
     * Returns true only when it expands Node during this call. Node is expanded if it is selected
     * itself, or if the recursive call expanded its parent, which has just inserted Node as an
     * explicit entry. The effect is to expand the chain from the nearest selected ancestor down to
     * Node, so Node's children become individual entries that a subtract can delete. An already
     * expanded Node, or a chain with no selected ancestor, gives false.
     */
    public static final boolean checkAndExpandParent($SBXMLTransform$$_fpc_nestedvars$283 NestedVars, TElXMLDOMNode Node)
    {
        boolean result = false;
        if (Node == null)
            return result;
        if (!NestedVars.SelectedNodes.hasNode(Node) && !checkAndExpandParent(NestedVars, Node.getParentNode()))
            return result;
        if (!NestedVars.ExpandedNodes.hasNode(Node))
        {
            result = true;
            expandNode(NestedVars, Node, true);
        }
        return result;
    }
    
    /**
     * Climbs through unselected ancestors to the first selected one and returns true when that
     * node is not expanded, meaning Node's subtree is already covered by a deep clone. It returns
     * false when the first selected node is expanded or no ancestor-or-self is selected.
     */
    public static final boolean checkParent($SBXMLTransform$$_fpc_nestedvars$283 NestedVars, TElXMLDOMNode Node)
    {
        boolean result = false;
        if (Node != null)
        {
            if (!NestedVars.SelectedNodes.hasNode(Node))
                result = checkParent(NestedVars, Node.getParentNode());
            else if (!NestedVars.ExpandedNodes.hasNode(Node))
                result = true;
        }
        return result;
    }
    
    /**
     * True when Node or any of its ancestors is in NodeSet, which lets intersect keep a selected
     * node lying inside a subtree the XPath matched.
     */
    public static final boolean checkParentInSet($SBXMLTransform$$_fpc_nestedvars$283 NestedVars, TElXMLNodeSet NodeSet, TElXMLDOMNode Node)
    {
        if (Node == null)
            return false;
        if (NodeSet.hasNode(Node))
            return true;
        return checkParentInSet(NestedVars, NodeSet, Node.getParentNode());
    }
    
    /**
     * Undoes expandNode under a node being subtracted: each attribute and child of Node is removed
     * from SelectedNodes, and any that were expanded are also removed from ExpandedNodes and
     * handled recursively, so no listed descendant of the subtracted node is left behind.
     */
    public static final void deleteExpandedNodes($SBXMLTransform$$_fpc_nestedvars$283 NestedVars, TElXMLDOMNode Node)
    {
        int I = 0;
        int Position = 0;
        TElXMLDOMNode Child = null;
        if (Node.getNodeType() == 1 && Node.getAttributes() != null && Node.getAttributes().getCount() > 0)
        {
            for (I = 0; I <= Node.getAttributes().getCount() - 1; I++)
            {
                Position = NestedVars.SelectedNodes.indexOf(Node.getAttributes().getItem_2(I));
                if (Position >= 0)
                    NestedVars.SelectedNodes.delete(Position);
                Position = NestedVars.ExpandedNodes.indexOf(Node.getAttributes().getItem_2(I));
                if (Position >= 0)
                {
                    NestedVars.ExpandedNodes.delete(Position);
                    deleteExpandedNodes(NestedVars, Node.getAttributes().getItem_2(I));
                }
            }
        }
        for (Child = Node.getFirstChild(); Child != null; Child = Child.getNextSibling())
        {
            Position = NestedVars.SelectedNodes.indexOf(Child);
            if (Position >= 0)
                NestedVars.SelectedNodes.delete(Position);
            Position = NestedVars.ExpandedNodes.indexOf(Child);
            if (Position >= 0)
            {
                NestedVars.ExpandedNodes.delete(Position);
                deleteExpandedNodes(NestedVars, Child);
            }
        }
    }
    
    /**
     * Replaces a node's implicit subtree with explicit entries: its attributes are inserted right
     * after Node in SelectedNodes, then its children, in document order. Example: Node at index 3
     * with attributes a and b and children c and d gives a at 4, b at 5, c at 6 and d at 7. A node
     * with neither attributes nor children gets no entries and is not added to ExpandedNodes.
     */
    public static final void expandNode($SBXMLTransform$$_fpc_nestedvars$283 NestedVars, TElXMLDOMNode Node, boolean AddToExpanded)
    {
        int I = 0;
        int Position = -1;
        TElXMLDOMNode Child = null;
        // Attributes are inserted right after the node, followed by its children
        if (Node.getNodeType() == 1 && Node.getAttributes() != null && Node.getAttributes().getCount() > 0)
        {
            Position = NestedVars.SelectedNodes.indexOf(Node);
            if (AddToExpanded)
            {
                NestedVars.ExpandedNodes.add(Node);
                // Clearing the flag keeps the child branch below from adding Node to ExpandedNodes
                // a second time.
                AddToExpanded = false;
            }
            for (I = 0; I <= Node.getAttributes().getCount() - 1; I++)
            {
                Position++;
                NestedVars.SelectedNodes.insert(Position, Node.getAttributes().getItem_2(I));
            }
        }
        // Position is still negative only when the attribute branch did not run, so the insertion
        // point is looked up here from Node's own index.
        if (Node.getFirstChild() != null && Position < 0)
        {
            Position = NestedVars.SelectedNodes.indexOf(Node);
            if (AddToExpanded)
                NestedVars.ExpandedNodes.add(Node);
        }
        for (Child = Node.getFirstChild(); Child != null; Child = Child.getNextSibling())
        {
            Position++;
            NestedVars.SelectedNodes.insert(Position, Child);
        }
    }
    
    /**
     * Finds where a node should be inserted to keep document order: it gives the index of the
     * nearest selected preceding sibling; failing that, it searches the parent's preceding
     * siblings and so on upward, returning -1 at the root. The parent itself is not checked.
     * Example: N has no selected earlier sibling and its parent's earlier sibling S sits at index
     * 5, so the result is 5 and union inserts N at 6.
     */
    public static final int getPreviousNodeIndex($SBXMLTransform$$_fpc_nestedvars$283 NestedVars, TElXMLDOMNode Node)
    {
        int Position = 0;
        if (Node == null)
            return -1;
        while (Node.getPreviousSibling() != null)
        {
            Position = NestedVars.SelectedNodes.indexOf(Node.getPreviousSibling());
            if (Position >= 0)
                return Position;
            Node = Node.getPreviousSibling();
        }
        return getPreviousNodeIndex(NestedVars, Node.getParentNode());
    }
    
    public TElXMLXPathFilter2Transform()
    {
        // Marks this transform with the property range from tpConcatenate through
        // tpC14NCommutative before the empty item list and parent namespace map are created.
        ArrayHelper.includeSet(EnumSet.range($SBXMLTransform$$InternEnum$1.tpConcatenate, $SBXMLTransform$$InternEnum$1.tpC14NCommutative), FTransformProperties);
        FItems = new ArrayList();
        FParentNamespaceMap = new TElXMLNamespaceMap();
    }
    
    /**
     * Resolves create__fpcvirtualclassmethod__ by name on cls through a method pointer and invokes
     * it, so a class that declares its own version of that method produces its own type.
     */
    public static TElXMLXPathFilter2Transform create(Class cls) {
        __fpc_virtualclassmethod_pv_t310 Method = new __fpc_virtualclassmethod_pv_t310();
        new __fpc_virtualclassmethod_pv_t310(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(Method);
        return Method.invoke();
    }
    
    public static TElXMLXPathFilter2Transform create__fpcvirtualclassmethod__(Class cls) {
        return new TElXMLXPathFilter2Transform();
    }
    
    public static String getDefaultTransformAlgorithmURI(Class cls)
    {
        return TElXMLTransform.getDefaultTransformAlgorithmURI(cls);
    }
    
    /**
     * The default algorithm URI is the default version registered for XPath Filter 2.0 in
     * SBXMLDefs.
     */
    public static String getDefaultTransformAlgorithmURI__fpcvirtualclassmethod__(Class cls)
    {
        return SBXMLDefs.xmlXPathFilter2.getDefaultVersion();
    }
    
    public static boolean isTransformAlgorithmSupported(Class cls, String Algorithm)
    {
        return TElXMLTransform.isTransformAlgorithmSupported(cls, Algorithm);
    }
    
    /**
     * Accepts exactly the algorithm values that SBXMLDefs.xmlXPathFilter2 reports as equal.
     */
    public static boolean isTransformAlgorithmSupported__fpcvirtualclassmethod__(Class cls, String Algorithm)
    {
        return SBXMLDefs.xmlXPathFilter2.isEqual(Algorithm);
    }
    
    @Override
    public void Destroy()
    {
        // clear has to run first because it frees every item through FItems; it also replaces the
        // namespace map, and that fresh map is what gets freed next.
        clear();
        Object[] Items = {FItems};
        SBUtils.freeAndNil(Items);
        FItems = (ArrayList) Items[0];
        Object[] ParentNamespaceMap = {FParentNamespaceMap};
        SBUtils.freeAndNil(ParentNamespaceMap);
        FParentNamespaceMap = (TElXMLNamespaceMap) ParentNamespaceMap[0];
        super.Destroy();
    }
    
    /**
     * A null item is rejected with -1 and nothing is stored; otherwise the list index is returned
     * and the transform takes ownership, freeing the item in clear or delete.
     */
    public final int add(TElXMLXPathFilterItem Item)
    {
        int result = 0;
        if (Item == null)
        {
            result = -1;
            return result;
        }
        
        result = FItems.add_2(Item);
        return result;
    }
    
    @Override
    public void clear()
    {
        int I = 0;
        // Every item is freed and its slot nulled before the list is emptied; the parent namespace
        // map is then swapped for a new empty one, so the next load collects ancestor bindings
        // afresh.
        super.clear();
        for (I = 0; I <= FItems.getCount() - 1; I++)
        {
            ((TElXMLXPathFilterItem) FItems.getItem(I)).Free();
            FItems.setItem(I, null);
        }
        FItems.clear();
        Object[] ParentNamespaceMap = {FParentNamespaceMap};
        SBUtils.freeAndNil(ParentNamespaceMap);
        FParentNamespaceMap = (TElXMLNamespaceMap) ParentNamespaceMap[0];
        FParentNamespaceMap = new TElXMLNamespaceMap();
    }
    
    @Override
    public TElXMLTransform clone_2()
    {
        TElXMLXPathFilter2Transform result = null;
        int I = 0;
        result = new TElXMLXPathFilter2Transform();
        result.setXMLElement(FXMLElement);
        result.FTransformAlgorithmURI = FTransformAlgorithmURI;
        for (I = 0; I <= FItems.getCount() - 1; I++)
        {
            result.FItems.add_2(((TElXMLXPathFilterItem) FItems.getItem(I)).clone_2());
        }
        for (I = 0; I <= FParentNamespaceMap.getCount() - 1; I++)
        {
            result.FParentNamespaceMap.addNamespace( FParentNamespaceMap.getPrefix(I),  FParentNamespaceMap.getURI(I));
        }
        return result;
    }
    
    /**
     * This routine concatenates the current transform with the specified one and returns true on success.
     * 
     */
    @Override
    public boolean concatTransforms(TElXMLTransform Transform, boolean front)
    {
        $SBXMLTransform$$_fpc_nestedvars$289 NestedVars = new $SBXMLTransform$$_fpc_nestedvars$289();
        boolean result = false;
        NestedVars.$self = this;
        
        result = false;
        if (!(Transform instanceof TElXMLEnvelopedSignatureTransform) || !expressionHasHereFunction())
        {
            return result;
        }
        
        if (!front)
        {
            // Appending places the Signature removal after all existing filters; with front set,
            // it runs before them.
            insertEnvelopedSignatureTransformItem(NestedVars, this.FItems.getCount(), Transform.getXMLElement());
        }
        else
        {
            insertEnvelopedSignatureTransformItem(NestedVars, 0, Transform.getXMLElement());
        }
        
        result = true;
        return result;
    }
    
    /**
     * Builds the output for the selection. Each entry that is not an attribute and whose parent is
     * not itself selected is the root of a selected region: it gets a back-reference and a clone
     * appended under a dummy root. Backtrack is in/out, keeping existing entries and appending new
     * ones from Offset. A null or empty Nodes returns with all outputs untouched.
     */
    public final void convertNodesToListInternal(TElXMLNodeSet Nodes, TElXMLNodeSet ExpandedNodes, TElXMLDOMNode[] ReferenceNodes, TElXMLDOMNodeList[] List, TElXMLDOMNode[][] Backtrack)
    {
        $SBXMLTransform$$_fpc_nestedvars$284 NestedVars = new $SBXMLTransform$$_fpc_nestedvars$284();
        int I = 0;
        int RefCount = 0;
        int Offset = 0;
        NestedVars.Nodes = Nodes;
        NestedVars.ExpandedNodes = ExpandedNodes;
        if (Nodes == null || NestedVars.Nodes.getCount() <= 0)
        {
            return;
        }
        
        {
            if (Backtrack[0] != null)
                Offset = Backtrack[0].length;
            else
                Offset = 0;
        }
        // Sized for the worst case, existing entries plus one per node, then trimmed to the real
        // count at the end. Example: 2 existing entries and 5 selected nodes of which 2 are roots
        // give a length of 7, cut down to 4.
        RefCount = NestedVars.Nodes.getCount() + Offset;
        Backtrack[0] = (TElXMLDOMNode[]) ArrayHelper.resizeArray(Backtrack[0],  new TElXMLDOMNode[RefCount], false, true);
        
        TElXMLDOMNode DummyRoot = null;
        if (List[0] == null)
        {
            // On the first call a fresh element named " " in the first node's document becomes the
            // dummy root; transformData drops elements with that name from the selection. On later
            // calls the root is recovered as the parent of the list's first node.
            DummyRoot = NestedVars.Nodes.getNode(0).getOwnerDocument().createElement(" ");
            List[0] = new TElXMLDOMNodeList(DummyRoot, true);
        }
        else
        {
            DummyRoot = List[0].getFirstNode().getParentNode();
        }
        for (I = 0; I <= NestedVars.Nodes.getCount() - 1; I++)
        {
            // Appending roots for the list
            // Processing only parent nodes
            if (!(NestedVars.Nodes.getNode(I) instanceof TElXMLDOMAttr) && !NestedVars.Nodes.hasNode(NestedVars.Nodes.getNode(I).getParentNode()))
            {
                // ReferenceNodes is read at the same index as Nodes, which is how the
                // transformData overloads build their Backtrack argument; without reference nodes
                // the region root's parent is recorded.
                if ((ReferenceNodes != null ? ReferenceNodes.length : 0) == 0)
                {
                    Backtrack[0][Offset] = NestedVars.Nodes.getNode(I).getParentNode();
                }
                else
                {
                    Backtrack[0][Offset] = ReferenceNodes[I];
                }
                Offset++;
                // Forming new XML node for the list
                DummyRoot.appendChild(addNodes(NestedVars, NestedVars.Nodes.getNode(I)));
            }
        }
        Backtrack[0] = (TElXMLDOMNode[]) ArrayHelper.resizeArray(Backtrack[0],  new TElXMLDOMNode[Offset], false, true);
    }
    
    /**
     * Throws with the offending index unless 0 <= Index < getCount(); otherwise the item is freed
     * before its slot is removed.
     */
    public final void delete(int Index)
    {
        if (Index < 0 || getCount() <= Index)
            throw new EElXMLTransformError(724995, "Index out of bounds (%d).", Index);
        
        ((TElXMLXPathFilterItem) FItems.getItem(Index)).Free();
        FItems.removeAt(Index);
    }
    
    /**
     * Returns true at the first item whose XPath contains "here()" at a position of 1 or more as
     * reported by stringIndexOf; an empty list gives false.
     */
    public final boolean expressionHasHereFunction()
    {
        boolean result = false;
        int I = 0;
        
        result = false;
        for (I = 0; I <= FItems.getCount() - 1; I++)
        {
            if (SBStrUtils.stringIndexOf(((TElXMLXPathFilterItem) FItems.getItem(I)).getXPath(), "here()") >= 1)
            {
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    public final int getCount()
    {
        int result = 0;
        result = FItems.getCount();
        return result;
    }
    
    /**
     * Same bounds rule as delete; the stored item itself is returned, and the transform keeps
     * ownership of it.
     */
    public final TElXMLXPathFilterItem getFilter(int Index)
    {
        TElXMLXPathFilterItem result = null;
        if (Index < 0 || getCount() <= Index)
            throw new EElXMLTransformError(724995, "Index out of bounds (%d).", Index);
        
        result = (TElXMLXPathFilterItem) FItems.getItem(Index);
        return result;
    }
    
    /**
     * Applies every item in list order to SelectedNodes and ExpandedNodes, evaluating each XPath
     * against Node, which the callers pass as the owner document. The order of items matters: each
     * filter works on the selection left by the previous one.
     */
    public final void internalTransformData(TElXMLDOMNode Node, TElXMLNodeSet SelectedNodes, TElXMLNodeSet ExpandedNodes)
    {
        $SBXMLTransform$$_fpc_nestedvars$283 NestedVars = new $SBXMLTransform$$_fpc_nestedvars$283();
        int I = 0;
        int J = 0;
        TElXMLNodeSet list = null;
        TElXMLNamespaceMap Namespaces = null;
        TElXMLXPathFilterItem FilterItem = null;
        int Position = 0;
        int Index = 0;
        NestedVars.ExpandedNodes = ExpandedNodes;
        NestedVars.SelectedNodes = SelectedNodes;
        for (I = 0; I <= FItems.getCount() - 1; I++)
        {
            FilterItem = (TElXMLXPathFilterItem) FItems.getItem(I);
            FCurrentItem = FilterItem;
            list = null;
            // A temporary map built per item holds the item's own bindings first and then the
            // inherited ones, and is freed even when evaluation throws.
            Namespaces = new TElXMLNamespaceMap();
            try
            {
                Namespaces.add(FilterItem.getNamespaceMap(), true);
                Namespaces.add(FParentNamespaceMap, false);
                list = SBXMLTransform.selectNodes(Node, FilterItem.getXPath(),  Namespaces, new TSBXPathCustomFunctionEvent(this,"handleCustomFunction",new Class[] {EventSender.class,String.class,ArrayList[].class}));
            }
            finally
            {
                Object[] NamespacesRef = {Namespaces};
                SBUtils.freeAndNil(NamespacesRef);
                Namespaces = (TElXMLNamespaceMap) NamespacesRef[0];
            }
            FCurrentItem = null;
            if (list != null)
            {
                try
                {
                    {
                        // Intersect: every selected entry that is not in the result and has no
                        // ancestor in it is removed. An unexpanded entry is first expanded, so its
                        // attributes and children are inserted right after it and, once it is
                        // deleted, are examined next at the same Position. Example: the selection
                        // holds only the document and the result is {E}; the document gives way to
                        // its children, and so on down until E is reached and kept with its
                        // subtree.
                        if (FilterItem.getFilter() == 1)
                        {
                            Position = 0;
                            while (NestedVars.SelectedNodes.getCount() > Position)
                            {
                                if (!list.hasNode(NestedVars.SelectedNodes.getNode(Position)) && !checkParentInSet(NestedVars, list,  NestedVars.SelectedNodes.getNode(Position).getParentNode()))
                                {
                                    Index = NestedVars.ExpandedNodes.indexOf(NestedVars.SelectedNodes.getNode(Position));
                                    if (Index < 0)
                                    {
                                        expandNode(NestedVars, NestedVars.SelectedNodes.getNode(Position), false);
                                    }
                                    else
                                    {
                                        // An already expanded entry has its parts listed already,
                                        // so only its expanded mark is dropped.
                                        NestedVars.ExpandedNodes.delete(Index);
                                    }
                                    NestedVars.SelectedNodes.delete(Position);
                                }
                                else
                                    Position++;
                            }
                        }
                        else
                        {
                            // Subtract: each result node is looked up in SelectedNodes. When the
                            // lookup does not give a positive index, checkAndExpandParent breaks
                            // the covering ancestor into parts; if that expanded anything, the
                            // lookup is repeated. A found entry is deleted, and if it was
                            // expanded, its listed descendants are removed too.
                            if (FilterItem.getFilter() == 2)
                            {
                                for (J = 0; J <= list.getCount() - 1; J++)
                                {
                                    Position = NestedVars.SelectedNodes.indexOf(list.getNode(J));
                                    if (Position <= 0 && checkAndExpandParent(NestedVars, list.getNode(J).getParentNode()))
                                    {
                                        Position = NestedVars.SelectedNodes.indexOf(list.getNode(J));
                                    }
                                    if (Position >= 0)
                                    {
                                        NestedVars.SelectedNodes.delete(Position);
                                        // If node is in expanded nodes - remove it.
                                        Position = NestedVars.ExpandedNodes.indexOf(list.getNode(J));
                                        if (Position >= 0)
                                        {
                                            NestedVars.ExpandedNodes.delete(Position);
                                            deleteExpandedNodes(NestedVars, list.getNode(J));
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // Union: a result node is inserted only if it is not selected yet
                                // and is not inside a non-expanded selected ancestor, and it goes
                                // right after the index that getPreviousNodeIndex finds, so that
                                // document order is kept.
                                if (FilterItem.getFilter() == 4)
                                {
                                    for (J = 0; J <= list.getCount() - 1; J++)
                                    {
                                        if (!NestedVars.SelectedNodes.hasNode(list.getNode(J)) && !checkParent(NestedVars,  list.getNode(J).getParentNode()))
                                        {
                                            NestedVars.SelectedNodes.insert(getPreviousNodeIndex(NestedVars,  list.getNode(J)) + 1, list.getNode(J));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                finally
                {
                    Object[] ListRef = {list};
                    SBUtils.freeAndNil(ListRef);
                    list = (TElXMLNodeSet) ListRef[0];
                }
            }
            else
            {
                // When selectNodes gives no set, an intersect leaves nothing selected, so both
                // sets are emptied; a subtract or union leaves them as they are.
                if (FilterItem.getFilter() == 1)
                {
                    NestedVars.SelectedNodes.clear();
                    NestedVars.ExpandedNodes.clear();
                }
            }
        }
    }
    
    @Override
    public TElXMLDOMElement saveToXML(TElXMLDOMDocument XMLDoc, TElXMLCustomFormatter Formatter)
    {
        TElXMLDOMElement result = null;
        int I = 0;
        int N = 0;
        TElXMLXPathFilterItem Item = null;
        TElXMLDOMElement XMLItem = null;
        String s = "";
        String Prefix = "";
        String[] AttrName = null;
        result = super.saveToXML(XMLDoc, Formatter);
        try
        {
            for (I = 0; I <= FItems.getCount() - 1; I++)
            {
                Item = (TElXMLXPathFilterItem) FItems.getItem(I);
                XMLItem = XMLDoc.createElementNS("http://www.w3.org/2002/06/xmldsig-filter2", "XPath");
                Item.setXMLElement(XMLItem);
                {
                    if (Item.getFilter() != 1)
                    {
                        if (Item.getFilter() != 2)
                            s = "union";
                        else
                            s = "subtract";
                    }
                    else
                        s = "intersect";
                }
                XMLItem.setAttribStrings("Filter", s);
                for (N = 0; N <= Item.getNamespaceMap().getCount() - 1; N++)
                {
                    Prefix = Item.getNamespaceMap().getPrefix(N);
                    // Empty prefixes and the reserved xml prefix are skipped; each other prefix is
                    // declared as an xmlns: attribute on the new element.
                    if ((Prefix == null ? 0 : Prefix.length()) > 0 && ArrayHelper.compareStrings(Prefix, "xml") != 0)
                    {
                        AttrName = new String[] {""};
                        ArrayHelper.concatStrings(AttrName, "xmlns:", Prefix);
                        XMLItem.setAttributeNS("", AttrName[0],  Item.getNamespaceMap().getURI(N));
                    }
                }

                TElXMLCustomFormatter.appendElementWithText(TElXMLCustomFormatter.class, Formatter, result, XMLItem, Item.getXPath(), (short) 0);

            }
        }
        finally
        {
            SBUtils.releaseString(new String[] {s});
            SBUtils.releaseString(new String[] {Prefix});
        }
        return result;
    }
    
    @Override
    public short transformData(TElXMLDOMNode Node, TElXMLDOMNode ReferenceNode)
    {
        short result = 0;
        TElXMLDOMNode[] Backtrack = new TElXMLDOMNode[0];
        TElXMLNodeSet SelectedNodes = null;
        TElXMLNodeSet ExpandedNodes = null;
        int I = 0;
        TElXMLDOMNodeList[] FTransformedNodes1 = null;
        TElXMLDOMNode[][] FReferenceNodes1 = null;
        
        clearData();
        if (Node == null)
        {
            result = 4;
            return result;
        }
        
        SelectedNodes = new TElXMLNodeSet(false);
        ExpandedNodes = new TElXMLNodeSet(false);
        try
        {
            SelectedNodes.add(Node);
            internalTransformData(Node.getOwnerDocument(), SelectedNodes,  ExpandedNodes);
            
            for (I = SelectedNodes.getCount() - 1; I >= 0; I--)
            {
                // Document and doctype nodes, and elements named " " (the dummy roots), are
                // removed from the selection back to front, so deleting an entry does not shift
                // the ones still to be checked.
                if (SelectedNodes.getNode(I) instanceof TElXMLDOMDocument || SelectedNodes.getNode(I) instanceof TElXMLDOMDocumentType || (SelectedNodes.getNode(I) instanceof TElXMLDOMElement && ArrayHelper.compareStrings(SelectedNodes.getNode(I).getNodeName(), " ") == 0))
                {
                    SelectedNodes.delete(I);
                }
            }
            Backtrack = (TElXMLDOMNode[]) ArrayHelper.resizeArray(Backtrack,  new TElXMLDOMNode[SelectedNodes.getCount()], false, true);
            for (I = SelectedNodes.getCount() - 1; I >= 0; I--)
            {
                // The input node itself maps to ReferenceNode when one is given; every other entry
                // maps to its parent.
                if (SelectedNodes.getNode(I) == Node && ReferenceNode != null)
                {
                    Backtrack[I] = ReferenceNode;
                }
                else
                {
                    Backtrack[I] = SelectedNodes.getNode(I).getParentNode();
                }
            }
            {
                // Single-slot arrays carry the current output fields into the helper, which may
                // replace them; the results are copied back right after the call.
                FTransformedNodes1 = new TElXMLDOMNodeList[1];
                FTransformedNodes1[0] = FTransformedNodes;
            }
            {
                FReferenceNodes1 = new TElXMLDOMNode[1][];
                FReferenceNodes1[0] = FReferenceNodes;
            }
            convertNodesToListInternal(SelectedNodes,  ExpandedNodes, Backtrack, FTransformedNodes1, FReferenceNodes1);
            FTransformedNodes = FTransformedNodes1[0];
            FReferenceNodes = FReferenceNodes1[0];
        }
        finally
        {
            Object[] SelectedNodesRef = {SelectedNodes};
            SBUtils.freeAndNil(SelectedNodesRef);
            SelectedNodes = (TElXMLNodeSet) SelectedNodesRef[0];
            Object[] ExpandedNodesRef = {ExpandedNodes};
            SBUtils.freeAndNil(ExpandedNodesRef);
            ExpandedNodes = (TElXMLNodeSet) ExpandedNodesRef[0];
        }
        result = 4;
        return result;
    }
    
    @Override
    public short transformData(TElXMLDOMNodeList NodeList, TElXMLDOMNode[] ReferenceNodes)
    {
        short result = 0;
        TElXMLDOMNode[] Backtrack = new TElXMLDOMNode[0];
        TElXMLNodeSet SelectedNodes = null;
        TElXMLNodeSet ExpandedNodes = null;
        int I = 0;
        int J = 0;
        TElXMLDOMNode Node = null;
        TElXMLDOMNode Current = null;
        TElXMLDOMNodeList[] FTransformedNodes1 = null;
        TElXMLDOMNode[][] FReferenceNodes1 = null;
        
        clearData();
        if (NodeList == null || NodeList.getFirstNode() == null)
        {
            result = 4;
            return result;
        }
        
        SelectedNodes = new TElXMLNodeSet(false);
        ExpandedNodes = new TElXMLNodeSet(false);
        try
        {
            for (Node = NodeList.getFirstNode(); Node != null; Node = NodeList.getNextNode(Node))
            {
                SelectedNodes.add(Node);
            }

            internalTransformData(NodeList.getItem(0).getOwnerDocument(), SelectedNodes,  ExpandedNodes);

            for (I = SelectedNodes.getCount() - 1; I >= 0; I--)
            {
                if (SelectedNodes.getNode(I) instanceof TElXMLDOMDocument || SelectedNodes.getNode(I) instanceof TElXMLDOMDocumentType || (SelectedNodes.getNode(I) instanceof TElXMLDOMElement && ArrayHelper.compareStrings(SelectedNodes.getNode(I).getNodeName(), " ") == 0))
                {
                    SelectedNodes.delete(I);
                }
            }
            Backtrack = (TElXMLDOMNode[]) ArrayHelper.resizeArray(Backtrack,  new TElXMLDOMNode[SelectedNodes.getCount()], false, true);
            // Each remaining entry is looked up in NodeList by a linear walk. An entry from the
            // list gets ReferenceNodes at that list position; any other entry, or every entry when
            // no reference nodes were given, gets its parent. Example: list [A, B, C] with
            // references [rA, rB, rC] and selection [B, x], where x was added by expansion, gives
            // [rB, parent of x].
            for (I = SelectedNodes.getCount() - 1; I >= 0; I--)
            {
                Node = SelectedNodes.getNode(I);
                J = 0;
                for (Current = NodeList.getFirstNode(); Current != null; Current = NodeList.getNextNode(Current))
                {
                    if (Node == Current)
                    {
                        break;
                    }
                    else
                    {
                        J++;
                    }
                }
                // Node is not part of the source list
                if (Current == null)
                {
                    J = -1;
                }
                // ReferenceNodes is indexed by list position, so it has to hold at least as many
                // entries as NodeList.
                if (J >= 0 && (ReferenceNodes != null ? ReferenceNodes.length : 0) != 0)
                {
                    Backtrack[I] = ReferenceNodes[J];
                }
                else
                {
                    Backtrack[I] = Node.getParentNode();
                }
            }
            {
                FTransformedNodes1 = new TElXMLDOMNodeList[1];
                FTransformedNodes1[0] = FTransformedNodes;
            }
            {
                FReferenceNodes1 = new TElXMLDOMNode[1][];
                FReferenceNodes1[0] = FReferenceNodes;
            }
            convertNodesToListInternal(SelectedNodes,  ExpandedNodes, Backtrack, FTransformedNodes1, FReferenceNodes1);
            FTransformedNodes = FTransformedNodes1[0];
            FReferenceNodes = FReferenceNodes1[0];
        }
        finally
        {
            Object[] SelectedNodesRef = {SelectedNodes};
            SBUtils.freeAndNil(SelectedNodesRef);
            SelectedNodes = (TElXMLNodeSet) SelectedNodesRef[0];
            Object[] ExpandedNodesRef = {ExpandedNodes};
            SBUtils.freeAndNil(ExpandedNodesRef);
            ExpandedNodes = (TElXMLNodeSet) ExpandedNodesRef[0];
        }
        result = 4;
        return result;
    }
    
    @Override
    public short transformData(byte[] Data)
    {
        short result = 0;
        clearData();
        try
        {
            Object[] LoadedDocument = {FLoadedDocument};
            SBUtils.freeAndNil(LoadedDocument);
            FLoadedDocument = (TElXMLDOMDocument) LoadedDocument[0];
            FLoadedDocument = SBXMLTransform.loadDocumentFromData(Data);
            result = transformData(FLoadedDocument.getDocumentElement(), null);
        }
        catch (Exception E)
        {
            // If defaultExceptionHandler returns false for the error, it is wrapped in an
            // EElXMLTransformError carrying its message; otherwise the original exception is
            // rethrown unchanged.
            if (!SBBaseClasses.defaultExceptionHandler(E))
            {
                throw new EElXMLTransformError(725514, "Cann't apply {0} transform to binary data. ({1})", "XPath Filter2", E.getMessage());
            }
            else
                throw E;
        }
        return result;
    }
    
    public static void fpc_init_typed_consts_helper()
    {
        return;
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Method pointer typed to return this transform, used by create to call the resolved factory
     * method with no arguments.
     */
    public final static class __fpc_virtualclassmethod_pv_t310 extends MethodPointer
    {
        public TElXMLXPathFilter2Transform invoke() {
            return (TElXMLXPathFilter2Transform) invokeObjectFunc(new Object[0]);
        }
        public __fpc_virtualclassmethod_pv_t310() {
        }
        public __fpc_virtualclassmethod_pv_t310(ClassTypeDescriptor value) {
            super(value);
        }
        public __fpc_virtualclassmethod_pv_t310(Object value, String name, Class[] args) {
            super(value, name, args);
        }
    }



}
