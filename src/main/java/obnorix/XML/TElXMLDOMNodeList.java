/*
 * Presents the children or the whole subtree of fNode as a filtered list that is never cached, so
 * getLength, getItem, getFirstNode and getNextNode each walk the tree again and see its current
 * state. A node qualifies when it passes filtering and, unless fAllNodes is set, is an element
 * (DOM node type 1). With fDeep unset only direct children are visited; with it set the walk is
 * preorder and descends only into elements. The deep index and count searches are static recursive
 * helpers that reach the list through a small scope object whose Index is shared across all
 * recursion levels.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;

/** 
 * XML DOM Node List class.
 * 
 */
public class TElXMLDOMNodeList extends DestructibleObject {
	/**
	 * Node which Children we go through. 
	 */
	protected TElXMLDOMNode fNode;
	/**
	 * Filter by namespace URI.
	 */
	protected String fNamespaceURI;
	/**
	 * Filter by name.
	 */
	protected String fFilter;
	/**
	 * True if namespace or name filter is not "*".
	 */
	protected boolean fFiltered;	
	/**
	 * if True, all nodes are included in enum.
     * else only ElementNodes.
	 */
	protected boolean fAllNodes;    
	
	/**
	 * if True, we enumerate all nodes in the subtree of the node.
	 */
	protected boolean fDeep; 
	/**
	 * True, if node will be free on Destroy. 
	 *
 	 */
	protected boolean fOwnNode;	

	/**
	 * Returns true at once when no filter is active; otherwise both tests must pass, each being
	 * "*" for any or an exact equals against the node's namespace URI and local name. Namespace
	 * "*" with filter "item" accepts every node named item in any namespace.
	 */
	public final boolean filtering(TElXMLDOMNode node) {
		return !fFiltered || (
			fNamespaceURI.equals("*") || 
			node.getNamespaceURI().equals(fNamespaceURI)) && 
			(fFilter.equals("*") || 
			fFilter.equals(node.getLocalName()
		)
		);
	}

	/**
	 * fFiltered is false only when both the name filter and the namespace are "*", which lets
	 * filtering skip its comparisons; this form lists direct children of every node type.
	 */
	public TElXMLDOMNodeList(TElXMLDOMNode Node, String namespaceURI, 
		String filter, boolean ownNode) {
		fNode = Node;
		fNamespaceURI = namespaceURI;
		fFilter = filter;
		fFiltered = (
			ArrayHelper.compareStrings(filter, "*") != 0 || 
			ArrayHelper.compareStrings(fNamespaceURI, "*") != 0
		);
		fAllNodes = true;
		fDeep = false;
		fOwnNode = ownNode;
	}

	public TElXMLDOMNodeList(TElXMLDOMNode Node, String namespaceURI, 
		String filter, boolean allNodes, boolean deep, boolean ownNode) {
		fNode = Node;
		fNamespaceURI = namespaceURI;
		fFilter = filter;
		fFiltered = (
			ArrayHelper.compareStrings(filter, "*") != 0 || 
			ArrayHelper.compareStrings(fNamespaceURI, "*") != 0
		);
		fAllNodes = allNodes;
		fDeep = deep;
		fOwnNode = ownNode;
	}

	/**
	 * The namespace is fixed to "*", so only the local name can filter, and a filter of "*" turns
	 * filtering off.
	 */
	public TElXMLDOMNodeList(TElXMLDOMNode Node, String filter, boolean ownNode) {
		this();
		fNode = Node;
		fNamespaceURI = "*";
		fFilter = filter;
		if (ArrayHelper.compareStrings(filter, "*") == 0)
			fFiltered = false;
		else
			fFiltered = true;
		fAllNodes = true;
		fDeep = false;
		fOwnNode = ownNode;
	}

	public TElXMLDOMNodeList(TElXMLDOMNode Node, String filter, 
		boolean allNodes, boolean deep, boolean ownNode) {
		this();
		fNode = Node;
		fNamespaceURI = "*";
		fFilter = filter;
		
		if (ArrayHelper.compareStrings(filter, "*") == 0)
			fFiltered = false;
		else
			fFiltered = true;
		fAllNodes = allNodes;
		fDeep = deep;
		fOwnNode = ownNode;
	}

