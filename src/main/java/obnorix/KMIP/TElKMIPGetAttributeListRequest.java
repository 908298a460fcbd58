/*
 * Models a request batch item that carries one optional unique identifier in its request payload.
 * loadFromNode checks the tag, clears, lets the base class read the common fields, and then
 * accepts only a unique-identifier child in the payload. saveToNode always writes an
 * empty-or-filled payload after the base fields. Errors are sent to SBKMIPCommon.parsingError with
 * the caller's raiseExceptions, and its outcome is stored in the inherited load-result fields.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPGetAttributeListRequest extends TElKMIPRequestBatchItem
{
	public TElKMIPGetAttributeListRequest(int reqState, byte[] req) {
		super(reqState, req);
	}

	/**
	 * Passes the constant 12 as the superclass's first argument in place of a caller-supplied
	 * request state.
	 */
	public TElKMIPGetAttributeListRequest(String uniqueIdentifier, byte[] req) {
		super(12, req);

		FUniqueIdentifier = uniqueIdentifier;
	}

 	public TElKMIPGetAttributeListRequest() {
	}

	public void assign(TElKMIPRequestBatchItem source) {
		// Any other request subclass is rejected with EElKMIPError before the base fields are
		// copied.
		if (!(source instanceof TElKMIPGetAttributeListRequest))
			throw new EElKMIPError("Invalid type cast");

		super.assign(source);

		FUniqueIdentifier = ((TElKMIPGetAttributeListRequest) source).getUniqueIdentifier();
	}

 	public void clear() {
		super.clear();

		FUniqueIdentifier = "";
	}

	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}

	/**
	 * No extra condition is added, so an item with an empty identifier is still valid.
	 */
	public boolean isSet() {
		return super.isSet();
	}

	public void loadFromNode(TElKMIPNode node, boolean raiseExceptions) {
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = new String[1];
			ArrayHelper.initStrings(loadErrorMessage, 0);
			loadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", raiseExceptions, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
			return;
		}

		// Clearing resets the identifier to "", so a payload without one leaves it empty rather
		// than stale.
		clear();

		int i;

		int Responsenodeidx = baseLoadFromNode(node, true);

		boolean uniqueIdentifierReceived = false;

		if (Responsenodeidx > -1) {
			TElKMIPNode batchItemNode = node.getChildNode(Responsenodeidx);

			i = -1;
			for (int t1 = batchItemNode.getChildNodesCount() - 1, t2 = 0; t2 <= t1; t2++) {
				i++;

				if (SBBufferUtils.compareContent(batchItemNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
					// A second identifier is reported as a duplicate, but if parsingError returns,
					// the later value still replaces the first.
					if (!uniqueIdentifierReceived) {
						uniqueIdentifierReceived = true;
					} else {
						int[] loadResult = {FLoadResult};
						String[] loadErrorMessage = new String[1];
						ArrayHelper.initStrings(loadErrorMessage, 0);
						loadErrorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseExceptions, loadResult, loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}
					FUniqueIdentifier = batchItemNode.getChildNode(i).getValueAsString();
				} else {
					// got an unknown field
					int[] loadResult = {FLoadResult};
					String[] loadErrorMessage = new String[1];
					ArrayHelper.initStrings(loadErrorMessage, 0);
					loadErrorMessage[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", raiseExceptions, loadResult, loadErrorMessage);
					FLoadResult = loadResult[0];
					FLoadErrorMessage = loadErrorMessage[0];
				}
			}
		} else {
			// A missing payload is reported here, and the isSet check below may report a second
			// time for the same item.
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = new String[1];
			ArrayHelper.initStrings(loadErrorMessage, 0);
			loadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseExceptions, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}

		if (!isSet()) {
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = new String[1];
			ArrayHelper.initStrings(loadErrorMessage, 0);
			loadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseExceptions, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
	}

	public void saveToNode(TElKMIPNode node) {
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");

		super.saveToNode(node);

		// The payload node is added even when the identifier is empty, so a saved item always has
		// one, possibly with no children.
		int Requestnodeidx = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

		if (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0)
			node.getChildNode(Requestnodeidx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
	}

	public void setUniqueIdentifier(String value) {
		FUniqueIdentifier = value;
	}

	protected String FUniqueIdentifier;
}
