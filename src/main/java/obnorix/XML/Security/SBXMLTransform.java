package obnorix.XML.Security;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSharedResource;
import obnorix.XML.EElXMLTransformError;
import obnorix.XML.TElXMLDOMAttr;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;
import obnorix.XML.TElXMLDOMNodeList;
import obnorix.XML.TElXMLNamespaceMap;
import obnorix.XML.TElXMLNodeSet;
import obnorix.XML.TElXPath;
import obnorix.XML.TSBXPathCustomFunctionEvent;

/**
 * This class provides static helper functions and constants intended for internal use only.
 * Please <b>do not</b> access any members of this class in Your code!
 */

public final class SBXMLTransform {
    /**
     * Constant xfIntersect defined in SBXMLTransform
     */
    public static final short xfIntersect = 1;
    /**
     * Constant xfSubtract defined in SBXMLTransform
     */
    public static final short xfSubtract = 2;
    /**
     * Constant xfUnion defined in SBXMLTransform
     */
    public static final short xfUnion = 4;
    /**
     * Constant tdtBinary defined in SBXMLTransform
     */
    public static final short tdtBinary = 1;
    /**
     * Constant tdtNode defined in SBXMLTransform
     */
    public static final short tdtNode = 2;
    /**
     * Constant tdtNodes defined in SBXMLTransform
     */
    public static final short tdtNodes = 4;
    /**
     * Constant SFXMLCantApplyTransformToBinary is "Cann't apply {0} transform to binary data. ({1})"
     */
    public static final String SFXMLCantApplyTransformToBinary = "Cann't apply {0} transform to binary data. ({1})";
    /**
     * Constant SXMLBadCanonicalizationMethod is "Bad canonicalization method."
     */
    static final String SXMLBadCanonicalizationMethod = "Bad canonicalization method.";
    /**
     * Constant SXMLBadTransformAlgorithm is "Bad transform algorithm."
     */
    static final String SXMLBadTransformAlgorithm = "Bad transform algorithm.";
    /**
     * Constant SXMLFailedBase64Transform is "Transform from Base64 failed."
     */
    static final String SXMLFailedBase64Transform = "Transform from Base64 failed.";
    /**
     * Constant SXMLPrefixListSeparator defined in SBXMLTransform
     */
    static final byte SXMLPrefixListSeparator = 32;
    /**
     * Constant SXMLTransformAlreadyRegistered is "Transform already registered."
     */
    static final String SXMLTransformAlreadyRegistered = "Transform already registered.";
    /**
     * Constant DefaultNodeListRootName defined in SBXMLTransform
     */
    static final byte DefaultNodeListRootName = 32;
    /**
     * Variable DefaultEnvelopedSignatureTransformStrictMode defined in SBXMLTransform
     */
    static boolean DefaultEnvelopedSignatureTransformStrictMode = true;
    /**
     * Constant SXMLUnsupportedTransform is "Unsupported transform."
     */
    static final String SXMLUnsupportedTransform = "Unsupported transform.";
    /**
     * Variable G_KnownTransform defined in SBXMLTransform
     */
    static ArrayList G_KnownTransform;
    /**
     * Variable G_KnownTransformSynchronizer defined in SBXMLTransform
     */
    static TElSharedResource G_KnownTransformSynchronizer;
    /**
     * Variable Initialized defined in SBXMLTransform
     */
    static boolean Initialized;

    /**
     * This function is intended to be used internally.<br>
     * Removes the transform class with the same default algorithm URI from the registered transforms.
     * <p/>
     * Please <b>do not</b> call this function in Your code!
     */
    public static final void unregisterTransformClass(Class TransformClass) {
        // Unregistering before initialization is a silent no-op.
        if (G_KnownTransform == null) {
            return;
        }
        if (G_KnownTransformSynchronizer == null) {
            return;
        }
        // The write lock covers both the lookup and the removal, and the finally block releases
        // it.
        G_KnownTransformSynchronizer.waitToWrite();
        String TransformURI = "";
        try {
            TransformURI = TElXMLTransform.getDefaultTransformAlgorithmURI(TransformClass);
            int count = G_KnownTransform.getCount();
            int i = -1;
            int stop = count - 1;

            // Only the first class with a matching default URI is removed. The loop stops right
            // after removeAt, so the shifted indices are never read.
            if (!(stop < 0)) {
                while (true) {
                    i++;
                    if ((TElXMLTransform.getDefaultTransformAlgorithmURI
                            ((Class<? extends TElXMLTransform>) G_KnownTransform.getItem(i))).equals(TransformURI)) {
                        G_KnownTransform.removeAt(i);
                        break;
                    }

                    // This exits after the last index (count - 1) has been checked without a
                    // match.
                    if (stop <= i) {
                        break;
                    }
                }
            }

        } finally {
            G_KnownTransformSynchronizer.done();

            // The URI string is released only after the lock has been given up.
            String[] released = new String[1];
            ArrayHelper.initArray(released, 0);
            released[0] = TransformURI;
            SBUtils.releaseString(released);
        }
    }