	public TElXMLDOMNodeList(TElXMLDOMNode Node, boolean ownNode) {
		this();
		fNode = Node;
		fNamespaceURI = "*";
		fFilter = "*";
		fFiltered = false;
		fAllNodes = true;
		fDeep = false;
		fOwnNode = ownNode;
	}

	/**
	 * Shallow mode counts qualifying siblings from the first child on; deep mode hands the count
	 * to getLengthProcessChilds. A node without children gives 0.
	 */
	public final int getLength () {
		int result;
		final NodeListScope nestedVars435 = new NodeListScope();
		nestedVars435.owner = this;

		if (!fDeep) {
			TElXMLDOMNode child = fNode.getFirstChild();
			result = 0;
			while (child != null) {
				if (((nestedVars435.owner.fAllNodes) || 
						(child.getNodeType() == 1)) && 
						(nestedVars435.owner.filtering(child))) {
					result = result + 1;
				}
				child = child.getNextSibling();
			}
		}
		else {
			result = getLengthProcessChilds(nestedVars435, fNode);
		}
		return result;
	}

	/**
	 * Index counts only qualifying nodes: each match seen while Index is above zero lowers it by
	 * one, and the match met at zero is returned. For index 1 over children text, A, B in an
	 * element-only list, text is skipped, A lowers Index to 0 and B is returned. An index out of
	 * range gives null.
	 */
	public final TElXMLDOMNode getItem(int index) {
		TElXMLDOMNode result;
		final NodeListIndexHolder nestedVars436 = new NodeListIndexHolder();
		nestedVars436.Index = index;
		nestedVars436.owner = this;

		if (!fDeep) {
			TElXMLDOMNode child = fNode.getFirstChild();
			result = null;
			while (child != null) {
				if (((nestedVars436.owner.fAllNodes) || 
					(child.getNodeType() == 1)) && 
					(nestedVars436.owner.filtering(child))) {
					if (nestedVars436.Index == 0) {
						result = child;
						break;
					}
					else {
						nestedVars436.Index = nestedVars436.Index - 1;
					}
				}
				child = child.getNextSibling();
			}
		}
		else {
			result = getItemProcessChilds(nestedVars436, fNode);
		}
		return result;
	}

	/**
	 * A node is tested before its element children are searched, so positions follow document
	 * order. With index 2 over A (containing B) and then C, all matching, A takes Index to 1, B to
	 * 0, and C is returned; a non-null result from a deeper level ends the sibling loop.
	 */
	public static final TElXMLDOMNode getItemProcessChilds(
		NodeListIndexHolder nestedVars436, 
		TElXMLDOMNode node) {
		
		TElXMLDOMNode result;

		TElXMLDOMNode child = node.getFirstChild();
		result = null;

		while (child != null) {
			if (((nestedVars436.owner.fAllNodes) || 
					(child.getNodeType() == 1)) && 
					(nestedVars436.owner.filtering(child))) {
				if (nestedVars436.Index == 0) {
					result = child;
					break;
				}
				else {
					nestedVars436.Index = nestedVars436.Index - 1;
				}
			}
			// Every element is entered whether it matched or not, so qualifying nodes beneath a
			// filtered-out element are still listed.
			if (child.getNodeType() == 1) {
				result = getItemProcessChilds(nestedVars436, child);
				
				if (result != null)
					break;
			}
			child = child.getNextSibling();
		}
		return result;
	}

	/**
	 * Adds one per qualifying node plus the count of each element child's subtree; non-element
	 * nodes are counted but never entered.
	 */
	public static final int getLengthProcessChilds(
		NodeListScope nestedVars435, 
		TElXMLDOMNode node) {
		
		int result;

		TElXMLDOMNode child = node.getFirstChild();
		result = 0;

		while (child != null) {
			if (((nestedVars435.owner.fAllNodes) || 
					(child.getNodeType() == 1)) && 
					(nestedVars435.owner.filtering(child)))
				result = result + 1;
				
			if (child.getNodeType() == 1)
				result = result + getLengthProcessChilds(nestedVars435, child);
			child = child.getNextSibling();
		}
		return result;
	}

