/*
 * Models the response batch item for the KMIP Signature Verify operation. It holds a unique
 * identifier, a validity indicator limited to 1 through 3, and optional data and correlation value
 * byte strings. loadFromNode checks the batch item tag, clears the object and lets the superclass
 * read the common header and find the payload. It then reads the payload children, reporting
 * duplicates, unknown tags and bad indicators through SBKMIPCommon.parsingError. saveToNode writes
 * the same layout and refuses to run unless isSet holds; a result status of 1 drops the payload in
 * both methods.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSignatureVerifyResponse extends TElKMIPResponseBatchItem {

	protected String FUniqueIdentifier;

	protected int FValidityIndicator;

	protected byte FData[];

	protected byte FCorrelationValue[];

	static {
		fpc_init_typed_consts_helper();
	}

	public TElKMIPSignatureVerifyResponse() {
		super();
	}

	/**
	 * Only forwards to the superclass: unlike the two-argument constructor below, it assigns none
	 * of the payload fields itself, and the operation code is whatever the caller passes.
	 */
	public TElKMIPSignatureVerifyResponse(int AOperation, 
		int AResultStatus, 
		byte AAuthentificationData[]) {
		super(AOperation, 
			AResultStatus, 
			AAuthentificationData);
	}

	public TElKMIPSignatureVerifyResponse(int AResultStatus, 
		String AUniqueIdentifier, 
		int AValidityIndicator, 
		byte AAuthentificationData[]) {
		// Delegating here fixes the operation code at 34 and gives every field its empty default
		// before the identifier and indicator are filled in; setValidityIndicator throws
		// EElKMIPError for values such as 0 or 4, so construction fails for them.
		this(AResultStatus, 
			AAuthentificationData);
		FUniqueIdentifier = AUniqueIdentifier;
		setValidityIndicator(AValidityIndicator);
	}

	public TElKMIPSignatureVerifyResponse(int AResultStatus, 
		byte AAuthentificationData[]) {
		// 34 is the Signature Verify operation code
		super(34, 
			AResultStatus, 
			AAuthentificationData);
		FUniqueIdentifier = "";
		FValidityIndicator = 0;
		FData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void assign(TElKMIPResponseBatchItem ASource) {
		// A null source also fails the instanceof test and throws.
		if (!(ASource instanceof TElKMIPSignatureVerifyResponse)) {
			throw new EElKMIPError("Invalid type cast");
		}
		else {
			super.assign(ASource);
			FUniqueIdentifier = ((TElKMIPSignatureVerifyResponse)ASource).getUniqueIdentifier();
			FValidityIndicator = ((TElKMIPSignatureVerifyResponse)ASource).getValidityIndicator();
			// The byte arrays go through the setters, and so through SBUtils.cloneArray, while the
			// identifier and indicator fields are assigned directly.
			setData(((TElKMIPSignatureVerifyResponse)ASource).getData());
			setCorrelationValue(((TElKMIPSignatureVerifyResponse)ASource).getCorrelationValue());
		}
	}

	@Override
	public void clear() {
		super.clear();
		// After this reset isSet fails unless the result status is 1, since the identifier is
		// empty and the indicator is 0.
		FUniqueIdentifier = "";
		FValidityIndicator = 0;
		FData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
	}

	/**
	 * Returns the field itself rather than a copy, as getData does, so changes to the returned
	 * array reach this object.
	 */
	public byte[] getCorrelationValue() {
		return FCorrelationValue;
	}

	public byte[] getData() {
		return FData;
	}

	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}

	public int getValidityIndicator() {
		return FValidityIndicator;
	}

	@Override
	public boolean isSet() {
		boolean b;
		b = false;
		// Worked case: with the base check passing and status 0, identifier "K1" with indicator 2
		// gives true, while identifier "" or indicator 0 gives false; a null identifier counts as
		// length 0.
		b = super.isSet();
		// a response with result status 1 needs no payload
		b = (b && ((FResultStatus == 1) || ((((FUniqueIdentifier == null) ? 0 : FUniqueIdentifier.length()) > 0) && (FValidityIndicator > 0))));
		return b;
	}

	@Override
	public void loadFromNode(TElKMIPNode ANode, boolean strict) {
		int i;
		boolean uniqueIdentifier;
		boolean validityIndicator;
		boolean data;
		boolean correlationValue;
		// A node that is not a batch item is reported with code 5, and the object is neither
		// cleared nor read.
		if (!SBUtils.compareContent(ANode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))) {
			// parsingError returns the load result and error message through one-element arrays
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = new String[1];
			ArrayHelper.initStrings(loadErrorMessage, 0);
			loadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
		else {
			// Clearing first means a field missing from the payload keeps its empty default
			// instead of a value from an earlier load.
			clear();
			// baseLoadFromNode reads the common fields and returns the payload child's index, or a
			// negative value when there is none. In that case only the final isSet check runs, and
			// it passes only for result status 1.
			i = baseLoadFromNode(ANode, true);
			if (i > -1) {
				// From here ANode is the payload node, whose children the loop walks.
				ANode = ANode.getChildNodes(i);
				uniqueIdentifier = false;
				validityIndicator = false;
				data = false;
				correlationValue = false;
				for (i=0;i <= (ANode.getChildNodesCount() - 1);i++)
					if (SBUtils.compareContent(ANode.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))) {
						// Each field has its own seen-flag: a second occurrence is reported with
						// code 3, and if parsingError returns, the later value overwrites the
						// earlier one.
						if (!uniqueIdentifier) {
							uniqueIdentifier = true;
						}
						else {
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = new String[1];
							ArrayHelper.initStrings(loadErrorMessage, 0);
							loadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
						FUniqueIdentifier = ANode.getChildNodes(i).getValueAsString();
					}
					else if (SBUtils.compareContent(ANode.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_INDICATOR))) {
						if (!validityIndicator) {
							validityIndicator = true;
						}
						else {
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = new String[1];
							ArrayHelper.initStrings(loadErrorMessage, 0);
							loadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
						// The value is stored before the 1..3 test and not through
						// setValidityIndicator, so a value out of range is reported with code 4
						// through parsingError instead of being thrown by the setter.
						FValidityIndicator = ANode.getChildNodes(i).getValueAsInteger();
						if(!(FValidityIndicator >= 1 && FValidityIndicator <= 3)) {
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = new String[1];
							ArrayHelper.initStrings(loadErrorMessage, 0);
							loadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(4, "Unknown Validity Indicator", strict, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
					}
					else if (SBUtils.compareContent(ANode.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))) {
						if (!data) {
							data = true;
						}
						else {
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = new String[1];
							ArrayHelper.initStrings(loadErrorMessage, 0);
							loadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
						FData = ANode.getChildNodes(i).getValueAsByteArray();
					}
					else if (SBUtils.compareContent(ANode.getChildNodes(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))) {
						if (!correlationValue) {
							correlationValue = true;
						}
						else {
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = new String[1];
							ArrayHelper.initStrings(loadErrorMessage, 0);
							loadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
						FCorrelationValue = ANode.getChildNodes(i).getValueAsByteArray();
					}
					else {
						// Any payload child other than the four known tags is reported with code
						// 2.
						int[] loadResult = {FLoadResult};
						String[] loadErrorMessage = new String[1];
						ArrayHelper.initStrings(loadErrorMessage, 0);
						loadErrorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}
			}
			if(!isSet()) {
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = new String[1];
				ArrayHelper.initStrings(loadErrorMessage, 0);
				loadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
		}
	}

	@Override
	public void saveToNode(TElKMIPNode ANode) {
		int i;
		// An incomplete item throws before anything is added to ANode.
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		else {
			super.saveToNode(ANode);
			// Status 1 items carry only the common fields, matching the relaxed rule in isSet.
			if (FResultStatus != 1) {
				// item types: 5 enumeration, 7 text string, 8 byte string
				ANode = ANode.getChildNodes(i = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD))));
				// ANode is now the new payload child, found by the index addChildNode returned.
				// The identifier and indicator are always written, and the two byte strings only
				// when non-empty, so null and empty arrays are both left out.
				ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
				ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_INDICATOR), 5, FValidityIndicator, null));
				if ((FData == null ? 0 : FData.length) > 0) {
					ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
				}
				if ((FCorrelationValue == null ? 0 : FCorrelationValue.length) > 0) {
					ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
				}
			}
		}
	}

	public final void setCorrelationValue(byte AValue[]) {
		FCorrelationValue = SBUtils.cloneArray(AValue);
	}

	public final void setData(byte AValue[]) {
		FData = SBUtils.cloneArray(AValue);
	}

	/**
	 * Stores any string, null included, without checks; isSet treats null like an empty
	 * identifier.
	 */
	public void setUniqueIdentifier(String Value) {
		FUniqueIdentifier = Value;
	}

	/**
	 * Only 1, 2 or 3 are accepted; anything else throws and leaves the field unchanged.
	 */
	public final void setValidityIndicator(int Value) {
		if((Value >= 1) && (Value <= 3))
			FValidityIndicator = Value;
		else
			throw new EElKMIPError("Unknown Validity Indicator");
	}

}
