/*
 * Text node (DOM node type 3) whose name is always #text; splitText cuts its data in two and
 * cloneNode copies data that may not be loaded yet.
 */
package obnorix.XML;

import obnorix.Base.SBStrUtils;

/** 
 * The DOM Text class.
 * 
 */
public class TElXMLDOMText extends TElXMLDOMCharacterData {
	public TElXMLDOMText(TElXMLDOMDocument document) {
		super(document);
	}

	/**
	 * Rejects an offset beyond the length; this node keeps positions 1 to offset, the new node
	 * gets the rest from offset + 1, and it is inserted right after this node when there is a
	 * parent, otherwise left detached.
	 */
	public final TElXMLDOMText splitText (int offset) {
		
		TElXMLDOMText result = null;
				
		if (getLength() < offset) {
			throw new EXMLDOMIndexSize(725054, "Text.SplitText");
		}
		
		result = new TElXMLDOMText(fOwnerDocument);
		result.fNodeValue = SBStrUtils.stringSubstring(fNodeValue, offset + 1, 
		    getLength());
		
		fNodeValue = SBStrUtils.stringSubstring(fNodeValue, 1, offset);
		if (fParentNode != null) {
	      fParentNode.insertBefore(result, fNextSibling);
	    }
		
		return result;
	}

	@Override
	public short getDelayLoadModeType() {
		return 4;
	}

	@Override
	public String getLocalName() {
		return "#text";
	}

	@Override
	public int getNodeType() {
		return 3;
	}

	/**
	 * Unloaded data is loaded for the copy and then dropped again, so this node stays unloaded as
	 * before.
	 */
	@Override
	public TElXMLDOMNode cloneNode(boolean deep, TElXMLDOMDocument document) {
		String nodeValue;
		boolean unloaded;
		TElXMLDOMNode result;

		result = null;
		if (!fLoaded) {
	      reloadData(SBXMLCore.LoadAllData);
	      unloaded = true;
	    } else {
	      unloaded = false;
	    }
		result = new TElXMLDOMText(document);
		nodeValue = fNodeValue;
	    ((TElXMLDOMText)result).fNodeValue = nodeValue;
	    if (unloaded) {	    	
	      fNodeValue = "";
	      fLoaded = false;
	    }	  
		return result;
	}

	public static void fpc_init_typed_consts_helper () {
		
	}

	public TElXMLDOMText () {
		
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
