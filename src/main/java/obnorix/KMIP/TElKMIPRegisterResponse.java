/*
 * Holds the reply to a KMIP register operation: a unique identifier and an optional template
 * attribute, on top of the result fields kept by the base batch item. loadFromNode rebuilds the
 * object from a batch-item node tree. It records each problem in FLoadResult and FLoadErrorMessage
 * through SBKMIPCommon.parsingError. saveToNode writes the object back out once isSet confirms
 * that an identifier is present. The template attribute belongs to this object: clear, assign and
 * the loader fill the existing instance, and Destroy frees it.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRegisterResponse extends TElKMIPResponseBatchItem {
	/**
	 * Required by isSet; while this is null or empty the item counts as unset, and saveToNode
	 * refuses to write it.
	 */
	protected String FUniqueIdentifier;

	/**
	 * Owned instance that assign, clear and loadFromNode fill in place, so it must exist before
	 * any of those calls.
	 */
	protected TElKMIPTemplateAttribute FTemplateAttribute;

	static {
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TElKMIPRegisterResponse(int Operation, int ResultStatus, byte[] ResultReason) {
		super(Operation, ResultStatus, ResultReason);
	}

	@Override
	public void Destroy() {
		// The one-element array lets freeAndNil replace the reference, and the result is copied
		// back into the field before the base class is destroyed.
		Object[] templateRef = {FTemplateAttribute};
		SBUtils.freeAndNil(templateRef);
		FTemplateAttribute = (TElKMIPTemplateAttribute) templateRef[0];
		super.Destroy();
	}

	public TElKMIPRegisterResponse() {
	}

	public TElKMIPRegisterResponse(int ResultStatus, String UniqueIdentifier, byte[] ResultReason) {
		// Passes operation code 3 to the base item and creates the template attribute that clear,
		// assign and the loader work on.
		super(3, ResultStatus, ResultReason);
		FUniqueIdentifier = UniqueIdentifier;
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	@Override
	public void assign(TElKMIPResponseBatchItem Value) {
		TElKMIPRegisterResponse O;

		// Any other batch item type is rejected with EElKMIPError before the base fields are
		// copied.
		if (Value instanceof TElKMIPRegisterResponse == false) {
			throw new EElKMIPError("Invalid type cast");
		}

		super.assign(Value);
		O = (TElKMIPRegisterResponse) Value;

		FUniqueIdentifier = O.getUniqueIdentifier();
		// Copies the content into this object's own template attribute, so the two responses keep
		// separate attribute objects.
		FTemplateAttribute.assign(O.getTemplateAttribute());
	}

	@Override
	public void clear() {
		super.clear();

		FUniqueIdentifier = "";
		FTemplateAttribute.clear();
	}

	public TElKMIPTemplateAttribute getTemplateAttribute() {
		return FTemplateAttribute;
	}

	public String getUniqueIdentifier() {
		return FUniqueIdentifier;
	}

	@Override
	public boolean isSet() {
		return super.isSet() &&
		((FUniqueIdentifier != null) && (FUniqueIdentifier.length() != 0));
	}

	@Override
	public void loadFromNode(TElKMIPNode Node_, boolean Strict) {
		TElKMIPNode Node2;
		int I;
		int Idx;
		boolean uuid;
		boolean TAttr;

		if (!SBBufferUtils.compareContent(Node_.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
			// parsingError receives the current result and message through one-element arrays, and
			// the updated values are copied back afterwards. On a wrong tag the method returns
			// before clear, so earlier content stays.
			int[] resultRef = new int[1];
			resultRef[0] = FLoadResult;
			String[] messageRef = new String[1];
			ArrayHelper.initStringArray(messageRef, 0);
			messageRef[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", Strict, 
			resultRef, 
			messageRef);
			FLoadResult = resultRef[0];
			FLoadErrorMessage = messageRef[0];
			return;
		}
		clear();
		// A negative index skips the scan, and the isSet check at the end then reports the missing
		// identifier.
		I = baseLoadFromNode(Node_, true);
		if (I > -1) {
			Node2 = Node_.getChildNode(I);
			I = Node2.getChildNodesCount() - 1;
			if (I >= 0) {
				uuid = false;
				TAttr = false;
				Idx = -1;
				do {
					Idx += 1;
					if (SBBufferUtils.compareContent(Node2.getChildNode(Idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
						// A repeated identifier is reported with code 3, but its value is still
						// taken, so the last occurrence wins.
						if (uuid) {
							int[] resultRef = new int[1];
							resultRef[0] = FLoadResult;
							String[] messageRef = new String[1];
							ArrayHelper.initStringArray(messageRef, 0);
							messageRef[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, 
							resultRef, 
							messageRef);
							FLoadResult = resultRef[0];
							FLoadErrorMessage = messageRef[0];
						}
						uuid = true;
						FUniqueIdentifier = Node2.getChildNode(Idx).getValueAsString();
					} else if (SBBufferUtils.compareContent(Node2.getChildNode(Idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE)) {
						if (TAttr) {
							int[] resultRef = new int[1];
							resultRef[0] = FLoadResult;
							String[] messageRef = new String[1];
							ArrayHelper.initStringArray(messageRef, 0);
							messageRef[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, 
							resultRef, 
							messageRef);
							FLoadResult = resultRef[0];
							FLoadErrorMessage = messageRef[0];
						}
						TAttr = true;
						try {
							FTemplateAttribute.loadFromNode(Node2.getChildNode(Idx));
						}
						catch (Throwable e) {
							int[] resultRef = new int[1];
							resultRef[0] = FLoadResult;
							String[] messageRef = new String[1];
							ArrayHelper.initStringArray(messageRef, 0);
							messageRef[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid Attribute", Strict, 
							resultRef, 
							messageRef);
							FLoadResult = resultRef[0];
							FLoadErrorMessage = messageRef[0];
						}
					} else {
						// Tags other than the two handled ones are reported with code 2 and
						// otherwise ignored.
						int[] resultRef = new int[1];
						resultRef[0] = FLoadResult;
						String[] messageRef = new String[1];
						ArrayHelper.initStringArray(messageRef, 0);
						messageRef[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", Strict, 
						resultRef, 
						messageRef);
						FLoadResult = resultRef[0];
						FLoadErrorMessage = messageRef[0];
					}
				}
				while (!(I <= Idx));
			}
		}
		// Runs even after earlier errors; an item with no identifier is reported as code 5.
		if (!isSet()) {
			int[] resultRef = new int[1];
			resultRef[0] = FLoadResult;
			String[] messageRef = new String[1];
			ArrayHelper.initStringArray(messageRef, 0);
			messageRef[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", Strict, 
			resultRef, 
			messageRef);
			FLoadResult = resultRef[0];
			FLoadErrorMessage = messageRef[0];
		}
	}

	@Override
	public void saveToNode(TElKMIPNode Node_) {
		int Idx;
		if (!isSet()) {
			throw new EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(Node_);

		// The payload, holding the identifier as a type-7 node, is written only when the result
		// status differs from 1. The template attribute is added under it only when it is set.
		if (FResultStatus != 1) {
			Idx = Node_.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			Node_.getChildNode(Idx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

			if (FTemplateAttribute.isSet()) {
				FTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(Node_, Idx, null, Node_.getChildNode(Idx)), TSBKMIPTemplateAttributeType.tatDefault);
			}
		}
	}

	public void setUniqueIdentifier(String Value) {
		FUniqueIdentifier = Value;
	}


}
