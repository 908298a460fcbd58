/*
 * Abstract base for DOM nodes. Each node keeps its owner document, its parent, doubly linked
 * sibling links and a zero-based position among its siblings. Subclasses that can hold children
 * supply the storage through getFirstChild, getLastChild, setFirstChild and setLastChild. The
 * insertion and removal methods keep sibling links and fRelativeIndex consistent, and they reject
 * nodes from another document, documents, fragments, attributes and cyclic insertions.
 * Serialization goes through the owner document's parser: safeSaveToStream records where a node's
 * bytes land so getRawData can read them back, and getOuterXMLCanonical sends parser output into a
 * string codec.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public abstract class TElXMLDOMNode extends DestructibleObject {
	protected TElXMLDOMDocument fOwnerDocument ;
	/**
	 * Byte offset of this node's serialized form in the parser output, recorded by
	 * safeSaveToStream and read back by getRawData.
	 */
	protected int fPosInStream ;
	/**
	 * Byte count of this node's serialized form, so getRawData reads exactly fPosInStream ..
	 * fPosInStream + fLenInStream - 1.
	 */
	protected int fLenInStream ;
	protected TElXMLDOMNode fParentNode ;
	protected TElXMLDOMNode fPreviousSibling ;
	protected TElXMLDOMNode fNextSibling ;
	/**
	 * Zero-based position among siblings: the first child holds 0 and each next sibling holds one
	 * more. The mutators below preserve this.
	 */
	protected int fRelativeIndex ;

	/**
	 * Leaves every field at its Java default, including a null fOwnerDocument, which the parser
	 * and serialization methods dereference.
	 */
	public TElXMLDOMNode() {}

	public TElXMLDOMNode(TElXMLDOMDocument document) {
		super();
		this.fOwnerDocument = document ;
		this.fPosInStream = 0 ;
		this.fLenInStream = 0 ;
		this.fParentNode = null ;
		this.fPreviousSibling = null ;
		this.fNextSibling = null ;
		this.fRelativeIndex = 0 ;
	}



	@Override
	public void Destroy() {
		
		// Children are released before this node's own links are cleared.
		clearChilds();
		fParentNode = null ;
		fPreviousSibling = null ;
		fNextSibling = null ;
		
		super.Destroy();
	}

	/**
	 * Walks from the last child backwards and releases each node. It does not reset this node's
	 * first and last child references itself.
	 */
	public void clearChilds() {
		
		TElXMLDOMNode tmpNode = getLastChild();
		while (tmpNode != null)
        {
			
			// The sibling link is read before the node is released, because the walk cannot go
			// through the node once it is freed.
			TElXMLDOMNode tmpSiblingNode = tmpNode.getPreviousSibling();
			
			// The one-element array lets freeAndNil replace the reference, which is then copied
			// back.
			Object[] tempObject0=new Object[]{tmpNode};
			SBUtils.freeAndNil(tempObject0);
			tmpNode=(TElXMLDOMNode) tempObject0[0];
			
            tmpNode = tmpSiblingNode;
        }
	}

	/**
	 * Deep-clones each child into newOwnerDocument and appends the clone to node. Because
	 * appendChild rejects nodes from another document, node must belong to newOwnerDocument.
	 */
	public final void cloneChildren(TElXMLDOMNode node, TElXMLDOMDocument newOwnerDocument) {
		
		TElXMLDOMNode curNode = getFirstChild();
		while (curNode != null)
        {
            TElXMLDOMNode newNode;
			
			newNode = curNode.cloneNode(true, newOwnerDocument);
            // For elements, fDisablePrefixUpdate is set only for the duration of the append and
            // cleared afterwards.
            if (!(newNode instanceof TElXMLDOMElement))
                node.appendChild(newNode);
            else
            {
				
				TElXMLDOMElement tmpNode = (TElXMLDOMElement)newNode; 
                tmpNode.fDisablePrefixUpdate = true;
                node.appendChild(newNode);
                tmpNode.fDisablePrefixUpdate = false;
            }
			
            curNode = curNode.getNextSibling();
        }
	}

	/**
	 * Unlinks node from this parent without releasing it, and returns it with all links cleared. A
	 * null argument returns null, and a node with another parent throws.
	 */
	public TElXMLDOMNode detachChild(TElXMLDOMNode node) {
		TElXMLDOMNode result = null;
		
		if (node != null)
        {
			if (node.getParentNode() != this)
			{
				throw new EXMLDOMHierarchyRequest(725052, "Node.DetachChild");
			}
			else
			{
				TElXMLDOMNode tmp;
				// The first and last child are updated through the subclass setters. Middle nodes
				// are bridged by relinking their neighbours.
				if (getFirstChild() != node)
					node.fPreviousSibling.fNextSibling = node.fNextSibling;
				else
					setFirstChild(getFirstChild().fNextSibling);
				if (getLastChild() != node)
					node.fNextSibling.fPreviousSibling = node.fPreviousSibling;
				else
					setLastChild(getLastChild().fPreviousSibling);
				// Every later sibling shifts down one place. For example, removing index 1 of
				// indices 0,1,2 leaves the remaining nodes at 0 and 1.
				tmp = node.fNextSibling;
				while (tmp != null)
				{
					tmp.fRelativeIndex--;
					tmp = tmp.fNextSibling;
				}

				node.fParentNode = null ;
				node.fPreviousSibling = null ;
				node.fNextSibling = null ;
				node.fRelativeIndex = 0 ;
				result = node;
				return result;
			}
			
        }
		return null;
	}

	public TElXMLDOMNamedNodeMap getAttributes() {
		return null;
	}

	public TElXMLDOMNodeList getChildNodes() {
		return null;
	}

	public TElXMLDOMNode getFirstChild() {
		return null;
	}

	public TElXMLDOMNode getLastChild() {
		return null;
	}

	/**
	 * Base nodes report themselves as loaded. Subclasses may override this.
	 */
	public boolean getLoaded() {
		return true;
	}

	public abstract String getLocalName() ;

	public String getNamespaceURI() {
		return "";
	}

	public TElXMLDOMNode getNextSibling() {
		return fNextSibling;
	}

	public String getNodeName() {
		return getLocalName();
	}

	public abstract int getNodeType() ;

	public String getNodeValue() {
		return "";
	}

	/**
	 * Serializes with option value 0.
	 */
	public final String getOuterXML() {
		return getOuterXMLCanonical((short) 0);
	}

	/**
	 * Creates a parser on demand and stores it on the owner document, so later calls reuse it.
	 */
	public String getOuterXMLCanonical(short opts) {
		if (fOwnerDocument.fParser == null)
		{
			TElXMLParser newParser = new TElXMLParser(getOwnerDocument(), false, "", true);
			fOwnerDocument.fParser = newParser;
		}

		TElXMLStringCodec codec = new TElXMLStringCodec();
		try
		{
			// redirect the parser output into the string codec
			fOwnerDocument.fParser.fOEnc = codec;
			internalSaveToStream(opts);
			return codec.getData();
		}
		finally
		{
			// The parser's output encoder is reset to null even when saving throws, and the
			// temporary codec is released.
			fOwnerDocument.fParser.fOEnc = null;
			Object[] tempObject0=new Object[]{codec};
			SBUtils.freeAndNil(tempObject0);
			codec=(TElXMLStringCodec) tempObject0[0];
		}
	}

	/**
	 * The inclusiveNamespaces argument is ignored and the call is delegated to the single-argument
	 * form.
	 */
	public String getOuterXMLCanonical(short opts, String inclusiveNamespaces) {
		return getOuterXMLCanonical(opts);
	}

	public TElXMLDOMDocument getOwnerDocument() {
		return fOwnerDocument;
	}

	public TElXMLDOMNode getParentNode() {
		return fParentNode;
	}

	public String getPrefix() {
		return "";
	}

	public TElXMLDOMNode getPreviousSibling() {
		return fPreviousSibling;
	}

	public int getRawDataLength() {
		return fLenInStream;
	}

	public int getRelativeIndex() {
		return fRelativeIndex;
	}

	public boolean hasAttributes() {
		return false;
	}

	public boolean hasChildNodes() {
		return (getFirstChild() != null);
	}

	public boolean isSupported(String feature, String version) {
		return false;
	}

	public abstract void internalSaveToStream(short opts) ;

	/**
	 * Merges adjacent child nodes of node type 3 into the first of them and recurses into every
	 * other child. For example, text "a", text "b", element E becomes text "ab" followed by E, and
	 * E is then normalized.
	 */
	public final void normalize() {
		
		TElXMLDOMNode prev = null ;
        TElXMLDOMNode child = getFirstChild();
        
        while (child != null)
        {
            if ((prev == null) || (prev.getNodeType() != 3) || (child.getNodeType() != 3))
            {
                child.normalize();
                prev = child;
            }
            else
            {
                // merge adjacent text nodes
				((TElXMLDOMText)prev).appendData(((TElXMLDOMText)child).getData());
				// removeChild releases the merged node. prev stays in place, so the next step
				// continues from prev's new next sibling.
				removeChild(child);
            }
			child = prev.getNextSibling();
        }
	}

	public abstract boolean parseFromStream(short opts, boolean reloading) ;

	public final TElXMLParser parser() {
		return fOwnerDocument.fParser ;
	}

	/**
	 * Reloads the children in order and stops at the first failure, returning false. Children
	 * reloaded before that point keep their new state.
	 */
	public boolean reloadChildrenFromStream(short opts) {
		
		TElXMLDOMNode tmp = getFirstChild();
		while (tmp != null)
		{
			if (!tmp.safeParseFromStream(opts, true))
				return false;
			
			tmp = tmp.getNextSibling();
		}

		return true;
	}

	/**
	 * Requires both a parser and an encoder on the owner document, otherwise it throws. The parser
	 * position is restored whether or not parsing succeeds.
	 */
	public final boolean reloadData(short opts) {
		int spos; 
		
		if ((parser() == null) || (getOwnerDocument().fEnc == null))
			throw new EElXMLError(725046, "Failed to reload node data.");
		
		spos = (int)parser().getLastPos();

		boolean res = parseFromStream(opts, true);

		// The parser is moved back to the saved position and advanced one character, so it ends
		// where it stood before the reload.
		parser().setSPos(spos);
		parser().nextChar();

		return res;
	}

	/**
	 * Unlinks child the same way detachChild does, but then releases it. A null child is ignored,
	 * and a child of another parent throws.
	 */
	public void removeChild(TElXMLDOMNode child) {
		TElXMLDOMNode tmp = null ;
		
		if (child != null)
        {
			if (child.getParentNode() != this)
			{
				throw new EXMLDOMHierarchyRequest(725052, "Node.RemoveChild");
			}
			else
			{
				if (getFirstChild() != child)
					child.fPreviousSibling.fNextSibling = child.fNextSibling;
				else
					setFirstChild(getFirstChild().fNextSibling);

				if (getLastChild() != child)
					child.fNextSibling.fPreviousSibling = child.fPreviousSibling;
				else
					setLastChild(getLastChild().fPreviousSibling);

				tmp = child.fNextSibling;
				while (tmp != null)
				{
					tmp.fRelativeIndex--;
					tmp = tmp.fNextSibling;
				}
			
				// After this call, child must not be used by the caller.
				Object[] tempObject0=new Object[]{child};
				SBUtils.freeAndNil(tempObject0);
				child=(TElXMLDOMNode) tempObject0[0];
				
			}
			
        }
	}

	/**
	 * Inserts newChild ahead of oldChild, then removes and releases oldChild. With a null
	 * oldChild, insertBefore appends and nothing is removed.
	 */
	public TElXMLDOMNode replaceChild(TElXMLDOMNode newChild, TElXMLDOMNode oldChild) {
		insertBefore(newChild, oldChild);
		if (oldChild != null)
		{
			removeChild(oldChild);
		}
		return newChild;
	}

	/**
	 * Unlike reloadData, this restores the parser position only when parsing fails. On success,
	 * the parser stays where parsing ended.
	 */
	public final boolean safeParseFromStream(short opts, boolean reloading) {
		int spos = (int)parser().getLastPos();

		boolean res = parseFromStream(opts, reloading);
		
		if (!res)
		{
			parser().setSPos(spos);
			parser().nextChar();
		}

		return res;
	}

	/**
	 * Records position and length only when output goes to the parser's own stream. While
	 * getOuterXMLCanonical has redirected output into a codec, fOEnc is set and the recorded
	 * offsets are left untouched.
	 */
	public final void safeSaveToStream(short opts) {
		if ((parser() != null) && (parser().fOEnc == null))
		{
			fPosInStream = (int)parser().getSPos();
		}

		internalSaveToStream(opts);

		if ((parser() != null) && (parser().fOEnc == null))
		{
			// Length is the distance the parser moved during the save. For example, a start at 120
			// and an end at 150 give 30.
			fLenInStream = (int)(parser().getSPos() - fPosInStream);
		}
	}

	/**
	 * Base nodes cannot hold children, so appendChild or insertBefore on them reaches this setter
	 * and throws. Container subclasses override both setters.
	 */
	public void setFirstChild(TElXMLDOMNode node) {
		throw new EXMLDOMSyntax(725048, "Node can't have child elements.");
	}

	public void setLastChild(TElXMLDOMNode node) {
		throw new EXMLDOMSyntax(725048, "Node can't have child elements.");
	}

	public void setNodeValue(String value) {}

	/**
	 * Default behaviour only passes the request down to each child.
	 */
	public void unloadData(short opts) {
		
		TElXMLDOMNode tmp = getFirstChild();
		while (tmp != null)
		{
			tmp.unloadData(opts);
			tmp = tmp.getNextSibling();
		}
	}

	
	/**
	 * The body is empty, so the static initializer below has no effect.
	 */
	public static void fpc_init_typed_consts_helper() {
		
	}

    static {
        fpc_init_typed_consts_helper();
    }

	/**
	 * Reads the bytes this node occupied when it was last saved, using the offsets recorded by
	 * safeSaveToStream. For example, a node at 120 with length 30 yields bytes 120 to 149.
	 */
	public final byte[] getRawData() {
		byte[] result;
		
		result = new byte[] { };

		TElXMLCodec elXMLCodec = fOwnerDocument.fEnc;
		if (elXMLCodec == null)
        {
            throw new EElXMLError(725047, "Failed to load RawData.");
        }
		
		int position;
		
		// The current stream position is saved so the read below does not disturb other readers of
		// the same stream.
		position = (int) elXMLCodec.getStream().getPosition();
		
		fOwnerDocument.fEnc.getStream().setPosition(fPosInStream);
		
		// The result array is sized to the recorded length, so readArr fills exactly fLenInStream
		// bytes.
		result = (byte[]) ArrayHelper.resizeArray(result,new byte[fLenInStream],false,true);
		
		TElStream stream = fOwnerDocument.fEnc.getStream();
		byte[][] tempVar5=new byte[1][];
		ArrayHelper.fillEmptyByteArrays(tempVar5, 0);
		tempVar5[0] = result;
		SBXMLCore.readArr(stream, tempVar5);
		result=tempVar5[0];
		// Restores the stream position saved before the read.
		fOwnerDocument.fEnc.getStream().setPosition(position);
		
		return result;
	}

	/**
	 * When disablePrefixUpdate is set and newChild is an element (node type 1), the flag is raised
	 * on the element for the append only. The finally block clears it even if appendChild throws.
	 */
	public final TElXMLDOMNode appendChild(TElXMLDOMNode newChild, boolean disablePrefixUpdate) {
		TElXMLDOMNode result;
		
		if (!disablePrefixUpdate || 1 != newChild.getNodeType())
		{
			result = appendChild(newChild);
		}
		else
		{			
			((TElXMLDOMElement)newChild).fDisablePrefixUpdate = true;			
			try
			{
				result = appendChild(newChild);
			}
			finally
			{
				((TElXMLDOMElement)newChild).fDisablePrefixUpdate = false;
			}
		}
		
		return result;
	}

	/**
	 * Appends newChild as the last child and returns it. A null argument is ignored and returned
	 * as is.
	 */
	public TElXMLDOMNode appendChild(TElXMLDOMNode newChild) {
		
		TElXMLDOMNode curNode;
        if (newChild != null)
        {
            if (fOwnerDocument != newChild.fOwnerDocument)
            {
                throw new EXMLDOMWrongDocument(725049, "Node.AppendChild");
            }
            else
            {
            	// Node types 9, 11 and 2 are the DOM document, document fragment and attribute
            	// types, and none of them may become a child.
            	if (newChild.getNodeType() == 9)
            	{
            		throw new EXMLDOMNotSupported(725050, "Node.AppendChild w/ Document");
            	}
            	else if (newChild.getNodeType() == 11)
                {
                    throw new EXMLDOMNotSupported(725050, "Node.AppendChild w/ DocumentFragments");		
                }
        	else if (newChild.getNodeType() == 2)
            {
                throw new EXMLDOMNotSupported(725050, "Node.InsertBefore w/ Attribute");
            }
        	else
                {
        		// Walks from this node up through its ancestors. If newChild is this node or any
        		// ancestor, appending would create a cycle, so the method throws.
        		curNode = this;
                while (curNode != null)
                {		
                    if (newChild == curNode)
                        throw new EXMLDOMHierarchyRequest(725052, "Node.AppendChild -> cycled appending");
                curNode = curNode.getParentNode();
                
                }
               
                curNode = newChild;
                
                
                // A node that already has a parent is detached first. Appending an existing child
                // of this node therefore moves it to the end.
                if (curNode.fParentNode != null)				

                    curNode.fParentNode.detachChild(curNode);

                // With no children yet, the new node becomes both first and last child, with index
                // 0.
                if (getFirstChild() == null)
                {
                    setFirstChild(newChild);
                    newChild.fRelativeIndex = 0;
                }
	        else
	        {
	            // Links behind the current last child and takes the next index. For example, after
	            // indices 0 and 1, the new node gets 2.
	            getLastChild().fNextSibling = newChild;
	            newChild.fPreviousSibling = getLastChild();
	            newChild.fRelativeIndex = getLastChild().fRelativeIndex + 1;

	        }

                // For an element (node type 1), updatePrefix runs after the node is linked and has
                // its parent set.
                setLastChild(newChild);
                newChild.fParentNode = this;
                if (newChild.getNodeType() == 1)
		{
                    ((TElXMLDOMElement)newChild).updatePrefix(true);			
            }
                
            }
        }
        }
		return newChild;
	}

	/**
	 * Inserts newChild directly before refChild, or appends it when refChild is null. A null
	 * newChild, or one equal to refChild, makes the call a no-op that returns newChild.
	 */
	public TElXMLDOMNode insertBefore(TElXMLDOMNode newChild, TElXMLDOMNode refChild){
		
		TElXMLDOMNode curNode;
		TElXMLDOMNode tmp;

        if (refChild != null)
        {
            if (newChild != null && newChild != refChild)
            {
                if (fOwnerDocument != newChild.fOwnerDocument)
                {
                    throw new EXMLDOMWrongDocument(725049, "Node.InsertBefore");
                }
                else
                {	
                	if( newChild.getNodeType() == 9 )
                	{
                		throw new EXMLDOMNotSupported(725050, "Node.InsertBefore w/ Document");
                	}
                	else if( newChild.getNodeType() == 11 )
                	{
                		throw new EXMLDOMNotSupported(725050, "Node.InsertBefore w/ DocumentFragment");
                	}
                	else if( newChild.getNodeType() == 2 )
                	{
                		throw new EXMLDOMNotSupported(725050, "Node.InsertBefore w/ Attribute");
                	}
                	else if( refChild.getParentNode() != this )
                	{
                		throw new EXMLDOMHierarchyRequest(725052, "Node.InsertBefore");
                	}
                	else
                	{
                		curNode = this;
                		while( curNode != null )
                		{
                			if( newChild == curNode )
                				throw new EXMLDOMHierarchyRequest(725052, "Node.InsertBefore -> cycled appending");

                			curNode = curNode.getParentNode();
                		}
                
                		curNode = newChild;

                		// Detaching happens before relinking, so moving a node within the same
                		// parent works on the already updated sibling chain.
                		if( curNode.fParentNode != null )
                			curNode.fParentNode.detachChild(curNode);

                		newChild.fNextSibling = refChild;

                		// If refChild is the first child, newChild becomes the new first child.
                		// Otherwise, refChild's old predecessor is pointed at newChild.
                		if( getFirstChild() != refChild )
                			refChild.fPreviousSibling.fNextSibling = newChild;
                		else 
                			setFirstChild(newChild);

                		// refChild's old predecessor must be copied into newChild before
                		// refChild's link is overwritten on the next line.
                		newChild.fPreviousSibling = refChild.fPreviousSibling;
                		refChild.fPreviousSibling = newChild;
                		newChild.fParentNode = this;			
                		// newChild takes refChild's index, and refChild plus every later sibling
                		// shifts up one. For example, inserting before index 1 of 0,1,2 gives the
                		// new node 1 and moves the others to 2 and 3.
                		newChild.fRelativeIndex = refChild.fRelativeIndex;

                		tmp = refChild;

                		while( tmp != null )
                		{
                			tmp.fRelativeIndex++;
                			tmp = tmp.getNextSibling();
                		}

                		if( newChild.getNodeType() == 1 )
                			((TElXMLDOMElement)newChild).updatePrefix(true);			
                	}
      
                }
            }
        }
        else
	{
		appendChild(newChild);
        }
		return newChild;
	}

	/**
	 * The base implementation always throws EXMLDOMNotSupported, with a message naming the runtime
	 * class. Cloneable subclasses override it.
	 */
	public TElXMLDOMNode cloneNode(boolean deep, TElXMLDOMDocument newOwnerDcoument) {
		String[] tempVar1 = new String[1];
		ArrayHelper.fillEmptyStrings(tempVar1, 0);
		tempVar1[0] = "";
		ArrayHelper.concat("CloneNode isn't implemented for ", getClass().getName(), tempVar1);
		throw new EXMLDOMNotSupported(724994, tempVar1[0]);		
	}

	public final TElXMLDOMNode cloneNode(boolean deep) {
		return cloneNode(deep, fOwnerDocument);		
	}

	public final TElXMLDOMNode findNode(String name) {
		return findNode(name, false);
	}

	/**
	 * Searches children in document order and returns the first whose node name equals name, or
	 * null. When recursive is set, each child's subtree is searched before its next sibling, so
	 * for children A (containing B) and B, the B inside A is found.
	 */
	public final TElXMLDOMNode findNode(String name, boolean recursive) {
		TElXMLDOMNode result = null;
		TElXMLDOMNode curNode = getFirstChild();
		while (curNode != null)
		{
			if (curNode.getNodeName().equals(name))
				return curNode;

			if (recursive)
			{
				result = curNode.findNode(name, recursive);
				if (result != null)
					break;
			}

			curNode = curNode.getNextSibling();
		}
		return result;
	}

	/**
	 * Writes text through the parser, escaping as required. '&' and '<' are always escaped. '"' is
	 * escaped inside attributes. '>' is escaped only outside attributes. '\'' is escaped only for
	 * typ 0 or 5 inside an attribute quoted with '\''.
	 */
	public final void normalizeAndSaveTextToStream(String text, short typ) {
		// The index is one-based, so each character is read at i-1.
		int i = 1 ;
		while( (text == null ? 0 : text.length()) >= i )
		{
			char ch = text.charAt(i-1);
			
			// A high surrogate followed by another character is written as one text element with
			// both chars. The extra increment below then skips the second char.
			if( (ch & 0xfc00) == 0xd800 && text.length() > i )
			{
				// surrogate pair is written as a single text element
				String lowSurrogate = "";
                {
                	String[] tempVar5 = new String[1];
                	ArrayHelper.fillEmptyStrings(tempVar5, 0);
                	tempVar5[0] = "";
                	
                	{                		
                		String[] tempVar6 = new String[3];
                    	ArrayHelper.fillEmptyStrings(tempVar6, 0);
                    	tempVar6[0] = "";
                    	tempVar6[1] = new String(new char[] {ch});
                    	tempVar6[2] = new String(new char[] {text.charAt(i)});
                    	
                    	ArrayHelper.concatStrings(tempVar5, tempVar6);
                    	lowSurrogate = tempVar5[0];    
                	}
                };
				parser().writeTextElement(lowSurrogate);
				i++;
			}
			else
			{
				// Control characters: tab and line feed stay raw in text but become character
				// references inside attributes. Carriage return stays raw only for typ 0 or 5.
				if( ch < 32 )
				{
					if( ch == 13 && (typ == 0 || typ == 5) )
					{
						parser().write(ch);
					}					
					else if( ch == 9 )
					{
						if( fParentNode != null && fParentNode instanceof TElXMLDOMAttr )
							parser().write("&#x9;");
						else
							parser().write(ch);
					}
					else if( ch == 10 )
					{
						if( fParentNode != null && fParentNode instanceof TElXMLDOMAttr )
							parser().write("&#xA;");
						else
							parser().write(ch);
					}
					else
					{
						// Every other control character, including carriage return when typ is not
						// 0 or 5, is written as a hexadecimal character reference.
						parser().write("&#x");
						parser().write(SBUtils.intToHex(ch, 0));
						parser().write(';');
					}
				}
				else if( ch == '"' && fParentNode != null && fParentNode instanceof TElXMLDOMAttr )
					parser().write("&quot;");
				else if( ch == '\'' && (typ == 0 || typ == 5) && 
					fParentNode != null && fParentNode instanceof TElXMLDOMAttr &&
					((TElXMLDOMAttr)fParentNode).getQuote() == '\'' )
					parser().write("&apos;");
				else if( ch == '&' )
					parser().write("&amp;");
				else if( ch == '<' )
					parser().write("&lt;");
				else if( ch == '>' && !(fParentNode != null && fParentNode instanceof TElXMLDOMAttr) )
					parser().write("&gt;");
				else
					parser().write(ch);
			}

 			i++;
		}
	}

	
	/**
	 * Without an explicit map, the document's shared FDefaultNSMap is created on first use and
	 * reused by all three single-argument select methods.
	 */
	public final TElXMLDOMElement selectFirstElement(String xpath) {
		TElXMLDOMElement result;
		
		if (getOwnerDocument().FDefaultNSMap == null)
            getOwnerDocument().FDefaultNSMap = new TElXMLNamespaceMap();
		result = selectFirstElement(xpath, getOwnerDocument().FDefaultNSMap);
		return result;
	}

	public final TElXMLDOMNode selectFirstNode(String xpath) {
		
		if (getOwnerDocument().FDefaultNSMap == null)
			 getOwnerDocument().FDefaultNSMap = new TElXMLNamespaceMap();
		return selectFirstNode(xpath, getOwnerDocument().FDefaultNSMap);
	}

	public final TElXMLNodeSet selectNodes(String xpath) {
	
		if (getOwnerDocument().FDefaultNSMap == null)
			 getOwnerDocument().FDefaultNSMap = new TElXMLNamespaceMap();
		
		return selectNodes(xpath, getOwnerDocument().FDefaultNSMap);
	}

	public final TElXMLDOMElement selectFirstElement(String xpath, TElXMLNamespaceMap nsMap) {
		
		TElXMLDOMElement result = null;
		TElXMLNodeSet selectedNodes;
		TElXMLDOMNode node = null;
		int i = 0;
		selectedNodes = selectNodes(xpath, nsMap);
        
        // Scans the result set in order and returns the first node of node type 1, or null when
        // none matches.
        int tmp =  selectedNodes.getCount() -1;
        for (i = 0; tmp >= i; i++)
        {
            node = selectedNodes.getNode(i);
            if (node.getNodeType() == 1)
            {
                result =  (TElXMLDOMElement) node;
                break;
            }
        }

    	// The node set is released after the matching node is taken from it.
    	Object[] tempObject0=new Object[]{selectedNodes};
		SBUtils.freeAndNil(tempObject0);
		selectedNodes=(TElXMLNodeSet) tempObject0[0];

		return result;
	}

	/**
	 * Returns the first selected node of any type, or null for an empty result, and then releases
	 * the node set.
	 */
	public final TElXMLDOMNode selectFirstNode(String xpath, TElXMLNamespaceMap nsMap) {
		
		TElXMLDOMNode result;
		TElXMLNodeSet selectedNodes;
		selectedNodes = selectNodes(xpath, nsMap);
        
        if (selectedNodes.getCount() > 0)
            result = selectedNodes.getNode(0);
        else
            result = null;

        Object[] tempObject0=new Object[]{selectedNodes};
		SBUtils.freeAndNil(tempObject0);
        selectedNodes=(TElXMLNodeSet) tempObject0[0];

		return result;
	}

	/**
	 * Runs the XPath query with this node as the context node. The returned set is new, and the
	 * caller must release it.
	 */
	public final TElXMLNodeSet selectNodes(String xpath, TElXMLNamespaceMap nsMap) {
		TElXMLNodeSet result;
        TElXPath xpl = new TElXPath();
		
		try
		{
			// The XML character tables are initialized lazily before the first query.
			if (!SBXMLCore.XMLCharPropsInitialized)
			{
				SBXMLCore.initializeXMLCharProps();
			}

			result = new TElXMLNodeSet(false);
			// When the map binds the empty prefix to a non-empty namespace, an empty-prefix entry
			// with an empty namespace is added to the map passed in before the query runs. That
			// map may be the document's shared default map.
			String defaultNamespace = nsMap.findNamespace("");
	        if (defaultNamespace != null && defaultNamespace.length() > 0)
	            nsMap.addNamespace("", "");
	        xpl.processQuery(xpath, result, this, nsMap, null);
		}
		finally
		{
			Object[] tempObject0=new Object[]{xpl};
			SBUtils.freeAndNil(tempObject0);
			xpl=(TElXPath) tempObject0[0];
		}
        
        
		return result;
	}

	
	
	
}