	public final TElXMLDOMNode getFirstNode() {
		TElXMLDOMNode result;
		final NodeListScope nestedVars443 = new NodeListScope();
		nestedVars443.owner = this;

		if (!fDeep) {
			TElXMLDOMNode child = fNode.getFirstChild();
			result = null;
			while (child != null) {
				if (((nestedVars443.owner.fAllNodes) || 
					     (child.getNodeType() == 1)) && 
					     (nestedVars443.owner.filtering(child))) {					
					result = child;
					break;
				}
				child = child.getNextSibling();
			}
		}
		else {
			result = getFirstNodeProcessChilds(nestedVars443, fNode);
		}
		return result;
	}

	/**
	 * The same preorder search as getItemProcessChilds with the index fixed at zero.
	 */
	public static final TElXMLDOMNode getFirstNodeProcessChilds(
		NodeListScope nestedVars443, 
		TElXMLDOMNode node) {
		
		TElXMLDOMNode result;

		TElXMLDOMNode child = node.getFirstChild();
		result = null;	

		while (child != null) {
			if (((nestedVars443.owner.fAllNodes) || 
			    (child.getNodeType() == 1)) && 
			    (nestedVars443.owner.filtering(child))) {
				result = child;
				break;
			}
			if (child.getNodeType() == 1) {
				result = getFirstNodeProcessChilds(nestedVars443, child);
				
				if (result != null)
					break;
			}
			child = child.getNextSibling();
		}

		return result;
	}

	/**
	 * Gives the node after prevNode in the order getItem uses, or null at the end or for a null
	 * argument. The deep case does not recurse: it finds the preorder successor by descending into
	 * an element's first child or else climbing to the nearest next sibling of prevNode or an
	 * ancestor, and the climb ends at fNode so the walk stays inside the subtree.
	 */
	public final TElXMLDOMNode getNextNode (TElXMLDOMNode prevNode) {
		TElXMLDOMNode result;
		TElXMLDOMNode child;
		result = null;
		if (prevNode == null){
			return result;
		}

		if (!fDeep) {
			child = prevNode.getNextSibling();
			while (child != null) {
				if (((fAllNodes) || (child.getNodeType() == 
						1)) && (filtering(child))) {
					result = child;
					break;
				}
				child = child.getNextSibling();
			}
		}
		else {
			child = null;
			if ((prevNode.getNodeType() == 1) && 
					(prevNode.getFirstChild() != null)) {
				child = prevNode.getFirstChild();
				
			}
			else {
				do {
					if (prevNode.getNextSibling() != null) {
						child = prevNode.getNextSibling();						
						break;						
					}

					prevNode = prevNode.getParentNode();
					
					if ((prevNode == null) || (prevNode == fNode)) {
						return result;
					}
				} while (true);
			}
			while (child != null) {
				if (((fAllNodes) || 
					(child.getNodeType() == 1)) && 
					(filtering(child))) {
					result = child;
					break;					
				}
				if ((child.getNodeType() == 1) && 
					(child.getFirstChild() != null)) {
					
					child = child.getFirstChild();					
				}
				else {
					do {
						if (child.getNextSibling() != null) {
							child = child.getNextSibling();
							break;						
						}						
						
						child = child.getParentNode();
																
						if ((child == null) || (child == fNode)) {
							return result;
						}
					} while (true);					
				}
			}				
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper () {
		
	}

	public TElXMLDOMNodeList () {
	}

	/**
	 * The node is freed only when the list owns it; otherwise the reference is just dropped. Each
	 * string passes through a one-element array so releaseString can replace the reference, which
	 * is then written back.
	 */
	@Override
	public void Destroy() {
		TElXMLDOMNode node;
		if (!fOwnNode) {
			node = null;
		}
		else {
			Object[] param = new Object[] {fNode};
			SBUtils.freeAndNil(param);
			node = (TElXMLDOMNode)param[0];
		}
		fNode = node;

		String[] filter = new String[1];
		ArrayHelper.setLength(filter, 0);
		filter[0] = fFilter;
		SBUtils.releaseString(filter);
		fFilter = filter[0];

		String[] namespaceURI = new String[1];
		ArrayHelper.setLength(namespaceURI, 0);
		namespaceURI[0] = fNamespaceURI;
		SBUtils.releaseString(namespaceURI);
		fNamespaceURI = namespaceURI[0];
		super.Destroy();
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
