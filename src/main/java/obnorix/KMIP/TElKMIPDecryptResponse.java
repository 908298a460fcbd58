/*
 * Models the Decrypt response payload of a batch item, holding the object's unique identifier, the
 * decrypted data and a correlation value. loadFromNode checks the batch-item tag, clears the
 * object, lets baseLoadFromNode find the payload node, and reads known child tags into the fields.
 * It reports duplicate and unknown tags through SBKMIPCommon.parsingError, which updates
 * FLoadResult and FLoadErrorMessage. saveToNode writes the base fields and, unless the result
 * status is 1, adds a response-payload node. isSet ties the two together: a non-empty identifier
 * is required only when the status is not 1.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 *
 * Implements <b>Decrypt Response Payload</b>.
 *
 */

public class TElKMIPDecryptResponse extends TElKMIPResponseBatchItem
{

	/**
	 *
	 * Correlation value of a multi-part decryption.
	 *
	 */
	protected byte[] FCorrelationValue;

	/**
	 *
	 * Defines the data resulting from decrypting the provided Data field.
	 *
	 */
	protected byte[] FData;

	/**
	 *
	 * Determines the object being decrypted.
	 *
	 */
	protected java.lang.String FUniqueIdentifier;

	/**
	 * The identifier, data and correlation value keep Java defaults here (null) until they are
	 * set.
	 */
	public TElKMIPDecryptResponse(int operation, int resultStatus, byte[] id) {
		super(operation, resultStatus, id);
	}

	// Loads the batch item from the node passed.
	public void loadFromNode(TElKMIPNode parentNode, boolean strict) {
		boolean[] idPresented = new boolean[1], dataPresented = new boolean[1], correlationValPresented = new boolean[1];
		int i;
		// The tag is checked before clear runs, so on a wrong tag the previous content stays in
		// place.
		if (!SBBufferUtils.compareContent(parentNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
			int[] tempRef_FLoadResult = new int[]{
				FLoadResult};
			String[] tempRef_FLoadErrorMessage = new String[1];
			ArrayHelper.initStrings(tempRef_FLoadErrorMessage, 0);
			tempRef_FLoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, tempRef_FLoadResult, tempRef_FLoadErrorMessage);
			FLoadResult = tempRef_FLoadResult[0];
			FLoadErrorMessage = tempRef_FLoadErrorMessage[0];
			return;
		}

		// . Clearing of the previous content
		clear();

		// . Loading of the required parameters
		int posFields = baseLoadFromNode(parentNode, true);
		// A negative index from baseLoadFromNode is not reported here. The child loop is skipped
		// and the isSet check below decides whether an error is raised.
		if (posFields > -1) {
			// - reading of all values
			
			TElKMIPNode fieldsNode = parentNode.getChildNodes(posFields); 
			int lastIndex = fieldsNode.getChildNodesCount() - 1;
			i = -1;
			if (lastIndex >= 0) {
				do {
					i++;
					// . Unique Identifier
					if (SBBufferUtils.compareContent(fieldsNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
						if (!idPresented[0])
							idPresented[0] = true;
						else {
							int[] tempRef_FLoadResult2 = new int[]{ 
								FLoadResult};
							String[] tempRef_FLoadErrorMessage2 = new String[1];
							ArrayHelper.initStrings(tempRef_FLoadErrorMessage2,0);
							tempRef_FLoadErrorMessage2[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempRef_FLoadResult2, tempRef_FLoadErrorMessage2);
							FLoadResult = tempRef_FLoadResult2[0];
							FLoadErrorMessage = tempRef_FLoadErrorMessage2[0];
						}
						// A repeated tag is reported, and if parsingError returns, the later
						// child's value replaces the earlier one.
						FUniqueIdentifier = fieldsNode.getChildNodes(i).getValueAsString();
					} else
						// . Data
						if (SBBufferUtils.compareContent(fieldsNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)) {
							if (!dataPresented[0])
								dataPresented[0] = true;
							else {
								int[] tempRef_FLoadResult4 = new int[]{
									FLoadResult};
								String[] tempRef_FLoadErrorMessage4 = new String[1];
								ArrayHelper.initStrings(tempRef_FLoadErrorMessage4, 0);
								tempRef_FLoadErrorMessage4[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempRef_FLoadResult4, tempRef_FLoadErrorMessage4);
								FLoadResult = tempRef_FLoadResult4[0];
								FLoadErrorMessage = tempRef_FLoadErrorMessage4[0];
							}
							FData = fieldsNode.getChildNodes(i).getValueAsByteArray();
						} else
							// . Correlation Value
							if (SBBufferUtils.compareContent(fieldsNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)) {
								if (!correlationValPresented[0])
									correlationValPresented[0] = true;
								else {
									int[] tempRef_FLoadResult6 = new int[]{
										FLoadResult};
									String[] tempRef_FLoadErrorMessage6 = new String[1];
									ArrayHelper.initStrings(tempRef_FLoadErrorMessage6, 0);
									tempRef_FLoadErrorMessage6[0] = FLoadErrorMessage;
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempRef_FLoadResult6, tempRef_FLoadErrorMessage6);
									FLoadResult = tempRef_FLoadResult6[0];
									FLoadErrorMessage = tempRef_FLoadErrorMessage6[0];
								}
								FCorrelationValue = fieldsNode.getChildNodes(i).getValueAsByteArray();
							} else {
								// Any other tag is reported as an unknown field. If parsingError
								// returns, the loop goes on to the next child.
								int[] tempRef_FLoadResult8 = new int[]{
									FLoadResult};
								String[] tempRef_FLoadErrorMessage8 = new String[1];
								ArrayHelper.initStrings(tempRef_FLoadErrorMessage8, 0);
								tempRef_FLoadErrorMessage8[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, tempRef_FLoadResult8, tempRef_FLoadErrorMessage8);
								FLoadResult = tempRef_FLoadResult8[0];
								FLoadErrorMessage = tempRef_FLoadErrorMessage8[0];
							}
					
				} while (lastIndex > i);
			}
		}

		// ! Checking the validity of the loaded values
		if (!isSet()) {
			// For a status other than 1, a missing identifier, including one left empty by clear,
			// causes this error.
			int[] tempRef_FLoadResult10 = new int[]{
				FLoadResult};
			String[] tempRef_FLoadErrorMessage10 = new String[1];
			ArrayHelper.initStrings(tempRef_FLoadErrorMessage10, 0);
			tempRef_FLoadErrorMessage10[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, tempRef_FLoadResult10, tempRef_FLoadErrorMessage10);
			FLoadResult = tempRef_FLoadResult10[0];
			FLoadErrorMessage = tempRef_FLoadErrorMessage10[0];
			return;
		}
	}