    /**
     * Clones the node together with those of its descendants that are contained in the node set.
     *
     * @param State Reference to current processing state.
     */
    public static final TElXMLDOMNode addNodes(NodesContext State, TElXMLDOMNode node) {
        // This is recursive. It only descends through children that are themselves in the set, so
        // a contained node under an excluded child is not reached from here. convertNodesToList
        // makes such a node a root of its own.
        TElXMLDOMNode result;
        TElXMLDOMNode temp;
        // The shallow clone keeps unselected children out of the copy.
        result = node.cloneNode(false);
        temp = node.getFirstChild();
        while (temp != null) {
            if (State.Nodes.hasNode(temp)) {
                result.appendChild(SBXMLTransform.addNodes(State, temp), true);
            }
            temp = temp.getNextSibling();
        }
        return result;
    }

    private static final void finalizeSBXMLTransform() {
        internalFinalize();
    }

    /**
     * This function is intended to be used internally.<br>
     * This procedure converts nodes with subnodes to NodeLists.<br>
     * If Nodelist is empty then do nothing.<br>
     * This procedure does not move nodes, only copies.
     * <p/>
     * Please <b>do not</b> call this function in Your code!
     *
     * @param NodeList Resulting NodeList.
     */
    public static final void convertNodesToList(TElXMLNodeSet Nodes, TElXMLDOMNode[] Parents, TElXMLDOMNodeList[] NodeList, TElXMLDOMNode[][] ParentsList) {
        NodesContext State;
        TElXMLDOMNode[] Arr;
        TElXMLDOMNode OwnerElement;
        int Len;
        int len1;
        int i;

        State = new NodesContext();
        State.Nodes = Nodes;
        // A null or empty set leaves NodeList and ParentsList untouched.
        if ((Nodes == null) || (Nodes.getCount() <= 0)) {
            return;

        }
        Len = 0;
        if (ParentsList[0] != null) Len = ParentsList[0].length;
        // This grows ParentsList to the worst case of one parent per node, and the array is
        // trimmed afterwards. Example: 2 existing entries and 5 nodes give capacity 7; if 3 roots
        // are found, it is trimmed to 5.
        ParentsList[0] = (TElXMLDOMNode[]) ArrayHelper.copyArray(ParentsList[0], new TElXMLDOMNode[Len + State.Nodes.getCount()], false, true);

        // A new list gets a placeholder element named " " from the first node's document. An
        // existing list appends under the parent of its first node, so that list must hold at
        // least one node.
        if (NodeList[0] == null) {
            OwnerElement = (State.Nodes.getNode(0)).getOwnerDocument().createElement(" ");
            NodeList[0] = new TElXMLDOMNodeList(OwnerElement, true);
        } else {
            OwnerElement = (NodeList[0].getFirstNode()).getParentNode();
        }

        // len1 walks the set upward from 0 while i counts the remaining iterations down, so each
        // node is visited once.
        len1 = -1;
        i = State.Nodes.getCount() - 1;
        if (i >= 0)
            do {
                len1++;
                // Attributes are skipped. Only nodes whose parent lies outside the set start a new
                // root; the others are copied inside their ancestor by addNodes.
                if (!((State.Nodes.getNode(len1)) instanceof TElXMLDOMAttr) && (!(State.Nodes.hasNode((State.Nodes.getNode(len1)).getParentNode())))) {
                    // A supplied Parents array is indexed by position in the set, so it needs at
                    // least as many entries as the set.
                    if ((Parents == null) || (Parents.length == 0))
                        ParentsList[0][Len] = (State.Nodes.getNode(len1)).getParentNode();
                    else
                        ParentsList[0][Len] = Parents[len1];
                    Len += 1;

                    OwnerElement.appendChild(SBXMLTransform.addNodes(State, State.Nodes.getNode(len1)));
                }

                i = i - 1;
            } while (!(i < 0));

        // This trims the capacity to the entries actually written, keeping earlier entries first.
        ParentsList[0] = (TElXMLDOMNode[]) ArrayHelper.copyArray(ParentsList[0], new TElXMLDOMNode[Len], false, true);

    }

