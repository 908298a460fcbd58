/*
 * Builds and parses a request batch item that carries one value, the requested number of random
 * bytes, in FDataLength. loadFromNode checks the tag, clears the item, lets the base class read
 * the common fields and return the index of the payload child, then reads only Data Length entries
 * from that child. Load errors go to SBKMIPCommon.parsingError together with silentMode, and its
 * result is written back into FLoadResult and FLoadErrorMessage. saveToNode writes the base
 * fields, then a Request Payload holding Data Length.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRNGRetrieveRequest extends TElKMIPRequestBatchItem {

	public static void fpc_init_typed_consts_helper() {
	}

	protected int FDataLength;

	/**
	  Assigns another object to this instance.
	  
	   @param value Another object.
	  
	*/
	public void assign(TElKMIPRequestBatchItem value) {
		// A wrong type is rejected before anything is copied, so the base fields stay unchanged.
		if (!(value instanceof TElKMIPRNGRetrieveRequest)) {
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(value);
		FDataLength = ((TElKMIPRNGRetrieveRequest)(value)).getDataLength();
	}

	/**
	  Clears the object.
	  
	*/
	public void clear() {
		super.clear();
		FDataLength = 0;
	}

	/**
	  Specifies the requested no of random bytes.
	  
	*/
	public int getDataLength() {
		return FDataLength;
	}

	/**
	  Returns True if the object has been set.
	  
	*/
	public boolean isSet() {
		return super.isSet() && FDataLength > 0;
	}

	/**
	  Loads the request batch item from the specified node.
	  
	*/
	public void loadFromNode(TElKMIPNode node, boolean silentMode) {
		int i;
		int idx;
		int flags;
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
			// The result and message are boxed into one-element arrays so parsingError can update
			// them, then copied back; every error branch below repeats this.
			int[] loadResult = {FLoadResult};
			String[] errorMessage = new String[1];
			ArrayHelper.initStrings(errorMessage, 0);
			errorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", silentMode, loadResult, errorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = errorMessage[0];
			// Returning before clear() leaves the earlier contents in place if parsingError does
			// not throw.
			return;
		}
		clear();
		int baseIdx = baseLoadFromNode(node, true);
		// Execution still falls through to the final isSet check, which also fails because clear()
		// reset FDataLength to 0.
		if (baseIdx <= -1) {
			int[] loadResult = {FLoadResult};
			String[] errorMessage = new String[1];
			ArrayHelper.initStrings(errorMessage, 0);
			errorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", silentMode, loadResult, errorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = errorMessage[0];
		} else {
			TElKMIPNode tmpNode = node.getChildNode(baseIdx);
			flags = 0;
			idx = -1;
			for (i = 0; i <= tmpNode.getChildNodesCount() - 1; i ++) {
				idx ++;
				// Any other child is reported as an unknown field, but the loop goes on to the
				// next child.
				if (!SBBufferUtils.compareContent(tmpNode.getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA_LENGTH)) {
					int[] loadResult = {FLoadResult};
					String[] errorMessage = new String[1];
					ArrayHelper.initStrings(errorMessage, 0);
					errorMessage[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", silentMode, loadResult, errorMessage);
					FLoadResult = loadResult[0];
					FLoadErrorMessage = errorMessage[0];
				} else {
					// flags records that a Data Length was already seen; a second one is reported
					// as a duplicate but still overwrites the value, so lengths 16 then 32 leave
					// 32.
					if (flags == 0) {
						flags = 1;
					} else {
						int[] loadResult = {FLoadResult};
						String[] errorMessage = new String[1];
						ArrayHelper.initStrings(errorMessage, 0);
						errorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", silentMode, loadResult, errorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = errorMessage[0];
					}
					FDataLength = tmpNode.getChildNode(idx).getValueAsInteger();
				}
			}
		}
		// A length of 0 or below fails here, so a request for 0 bytes is an invalid batch item.
		if (!isSet()) {
			int[] loadResult = {FLoadResult};
			String[] errorMessage = new String[1];
			ArrayHelper.initStrings(errorMessage, 0);
			errorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", silentMode, loadResult, errorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = errorMessage[0];
		}
	}

	/**
	  Writes the request batch item to the specified node.
	  
	*/
	public void saveToNode(TElKMIPNode node) {
		// Saving throws whenever isSet fails; it has no silent mode.
		if (!isSet()) {
			throw new EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(node);
		int i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA_LENGTH), 2, FDataLength, null));
	}

	/**
	  Specifies the requested no of random bytes.
	  
	*/
	public void setDataLength(int value) {
		// There is no range check here; values of 0 or below are rejected only when the item is
		// saved.
		FDataLength = value;
	}

	public TElKMIPRNGRetrieveRequest(int DataLength, byte[] BatchItemID) {
		super(37, BatchItemID);
		FDataLength = DataLength;
	}

	public TElKMIPRNGRetrieveRequest() {
		super();
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
