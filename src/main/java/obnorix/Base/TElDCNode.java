/*
 * A tree node with a name, a text value, a list of "key=value" parameter strings and an ordered
 * list of child nodes, which an encoding object decodes from or encodes to a stream. The add
 * methods append a named child built from a string, integer, boolean, string list or RDN, and
 * return its index among the children. The read methods look up the first child whose name equals
 * the given one exactly, case included, and convert its value back. Each node owns its children:
 * clear, removeNode and Destroy free them.
 */
package obnorix.Base;

import app.crypto.support.StringHelper;

public class TElDCNode extends TSBBaseObject {

	protected String FName = SBStrUtils.EmptyString;
	protected ArrayList FNodes = new ArrayList();
	protected TElStringList FParams = new TElStringList();
	protected String FValue = SBStrUtils.EmptyString;

	static {
		fpc_init_typed_consts_helper();
	}

	public final int addNode() {
		// Appends an unnamed, empty child and returns the index that add_2 reports, which the
		// named overloads use to reach the new child.
		return FNodes.add_2(new TElDCNode());
	}

	public final void readRDN(String name, TElRelativeDistinguishedName rdn, boolean required) {
		byte[] oid, value;
		oid = SBUtils.emptyArray();
		value = SBUtils.emptyArray();
		byte[] val = null;
		for (int i = 0, stop = getNodeCount() - 1; i <= stop; i++) {
			if (getNode(i).getName().equals(name)) {
				// Each grandchild becomes one RDN entry: its "oid" parameter and its value are
				// base16-decoded, and its "tag" parameter is parsed with default 0 and cut to a
				// byte. So "tag=19" gives 19, and a missing or non-numeric tag gives 0. The oid
				// and tag are reset for each grandchild, and a repeated parameter keeps its last
				// value.
				for (int j = 0, stop2 = getNode(i).getNodeCount() - 1; j <= stop2; j++) {
					oid = SBUtils.emptyArray();
					String tag = "";
					TElDCNode node = getNode(i).getNode(j);
					for (int k = 0, stop3 = node.getParams().getCount() - 1; k <= stop3; k++) {
						String paramName, paramValue;
						String s = node.getParams().getString(k);
						String[] tempVar = new String[1];
						StringHelper.initStrings(tempVar, 0);
						String[] tempVar2 = new String[1];
						StringHelper.initStrings(tempVar2, 0);
						SBStrUtils.stringSplitPV(s, tempVar, tempVar2);
						paramName = tempVar[0];
						paramValue = tempVar2[0];
						if (paramName.equals("oid")) {
							oid = SBEncoding.base16DecodeString(paramValue);
						}
						else if (paramName.equals("tag")) {
							tag = paramValue;
						}
					}
					val = SBEncoding.base16DecodeString(node.getValue());
					rdn.add(oid, val, (byte)(SBStrUtils.strToIntDef(tag, 0) & 0xFF));
				}
				// Only the first child with the name is read; later children of the same name are
				// ignored, and the rdn is only appended to here, never cleared.
				return;
			}
		}
		if (required) {
			throw new EElDCEncodingError("Required node not found");
		}
	}

	public final String readString(String name, String defValue, boolean required) {
		// A found child's value is returned even when empty; defValue is used only when no child
		// has the name and required is false.
		String result = defValue;
		boolean found = false;
		String s = "";
		for (int i = 0, stop = getNodeCount() - 1; i <= stop; i++) {
			if (getNode(i).getName().equals(name)) {
				found = true;
				s = getNode(i).getValue();
				break;
			}
		}
		if (!found) {
			if (required) {
				throw new EElDCEncodingError("Required node not found");
			}
		}
		else {
			result = s;
		}
		return result;
	}

	public final void readStringList(String name, TElStringList strList, boolean required) {
		boolean found = false;
		for (int i = 0, stop = getNodeCount() - 1; i <= stop; i++) {
			if (getNode(i).getName().equals(name)) {
				found = true;
				for (int j = 0, stop2 = getNode(i).getNodeCount() - 1; j <= stop2; j++) {
					// The values of the matching child's children are appended to strList, which
					// is not cleared first.
					strList.add(getNode(i).getNode(j).getValue());
				}
				break;
			}
		}
		if (!found) {
			if (required) {
				throw new EElDCEncodingError("Required node not found");
			}
		}
	}

	public final int addNode(String name, int value) {
		int result = addNode();
		getNode(result).setName(name);
		getNode(result).setValue(SBStrUtils.intToStr(value));
		return result;
	}

	public final int addNode(String name, String value) {
		int result = addNode();
		getNode(result).setName(name);
		getNode(result).setValue(value);
		return result;
	}