    /**
     * This function is intended to be used internally.<br>
     * Find the class that is an implementation of the transform with specified TransformUri.
     * <p/>
     * Please <b>do not</b> call this function in Your code!
     *
     * @param TransformUri Transform URI.
     */
    public static final Class findTransformClass(String TransformUri) {
        int i;

        // The read lock lets lookups run side by side but not during registration or removal.
        G_KnownTransformSynchronizer.waitToRead();
        try {
            i = -1;
            if ((G_KnownTransform.getCount() - 1) >= 0)
                do {
                    i++;
                    // The first registered class that supports the URI wins, so registration order
                    // decides lookup priority. An empty list or no match gives null.
                    if (TElXMLTransform.isTransformAlgorithmSupported((Class<? extends TElXMLTransform>) G_KnownTransform.getItem(i), TransformUri)) {
                        return (Class<? extends TElXMLTransform>) G_KnownTransform.getItem(i);
                    }
                } while (!((G_KnownTransform.getCount() - 1) <= i));
            return null;
        } finally {
            G_KnownTransformSynchronizer.done();
        }
    }

    /**
     * This function is intended to be used internally.<br>
     * Initializes SBXMLTransform once.
     * <p/>
     * Please <b>do not</b> call this function in Your code!
     */
    public static final void initialize() {
        // The flag is set before internalInitialize, so nested calls return at once and
        // initialization runs only once.
        if (!Initialized) {
            Initialized = true;
            internalInitialize();
        }
    }

    /**
     * This function is intended to be used internally.
     * <p/>
     * Please <b>do not</b> call this function in Your code!
     */
    public static final void internalFinalize() {

    }

    /**
     * This function is intended to be used internally.
     * <p/>
     * Please <b>do not</b> call this function in Your code!
     */
    public static final void internalInitialize() {
        // The list and the lock must exist before the registerTransformClass calls below, or each
        // call would re-enter initialize.
        G_KnownTransform = new ArrayList();
        G_KnownTransformSynchronizer = new TElSharedResource();

        SBUtils.registerGlobalObject(G_KnownTransform);
        SBUtils.registerGlobalObject(G_KnownTransformSynchronizer);

        // This order is also the lookup order used by findTransformClass.
        registerTransformClass(TElXMLNullTransform.class);
        registerTransformClass(TElXMLBase64Transform.class);
        registerTransformClass(TElXMLC14NTransform.class);
        registerTransformClass(TElXMLEnvelopedSignatureTransform.class);
        registerTransformClass(TElXMLXPathTransform.class);
        registerTransformClass(TElXMLXPathFilter2Transform.class);

    }

    /**
     * This function is intended to be used internally.<br>
     * Load XML Document from binary data.
     * <p/>
     * Please <b>do not</b> call this function in Your code!
     *
     * @param Data Binary data.
     */
    public static final TElXMLDOMDocument loadDocumentFromData(byte[] Data) {
        TElXMLDOMDocument result;

        result = new TElXMLDOMDocument();
        // Null or empty data returns an empty, unloaded document instead of failing.
        if ((Data != null) && (Data.length != 0)) {
            try {
                TElMemoryStream Stream = new TElMemoryStream();
                try {
                    Stream.write(Data, 0, ((Data != null) ? (Data.length) : (0)));
                    // The stream is rewound so loading reads from the first written byte.
                    Stream.setPosition(0);
                    result.loadFromStream(Stream);
                } finally {
                    Object[] holder;
                    holder = new Object[]{Stream};
                    // The stream is freed whether loading succeeds or throws.
                    SBUtils.freeAndNil(holder);
                    Stream = (TElMemoryStream) holder[0];
                    holder = null;
                }
            } catch (Throwable e) {
                // the document is released when loading fails
                Object[] documentHolder = new Object[]{result};
                SBUtils.freeAndNil(documentHolder);
                result = (TElXMLDOMDocument) documentHolder[0];
                throw e;
            }
        }
        return result;
    }

