/*
 * Holds one result of an encrypt-style batch item: an identifier plus the data, IV/counter/nonce
 * and correlation byte fields. It moves between this object and a KMIP node tree in both
 * directions. loadFromNode checks the tag, clears all fields and lets the base class read the
 * shared header, then reads only the payload child. saveToNode mirrors this and writes a payload
 * only when the result status is not 1. Parse problems go through SBKMIPCommon.parsingError, and
 * its result and message are kept in the inherited FLoadResult and FLoadErrorMessage fields.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPEncryptResponse extends TElKMIPResponseBatchItem
{
	public TElKMIPEncryptResponse(int status, int reason, byte[] message) {
		super(status, reason, message);
	}

	/**
	 * Passes the constant 31 as the superclass's first argument, where the other constructor
	 * passes its status, and moves status to the second slot; only this constructor sets the
	 * identifier.
	 */
	public TElKMIPEncryptResponse(int status, String uniqueIdentifier, byte[] message) {
		super(31, status, message);

		FUniqueIdentifier = uniqueIdentifier;
	}

	public TElKMIPEncryptResponse() {
	}

	public void assign(TElKMIPResponseBatchItem source) {
		// Only another TElKMIPEncryptResponse is accepted; any other batch item subclass raises
		// EElKMIPError before anything is copied.
		if (!(source instanceof TElKMIPEncryptResponse))
			throw new EElKMIPError("Invalid type cast");

		super.assign(source);

		TElKMIPEncryptResponse tmp = (TElKMIPEncryptResponse) source;

		FUniqueIdentifier = tmp.getUniqueIdentifier();

		// The byte fields are copied through the setters, so they follow the same cloneArray path
		// as values set by callers.
		setData(tmp.getData());
		setIVCounterNonce(tmp.getIVCounterNonce());
		setCorrelationValue(tmp.getCorrelationValue());
	}

	/**
	 * Resets the identifier to "" and each byte field to SBUtils.emptyArray() rather than null, so
	 * the length checks in saveToNode and isSet see empty values.
	 */
	public void clear() {
		super.clear();

		FUniqueIdentifier = "";
		FData = SBUtils.emptyArray();
		FIVCounterNonce = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
	}

	/**
	 * The getters return the stored array reference itself, not a copy made here.
	 */
	public byte[] getCorrelationValue() {
		return FCorrelationValue;
	}

	public byte[] getData() {
		return FData;
	}

	public byte[] getIVCounterNonce() {
		return FIVCounterNonce;
	}

	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}

	public boolean isSet() {
		// Valid only if the base item is valid and either the status is 1 or the identifier is
		// non-null and non-empty; for example, status 0 with identifier "" fails.
		return super.isSet() && ((FResultStatus == 1) || ((FUniqueIdentifier != null) && (FUniqueIdentifier.length() != 0)));
	}

	public void loadFromNode(TElKMIPNode node, boolean raiseExceptions) {
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
			// The one-element arrays act as in/out parameters, so parsingError can update the load
			// result and message; the values are then written back to the fields.
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = new String[1];
			ArrayHelper.initStrings(loadErrorMessage, 0);
			loadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", raiseExceptions, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
			// Returning before clear() leaves any values from an earlier load untouched when the
			// tag is wrong.
			return;
		}

		// Clearing first stops fields from a previous load surviving when the new payload omits
		// them.
		clear();

		int i;

		// The base class reads the common batch item fields and returns the index of the payload
		// child, or -1 when there is none; with -1, no payload field is read and only the final
		// isSet check runs.
		int Responsenodeidx = baseLoadFromNode(node, true);

		if (Responsenodeidx > -1) {
			TElKMIPNode batchItemNode = node.getChildNode(Responsenodeidx);

			int uniqueIdentifierReceived = 0, FDataReceived = 0, IVCounterNonceReceived = 0, CorrelationValueReceived = 0;

			i = -1;
			// i advances with t2 from 0 to count−1, so each payload child is visited once in
			// order.
			for (int t1 = batchItemNode.getChildNodesCount() - 1, t2 = 0; t2 <= t1; t2++) {
				i++;

				if (!SBBufferUtils.compareContent(batchItemNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
					if (SBBufferUtils.compareContent(batchItemNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)) {
						// The received flags only detect repeats; after a duplicate is reported,
						// the later value still overwrites the earlier one if parsingError
						// returns.
						if (FDataReceived == 0)
							FDataReceived = 1;
						else {
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = new String[1];
							ArrayHelper.initStrings(loadErrorMessage, 0);
							loadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseExceptions, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
						FData = batchItemNode.getChildNode(i).getValueAsByteArray();
					} else {
						if (SBBufferUtils.compareContent(batchItemNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE)) {
							if (IVCounterNonceReceived == 0)
								IVCounterNonceReceived = 1;
							else {
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = new String[1];
								ArrayHelper.initStrings(loadErrorMessage, 0);
								loadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseExceptions, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
							FIVCounterNonce = batchItemNode.getChildNode(i).getValueAsByteArray();
						} else {
							if (SBBufferUtils.compareContent(batchItemNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)) {
								if (CorrelationValueReceived == 0)
									CorrelationValueReceived = 1;
								else {
									int[] loadResult = {FLoadResult};
									String[] loadErrorMessage = new String[1];
									ArrayHelper.initStrings(loadErrorMessage, 0);
									loadErrorMessage[0] = FLoadErrorMessage;
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseExceptions, loadResult, loadErrorMessage);
									FLoadResult = loadResult[0];
									FLoadErrorMessage = loadErrorMessage[0];
								}
								FCorrelationValue = batchItemNode.getChildNode(i).getValueAsByteArray();
							} else {
								// Any tag other than the four known ones is reported with code 2,
								// and reading continues with the next child.
								int[] loadResult = {FLoadResult};
								String[] loadErrorMessage = new String[1];
								ArrayHelper.initStrings(loadErrorMessage, 0);
								loadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", raiseExceptions, loadResult, loadErrorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = loadErrorMessage[0];
							}
						}
					}
				} else {
					if (uniqueIdentifierReceived == 0)
						uniqueIdentifierReceived = 1;
					else {
						int[] loadResult = {FLoadResult};
						String[] loadErrorMessage = new String[1];
						ArrayHelper.initStrings(loadErrorMessage, 0);
						loadErrorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseExceptions, loadResult, loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}
					FUniqueIdentifier = batchItemNode.getChildNode(i).getValueAsString();
				}
			}
		}

		// if identifier is not set and it's not an error response
		if (!isSet()) {
			// This also catches a payload-less response whose status is not 1, since the
			// identifier then stays "".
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
		// Refuses to serialize an item that fails isSet, so a non-1 status always has a non-empty
		// identifier to write.
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");

		super.saveToNode(node);

		// With status 1 only the header from super.saveToNode is written, and none of the payload
		// fields.
		if (FResultStatus != 1) {

			int Responsenodeidx = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

			node.getChildNode(Responsenodeidx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

			// Null and zero-length byte fields are skipped, so a cleared field produces no child
			// node; the identifier is always written.
			if (FData != null && FData.length > 0)
				node.getChildNode(Responsenodeidx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
			if (FIVCounterNonce != null && FIVCounterNonce.length > 0)
				node.getChildNode(Responsenodeidx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE), 8, FIVCounterNonce));
			if (FCorrelationValue != null && FCorrelationValue.length > 0)
				node.getChildNode(Responsenodeidx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
		}
	}

	/**
	 * Each setter stores the result of SBBufferUtils.cloneArray(value) instead of the caller's
	 * array reference.
	 */
	public final void setCorrelationValue(byte[] value) {
		FCorrelationValue = SBBufferUtils.cloneArray(value);
	}

	public final void setData(byte[] value) {
		FData = SBBufferUtils.cloneArray(value);
	}

	public final void setIVCounterNonce(byte[] value) {
		FIVCounterNonce = SBBufferUtils.cloneArray(value);
	}

	public void setUniqueIdentifier(String value) {
		FUniqueIdentifier = value;
	}

	protected String FUniqueIdentifier;

	protected byte[] FData;

	protected byte[] FIVCounterNonce;

	protected byte[] FCorrelationValue;
}
