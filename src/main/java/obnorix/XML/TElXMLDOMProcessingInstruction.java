/*
 * Represents a processing instruction (DOM node type 7) as a target, the whitespace that followed
 * it, and the data. parseFromStream fills these fields from the parser and records where the node
 * sits in the stream; internalSaveToStream writes them back either exactly as read or normalized.
 * getTarget and getData simply return getLocalName and getNodeValue.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/** 
 * The DOM ProcessingInstruction class.
 */
public class TElXMLDOMProcessingInstruction extends TElXMLDOMNode {
	/**
	 * The name.
	 */
	protected String fNodeName;
	/**
	 * The value.
	 */
	protected String fNodeValue;
	/**
	 * The whitespace after target.
	 */
	protected String FWhitespace;		

	public TElXMLDOMProcessingInstruction(TElXMLDOMDocument document) {
		super(document);
		fNodeName = SBXMLDefs.EmptyXMLString;
		fNodeValue = SBXMLDefs.EmptyXMLString;
		FWhitespace = SBXMLDefs.EmptyXMLString;
	}
		
	/**
	 * Returns the data (content) of the PI.
	 * @return String
	 */
	public final String getData() {		
		return getNodeValue();
	}

	/**
	 * Returns the name of the PI (target).
	 * @return String
	 */
	@Override
	public String getLocalName() {		
		return fNodeName;
	}

	@Override
	public int getNodeType() {
		return 7;
	}

	@Override
	public String getNodeValue() {
		return fNodeValue;
	}

	/**
	 * Returns the target of the PI.
	 * @return String
	 */
	public final String getTarget() {		
		return getLocalName();			
	}

	/**
	 * Whitespace between the target and the value.
	 * @return String
	 */
	public String getWhitespace() {
		return FWhitespace;
	}

	@Override
	public TElXMLDOMNode cloneNode(boolean deep, TElXMLDOMDocument ADoc) {
		String value;

		TElXMLDOMNode result = 
			new TElXMLDOMProcessingInstruction(ADoc);
		value = fNodeName;
		((TElXMLDOMProcessingInstruction)result).fNodeName = value;
		value = fNodeValue;
		((TElXMLDOMProcessingInstruction)result).fNodeValue = value;
		value = FWhitespace;
		((TElXMLDOMProcessingInstruction)result).FWhitespace = value;
		return result;
	}

	@Override
	public void setNodeValue(String value) {
		fNodeValue = value;
	}

	public void setWhitespace(String value) {
		FWhitespace = value;
	}

	@Override
	public void Destroy() {
		String[] nodeValue = new String[1];
		ArrayHelper.setLength(nodeValue, 0);
		nodeValue[0] = fNodeValue;
		SBUtils.releaseString(nodeValue);
		fNodeValue = nodeValue[0];

		String[] nodeName = new String[1];
		ArrayHelper.setLength(nodeName, 0);
		nodeName[0] = fNodeName;
		SBUtils.releaseString(nodeName);
		fNodeName = nodeName[0];

		String[] whitespace = new String[1];
		ArrayHelper.setLength(whitespace, 0);
		whitespace[0] = FWhitespace;
		SBUtils.releaseString(whitespace);
		FWhitespace = whitespace[0];
		super.Destroy();
	}

	/**
	 * Mode 0 reproduces the source: the stored whitespace is written, with a single space only
	 * when it is empty and data follows, so target foo, whitespace tab and data bar give
	 * "<?foo\tbar?>". Other modes always use one space, giving "<?foo bar?>", and when the parent
	 * is the document they add a newline before a PI placed after the document element and after
	 * one placed before it.
	 */
	@Override
	public void internalSaveToStream(short mode) {
		TElXMLDOMNode doc;
				
		if (!(getParentNode() instanceof TElXMLDOMDocument)) {
			doc = null;
		}
		else {
			doc = ((TElXMLDOMDocument)getParentNode()).getDocumentElement();
		}

		// For better formatting
		if ((mode != 0) && (doc != null) && 
			(getRelativeIndex() > doc.getRelativeIndex())) {
			
			parser().write((char)10);				
		}

		parser().write("<?");
		parser().write(fNodeName);
		if (mode != 0) {
			if ((fNodeValue != null) && (fNodeValue.length() > 0)) {
				parser().write((char)32);
				parser().write(fNodeValue);
			}
		}
		else {
			if (FWhitespace != null && FWhitespace.length() > 0)
				parser().write(FWhitespace);

			if (fNodeValue != null && fNodeValue.length() > 0)
		    {
				if (FWhitespace == null || FWhitespace.length() == 0)
					parser().write((char)32);
		      
				parser().write(fNodeValue);
			}
		}
		parser().write("?>");

		//For better formatting
		if ((mode != 0) && (doc != null) && 
			((getRelativeIndex() < doc.getRelativeIndex()))) {
			
			parser().write((char)10);
		}
	}

	/**
	 * Without resume the start position is recorded; with resume the parser is moved back to it
	 * and advanced one character. After "<?" the target is read as a name token, a target equal to
	 * xml in any letter case is reported because that form is the XML declaration, whitespace is
	 * captured, and the data runs up to "?>". Data following the target with no whitespace is
	 * reported as a missing blank. fLenInStream is set on both the failure and the success path.
	 */
	@Override
	public boolean parseFromStream(short mode, boolean resume) {
		boolean result;
		TElXMLParser parser;
		
		result = false;

		parser = parser();		
		if (!resume) {
			fPosInStream = (int)parser.getLastPos();
		}
		else {
			parser.setSPos(fPosInStream);
			parser().nextChar();
		}
		
		if (!parser().checkFor("<?", false)) {
			parser().raiseExc("TElXMLDOMProcessingInstruction: invalid PI signature");
			result = false;
			fLenInStream = (int)(parser().getLastPos() - fPosInStream);
			return result;
		} else {
			parser = parser();
			String[] name = new String[1];
			ArrayHelper.setLength(name, 0);
			name[0] = fNodeName;
			boolean hasName = parser.getNMtok(name);
			fNodeName = name[0];
			if (!hasName) {
				parser().raiseExc("TElXMLDOMProcessingInstruction: name missed");
			}
	
			if (SBStrUtils.stringEquals(SBStrUtils.stringToLowerInvariant(fNodeName), "xml")) {
				parser().raiseExc("you can't use \"<?xml\" here");
		    }
	
			FWhitespace = parser().getWhile(1);// blank characters
			fNodeValue = parser().untilString("?>", false);
			
			if ((fNodeValue != null) && (fNodeValue.length() > 0) 
					&& ((FWhitespace == null) || (FWhitespace.length() == 0))) {
				parser().raiseExc("TElXMLDOMProcessingInstruction: blank expected");
			}
			
			result = true;
		}
		
		fLenInStream = (int)(parser().getLastPos() - fPosInStream);
		return result;
	}

	public static void fpc_init_typed_consts_helper () {
		
	}

	public TElXMLDOMProcessingInstruction () {
		
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