    /**
     * This function is intended to be used internally.<br>
     * This function places Node under a new element and returns it as a node list.
     * <p/>
     * Please <b>do not</b> call this function in Your code!
     *
     * @param Node Node.
     */
    public static final TElXMLDOMNodeList nodeToNodeList(TElXMLDOMNode Node) {
        TElXMLDOMNode result;
        TElXMLDOMNodeList NodeList;

        // The node is placed under a placeholder element named " ", which becomes the container of
        // the returned list.
        result = Node.getOwnerDocument().createElement(" ");
        NodeList = new TElXMLDOMNodeList(result, true);
        result.appendChild(Node);
        return NodeList;
    }

    /**
     * This function is intended to be used internally.<br>
     * Register the specified transform class with the transform engine.
     * <p/>
     * Please <b>do not</b> call this function in Your code!
     *
     * @param TransformClass Transform class.
     */
    public static final void registerTransformClass(Class TransformClass) {
        // Lazy initialization, in case registration runs before the static initializer.
        if ((G_KnownTransform == null) || (G_KnownTransformSynchronizer == null)) {
            initialize();
        }
        // Duplicates are detected by default algorithm URI through findTransformClass, not by
        // class identity.
        if (findTransformClass(TElXMLTransform.getDefaultTransformAlgorithmURI(TransformClass)) != null)
            throw new EElXMLTransformError(725509, SXMLTransformAlreadyRegistered);


        G_KnownTransformSynchronizer.waitToWrite();
        try {
            G_KnownTransform.add_2(TransformClass);
        } finally {
            G_KnownTransformSynchronizer.done();
        }
    }

    /**
     * This function is intended to be used internally.<br>
     * This function executes the specified XPath query on the specified node and returns the matched node set.
     * <p/>
     * Please <b>do not</b> call this function in Your code!
     *
     * @param ContextNode Context node.
     * @param Path        XPath value.
     * @param NSMgr       Namespace manager.
     */
    public static final TElXMLNodeSet selectNodes(TElXMLDOMNode ContextNode, String Path, TElXMLNamespaceMap NSMgr, TSBXPathCustomFunctionEvent CustomFunctionEvent) {
        TElXMLNodeSet result;
        TElXPath XPath;
        String D;
        TSBXPathCustomFunctionEvent CustomFunctionEventCopy;

        // The XPath engine gets its own deep copy of the handler. CustomFunctionEvent must not be
        // null.
        CustomFunctionEventCopy = new TSBXPathCustomFunctionEvent();
        CustomFunctionEvent.fpcDeepCopy(CustomFunctionEventCopy);

        XPath = new TElXPath();
        try {
            result = new TElXMLNodeSet(false);

            // A non-empty default namespace in NSMgr is reset to the empty URI. This changes the
            // caller's map.
            D = NSMgr.findNamespace("");
            if ((D != null) && (D.length() > 0)) NSMgr.addNamespace("", "");

            XPath.setOnCustomFunction(CustomFunctionEventCopy);
            XPath.processQuery(Path, result, ContextNode, NSMgr, null);
            return result;
        } finally {
            // The XPath engine is freed even when the query throws. The node set goes to the
            // caller.
            Object[] holder;
            holder = new Object[]{XPath};
            SBUtils.freeAndNil(holder);
            XPath = (TElXPath) holder[0];
            holder = null;

        }
    }

    /**
     * This function is intended to be used internally.<br>
     * This function converts the node to an array of bytes with using the specified canonicalization method.
     * <p/>
     * Please <b>do not</b> call this function in Your code!
     *
     * @param Node       Node.
     * @param Parent     The first parent node.
     */
    public static final byte[] transformNodeToData(TElXMLDOMNode Node, TElXMLDOMNode Parent, short CanonMethod) {
        String S = "";

        // A null node gives an empty array, never null.
        if (Node == null) {
            return new byte[0];

        } else {
            try {
                // Methods 3 and 4 use the overload taking a prefix list, with an empty list passed
                // here. For other methods, Parent is passed only for elements.
                if ((CanonMethod == 3) || (CanonMethod == 4)) {
                    S = (Node).getOuterXMLCanonical(CanonMethod, "");
                } else if (!(Node instanceof TElXMLDOMElement))
                    S = (Node).getOuterXMLCanonical(CanonMethod);
                else {
                    S = ((TElXMLDOMElement) Node).getOuterXMLCanonical(CanonMethod, Parent);
                }
                return SBStrUtils.strToUTF8(S);
            } finally {
                // S is released only after its UTF-8 bytes have been produced.
                String[] released = new String[1];
                ArrayHelper.initArray(released, 0);
                released[0] = S;
                SBUtils.releaseString(released);
            }
        }
    }

