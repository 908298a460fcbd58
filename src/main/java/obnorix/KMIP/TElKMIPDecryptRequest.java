/*
 * Models the Decrypt request payload of a batch item and turns it into a node tree and back.
 * saveToNode checks isSet, lets the base class write the shared batch-item fields, then adds a
 * request-payload node whose children are the set fields. loadFromNode checks the tag, clears the
 * object, lets baseLoadFromNode find the payload node, and reads each child by tag into the
 * fields. Parse problems go through SBKMIPCommon.parsingError, which updates FLoadResult and
 * FLoadErrorMessage. The cryptographic parameters object is created, replaced and freed inside
 * this class by the setter, clear, loading and Destroy.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 *
 * Implements <b>Decrypt Request Payload</b>.
 *
 */

public class TElKMIPDecryptRequest extends TElKMIPRequestBatchItem
{



	/**
	 *
	 * Correlation value of a multi-part operation.
	 *
	 */
	protected byte[] FCorrelationValue;

	/**
	 *
	 * Specifies the cryptographic parameters to be used for the decryption.
	 *
	 */
	protected TElKMIPCryptographicParameters FCryptographicParameters;

	/**
	 *
	 * Defines the data to be decrypted.
	 *
	 */
	protected byte[] FData;

	/**
	 *
	 * Indicates if the final part of a multi-part operation is being requested.
	 *
	 */
	protected boolean FFinalIndicator;

	/**
	 *
	 * Optional IV/Counter/Nonce data.
	 *
	 */
	protected byte[] FIVCounterNonce;

	/**
	 *
	 * Indicates if the initial part of a multi-part operation is being requested.
	 *
	 */
	protected boolean FInitIndicator;

	/**
	 *
	 * Determines the object being decrypted.
	 *
	 */
	protected java.lang.String FUniqueIdentifier;

	/**
	 * All payload fields keep Java defaults here: the arrays and identifier are null and both
	 * indicators are false.
	 */
	public TElKMIPDecryptRequest(int operation, byte[] id) {
		super(operation, id);
	}

