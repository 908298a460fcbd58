/*
 * Validate response batch item carrying one validity indicator, where 0 means unset and the setter
 * accepts only 1 to 3. isSet accepts the item when the base is set and either the result status is
 * 1 or an indicator above zero is held. loadFromNode reads the indicator from the response payload
 * and reports problems through SBKMIPCommon.parsingError. saveToNode writes the payload only when
 * the status is not 1.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPValidateResponse extends TElKMIPResponseBatchItem {

	public TElKMIPValidateResponse(int aVersionMajor, int aValidityIndicator, byte[] aResponse) {
		// An out-of-range indicator makes setValidityIndicator throw after the base item is
		// already built.
		this(aVersionMajor, aResponse);
		setValidityIndicator(aValidityIndicator);
	}

	public TElKMIPValidateResponse(int aVersionMajor, byte[] aResponse) {
		// The base constructor gets the fixed value 23 and the version, and the indicator starts
		// unset.
		super(23, aVersionMajor, aResponse);
		FValidityIndicator = 0;
	}

	public TElKMIPValidateResponse() {
		super();
	}

	public void assign(TElKMIPResponseBatchItem source) {
		if (!(source instanceof TElKMIPValidateResponse))
			throw new EElKMIPError("Invalid type cast");

		super.assign(source);
		// The indicator is copied directly rather than through setValidityIndicator.
		FValidityIndicator = ((TElKMIPValidateResponse) source).getValidityIndicator();
	}

	public void clear() {
		super.clear();
		FValidityIndicator = 0;
	}

	public int getValidityIndicator() {
		return FValidityIndicator;
	}

	public boolean isSet() {
		// For example, status 1 with indicator 0 passes, while any other status with indicator 0
		// fails.
		return super.isSet() && (FResultStatus == 1 || (FValidityIndicator > 0));
	}

	public void loadFromNode(TElKMIPNode aNode, boolean aIgnoreUnknownTags) {
		// A wrong tag returns before clear, so the earlier content stays.
		if (!SBBufferUtils.compareContent(aNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", aIgnoreUnknownTags, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
			return;
		}

		clear();

		int i = baseLoadFromNode(aNode, true);
		// With no payload, nothing is read and no error is raised here; the isSet check below
		// decides, and it accepts that case when the status is 1.
		if (i > -1) {
			TElKMIPNode RspPayload = aNode.getChildNode(i);
			boolean statusFound = false;
			int i2 = RspPayload.getChildNodesCount() - 1;
			if (i2 >= 0) {
				int i3 = -1;
				do {
					i3++;
					if (SBBufferUtils.compareContent(RspPayload.getChildNode(i3).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_INDICATOR))
					{
						// A second indicator is reported as a duplicate, but its value still
						// replaces the first one.
						if (!statusFound)
							statusFound = true;
						else
						{
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", aIgnoreUnknownTags, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}

						// the value is kept even when it is not a known indicator
						FValidityIndicator = RspPayload.getChildNode(i3).getValueAsInteger();
						// A stored 7, for example, is above zero, so the later isSet check passes
						// even though setValidityIndicator would refuse 7.
						if (!(FValidityIndicator >= 1 && FValidityIndicator <= 3)) {
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(4, "Unknown Validity Indicator", aIgnoreUnknownTags, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
					}
					else {
						// Any tag other than the validity indicator is reported as an unknown
						// field.
						int[] loadResult = {FLoadResult};
						String[] loadErrorMessage = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", aIgnoreUnknownTags, loadResult, loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}
				}
				while (i2 > i3);
			}
		}

		if (!isSet()) {
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", aIgnoreUnknownTags, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
	}

	public void saveToNode(TElKMIPNode aNode) {
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");

		super.saveToNode(aNode);
		// Status 1 writes no payload, which matches isSet needing no indicator in that case.
		if (FResultStatus != 1) {
			int i = aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			aNode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_INDICATOR), 5, FValidityIndicator, null));
		}
	}

	public final void setValidityIndicator(int aValue) {
		if (!(aValue >= 1 && aValue <= 3)) {
			throw new EElKMIPError("Unknown Validity Indicator");
		}
		FValidityIndicator = aValue;
	}

	// --- VALIDITY INDICATOR ---
	protected int FValidityIndicator;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
