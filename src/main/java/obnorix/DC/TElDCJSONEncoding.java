/*
 * Converts between a tree of TElDCNode and JSON text. decode reads the whole stream, parses it,
 * and takes the first member of the top-level object as the root node when that member is an
 * object, walking it with loadNode. encode builds a fresh object with saveNode and writes its text
 * out. loadNode and saveNode mirror each other: a node with parameters or repeated siblings is
 * written as an object holding a "value" member, so that it reads back the same way.
 */
package obnorix.DC;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDCEncoding;
import obnorix.Base.TElDCNode;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElJsonValue;
import obnorix.Base.TElStream;

public class TElDCJSONEncoding extends TElDCEncoding {

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper () {
	}

	/**
	 * Works in one of two modes, chosen by whether obj has a string member named "value"; a
	 * "value" member that is not a string falls through to the child mode.
	 */
	public final void loadNode(TElJsonObject obj, TElDCNode node) {
		int i;
		int j;
		int k;
		TElJsonArray arr;
		int nodeIndex;
		i = obj.indexOf("value");
		if ((i >= 0) && ((obj.valueAtIndex(i) instanceof TElJsonValue))) {
			node.setValue(((TElJsonValue) (obj.valueAtIndex(i))).getValue());
			// In value mode, only the other string members are kept, each as a param; nested
			// objects and arrays are ignored. For example, {"value":"x","id":"7"} gives the value
			// x and the param "id=7".
			for (j = 0; j <= obj.getCount() - 1; j++)
			 {
				if (j != i) {
					if ((obj.valueAtIndex(j) instanceof TElJsonValue)) {
						// builds a "name=value" parameter line
						String[] paramLine = new String[1];
						ArrayHelper.initStrings(paramLine, 0);
						paramLine[0] = "";
						String[] paramParts = new String[3];
						ArrayHelper.initStrings(paramParts, 0);
						paramParts[0] = obj.nameAtIndex(j);
						paramParts[1] = "=";
						paramParts[2] = ((TElJsonValue) (obj.valueAtIndex(j))).getValue();
						ArrayHelper.concat(paramLine, paramParts);
						node.getParams().add(paramLine[0]);
					}
				}
			}
		} else {
			for (j = 0; j <= obj.getCount() - 1; j++)
			 {
				if ((obj.valueAtIndex(j) instanceof TElJsonValue)) {
					nodeIndex = node.addNode();
					node.getNode(nodeIndex).setName(obj.nameAtIndex(j));
					node.getNode(nodeIndex).setValue(((TElJsonValue) (obj.valueAtIndex(j))).getValue());
				} else if ((obj.valueAtIndex(j) instanceof TElJsonObject)) {
					nodeIndex = node.addNode();
					node.getNode(nodeIndex).setName(obj.nameAtIndex(j));
					loadNode((TElJsonObject) (obj.valueAtIndex(j)), node.getNode(nodeIndex));
				} else if ((obj.valueAtIndex(j) instanceof TElJsonArray)) {
					arr = (TElJsonArray) (obj.valueAtIndex(j));
					// Each array element becomes a sibling child named after the array key, so
					// "a":[{...},{...}] yields two children named a.
					for (k = 0; k <= arr.getLength() - 1; k++)
					 {
						nodeIndex = node.addNode();
						node.getNode(nodeIndex).setName(obj.nameAtIndex(j));
						loadNode(arr.getObject(k), node.getNode(nodeIndex));
					}
				}
			}
		}
	}