	// Saves the batch item node to the node passed.
	public void saveToNode(TElKMIPNode parentNode) {
		// Determining the value of the RespPayload field of the "Batch Item" attribute
		int payloadNode;

		// Checked before super.saveToNode, so an invalid item throws without changing parentNode.
		if (!isSet()) {
			throw new EElKMIPError("Invalid Batch Item");
		}

		super.saveToNode(parentNode);

		// No payload is written for result status 1
		if (FResultStatus != 1) {

			// The identifier is written with no emptiness check because isSet has already required
			// it whenever the status is not 1. Data and correlation value are added only when
			// non-empty.
			payloadNode = parentNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

			// . Unique Identifier
			parentNode.getChildNodes(payloadNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

			// . Data
			if ((FData != null) && (FData.length > 0)) {
				parentNode.getChildNodes(payloadNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
			}

			// . Correlation Value
			if ((FCorrelationValue != null) && (FCorrelationValue.length > 0)) {
				parentNode.getChildNodes(payloadNode).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
			}

			return;
		}
	}

	public TElKMIPDecryptResponse(int resultStatus, java.lang.String uniqueIdentifier, byte[] id) {
		// The operation code is fixed at 32. Data and correlation value stay null until they are
		// set.
		super(32, resultStatus, id);
		FUniqueIdentifier = uniqueIdentifier;
	}

	public TElKMIPDecryptResponse() {
	}

	// Static constructor
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	public void assign(TElKMIPResponseBatchItem source) {
		if (!(source instanceof TElKMIPDecryptResponse))
			throw new EElKMIPError("Invalid type cast");
		
		super.assign(source);
		
		TElKMIPDecryptResponse sourceResponse = (TElKMIPDecryptResponse)source;
		// The identifier is copied directly, while data and correlation value go through the
		// setters, which store the result of SBBufferUtils.cloneArray.
		FUniqueIdentifier = sourceResponse.getUniqueIdentifier();
		setData(sourceResponse.getData());
		setCorrelationValue(sourceResponse.getCorrelationValue());
	}

	public void clear() {
		super.clear();
		// The fields are reset to an empty string and empty arrays rather than null, so for a
		// status other than 1, isSet fails until an identifier is set again.
		FUniqueIdentifier = "";
		FData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
	}

	/**
	 * 
	 * Correlation value of a multi-part decryption.
	 * 
	 */
	public byte[] getCorrelationValue() {
		return FCorrelationValue;
	}

	/**
	 * 
	 * Defines the data resulting from decrypting the provided Data field.
	 * 
	 */
	public byte[] getData() {
		return FData;
	}

	/**
	 * 
	 * Determines the object being decrypted.
	 * 
	 */
	public java.lang.String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}

	/**
	 * 
	 * Helps to ensure that the content of the object is valid.
	 * 
	 * @return True if the item is valid, false otherwise.
	 */
	public boolean isSet() {
		// For example, with status 1 and an empty identifier the item is valid, but with any other
		// status it is valid only if the base is valid and the identifier is non-empty.
		return super.isSet() && ((FResultStatus == 1) ||
			((FUniqueIdentifier != null) && (FUniqueIdentifier.length() != 0)));
	}
	
	public final void setCorrelationValue(byte[] value) {
		FCorrelationValue = SBBufferUtils.cloneArray(value);
	}

	public final void setData(byte[] value) {
		FData = SBBufferUtils.cloneArray(value);
	}

	public void setUniqueIdentifier(java.lang.String value) {
		FUniqueIdentifier = value;
	}
}