	public final int addNode(String rdnName, TElRelativeDistinguishedName rdnObj, String nodeName) {
		int result = addNode();
		getNode(result).setName(rdnName);
		for (int i = 0, stop = rdnObj.getCount() - 1; i <= stop; i++) {
			int newNodeIdx = getNode(result).addNode();
			TElDCNode newNode = getNode(result).getNode(newNodeIdx);
			newNode.setName(nodeName);
			String[] tempString = new String[1];
			StringHelper.initStrings(tempString, 0);
			tempString[0] = "";
			// Writes the "oid=" and "tag=" parameters and the value in the form readRDN reads
			// back. The tag is masked to 0..255, so a tag byte of -1 is written as "tag=255".
			StringHelper.concat("oid=", SBBufferUtils.binaryToString(rdnObj.getOID(i)), tempString);
			newNode.getParams().add(tempString[0]);
			String[] tempString2 = new String[1];
			StringHelper.initStrings(tempString2, 0);
			tempString2[0] = "";
			StringHelper.concat("tag=", SBStrUtils.intToStr(((int)rdnObj.getTag(i))&0xFF), tempString2);
			newNode.getParams().add(tempString2[0]);
			newNode.setValue(SBBufferUtils.binaryToString(rdnObj.getValue(i)));
		}
		return result;
	}

	public final int addNode(String rdnName, TElStringList list, String nodeName) {
		int result = addNode();
		getNode(result).setName(rdnName);
		for (int i = 0, stop = list.getCount() - 1; i <= stop; i++) {
			int newNodeIdx = getNode(result).addNode();
			TElDCNode newNode = getNode(result).getNode(newNodeIdx);
			newNode.setName(nodeName);
			newNode.setValue(list.getString(i));
		}
		return result;
	}

	public final int addNode(String name, boolean value) {
		int result = addNode();
		getNode(result).setName(name);
		getNode(result).setValue(SBDCEnc.booleanToStr(value));
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		String[] tempString = new String[1];
		StringHelper.initStrings(tempString, 0);
		tempString[0] = FName;
		SBUtils.releaseString(tempString);
		FName = tempString[0];
		String[] tempString2 = new String[1];
		StringHelper.initStrings(tempString2, 0);
		tempString2[0] = FValue;
		SBUtils.releaseString(tempString2);
		FValue = tempString2[0];
		// Children are freed through clear before FNodes and FParams themselves are freed.
		clear();
		Object[] tempObjects = new Object[] { (Object)(FNodes) };
		SBUtils.freeAndNil(tempObjects);
		FNodes = (ArrayList)tempObjects[0];
		Object[] tempObjects2 = new Object[] { (Object)(FParams) };
		SBUtils.freeAndNil(tempObjects2);
		FParams = (TElStringList)tempObjects2[0];
		super.Destroy();
	}

	public final void clear() {
		for (int i = 0, stop = FNodes.getCount() - 1; i <= stop; i++) {
			TElDCNode node = (TElDCNode)(FNodes.getItem(i));
			// The slot is nulled before its node is freed, and the emptied list is cleared after
			// the loop, leaving this node with no children.
			FNodes.setItem(i, null);
			Object[] tempObjects = new Object[] { (Object)(node) };
			SBUtils.freeAndNil(tempObjects);
			node = (TElDCNode)tempObjects[0];
		}
		FNodes.clear();
	}

	public final TElDCEncoding getDefaultEncoding() {
		return SBDCEnc.getDefaultDCEncoding();
	}

	public String getName() {
		return FName;
	}

	public final TElDCNode getNode(int index) {
		return (TElDCNode)(FNodes.getItem(index));
	}

	public final int getNodeCount() {
		return FNodes.getCount();
	}

	public TElStringList getParams() {
		return FParams;
	}

	public String getValue() {
		return FValue;
	}

	public final void loadFromStream(TElStream stream, int length, TElDCEncoding encoding) {
		// A null encoding falls back to the default encoding; if that is also null,
		// EElDCEncodingError is thrown before the stream is touched.
		TElDCEncoding enc = encoding;
		if (enc == null) {
			enc = getDefaultEncoding();
		}
		if (enc == null) {
			throw new EElDCEncodingError("Encoding object not found");
		}
		enc.decode(this, stream, length);
	}

	public final boolean readBoolean(String name, boolean defValue, boolean required) {
		boolean result;
		// The default goes through the same text conversion as a stored value, and required=true
		// lets readString throw when the child is missing.
		result = SBDCEnc.strToBoolean(readString(name, SBDCEnc.booleanToStr(defValue), required));
		return result;
	}

	public final int readInteger(String name, int defValue, boolean required) {
		int result;
		result = SBStrUtils.strToInt(readString(name, SBStrUtils.intToStr(defValue), required));
		return result;
	}

	public final void removeNode(int index) {
		// The child is freed before its slot is removed, so the indexes above it shift down by
		// one.
		Object[] tempObjects = new Object[] { (Object)(FNodes.getItem(index)) };
		SBUtils.freeAndNil(tempObjects);
		TElDCNode node = (TElDCNode)tempObjects[0];
		FNodes.removeAt(index);
	}

	public final void saveToStream(TElStream stream, TElDCEncoding encoding) {
		TElDCEncoding enc = encoding;
		if (enc == null) {
			enc = getDefaultEncoding();
		}
		if (enc == null) {
			throw new EElDCEncodingError("Encoding object not found");
		}
		enc.encode(this, stream);
	}

	public void setName(String value) {
		FName = value;
	}

	public void setValue(String value) {
		FValue = value;
	}
}