	public final void saveNode(TElJsonObject obj, TElDCNode node) {
		TElJsonArray arr;
		TElJsonEntity ent;
		TElJsonObject newObj;
		int i;
		String key;
		String value;
		ent = obj.getValueIfExists(node.getName());
		// A member with this name already exists, so this node is a repeated sibling. The earlier
		// string or object is moved into an array: a string is wrapped as {"value":...} and an
		// object is cloned.
		if (((ent instanceof TElJsonValue)) || ((ent instanceof TElJsonObject))) {
			arr = new TElJsonArray();
			if ((ent instanceof TElJsonValue)) {
				newObj = new TElJsonObject();
				newObj.setStringValue("value", (((TElJsonValue) ent).getValue()));
				arr.append(newObj);
			} else {
				arr.append((TElJsonEntity) (ent.clone_2()));
			}
			obj.remove(node.getName());
			obj.setArray(node.getName(), arr);
			// This is re-read so that ent refers to the new array, and the branches below append
			// to it instead of overwriting it.
			ent = obj.getValueIfExists(node.getName());
		}
		value = node.getValue();
		// A node with no value but with children is written as a nested object, built recursively.
		if ((value == null || value.length() <= 0) && (node.getNodeCount() != 0)) {
			newObj = new TElJsonObject();
			for (i = 0; i <= node.getNodeCount() - 1; i++)
			 {
				saveNode(newObj, node.getNode(i));
			}
			if ((ent instanceof TElJsonArray)) {
				((TElJsonArray) ent).append(newObj);
			} else {
				obj.setObject(node.getName(), newObj);
			}
		} else if ((node.getParams().getCount() > 0) || ((ent instanceof TElJsonArray))) {
			newObj = new TElJsonObject();
			newObj.setStringValue("value", node.getValue());
			for (i = 0; i <= node.getParams().getCount() - 1; i++)
			 {
				// splits a "name=value" parameter line into key and value
				String[] sbutilsStringSplitPV_key = new String[1];
				ArrayHelper.initStrings(sbutilsStringSplitPV_key, 0);
				String[] sbutilsStringSplitPV_value = new String[1];
				ArrayHelper.initStrings(sbutilsStringSplitPV_value, 0);
				SBStrUtils.stringSplitPV(node.getParams().getString(i), sbutilsStringSplitPV_key, sbutilsStringSplitPV_value);
				key = sbutilsStringSplitPV_key[0];
				value = sbutilsStringSplitPV_value[0];
				newObj.setStringValue(key, value);
			}
			if ((ent instanceof TElJsonArray)) {
				((TElJsonArray) ent).append(newObj);
			} else {
				obj.setObject(node.getName(), newObj);
			}
		} else {
			// In the plain case, the node becomes a single string member.
			obj.setStringValue(node.getName(), node.getValue());
		}
	}

	@Override
	public void decode(TElDCNode node, TElStream stream, int encoding) {
		TElJsonObject obj;
		obj = new TElJsonObject();
		try {
			obj.setText(SBUtils.stringOfBytes(SBStreams.streamReadAll(stream)));
			// Only the first member is used. If it is not an object, node is left unchanged.
			if (obj.getCount() > 0) {
				if ((obj.valueAtIndex(0) instanceof TElJsonObject)) {
					node.setName(obj.nameAtIndex(0));
					loadNode((TElJsonObject) (obj.valueAtIndex(0)), node);
				}
			}
		}finally {
			{
				// obj goes to freeAndNil inside a one-element array, and the slot is then read
				// back into obj.
				Object[] tempVar = new Object[] {obj};
				SBUtils.freeAndNil(tempVar);
				obj = (TElJsonObject) tempVar[0];
			}
			;
		}
	}

	@Override
	public void encode(TElDCNode node, TElStream stream) {
		TElJsonObject obj;
		obj = new TElJsonObject();
		try {
			// The root node becomes the sole member of an empty object, giving the {"name":...}
			// shape that decode expects.
			saveNode(obj, node);
			SBStreams.streamWrite(stream, SBUtils.bytesOfString(obj.getText()));
		}finally {
			{
				Object[] tempVar = new Object[] {obj};
				SBUtils.freeAndNil(tempVar);
				obj = (TElJsonObject) tempVar[0];
			}
			;
		}
	}

	@Override
	public String getName() {
		return "JSON";
	}

	@Override
	public String getDescription() {
		return "JSON DC encoding";
	}

}
