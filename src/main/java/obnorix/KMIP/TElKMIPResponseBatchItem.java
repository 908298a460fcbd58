/*
 * Models one batch item of a KMIP response: the operation, result status, reason and message, the
 * batch item ID, an asynchronous correlation value and an optional message extension, plus the
 * outcome of the last load. loadFromNode checks the tag, calls clear, then hands off to
 * baseLoadFromNode. baseLoadFromNode walks the child nodes, stores the fields, reports each
 * problem through SBKMIPCommon.parsingError into FLoadResult and FLoadErrorMessage, and returns
 * the response payload's child index for the caller to parse. Loading compares the parsed status
 * and operation with FResultStatus and FOperation rather than storing them, so those two must be
 * set through the constructor or setters beforehand. saveToNode writes the fields back as child
 * nodes, and the setters, assign and Destroy manage an owned copy of the extension.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;

public class TElKMIPResponseBatchItem extends TSBBaseObject {

	protected byte[] FAsynchronousCorrelationValue;
	protected int FResultReason;
	/**
	 * FOperation and FResultStatus act as expected values during loading: parsing checks the
	 * node's operation and status against them but never overwrites them.
	 */
	protected int FOperation;
	protected int FResultStatus;
	protected byte[] FUniqueID;
	protected TElKMIPMessageExtension FMessageExtension;
	/**
	 * Outcome of the last load: clear and the three-argument constructor set 1 and an empty
	 * message, and each parsing error may replace both.
	 */
	protected int FLoadResult;
	protected String FLoadErrorMessage, FResultMessage;

	/**
	 * Empty hook, called once from the static initializer below.
	 */
	public static void fpc_init_typed_consts_helper() {

	}

	static {
		fpc_init_typed_consts_helper();
	}

	/* Returns the index of the response payload child node, or -1 if there is none */
	public final int baseLoadFromNode(TElKMIPNode node, boolean internal) {
		boolean oper;
		boolean result;
		boolean reason;
		boolean uniqueID;
		boolean message;
		boolean correlation;
		int i;
		boolean ext;
		boolean payload;
		int value;
		int operation;
		int status;

		int payloadIndex;
		// Stays -1 when the tag is wrong or no payload child is found, and that is what the caller
		// then receives.
		payloadIndex = -1;
		if (!(SBBufferUtils.compareContent(node.getTagName(),
				SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))) {
			// parsingError takes the load result and message in one-element arrays so it can
			// replace them; the values are copied in and written back afterwards, and the same
			// pattern repeats for every error below.
			int[] ref0;
			String[] ref1;
			ref0 = new int[1];
			ref0[0] = FLoadResult;
			ref1 = new String[1];
			ArrayHelper.initStrings(ref1, 0);
			ref1[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5,
					"Wrong Tag Name", internal, ref0, ref1);
			FLoadResult = ref0[0];
			FLoadErrorMessage = ref1[0];
		} else {
			// The flags record which tags have been seen so that repeats can be reported. The -1
			// values mark an operation, status or reason as absent, and FResultReason is reset so
			// the status check after the loop can tell that no reason arrived.
			oper = false;
			result = false;
			reason = false;
			uniqueID = false;
			message = false;
			correlation = false;
			ext = false;
			payload = false;
			payloadIndex = -1;
			operation = -1;
			status = -1;
			FResultReason = -1;
			i = 0;
			// i always equals index inside the body. Children may come in any order, and each
			// branch below handles one tag.
			for (int index = 0, for_end = node.getChildNodesCount() - 1; index <= for_end; index++, i = index) {
				if (SBBufferUtils.compareContent(node.getChildNode(i)
						.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION)) {
					// A repeated tag is reported with code 3, but the assignment after the if
					// still runs, so the last occurrence's value is kept.
					if (oper) {
						int[] ref0;
						String[] ref1;
						ref0 = new int[1];
						ref0[0] = FLoadResult;
						ref1 = new String[1];
						ArrayHelper.initStrings(ref1, 0);
						ref1[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(
								3,
								"Message contains duplicate fields", internal,
								ref0, ref1);
						FLoadResult = ref0[0];
						FLoadErrorMessage = ref1[0];
					} else {
						oper = true;
					}
					operation = node.getChildNode(i).getValueAsInteger();
				} else if (SBBufferUtils.compareContent(node.getChildNode(i)
						.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RESULT_STATUS)) {
					if (result) {
						int[] ref0;
						String[] ref1;
						ref0 = new int[1];
						ref0[0] = FLoadResult;
						ref1 = new String[1];
						ArrayHelper.initStrings(ref1, 0);
						ref1[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(
								3,
								"Message contains duplicate fields", internal,
								ref0, ref1);
						FLoadResult = ref0[0];
						FLoadErrorMessage = ref1[0];
					} else {
						result = true;
					}
					status = node.getChildNode(i).getValueAsInteger();
				} else if (SBBufferUtils.compareContent(node.getChildNode(i)
						.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RESULT_REASON)) {
					if (reason) {
						int[] ref0;
						String[] ref1;
						ref0 = new int[1];
						ref0[0] = FLoadResult;
						ref1 = new String[1];
						ArrayHelper.initStrings(ref1, 0);
						ref1[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(
								3,
								"Message contains duplicate fields", internal,
								ref0, ref1);
						FLoadResult = ref0[0];
						FLoadErrorMessage = ref1[0];
					} else {
						reason = true;
					}
					// The reason is stored before it is range-checked, so a rejected value remains
					// in FResultReason. For example, 22 is reported with code 4 while 21 and 256
					// pass.
					value = node.getChildNode(i).getValueAsInteger();
					FResultReason = value;
					if ((value >= 1 && (value <= 21))
							|| (value == 256)) {
						// Do nothing
					} else {
						int[] ref0;
						String[] ref1;
						ref0 = new int[1];
						ref0[0] = FLoadResult;
						ref1 = new String[1];
						ArrayHelper.initStrings(ref1, 0);
						ref1[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(
								4,
								"Unknown Result Reason", internal, ref0, ref1);
						FLoadResult = ref0[0];
						FLoadErrorMessage = ref1[0];
					}
				} else if (SBBufferUtils.compareContent(node.getChildNode(i)
						.getTagName(),
						SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID)) {
					if (uniqueID) {
						int[] ref0;
						String[] ref1;
						ref0 = new int[1];
						ref0[0] = FLoadResult;
						ref1 = new String[1];
						ArrayHelper.initStrings(ref1, 0);
						ref1[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(
								3,
								"Message contains duplicate fields", internal,
								ref0, ref1);
						FLoadResult = ref0[0];
						FLoadErrorMessage = ref1[0];
					} else {
						uniqueID = true;
					}
					FUniqueID = node.getChildNode(i).getValueAsByteArray();
				} else if (SBBufferUtils.compareContent(node.getChildNode(i)
						.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RESULT_MESSAGE)) {
					if (message) {
						int[] ref0;
						String[] ref1;
						ref0 = new int[1];
						ref0[0] = FLoadResult;
						ref1 = new String[1];
						ArrayHelper.initStrings(ref1, 0);
						ref1[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(
								3,
								"Message contains duplicate fields", internal,
								ref0, ref1);
						FLoadResult = ref0[0];
						FLoadErrorMessage = ref1[0];
					} else {
						message = true;
					}
					FResultMessage = node.getChildNode(i).getValueAsString();
				} else if (SBBufferUtils
						.compareContent(
								node.getChildNode(i).getTagName(),
								SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE)) {
					if (correlation) {
						int[] ref0;
						String[] ref1;
						ref0 = new int[1];
						ref0[0] = FLoadResult;
						ref1 = new String[1];
						ArrayHelper.initStrings(ref1, 0);
						ref1[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(
								3,
								"Message contains duplicate fields", internal,
								ref0, ref1);
						FLoadResult = ref0[0];
						FLoadErrorMessage = ref1[0];
					} else {
						correlation = true;
					}
					FAsynchronousCorrelationValue = node.getChildNode(i)
							.getValueAsByteArray();
				} else if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MESSAGE_EXTENSION)) {
					if (ext) {
						int[] ref0;
						String[] ref1;
						ref0 = new int[1];
						ref0[0] = FLoadResult;
						ref1 = new String[1];
						ArrayHelper.initStrings(ref1, 0);
						ref1[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(
								3,
								"Message contains duplicate fields", internal,
								ref0, ref1);
						FLoadResult = ref0[0];
						FLoadErrorMessage = ref1[0];
					} else {
						ext = true;
					}
					// A repeat replaces the earlier extension object. Any Throwable from the
					// nested load is caught and turned into a code 5 parsing error.
					FMessageExtension = new TElKMIPMessageExtension("");
					try {
						FMessageExtension.loadFromNode(node.getChildNode(i));
					} catch (java.lang.Throwable e) {

						{

							int[] ref0;
							String[] ref1;
							ref0 = new int[1];
							ref0[0] = FLoadResult;
							ref1 = new String[1];
							ArrayHelper.initStrings(ref1, 0);
							ref1[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(
									5,
									"Invalid Message Extension", internal,
									ref0, ref1);
							FLoadResult = ref0[0];
							FLoadErrorMessage = ref1[0];

						}

					}
				} else if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)) {
					// The payload is not parsed here, only located. If it is repeated, the index
					// of the last one is returned.
					if (!(payload)) {
						payload = true;
					} else {
						int[] ref0;
						String[] ref1;
						ref0 = new int[1];
						ref0[0] = FLoadResult;
						ref1 = new String[1];
						ArrayHelper.initStrings(ref1, 0);
						ref1[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(
								3,
								"Message contains duplicate fields", internal,
								ref0, ref1);
						FLoadResult = ref0[0];
						FLoadErrorMessage = ref1[0];
					}
					payloadIndex = i;
				} else {
					// Any child tag not matched above is reported with code 2.
					int[] ref0;
					String[] ref1;
					ref0 = new int[1];
					ref0[0] = FLoadResult;
					ref1 = new String[1];
					ArrayHelper.initStrings(ref1, 0);
					ref1[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(
							2,
							"Message contains unknown field(s)", internal,
							ref0, ref1);
					FLoadResult = ref0[0];
					FLoadErrorMessage = ref1[0];
				}
			}
			// The checks after the loop run one after another, even if earlier errors occurred, so
			// a later check can replace the message set by an earlier one.
			if (status == -1) {
				int[] ref0;
				String[] ref1;
				ref0 = new int[1];
				ref0[0] = FLoadResult;
				ref1 = new String[1];
				ArrayHelper.initStrings(ref1, 0);
				ref1[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(
						5,
						"Invalid Batch Item", internal, ref0, ref1);
				FLoadResult = ref0[0];
				FLoadErrorMessage = ref1[0];
			}
			// The parsed status is only compared, never stored. An item built with status 0 that
			// receives a node carrying status 1 gets "Wrong Result Status", and status stays -1
			// when none was found, which also fails this check.
			if (FResultStatus != status) {
				int[] ref0;
				String[] ref1;
				ref0 = new int[1];
				ref0[0] = FLoadResult;
				ref1 = new String[1];
				ArrayHelper.initStrings(ref1, 0);
				ref1[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(
						5,
						"Wrong Result Status", internal, ref0, ref1);
				FLoadResult = ref0[0];
				FLoadErrorMessage = ref1[0];
			}
			// When the expected status is not 1, the item must name an operation, and the check
			// further down also requires a payload. When it is 1, a result reason must be present
			// instead.
			if (FResultStatus != 1) {
				if (operation == -1) {
					int[] ref0;
					String[] ref1;
					ref0 = new int[1];
					ref0[0] = FLoadResult;
					ref1 = new String[1];
					ArrayHelper.initStrings(ref1, 0);
					ref1[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(
							5,
							"Invalid Batch Item", internal, ref0, ref1);
					FLoadResult = ref0[0];
					FLoadErrorMessage = ref1[0];
				}
			}
			if (FResultStatus == 1) {
				if (FResultReason == -1) {
					int[] ref0;
					String[] ref1;
					ref0 = new int[1];
					ref0[0] = FLoadResult;
					ref1 = new String[1];
					ArrayHelper.initStrings(ref1, 0);
					ref1[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(
							5,
							"Invalid Batch Item", internal, ref0, ref1);
					FLoadResult = ref0[0];
					FLoadErrorMessage = ref1[0];
				}
			}
			// An FOperation of 0, as left by the no-argument constructor, disables the operation
			// check.
			if (FOperation != 0) {
				if (FOperation != operation) {
					int[] ref0;
					String[] ref1;
					ref0 = new int[1];
					ref0[0] = FLoadResult;
					ref1 = new String[1];
					ArrayHelper.initStrings(ref1, 0);
					ref1[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(
							5,
							"Wrong Operation", internal, ref0, ref1);
					FLoadResult = ref0[0];
					FLoadErrorMessage = ref1[0];
				}
			}
			if (FResultStatus != 1) {
				if (payloadIndex == -1) {
					int[] ref0;
					String[] ref1;
					ref0 = new int[1];
					ref0[0] = FLoadResult;
					ref1 = new String[1];
					ArrayHelper.initStrings(ref1, 0);
					ref1[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(
							5,
							"Invalid Batch Item", internal, ref0, ref1);
					FLoadResult = ref0[0];
					FLoadErrorMessage = ref1[0];
				}
			}
		}
		return payloadIndex;
	}

	/**
	 * FOperation and FResultStatus are left untouched, so the expected values survive into the
	 * load that follows. A reason of 0 counts as unset for isSet and saveToNode.
	 */
	public void clear() {
		FResultReason = 0;
		FUniqueID = SBUtils.emptyArray();
		FAsynchronousCorrelationValue = SBUtils.emptyArray();
		FResultMessage = "";
		if (FMessageExtension != null) {
			Object[] arg_this = new Object[1];
			arg_this[0] = FMessageExtension;
			SBUtils.freeAndNil((arg_this));
			FMessageExtension = (TElKMIPMessageExtension) arg_this[0];
		}
		FLoadResult = 1;
		FLoadErrorMessage = "";
	}

	public byte[] getAsynchronousCorrelationValue() {
		return FAsynchronousCorrelationValue;
	}

	public String getLoadErrorMessage() {
		return FLoadErrorMessage;
	}

	public int getLoadResult() {
		return FLoadResult;
	}

	public TElKMIPMessageExtension getMessageExtension() {
		return FMessageExtension;
	}

	public int getOperation() {
		return FOperation;
	}

	public String getResultMessage() {
		return FResultMessage;
	}

	public int getResultReason() {
		return FResultReason;
	}

	public int getResultStatus() {
		return FResultStatus;
	}

	public byte[] getUniqueID() {
		return FUniqueID;
	}

	/**
	 * For status 1 this requires a positive reason; for any other status it requires an operation
	 * within 1–41. For example, status 1 with reason 0 gives false, and status 0 with operation 5
	 * gives true.
	 */
	public boolean isSet() {
		return (FResultStatus != 1 || FResultReason > 0)
				&& (FResultStatus == 1 || (FOperation >= 1 && FOperation <= 41));
	}

	/**
	 * The ID is cloned, so later changes to the caller's array do not alter this item.
	 */
	public TElKMIPResponseBatchItem(int Operation, int ResultStatus,
			byte[] UniqueID) {
		super();
		FOperation = Operation;
		FResultStatus = ResultStatus;
		FUniqueID = SBBufferUtils.cloneArray(UniqueID);
		FMessageExtension = null;
		FLoadResult = 1;
		FLoadErrorMessage = "";
		FResultMessage = "";
	}

	/**
	 * Leaves Java defaults: ints are 0 and references are null, including the load message and
	 * result message, until clear or a load runs.
	 */
	public TElKMIPResponseBatchItem() {
		super();
	}

	/**
	 * The nested call always passes true for internal, whatever the caller gave. A wrong tag is
	 * reported without clearing the current state.
	 */
	public void loadFromNode(TElKMIPNode node, boolean internal) {
		if (!(SBBufferUtils.compareContent(node.getTagName(),
				SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))) {
			int[] ref0;
			String[] ref1;
			ref0 = new int[1];
			ref0[0] = FLoadResult;
			ref1 = new String[1];
			ArrayHelper.initStrings(ref1, 0);
			ref1[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5,
					"Wrong Tag Name", internal, ref0, ref1);
			FLoadResult = ref0[0];
			FLoadErrorMessage = ref1[0];
		} else {
			clear();
			baseLoadFromNode(node, true);
		}
	}

	/**
	 * Children are written in a fixed order: operation, batch item ID, status, reason, message,
	 * correlation value, extension. The operation is written only within 1–41, the reason only
	 * when positive, and empty arrays or strings are skipped. No payload is written here.
	 */
	public void saveToNode(TElKMIPNode node) {

		node.setTagName(TByteArrayConst
				.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM));
		node.setTagType(1);
		if (FOperation >= 1 && FOperation <= 41) {
			node.addChildNode(new TElKMIPNode(
					TByteArrayConst
							.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OPERATION),
					5, FOperation, null));
		}
		if (FUniqueID != null && FUniqueID.length > 0) {
			node.addChildNode(new TElKMIPNode(
					TByteArrayConst
							.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_BATCH_ITEM_ID),
					8, FUniqueID));
		}
		node.addChildNode(new TElKMIPNode(
				TByteArrayConst
						.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESULT_STATUS),
				5, FResultStatus, null));
		if (FResultReason > 0) {
			node.addChildNode(new TElKMIPNode(
					TByteArrayConst
							.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESULT_REASON),
					5, FResultReason, null));
		}
		if (FResultMessage != null && FResultMessage.length() != 0) {
			node.addChildNode(new TElKMIPNode(
					TByteArrayConst
							.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESULT_MESSAGE),
					7, FResultMessage));
		}
		if (FAsynchronousCorrelationValue != null
				&& FAsynchronousCorrelationValue.length > 0) {
			node.addChildNode(new TElKMIPNode(
					TByteArrayConst
							.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE),
					8,
					FAsynchronousCorrelationValue));
		}
		if (FMessageExtension != null) {
			int i;
			// addChildNode(null) returns the index of a new empty slot, which the extension then
			// fills through its own saveToNode.
			i = node.addChildNode(null);
			FMessageExtension.saveToNode(node.getChildNode(i));
		}
	}

	@Override
	public void Destroy() {
		if (FMessageExtension != null) {
			Object[] arg_this = new Object[1];
			arg_this[0] = FMessageExtension;
			SBUtils.freeAndNil((arg_this));
			FMessageExtension = (TElKMIPMessageExtension) arg_this[0];
		}
		super.Destroy();
	}

	public final void setAsynchronousCorrelationValue(byte[] newValue) {
		FAsynchronousCorrelationValue = SBBufferUtils.cloneArray(newValue);
	}

	/**
	 * The current extension is released through freeAndNil, taking back whatever it leaves in the
	 * holder. A non-null argument is then copied with assign, so the item never shares the
	 * caller's instance.
	 */
	public final void setMessageExtension(
			TElKMIPMessageExtension newValue) {
		if (FMessageExtension != null) {
			Object[] arg_this = new Object[1];
			arg_this[0] = FMessageExtension;
			SBUtils.freeAndNil((arg_this));
			FMessageExtension = (TElKMIPMessageExtension) arg_this[0];
		}
		if (newValue != null) {
			FMessageExtension = new TElKMIPMessageExtension("");
			FMessageExtension.assign(newValue);
		}
	}

	public void setResultMessage(String newValue) {
		FResultMessage = newValue;
	}

	/**
	 * Unlike loading, which only records an error, an out-of-range reason here throws EElKMIPError
	 * and leaves the field unchanged. Accepted values are 1–21 and 256.
	 */
	public final void setResultReason(int newValue) {
		if (!((newValue >= 1 && (newValue <= 21))
				|| (newValue == 256))) {
			throw new EElKMIPError("Unknown Result Reason");
		} else {
			FResultReason = newValue;
		}
	}

	/**
	 * Only 0 through 3 are accepted: 3 is stored, while 4 or -1 throws.
	 */
	public final void setResultStatus(int newValue) {
		if (newValue < 0 || newValue >= 4) {
			throw new EElKMIPError("Unknown Result Status");
		} else {
			FResultStatus = newValue;
		}
	}

	public final void setUniqueID(byte[] newValue) {
		FUniqueID = SBBufferUtils.cloneArray(newValue);
	}

	/**
	 * clear runs first so the load state is reset. The byte arrays are cloned through the setters
	 * and the extension is deep-copied through setMessageExtension, while the status, operation,
	 * reason and message are copied directly.
	 */
	public void assign(TElKMIPResponseBatchItem source) {
		clear();
		FResultStatus = source.getResultStatus();
		FOperation = source.getOperation();
		setUniqueID(source.getUniqueID());
		FResultReason = source.getResultReason();
		FResultMessage = source.getResultMessage();
		setAsynchronousCorrelationValue(source
				.getAsynchronousCorrelationValue());
		setMessageExtension(source.getMessageExtension());
	}
}
