/*
 * Holds a DOM notation node (type 12) whose name, public ID and system ID start empty.
 * parseFromStream returns false and internalSaveToStream writes nothing, so these values are
 * neither read from nor written to the stream here; cloneNode only copies them into a fresh node
 * owned by the given document.
 */
package obnorix.XML;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;

/** 
 * The DOM Notation class.
 * 
 * Notations are currently not implemented.
 */
public class TElXMLDOMNotation extends TElXMLDOMNode {
	/**
	 * The node name.
	 */
	protected String fNodeName;
	/**
	 * The public ID value.
	 */
	protected String fPublicID;
	/**
	 * The system ID value.
	 */
	protected String fSystemID;

	public TElXMLDOMNotation(TElXMLDOMDocument document) {
		super(document);
		fNodeName = SBXMLDefs.EmptyXMLString;
		fPublicID = SBXMLDefs.EmptyXMLString;
		fSystemID = SBXMLDefs.EmptyXMLString;

	}

	/**
	 * Returns notation's name.
	 * @return String
	 */
	@Override	
	public String getLocalName() {				
		return fNodeName;
	}

	@Override
	public int getNodeType() {
		return 12;
	}

	/**
	 * Returns notation's public ID.
	 * @return notation's public ID.
	 */
	public String getPublicID() {		
		return fPublicID;
	}

	/**
	 * Returns notation's system ID.
	 * @return notation's system ID.
	 */
	public String getSystemID() {		
		return fSystemID;
	}

	/**
	 * The deep flag has no effect, as no children are copied; the copy is created for ADoc rather
	 * than for this node's document.
	 */
	@Override
	public TElXMLDOMNode cloneNode(boolean deep, TElXMLDOMDocument ADoc) {
		String value;

		TElXMLDOMNode result = new TElXMLDOMNotation(ADoc);
		value = fNodeName;
		((TElXMLDOMNotation)result).fNodeName = value;
		value = fPublicID;
		((TElXMLDOMNotation)result).fPublicID = value;
		value = fSystemID;
		((TElXMLDOMNotation)result).fSystemID = value;
		return result;
	}

	@Override
	public void Destroy() {
		String[] nodeName = new String[1];
		ArrayHelper.setLength(nodeName, 0);
		nodeName[0] = fNodeName;
		SBUtils.releaseString(nodeName);
		fNodeName = nodeName[0];

		String[] publicID = new String[1];
		ArrayHelper.setLength(publicID, 0);
		publicID[0] = fPublicID;
		SBUtils.releaseString(publicID);
		fPublicID = publicID[0];

		String[] systemID = new String[1];
		ArrayHelper.setLength(systemID, 0);
		systemID[0] = fSystemID;
		SBUtils.releaseString(systemID);
		fSystemID = systemID[0];
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper () {
		
	}

	/**
	 * Leaves all three strings null, unlike the document constructor, which sets them empty.
	 */
	public TElXMLDOMNotation () {
		
	}

	@Override
	public boolean parseFromStream (short mode, boolean resume) {
		return false;
	}

	@Override
	public void internalSaveToStream (short mode) {

	}

	static {
		fpc_init_typed_consts_helper();
	}
}