    /**
     * This function is intended to be used internally.<br>
     * This function converts node list to data using the node canonicalization method.
     * <p/>
     * Please <b>do not</b> call this function in Your code!
     *
     * @param NodeList   Node list.
     * @param Parents    Parent nodes.
     * @param PrefixList Prefix list.
     */
    public static final byte[] transformNodesToData(TElXMLDOMNodeList NodeList, TElXMLDOMNode[] Parents, short CanonMethod, String PrefixList) {
        byte[] result;
        StringBuilder Buf;
        TElXMLDOMNode Node;
        int Idx;
        String S = "";
        int NListText;
        int NListCount;

        Buf = new StringBuilder();
        try {
            int step;
            // A null list yields an empty byte array.
            if (NodeList != null) {
                NListText = 0;
                NListCount = NodeList.getLength();
                Node = NodeList.getFirstNode();
                Idx = 0;
                // Idx advances by one per node and indexes Parents, so a non-empty Parents needs
                // at least as many entries as the list.
                for (; Node != null; Idx += step) {
                    if (!(Node instanceof TElXMLDOMElement)) {
                        // With a non-zero method, text nodes whose parent is the document are left
                        // out entirely.
                        if ((CanonMethod != 0) && (Parents != null) && (Parents.length != 0) && (Parents[Idx] instanceof TElXMLDOMDocument) && (Node.getNodeType() == 3)) {

                        } else {
                            S = Node.getOuterXMLCanonical(CanonMethod);


                            // Document-level comments and PIs get a line feed after them before
                            // any element is written, and before them afterwards. Example:
                            // comment, element, comment gives "C\n<e/>\nC".
                            if (((S != null) && (S.length()) > 0) && (CanonMethod != 0) && (Parents != null) && (Parents.length != 0) && (Parents[Idx] instanceof TElXMLDOMDocument) && ((Node.getNodeType() == 8) || (Node.getNodeType() == 7))) {
                                if (NListText == 0)
                                    Buf.append(S + (char) 10);
                                else
                                    Buf.append((char) 10 + S);
                            } else
                                Buf.append(S);
                        }
                    } else {
                        if ((CanonMethod == 3) || (CanonMethod == 4)) {
                            if ((Parents != null) && (Parents.length != 0)) {
                                // A document-parented element gets a null parent when the list
                                // holds more than one node. Otherwise it gets its own parent.
                                if (!(Parents[Idx] instanceof TElXMLDOMDocument) || (NListCount <= 1))
                                    S = ((TElXMLDOMElement) Node).getOuterXMLCanonical(CanonMethod, PrefixList, Parents[Idx]);
                                else
                                    S = ((TElXMLDOMElement) Node).getOuterXMLCanonical(CanonMethod, PrefixList, null);
                            } else {
                                S = Node.getOuterXMLCanonical(CanonMethod, PrefixList);
                            }
                        } else if ((Parents != null) && (Parents.length != 0)) {
                            if (!(Parents[Idx] instanceof TElXMLDOMDocument) || (NListCount <= 1))
                                S = ((TElXMLDOMElement) Node).getOuterXMLCanonical(CanonMethod, Parents[Idx]);
                            else
                                S = ((TElXMLDOMElement) Node).getOuterXMLCanonical(CanonMethod, (TElXMLDOMNode) null);
                        } else {
                            S = Node.getOuterXMLCanonical(CanonMethod);
                        }
                        Buf.append(S);
                        // This marks that an element has been written, which switches where later
                        // line feeds go.
                        NListText = 1;
                    }

                    Node = NodeList.getNextNode(Node);
                    step = 1;
                }
            }
            result = SBStrUtils.strToUTF8(Buf.toString());
            return result;
        } finally {
            String[] released = new String[1];
            ArrayHelper.initArray(released, 0);
            released[0] = S;
            SBUtils.releaseString(released);
        }
    }

    static {
        initialize();
    }


}