	// Saves the batch item node to the node passed.
	public void saveToNode(TElKMIPNode parentNode) {
		// The check comes before super.saveToNode, so an invalid item throws before anything is
		// added to parentNode.
		if (!isSet()) {
			throw new EElKMIPError("Invalid Batch Item");
		}

		super.saveToNode(parentNode);
		
		// addChildNode returns the index of the new payload node, and every later child is added
		// through getChildNodes(payloadNode). Children go in this order: identifier, parameters,
		// data, IV/counter/nonce, correlation value, init flag, final flag. A null or empty
		// identifier or array is left out.
		int payloadNode = parentNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

		// . Unique Identifier
		if (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0)
			parentNode.getChildNodes(payloadNode).addChildNode(
				new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

		// . CryptographicParameters
		if (FCryptographicParameters != null) {
			// The parameters are saved into a node that addChildAndGetNode makes under the payload
			// node, with false as the second argument.
			FCryptographicParameters.saveToNode(KMIPNodeUtils.addChildAndGetNode(parentNode, payloadNode, null, parentNode.getChildNodes(payloadNode)), false);
		}

		// . Data
		if ((FData != null) && (FData.length > 0))
			parentNode.getChildNodes(payloadNode).addChildNode(new
				TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 
				8, FData));

		// . IV/Counter/Nonce
		if ((FIVCounterNonce != null) && (FIVCounterNonce.length > 0))
			parentNode.getChildNodes(payloadNode).addChildNode(
				new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE),
				8, FIVCounterNonce));

		// . Correlation Value
		if ((FCorrelationValue != null) && (FCorrelationValue.length > 0))
			parentNode.getChildNodes(payloadNode).addChildNode(
				new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 
				8, FCorrelationValue));

		// . Init Indicator
		if (FInitIndicator) {
			// The flag is written only when true, so a false flag and a missing flag give the same
			// output. After loading, an absent flag stays false because clear reset it.
			TElKMIPNode booleanNode = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator); //saving the flag
			parentNode.getChildNodes(payloadNode).addChildNode(booleanNode);
		}

		// . Final Indicator
		if (FFinalIndicator) {
			TElKMIPNode temp_node = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator); //saving the flag
			parentNode.getChildNodes(payloadNode).addChildNode(temp_node);
		}

		return;
	}

	public TElKMIPDecryptRequest(java.lang.String uniqueIdentifier, byte[] id) {
		// The operation code is fixed at 32 here, while the (operation, id) constructor takes it
		// from the caller.
		super(32, id);
		FCryptographicParameters = null;
		FInitIndicator = false;
		FFinalIndicator = false;
		// The arrays start empty, not null, so saveToNode's length checks skip them until data is
		// set.
		FData = SBUtils.emptyArray();
		FIVCounterNonce = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
		FUniqueIdentifier = uniqueIdentifier;
	}

	/**
	 * Every field keeps its Java default here, and the base class uses its own no-argument
	 * constructor.
	 */
	public TElKMIPDecryptRequest() {
	}

	// Static constructor
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	// Destructor
	public void Destroy() {
		// The owned parameters object is freed before the base class is destroyed. The field is
		// read back from the array so that it holds what freeAndNil left there.
		if (FCryptographicParameters != null) {
			Object[] arrayToFree = { FCryptographicParameters };
			SBUtils.freeAndNil(arrayToFree);
			FCryptographicParameters = (TElKMIPCryptographicParameters) arrayToFree[0];
		}
		super.Destroy();
	}

	public void assign(TElKMIPRequestBatchItem source) {
		// The type check throws before super.assign, so a wrong source type leaves this object
		// unchanged.
		if (!(source instanceof TElKMIPDecryptRequest))
			throw new EElKMIPError("Invalid type cast");
		
		super.assign(source);
		
		TElKMIPDecryptRequest sourceRequest = (TElKMIPDecryptRequest)source;
		// The identifier and both indicators are assigned directly, while the arrays and
		// parameters go through their setters.
		FUniqueIdentifier = sourceRequest.getUniqueIdentifier();
		setData(sourceRequest.getData());
		setIVCounterNonce(sourceRequest.getIVCounterNonce());
		setCorrelationValue(sourceRequest.getCorrelationValue());
		FInitIndicator = sourceRequest.getInitIndicator();
		FFinalIndicator = sourceRequest.getFinalIndicator();
		// setCryptographicParameters frees the current object and, if the source has parameters,
		// builds a new instance and assigns into it. This object therefore never holds the
		// source's instance, and a source without parameters leaves this field without any.
		setCryptographicParameters(sourceRequest.getCryptographicParameters());
	}

	public void clear() {
		super.clear();
		// The identifier becomes an empty string, not null. saveToNode tests for both null and
		// empty, so either way it is left out.
		FUniqueIdentifier = "";
		FInitIndicator = false;
		FFinalIndicator = false;
		FData = SBUtils.emptyArray();
		FIVCounterNonce = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
		if (FCryptographicParameters != null) {
			Object[] arrayToFree = { FCryptographicParameters };
			SBUtils.freeAndNil(arrayToFree);
			FCryptographicParameters = (TElKMIPCryptographicParameters) arrayToFree[0];
		}
	}

	/**
	 * 
	 * Correlation value of a multi-part operation.
	 * 
	 */
	public byte[] getCorrelationValue() {
		return FCorrelationValue;
	}

	/**
	 * 
	 * Specifies the cryptographic parameters to be used for the decryption.
	 * 
	 */
	public TElKMIPCryptographicParameters getCryptographicParameters() {
		return FCryptographicParameters;
	}

	/**
	 * 
	 * Defines the data to be decrypted.
	 * 
	 */
	public byte[] getData() {
		return FData;
	}

	/**
	 * 
	 * Indicates if the final part of a multi-part operation is being requested.
	 * 
	 */
	public boolean getFinalIndicator() {
		return FFinalIndicator;
	}

	/**
	 * 
	 * Optional IV/Counter/Nonce data.
	 * 
	 */
	public byte[] getIVCounterNonce() {
		return FIVCounterNonce;
	}

	/**
	 * 
	 * Indicates if the initial part of a multi-part operation is being requested.
	 * 
	 */
	public boolean getInitIndicator() {
		return FInitIndicator;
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
		// Adds no check of its own, so validity depends only on the base fields. None of the
		// payload fields is required.
		boolean result;
		result = super.isSet();
		return  result;
	}

	// Loads the batch item from the node passed.
	public void loadFromNode(TElKMIPNode parentNode, boolean strict) {
		// One-element arrays are used as per-tag "already seen" flags, so a second child with the
		// same tag is reported as a duplicate.
		boolean[] idPresented = new boolean[1], paramsPresented = new boolean[1];
		boolean[] dataPresented = new boolean[1], nonceCounterPresented = new boolean[1], correlationValPresented = new boolean[1];
		boolean[] initIndicatorPresented = new boolean[1], finalIndicatorPresented = new boolean[1];
		int i;
		// The tag is checked before clear runs, so on a wrong tag the previous content stays in
		// place.
		if (!SBBufferUtils.compareContent(parentNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
			// The fields are wrapped in one-element arrays so that parsingError can write the load
			// result and message back, and they are copied into the fields afterwards. The same
			// pattern repeats for every error below.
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
		// A negative index from baseLoadFromNode means no payload node was found. The child loop
		// is skipped, but the isSet check at the end still runs.
		if (posFields <= -1) {
			int[] tempRef_FLoadResult2 = new int[]{
				FLoadResult};
			String[] tempRef_FLoadErrorMessage2 = new String[1];
			ArrayHelper.initStrings(tempRef_FLoadErrorMessage2, 0);
			tempRef_FLoadErrorMessage2[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, tempRef_FLoadResult2, tempRef_FLoadErrorMessage2);
			FLoadResult = tempRef_FLoadResult2[0];
			FLoadErrorMessage = tempRef_FLoadErrorMessage2[0];
		} else {
			// - reading of all values
			
			TElKMIPNode fieldsNode = parentNode.getChildNodes(posFields); 
			// The loop starts with i at -1 and increments first, so with 3 children lastIndex is 2
			// and i takes 0, 1, 2 before the loop stops. No children means no pass at all.
			int lastIndex = fieldsNode.getChildNodesCount() - 1;
			i = -1;
			if (lastIndex >= 0) {
				do {
					i++;

					// . Unique Identifier
					if (SBBufferUtils.compareContent(fieldsNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
						// A repeated tag is reported, and if parsingError returns, the later
						// child's value overwrites the earlier one. The same holds for each field
						// below.
						if (!idPresented[0])
							idPresented[0] = true;
						else {
							int[] tempRef_FLoadResult3 = new int[]{
								FLoadResult};
							String[] tempRef_FLoadErrorMessage3 = new String[1];
							ArrayHelper.initStrings(tempRef_FLoadErrorMessage3, 0);
							tempRef_FLoadErrorMessage3[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempRef_FLoadResult3, tempRef_FLoadErrorMessage3);
							FLoadResult = tempRef_FLoadResult3[0];
							FLoadErrorMessage = tempRef_FLoadErrorMessage3[0];
						}
						FUniqueIdentifier = fieldsNode.getChildNodes(i).getValueAsString();


					} else
						// . Cryptographic Parameters
						if (SBBufferUtils.compareContent(fieldsNode.getChildNodes(i).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)) {
							if (!paramsPresented[0])
								paramsPresented[0] = true;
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
							// A fresh parameters object is created for each matching child and
							// loaded with strict off, whatever strict was passed to this method.
							FCryptographicParameters = new TElKMIPCryptographicParameters();
							try {
								FCryptographicParameters.loadFromNode(fieldsNode.getChildNodes(i), false);
							} catch (Throwable e) {
								// If loading the parameters throws, the half-loaded object is
								// freed and the error is reported with the same code as a wrong
								// batch item, not the duplicate code.
								Object[] tempRef_FCryptographicParameters = {
									FCryptographicParameters};
								SBUtils.freeAndNil(tempRef_FCryptographicParameters);
								FCryptographicParameters = (TElKMIPCryptographicParameters) tempRef_FCryptographicParameters[0];
								int[] tempRef_FLoadResult5 = new int[]{
									FLoadResult};
								String[] tempRef_FLoadErrorMessage5 = new String[1];
								ArrayHelper.initStrings(tempRef_FLoadErrorMessage5, 0);
								tempRef_FLoadErrorMessage5[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", strict, tempRef_FLoadResult5, tempRef_FLoadErrorMessage5);
								FLoadResult = tempRef_FLoadResult5[0];
								FLoadErrorMessage = tempRef_FLoadErrorMessage5[0];
							}
						} else
							// . Data
							if (SBBufferUtils.compareContent(fieldsNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)) {
								if (!dataPresented[0])
									dataPresented[0] = true;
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
								// Data, IV/counter/nonce and correlation value take the node's
								// byte value directly, without the setters.
								FData = fieldsNode.getChildNodes(i).getValueAsByteArray();
							} else
								// . IV/Counter/Nonce
								if (SBBufferUtils.compareContent(fieldsNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE)) {
									if (!nonceCounterPresented[0])
										nonceCounterPresented[0] = true;
									else {
										int[] tempRef_FLoadResult8 = new int[]{
											FLoadResult};
										String[] tempRef_FLoadErrorMessage8 = new String[1];
										ArrayHelper.initStrings(tempRef_FLoadErrorMessage8, 0);
										tempRef_FLoadErrorMessage8[0] = FLoadErrorMessage;
										SBKMIPCommon.parsingError(3,"Message contains duplicate fields", strict, tempRef_FLoadResult8, tempRef_FLoadErrorMessage8);
										FLoadResult = tempRef_FLoadResult8[0];
										FLoadErrorMessage = tempRef_FLoadErrorMessage8[0];
									}
									FIVCounterNonce = fieldsNode.getChildNodes(i).getValueAsByteArray();
								} else
									// . Correlation Value
									if (SBBufferUtils.compareContent(fieldsNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)) {
										if (!correlationValPresented[0])
											correlationValPresented[0] = true;
										else {
											int[] tempRef_FLoadResult10 = new int[]{ 
												FLoadResult};
											String[] tempRef_FLoadErrorMessage10 = new String[1];
											ArrayHelper.initStrings(tempRef_FLoadErrorMessage10,0);
											tempRef_FLoadErrorMessage10[0] = FLoadErrorMessage;
											SBKMIPCommon.parsingError(3,"Message contains duplicate fields", strict, tempRef_FLoadResult10, tempRef_FLoadErrorMessage10);
											FLoadResult = tempRef_FLoadResult10[0];
											FLoadErrorMessage = tempRef_FLoadErrorMessage10[0];
										}
										FCorrelationValue = fieldsNode.getChildNodes(i).getValueAsByteArray();
									} else
										// . Init Indicator
										if (SBBufferUtils.compareContent(fieldsNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR)) {
											if (!initIndicatorPresented[0])
												initIndicatorPresented[0] = true;
											else {
												int[] tempRef_FLoadResult12 = new int[]{
													FLoadResult};
												String[] tempRef_FLoadErrorMessage12 = new String[1];
												ArrayHelper.initStrings(tempRef_FLoadErrorMessage12,0);
												tempRef_FLoadErrorMessage12[0] = FLoadErrorMessage;
												SBKMIPCommon.parsingError(3,"Message contains duplicate fields", strict, tempRef_FLoadResult12, tempRef_FLoadErrorMessage12);
												FLoadResult = tempRef_FLoadResult12[0];
												FLoadErrorMessage = tempRef_FLoadErrorMessage12[0];
											}
											// The stored flag is the value read from the node, so
											// a flag explicitly sent as false loads as false.
											FInitIndicator = fieldsNode.getChildNodes(i).getValueAsBoolean();
										} else
											// . Final Indicator
											if (SBBufferUtils.compareContent(fieldsNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR)) {
												if (!finalIndicatorPresented[0])
													finalIndicatorPresented[0] = true;
												else {
													int[] tempRef_FLoadResult14 = new int[]{
														FLoadResult};
													String[] tempRef_FLoadErrorMessage14 = new String[1];
													ArrayHelper.initStrings(tempRef_FLoadErrorMessage14,0);
													tempRef_FLoadErrorMessage14[0] = FLoadErrorMessage;
													SBKMIPCommon.parsingError(3,"Message contains duplicate fields", strict, tempRef_FLoadResult14, tempRef_FLoadErrorMessage14);
													FLoadResult = tempRef_FLoadResult14[0];
													FLoadErrorMessage = tempRef_FLoadErrorMessage14[0];
												}
												FFinalIndicator = fieldsNode.getChildNodes(i).getValueAsBoolean();
											} else {
												// Any tag not matched above is reported with its own
												// code as an unknown field. If parsingError returns,
												// the child is skipped and the loop goes on.
												int[] tempRef_FLoadResult16 = new int[]{
													FLoadResult};
												String[] tempRef_FLoadErrorMessage16 = new String[1];
												ArrayHelper.initStrings(tempRef_FLoadErrorMessage16, 0);
												tempRef_FLoadErrorMessage16[0] = FLoadErrorMessage;
												SBKMIPCommon.parsingError(2,"Message contains unknown field(s)", strict, tempRef_FLoadResult16, tempRef_FLoadErrorMessage16);
												FLoadResult = tempRef_FLoadResult16[0];
												FLoadErrorMessage = tempRef_FLoadErrorMessage16[0];
											}
				} while (lastIndex > i);
			}
		}

		// ! Checking the validity of the loaded values
		if (!isSet()) {
			// Runs on both paths, after a successful read and after a missing payload node.
			int[] tempRef_FLoadResult18 = new int[]{
				FLoadResult};
			String[] tempRef_FLoadErrorMessage18 = new String[1];
			ArrayHelper.initStrings(tempRef_FLoadErrorMessage18, 0);
			tempRef_FLoadErrorMessage18[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, tempRef_FLoadResult18, tempRef_FLoadErrorMessage18);
			FLoadResult = tempRef_FLoadResult18[0];
			FLoadErrorMessage = tempRef_FLoadErrorMessage18[0];
			return;
		}
	}
	
	public final void setCorrelationValue(byte[] value) {
		// The setters for correlation value, data and IV/counter/nonce store the result of
		// SBBufferUtils.cloneArray, while loadFromNode assigns the node's array directly.
		FCorrelationValue = SBBufferUtils.cloneArray(value);
	}

	public final void setCryptographicParameters(TElKMIPCryptographicParameters value) {
		// Any existing parameters object is freed before the new value is handled, so passing null
		// simply removes the parameters.
		if (FCryptographicParameters != null) {
			Object[] arrayToFree = { FCryptographicParameters };
			SBUtils.freeAndNil(arrayToFree);
			FCryptographicParameters = (TElKMIPCryptographicParameters) arrayToFree[0];
		}
		if (value != null) {
			// A new instance is filled through assign, so this object owns its own parameters and
			// never holds the caller's object.
			FCryptographicParameters = new TElKMIPCryptographicParameters();
			FCryptographicParameters.assign(value);
		}
	}

	public final void setData(byte[] value) {
		FData = SBBufferUtils.cloneArray(value);
	}

	public void setFinalIndicator(boolean value) {
		FFinalIndicator = value;
	}

	public final void setIVCounterNonce(byte[] value) {
		FIVCounterNonce = SBBufferUtils.cloneArray(value);
	}

	public void setInitIndicator(boolean value) {
		FInitIndicator = value;
	}

	public void setUniqueIdentifier(java.lang.String value) {
		FUniqueIdentifier = value;
	}
}
